/*
 * Read-only adapter that shows one order line per map, filling title, quantity and price text from
 * the Goods_title, Quantity and Real_price keys. Rows are inflated once with their TextViews
 * cached in a ViewHolder on the tag, so recycled rows only get new text.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotor.appclient.R;

import java.util.List;
import java.util.Map;

public class ShopDingDanItemAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> items;

	public ShopDingDanItemAdapter(Context context,
			List<Map<String, Object>> items) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.gridview_shop_dingdan, null);
			holder = new ViewHolder();
			holder.Goods_title = (TextView) convertView
					.findViewById(R.id.Goods_title);
			holder.Quantity = (TextView) convertView
					.findViewById(R.id.Quantity);
			holder.Real_price = (TextView) convertView
					.findViewById(R.id.Real_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Values are shown through toString with no formatting, so a missing key throws
		// NullPointerException and a Double price of 9.5 appears as "9.5".
		holder.Goods_title.setText(items.get(position).get("Goods_title").toString());
		holder.Quantity.setText(items.get(position).get("Quantity").toString());
		holder.Real_price.setText(items.get(position).get("Real_price").toString());
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView Goods_title;
		public TextView Quantity;
		public TextView Real_price;
	}

}
