/*
 * Passes its layout and the search keyword to NearbyActivity, which runs the search.
 */
package com.evnotor.appclient;

/** KTV rooms near the current fix. */
public class FuJinKTVActivity extends NearbyActivity {
	public FuJinKTVActivity() {
		super(R.layout.activity_fu_jin_ktv, "KTV");
	}
}
