/*
 * Hosts ShopPayFragment and pays from the very extras the fragment displays, so the starting
 * intent must carry ordernum, Orderdis and amount.
 */
package com.evnotor.appclient;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import billing.Billing;

import com.evnotor.fragment.ShopPayFragment;

import java.text.DecimalFormat;

/**
 * Pays an unpaid shop order: ShopPayFragment shows it from this screen's extras (Orderdis,
 * ordernum, amount), and the pay button hands it to the payment service.
 */
public class ShopPayMainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay_main);
		// Only on a fresh start: after a recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_shoppay, new ShopPayFragment()).commit();
		}
	}

	/** The fragment's pay button. */
	public void pay(View view) {
		// The amount is formatted to two decimals, the same way the order screen does it. The
		// dialog shows either answer and the activity keeps running.
		boolean paid = Billing.pay(getIntent().getStringExtra("ordernum"), getIntent().getStringExtra("Orderdis"),
				new DecimalFormat("0.00").format(getIntent().getDoubleExtra("amount", 0)));
		new AlertDialog.Builder(this).setTitle("提示").setMessage(paid ? "支付成功！" : "订单未支付。")
				.setNegativeButton("确定", null).show();
	}
}
