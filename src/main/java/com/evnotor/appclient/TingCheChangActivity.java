/*
 * Only hands NearbyActivity this screen's layout and its 停车场 label.
 */
package com.evnotor.appclient;

/** Car parks near the current fix. */
public class TingCheChangActivity extends NearbyActivity {
	public TingCheChangActivity() {
		super(R.layout.activity_ting_che_chang, "停车场");
	}
}
