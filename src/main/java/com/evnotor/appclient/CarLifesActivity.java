/*
 * Shows a screen of nine tappable rows and ties each row to its own activity. Tapping a row starts
 * that activity with an explicit Intent and passes no data. All listeners are wired in onCreate
 * after the layout is inflated, and the fields only hold references to the rows.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

public class CarLifesActivity extends Activity {
	/**
	 * Each row field is looked up from activity_car_lifes by an id of the same name; if the layout
	 * lacks that id, findViewById returns null and the setOnClickListener call after it throws a
	 * NullPointerException, so onCreate crashes.
	 */
	private RelativeLayout item_fujinbescar;
	private RelativeLayout item_fujinjiayouzhan;
	private RelativeLayout item_fujintingchechang;
	private RelativeLayout item_fujindianyingyuan;
	private RelativeLayout item_fujinyinhang;
	private RelativeLayout item_fujinyaodian;
	private RelativeLayout item_fujinchaoshi;
	private RelativeLayout item_fujinjiudian;
	private RelativeLayout item_fujinktv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before any findViewById, otherwise every lookup below returns
		// null.
		setContentView(R.layout.activity_car_lifes);
		item_fujinbescar = (RelativeLayout) findViewById(R.id.item_fujinbescar);
		// The listener uses CarLifesActivity.this because plain this would be the OnClickListener,
		// which is not a Context, so the Intent constructor would not accept it.
		item_fujinbescar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click pushes a new instance of the target onto the back stack, and Back
				// returns here; no launch flags are set, so quick repeated taps can start several
				// copies.
				startActivity(new Intent(CarLifesActivity.this,
						NearCompanyActivity.class));
			}
		});
		// The same lookup-then-listener block repeats for every row, so adding a row takes a
		// layout id, a field and another block like this one.
		item_fujinjiayouzhan = (RelativeLayout) findViewById(R.id.item_fujinjiayouzhan);
		item_fujinjiayouzhan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CarLifesActivity.this,
						JiaYouZhanActivity.class));
			}
		});
		item_fujintingchechang = (RelativeLayout) findViewById(R.id.item_fujintingchechang);
		item_fujintingchechang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CarLifesActivity.this,
						TingCheChangActivity.class));
			}
		});
		item_fujindianyingyuan = (RelativeLayout) findViewById(R.id.item_fujindianyingyuan);
		item_fujindianyingyuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CarLifesActivity.this,
						FuJinDianYingYuanActivity.class));
			}
		});
		item_fujinyinhang = (RelativeLayout) findViewById(R.id.item_fujinyinhang);
		item_fujinyinhang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CarLifesActivity.this,
						FuJinYingHangActivity.class));
			}
		});
		item_fujinyaodian = (RelativeLayout) findViewById(R.id.item_fujinyaodian);
		item_fujinyaodian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CarLifesActivity.this,
						FuJinYaoDianActivity.class));

			}
		});
		item_fujinchaoshi = (RelativeLayout) findViewById(R.id.item_fujinchaoshi);
		item_fujinchaoshi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CarLifesActivity.this,
						FuJinChaoShiActivity.class));
			}
		});
		item_fujinjiudian = (RelativeLayout) findViewById(R.id.item_fujinjiudian);
		item_fujinjiudian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CarLifesActivity.this,
						FuJinJiuDianActivity.class));
			}
		});
		item_fujinktv = (RelativeLayout) findViewById(R.id.item_fujinktv);
		item_fujinktv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CarLifesActivity.this,
						FuJinKTVActivity.class));
			}
		});
	}

	private void jumpToWeb(String url, String title) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflating R.menu.car_lifes and returning true makes the options menu show; returning
		// false would keep it hidden.
		getMenuInflater().inflate(R.menu.car_lifes, menu);
		return true;
	}

}
