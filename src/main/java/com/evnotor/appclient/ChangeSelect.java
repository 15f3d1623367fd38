/*
 * Offers two ways to pick a new manager: one button opens ChangeUnitActivity to choose by service
 * unit, and the other opens ChangeUserGongHaoActivity to choose by work number. Neither passes
 * extras or waits for a result.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** How to choose a new manager: by service unit, or by the manager's work number. */
public class ChangeSelect extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_select);
		findViewById(R.id.danweixuanze).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChangeSelect.this, ChangeUnitActivity.class));
			}
		});
		findViewById(R.id.gonghaoxuanze).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChangeSelect.this, ChangeUserGongHaoActivity.class));
			}
		});
	}
}
