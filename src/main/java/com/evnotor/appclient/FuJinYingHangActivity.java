/*
 * Passes its layout and the search keyword to NearbyActivity, which runs the search.
 */
package com.evnotor.appclient;

/** Banks near the current fix. */
public class FuJinYingHangActivity extends NearbyActivity {
	public FuJinYingHangActivity() {
		super(R.layout.activity_fu_jin_ying_hang, "银行");
	}
}
