/*
 * Feeds a grid of service orders from string-keyed maps, one cell per order. getView inflates
 * gridview_query only when no recycled cell is given. On every call it creates a new ViewHolder,
 * looks up each view and rebinds the unit name, date, service, fee, discount and contact. The
 * pay-button row is shown only for orders that are neither cancelled nor paid. A tap on it sends
 * the stored user ID and DeviceID, plus the order's ID, contact, service and fee, to Pay_Main and
 * then finishes the host, so mContext must be an Activity.
 */
package com.evnotor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotor.appclient.Pay_Main;
import com.evnotor.appclient.R;

import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Map<String, Object>> items;

	public MyAdapter(Context context, List<Map<String, Object>> items) {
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
			convertView = mInflater.inflate(R.layout.gridview_query, null);
		}
		// A reused row is bound again to its new order.
		{
			holder = new ViewHolder();
			holder.danweiname = (TextView) convertView
					.findViewById(R.id.danweiname);
			holder.danweiname.setText(items.get(position).get("danweiname")
					.toString());// 单位名称

			holder.yuyuedate = (TextView) convertView
					.findViewById(R.id.yuyuedate);
			holder.yuyuedate.setText(items.get(position).get("YuyueDate")
					.toString());// 预约日期

			holder.carinfo = (TextView) convertView.findViewById(R.id.carinfo);
			holder.carinfo.setText(items.get(position).get("carinfo")
					.toString());// 服务内容名称
			final String Textcarinfo = items.get(position).get("carinfo")
					.toString();// 服务内容名称

			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.money.setText(items.get(position).get("money").toString());// 预约费用
			// The fee is read back from the view just set, so it equals the map's money value as
			// text.
			final String Textmoney = holder.money.getText().toString();// 预约费用

			holder.yuyueinfo = (TextView) convertView
					.findViewById(R.id.yuyueinfo);
			holder.yuyueinfo.setText(items.get(position).get("youhuiinfo")
					.toString());// 预约优惠费用

			holder.username2 = (TextView) convertView
					.findViewById(R.id.username2);
			holder.username2.setText(items.get(position).get("username")
					.toString());// 联系人
			
			final String Textusername2=holder.username2.getText().toString();//联系人

			// OrderID must be an integer string, or Integer.valueOf throws NumberFormatException
			// while the cell is being bound.
			final int TextOrderID = Integer.valueOf(items.get(position)
					.get("OrderID").toString());// 订单号

			// Boolean.valueOf is true only for the text true, in any letter case. Values such as 1
			// or yes count as false here.
			final boolean CancelOrder = Boolean.valueOf(items.get(position)
					.get("CancelOrder").toString());// 订单是否取消

			final boolean PayState = Boolean.valueOf(items.get(position)
					.get("PayState").toString());// 订单是否支付

			// Both branches set the visibility explicitly, because a recycled cell may still carry
			// the setting left by its previous order.
			if (!CancelOrder && !PayState) {
				convertView.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
				holder.button_zhifu = (Button) convertView
						.findViewById(R.id.button_zhifu);
				holder.button_zhifu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, Pay_Main.class);
						Bundle bundle = new Bundle();
						// Unlike the order fields, the user ID and DeviceID are read from
						// preferences at tap time. The defaults are 0 and an empty string.
						bundle.putInt("UserID",mContext.getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID", 0));
						bundle.putString("DeviceID",mContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID", ""));
						bundle.putInt("OrderID", TextOrderID);
						bundle.putString("username", Textusername2);
						bundle.putString("textname",Textcarinfo);
						bundle.putString("money",Textmoney);
						intent.putExtras(bundle);
						// The finish that follows casts mContext to Activity. A non-Activity
						// context throws ClassCastException after Pay_Main has already been
						// started.
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				});
			} else {
				LinearLayout layout_button = (LinearLayout) convertView
						.findViewById(R.id.layout_button);
				layout_button.setVisibility(View.GONE);
			}
			// The tag is replaced on every bind, because this method builds a new holder each time
			// rather than reading the old one.
			convertView.setTag(holder);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView danweiname;// 单位名称
		public TextView yuyuedate;// 预约日期
		public TextView orderid;// 订单号
		public TextView carinfo;// 服务内容名称
		public TextView money;// 预约费用
		public TextView yuyueinfo;// 预约优惠费用
		public TextView username2;// 联系人

		public Button button_quxiao;// 取消
		public Button button_zhifu;// 支付
	}
}
