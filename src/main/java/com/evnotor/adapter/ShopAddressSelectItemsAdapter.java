/*
 * Binds each row map to the address choice grid: the value under key Name fills text_Name, and the
 * value under Id fills text_Id.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.evnotor.appclient.R;

import java.util.List;
import java.util.Map;

/** Rows of choices, each a Name with its Id. */
public class ShopAddressSelectItemsAdapter extends SimpleAdapter {

	public ShopAddressSelectItemsAdapter(Context context, List<Map<String, Object>> items) {
		super(context, items, R.layout.gridview_shop_address_selectitems, new String[] { "Name", "Id" },
				new int[] { R.id.text_Name, R.id.text_Id });
	}
}
