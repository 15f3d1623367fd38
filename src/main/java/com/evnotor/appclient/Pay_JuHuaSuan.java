/*
 * Reuses Pay_Main's whole flow, with only the group-deal layout changed.
 */
package com.evnotor.appclient;

/** A group-deal order to pay. */
public class Pay_JuHuaSuan extends Pay_Main {
	public Pay_JuHuaSuan() {
		super(R.layout.activity_pay_ju_hua_suan);
	}
}
