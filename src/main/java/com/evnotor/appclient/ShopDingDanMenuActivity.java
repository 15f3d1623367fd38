/*
 * Shows four order-category rows. Tapping a row opens ShopDingDanListActivity with an integer
 * "type" extra from 1 to 4 and a display "name" extra, which tell the list screen which category
 * to load. onCreate must bind and register all four rows before onClick can route taps, because
 * this activity is the single listener they all share.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

public class ShopDingDanMenuActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Four tappable rows; each one uses this activity as its click listener, and onClick tells
	 * them apart by view id.
	 */
	private RelativeLayout daifukuan, daifahuo, daiqueren, lishidingdan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_ding_dan_menu);
		daifukuan = (RelativeLayout) findViewById(R.id.daifukuan);
		daifukuan.setOnClickListener(this);

		daifahuo = (RelativeLayout) findViewById(R.id.daifahuo);
		daifahuo.setOnClickListener(this);

		daiqueren = (RelativeLayout) findViewById(R.id.daiqueren);
		daiqueren.setOnClickListener(this);
		lishidingdan = (RelativeLayout) findViewById(R.id.lishidingdan);
		lishidingdan.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_ding_dan_menu, menu);
		return true;
	}

	@Override
	public void onClick(View view) {

		// A view id outside these four cases does nothing. The type values 1 to 4 are what the
		// list screen receives; for example, the lishidingdan row sends type 4.
		switch (view.getId()) {
		case R.id.daifukuan:
			Intent daifukuanintent = new Intent(ShopDingDanMenuActivity.this,
					ShopDingDanListActivity.class);
			daifukuanintent.putExtra("type", 1);
			daifukuanintent.putExtra("name", "待付款订单");
			startActivity(daifukuanintent);

			break;

		case R.id.daifahuo:
			Intent daifahuointent = new Intent(ShopDingDanMenuActivity.this,
					ShopDingDanListActivity.class);
			daifahuointent.putExtra("type", 2);
			daifahuointent.putExtra("name", "待发货订单");
			startActivity(daifahuointent);
			break;

		case R.id.daiqueren:
			Intent daiquerenintent = new Intent(ShopDingDanMenuActivity.this,
					ShopDingDanListActivity.class);
			daiquerenintent.putExtra("type", 3);
			daiquerenintent.putExtra("name", "待确认订单");
			startActivity(daiquerenintent);
			break;
		case R.id.lishidingdan:
			Intent lishiintent = new Intent(ShopDingDanMenuActivity.this,
					ShopDingDanListActivity.class);
			lishiintent.putExtra("type", 4);
			lishiintent.putExtra("name", "历史订单");
			startActivity(lishiintent);
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen. Returning false for every key, back included, reports the key
		// as not consumed, so the framework still handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;

	}

}
