/*
 * Passes its layout and the search keyword to NearbyActivity, which runs the search.
 */
package com.evnotor.appclient;

/** Cinemas near the current fix. */
public class FuJinDianYingYuanActivity extends NearbyActivity {
	public FuJinDianYingYuanActivity() {
		super(R.layout.activity_fu_jin_dian_ying_yuan, "电影院");
	}
}
