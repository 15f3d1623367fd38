/*
 * Passes its layout and the search keyword to NearbyActivity, which runs the search.
 */
package com.evnotor.appclient;

/** Petrol stations near the current fix. */
public class JiaYouZhanActivity extends NearbyActivity {
	public JiaYouZhanActivity() {
		super(R.layout.activity_jia_you_zhan, "加油站");
	}
}
