/*
 * Shows each goods map of an order as one list row: Goods_title, Real_price and Quantity fill
 * text_name, text_money1 and Quantity, paired by position in the two arrays.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.evnotor.appclient.R;

import java.util.List;
import java.util.Map;

/** The goods of one order: title, price and quantity. */
public class ShopDingDanListMxAdapter extends SimpleAdapter {

	public ShopDingDanListMxAdapter(Context context, List<Map<String, Object>> items) {
		super(context, items, R.layout.listview_shop_dingdan_listmx, new String[] { "Goods_title", "Real_price", "Quantity" },
				new int[] { R.id.text_name, R.id.text_money1, R.id.Quantity });
	}
}
