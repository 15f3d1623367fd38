/*
 * Passes its layout and the search keyword to NearbyActivity, which runs the search.
 */
package com.evnotor.appclient;

/** Supermarkets near the current fix. */
public class FuJinChaoShiActivity extends NearbyActivity {
	public FuJinChaoShiActivity() {
		super(R.layout.activity_fu_jin_chao_shi, "超市");
	}
}
