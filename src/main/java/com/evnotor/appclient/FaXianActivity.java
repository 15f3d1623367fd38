/*
 * Wires the discover tab's category buttons to list screens. Five buttons share one listener,
 * which finds the tapped button's index in BUTTONS and opens FaXianMxActivity with the matching
 * TYPES entry. The monthly offer button instead opens ShopListActivity with type 2. Every screen
 * gets the button's own label as its title.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** The discover tab: each category button opens its article list. */
public class FaXianActivity extends Activity implements View.OnClickListener {
	/** Category buttons and the list type each one opens. */
	private static final int[] BUTTONS = { R.id.button_zijiayou, R.id.button_aicheketang, R.id.button_huiyuanri,
			R.id.button_lejihua, R.id.button_cepingzuoye };
	/**
	 * Must keep the same length and order as BUTTONS, because index i of one pairs with index i of
	 * the other; so the first button sends type 3.
	 */
	private static final String[] TYPES = { "3", "4", "5", "6", "7" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fa_xian);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.button_meiyuetehui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FaXianActivity.this, ShopListActivity.class).putExtra("type", "2")
						.putExtra("title", ((TextView) v).getText().toString()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i] == v.getId()) {
				startActivity(new Intent(this, FaXianMxActivity.class).putExtra("type", TYPES[i])
						.putExtra("title", ((TextView) v).getText().toString()));
			}
		}
	}
}
