/*
 * Shows the order passed in the intent extras and pays it on tap. It reads money, textname,
 * username and OrderID, and the boolean from Billing.pay decides the dialog text. Subclasses
 * change only the layout, which must hold the same view IDs.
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
 * An order to pay: what it is, for whom, and the amount; the pay button hands it to the payment
 * service and shows whether it was paid.
 */
public class Pay_Main extends Activity {
	private final int layout;

	public Pay_Main() {
		this(R.layout.activity_pay_main);
	}

	protected Pay_Main(int layout) {
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		final Bundle order = getIntent().getExtras();
		// The money extra must be numeric text. It is reformatted to two decimals, so 12.5 shows
		// as 12.50元, and that same string is what gets paid.
		final String money = new DecimalFormat("0.00").format(Double.parseDouble(order.getString("money")));
		((TextView) findViewById(R.id.textName)).setText(order.getString("textname"));
		((TextView) findViewById(R.id.textMiaoShu)).setText(order.getString("username"));
		((TextView) findViewById(R.id.product_price)).setText(money + "元");
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean paid = Billing.pay(String.valueOf(order.getInt("OrderID")), order.getString("textname"), money);
				new AlertDialog.Builder(Pay_Main.this).setTitle("提示")
						.setMessage(paid ? "支付成功！" : "订单未支付。").setNegativeButton("确定", null).show();
			}
		});
	}
}
