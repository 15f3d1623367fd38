/*
 * Shows a text field filled from the extra named by the extra field, and on button1 returns the
 * trimmed text under the same key with RESULT_OK. A subclass reuses the screen for another value
 * by passing a different key.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/** Edits the order note: it comes in and goes back under the extra BeiZhuName. */
public class ShopDingDanBeiZhuActivity extends Activity {
	private final String extra;

	public ShopDingDanBeiZhuActivity() {
		this("BeiZhuName");
	}

	protected ShopDingDanBeiZhuActivity(String extra) {
		this.extra = extra;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_ding_dan_bei_zhu);
		final EditText text = (EditText) findViewById(R.id.editText1);
		text.setText(getIntent().getStringExtra(extra));
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving by back instead of this button gives the caller no RESULT_OK and no
				// text.
				setResult(RESULT_OK, new Intent().putExtra(extra, text.getText().toString().trim()));
				finish();
			}
		});
	}
}
