/*
 * Renders one specification option as a text cell labelled with PropertyName. A "Color" value of
 * "1" marks the option as selected and shows it red with white text; any other value shows it on
 * light grey with black text. Every map must hold PropertyId, PropertyName and Color.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotor.appclient.R;

import java.util.List;
import java.util.Map;

public class ShopMxItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Map<String, Object>> items;

	public ShopMxItemAdapter(Context context, List<Map<String, Object>> items) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_shopmx_item, null);
			holder = new ViewHolder();
			holder.textShopMxItem = (TextView) convertView.findViewById(R.id.textShopMxItem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// PropertyId must be an integer string, or this bind throws before the label is set.
		Integer PropertyId = Integer.valueOf(items.get(position).get("PropertyId").toString());
		holder.textShopMxItem.setText(items.get(position).get("PropertyName").toString());
		// The value is trimmed, so " 1" also counts as selected; "0" and every other value use the
		// default colours.
		if (items.get(position).get("Color").toString().trim().equals("1")) {
			holder.textShopMxItem.setBackgroundColor(Color.RED);
			holder.textShopMxItem.setTextColor(Color.WHITE);
		} else {
			// Both colours are set in this branch too, because a recycled cell may still carry the
			// red selected style.
			holder.textShopMxItem.setBackgroundColor(Color.parseColor("#E0E0E0"));
			holder.textShopMxItem.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView textShopMxItem;
	}
}
