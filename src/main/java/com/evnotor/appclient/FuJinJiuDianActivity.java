/*
 * Passes its layout and the search keyword to NearbyActivity, which runs the search.
 */
package com.evnotor.appclient;

/** Hotels near the current fix. */
public class FuJinJiuDianActivity extends NearbyActivity {
	public FuJinJiuDianActivity() {
		super(R.layout.activity_fu_jin_jiu_dian, "酒店");
	}
}
