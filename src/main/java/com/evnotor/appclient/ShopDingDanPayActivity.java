/*
 * Reads the order number, amount and payment title from the starting intent in onCreate and
 * formats the amount once. That same text is shown on screen and later handed to Billing.pay, so
 * the charged amount always matches the displayed one.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import billing.Billing;

import java.text.DecimalFormat;

/**
 * Pays a just saved shop order: its number, amount and payment way; button_yes hands it to the
 * payment service and shows whether it was paid, button_no leaves.
 */
public class ShopDingDanPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_ding_dan_pay);
		final String number = getIntent().getStringExtra("ordernum");
		// A missing amount extra defaults to 0 and shows as 0.00. DecimalFormat("0.00") always
		// keeps two decimals, so 12.5 becomes 12.50 when the default locale writes a point.
		final String amount = new DecimalFormat("0.00").format(getIntent().getDoubleExtra("amount", 0));
		((TextView) findViewById(R.id.txt_dingdanNumber)).setText(number);
		((TextView) findViewById(R.id.txt_money)).setText(amount + "元");
		((TextView) findViewById(R.id.txt_pay)).setText(getIntent().getStringExtra("paymentTitle"));
		findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Ordersubject extra is read at click time, not in onCreate. Either answer
				// only opens a dialog and the screen stays open, so the user can press again.
				boolean paid = Billing.pay(number, getIntent().getStringExtra("Ordersubject"), amount);
				new AlertDialog.Builder(ShopDingDanPayActivity.this).setTitle("提示")
						.setMessage(paid ? "支付成功！" : "订单未支付。").setNegativeButton("确定", null).show();
			}
		});
		findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
