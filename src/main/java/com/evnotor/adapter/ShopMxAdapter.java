/*
 * Lists the specification groups of a product. Each row shows a group name above a nested GridView
 * of options rendered by ShopMxItemAdapter. Tapping an option sets its "Color" entry to "1" and
 * every other option's entry to "0", rebuilds the inner adapter so the choice is highlighted, and
 * asks the hosting ShopListMXActivity to reload the goods information. Because of that cast, the
 * Context passed in must be a ShopListMXActivity.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evnotor.appclient.R;
import com.evnotor.appclient.ShopListMXActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopMxAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private List<Map<String, Object>> items;

	public ShopMxAdapter(Context context, List<Map<String, Object>> items) {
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_shopmx, null);
			holder = new ViewHolder();
			holder.textShopMxName = (TextView) convertView.findViewById(R.id.textShopMxName);
			holder.gridview_shopmx2 = (GridView) convertView.findViewById(R.id.gridview_shopmx2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		// StandardId must hold an integer string, or this bind throws NumberFormatException.
		Integer StandardId = Integer.valueOf(items.get(position).get("StandardId").toString());
		holder.textShopMxName.setText(items.get(position).get("Name").toString());
		@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
		final List<Map<String, Object>> properties = (List<Map<String, Object>>) items.get(position).get("List_Property");
		// A fresh inner adapter is made on every bind, so a recycled row never shows another
		// group's options.
		holder.gridview_shopmx2.setAdapter(new ShopMxItemAdapter(mContext, properties));

		final ViewHolder holder1 = holder;
		holder.gridview_shopmx2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
				// The new list holds the same map objects the inner grid returns, so the Color
				// flags are written into the group's own property maps and the choice survives
				// when the row is bound again.
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < properties.size(); i++) {
					@SuppressWarnings("rawtypes")
					HashMap<String, Object> property = (HashMap) parent.getItemAtPosition(i);
					// With three options and position2 = 1, the flags become "0", "1", "0".
					if (i == position2) {
						property.put("Color", "1");
					} else {
						property.put("Color", "0");
					}
					items.add(property);
				}
				// Replacing the adapter redraws the options with the new colours; the host
				// activity is then told to fetch goods information for the new choice.
				holder1.gridview_shopmx2.setAdapter(new ShopMxItemAdapter(mContext, items));
				((ShopListMXActivity) mContext).GetGoodsInfo();
			}
		});
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView textShopMxName;
		public GridView gridview_shopmx2;
	}
}
