/*
 * Passes its layout and the search keyword to NearbyActivity, which runs the search.
 */
package com.evnotor.appclient;

/** Pharmacies near the current fix. */
public class FuJinYaoDianActivity extends NearbyActivity {
	public FuJinYaoDianActivity() {
		super(R.layout.activity_fu_jin_yao_dian, "药店");
	}
}
