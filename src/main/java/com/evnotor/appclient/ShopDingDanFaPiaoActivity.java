/*
 * Reuses the note editor unchanged except for the key FaPiaoName, which is used both in and out.
 */
package com.evnotor.appclient;

/** Edits the invoice heading: it comes in and goes back under the extra FaPiaoName. */
public class ShopDingDanFaPiaoActivity extends ShopDingDanBeiZhuActivity {
	public ShopDingDanFaPiaoActivity() {
		super("FaPiaoName");
	}
}
