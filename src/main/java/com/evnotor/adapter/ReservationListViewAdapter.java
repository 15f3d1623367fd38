/*
 * Shows a list of service reservations, one row per map, and lets the user cancel or pay an unpaid
 * order. Each time getView runs, it fills a cached row from fixed map keys and binds the two
 * buttons to that row's order ID, order number, car text and price. Cancelling posts a signed form
 * to the server's App_ajax.ashx path through the inner PostData subclass. That subclass's result
 * handler then reopens the reservation list or shows a dialog. Paying hands the order to Pay_Main.
 * Both paths finish the current screen, so the context must be an Activity.
 */
package com.evnotor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evnotor.appclient.Pay_Main;
import com.evnotor.appclient.R;
import com.evnotor.appclient.ReservationListActivity;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReservationListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Row data. Each map must hold the keys read in getView: ShangMenQuChe and PayState as
	 * Boolean, Price as Double, and an OrderID whose text parses as an int.
	 */
	private List<Map<String, Object>> items;

	public ReservationListViewAdapter(Context context,
			List<Map<String, Object>> items) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		this.items = items;
	}

	/**
	 * Appends to the same list given to the constructor, so the caller's list grows too. Nothing
	 * here tells the view to redraw.
	 */
	public List<Map<String, Object>> addItems(Map<String, Object> map) {
		items.add(map);
		return items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	/**
	 * The position serves as the ID, so IDs shift when rows are inserted earlier in the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its children looked up only when there is no recycled view. The
		// holder rides on the view's tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_reservation_list, null);
			holder = new ViewHolder();

			holder.txt_OrderNum = (TextView) convertView
					.findViewById(R.id.txt_OrderNum);// 订单号
			holder.txt_UnitName = (TextView) convertView
					.findViewById(R.id.txt_UnitName);// 保养店
			holder.txt_OrderDate = (TextView) convertView
					.findViewById(R.id.txt_OrderDate);// 预约日期
			holder.txt_YuyueDate = (TextView) convertView
					.findViewById(R.id.txt_YuyueDate);// 到店期
			holder.txt_PhoneNum = (TextView) convertView
					.findViewById(R.id.txt_PhoneNum);// 手机
			holder.txt_UserName = (TextView) convertView
					.findViewById(R.id.txt_UserName);// 联系人
			holder.txt_ShangMenQuChe = (TextView) convertView
					.findViewById(R.id.txt_ShangMenQuChe);// 是否上门取车
			holder.txt_CarNum = (TextView) convertView
					.findViewById(R.id.txt_CarNum);// 车牌号
			holder.txt_CarKind = (TextView) convertView
					.findViewById(R.id.txt_CarKind);// 车款
			holder.txt_PayState = (TextView) convertView
					.findViewById(R.id.txt_PayState);// 付款状况
			holder.txt_Price = (TextView) convertView
					.findViewById(R.id.txt_Price);// 应付金额
			
			holder.button_quxiao = (Button) convertView
					.findViewById(R.id.button_quxiao);// 预约取消
			holder.button_zhifu = (Button) convertView
					.findViewById(R.id.button_zhifu);// 支付
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each value is turned to text with toString, so a missing or null key throws
		// NullPointerException.
		holder.txt_OrderNum.setText(items.get(position).get("OrderNum")
				.toString()); // 订单号
		holder.txt_UnitName.setText(items.get(position).get("UnitName")
				.toString()); // 保养店
		holder.txt_OrderDate.setText(items.get(position).get("OrderDate")
				.toString()); // 预约日期
		holder.txt_YuyueDate.setText(items.get(position).get("YuyueDate")
				.toString()); // 预约到店日期
		holder.txt_PhoneNum.setText(items.get(position).get("PhoneNum")
				.toString()); // 手机
		holder.txt_UserName.setText(items.get(position).get("UserName")
				.toString()); // 联系人
		Boolean isShangMenQuChe = (Boolean) items.get(position).get(
				"ShangMenQuChe");
		if (isShangMenQuChe) {
			holder.txt_ShangMenQuChe.setTextColor(Color.RED);
			holder.txt_ShangMenQuChe.setText("是"); // 上门取车
		} else {
			holder.txt_ShangMenQuChe.setTextColor(Color.BLACK);
			holder.txt_ShangMenQuChe.setText("否");
		}
		holder.txt_CarNum.setText(items.get(position).get("CarNum").toString()); // 车牌
		holder.txt_CarKind.setText(items.get(position).get("CarKind")
				.toString()); // 车款

		// 付款状况/应付金额
		Double money=(Double) items.get(position).get("Price");
		holder.txt_Price.setText(money+" 元"); // 应付金额
		
		Boolean ispaystate = (Boolean) items.get(position).get("PayState");
		// Buttons show only for a positive, unpaid price. For example, Price 120.0 with PayState
		// false shows both buttons and black unpaid text, while Price 0.0 hides both whatever
		// PayState says. Every branch sets visibility because a recycled row keeps the previous
		// row's state.
		if (money>0) {
			if (ispaystate) {
				holder.button_quxiao.setVisibility(View.GONE);
				holder.button_zhifu.setVisibility(View.GONE);
				holder.txt_PayState.setTextColor(Color.RED);
				holder.txt_PayState.setText("已支付"); // 已支付
			} else {
				holder.button_quxiao.setVisibility(View.VISIBLE);
				holder.button_zhifu.setVisibility(View.VISIBLE);
				holder.txt_PayState.setTextColor(Color.BLACK);
				holder.txt_PayState.setText("未付款"); // 未支付
			}
		} else {
			holder.button_quxiao.setVisibility(View.GONE);
			holder.button_zhifu.setVisibility(View.GONE);
			if (ispaystate) {
				holder.txt_PayState.setTextColor(Color.RED);
				holder.txt_PayState.setText("已支付"); // 已支付
			} else {
				holder.txt_PayState.setTextColor(Color.BLACK);
				holder.txt_PayState.setText("未付款"); // 未支付
			}
		}
		
		 // Parsed from its text, so an Integer or a String such as "57" both give 57. This value
		 // and the two strings below are captured by the click handlers.
		 int TextOrderID=Integer.valueOf(items.get(position).get("OrderID").toString());
		 
		 final String orderTitle=items.get(position).get("OrderNum").toString()+" 保养预约";
		 final String carinfo=items.get(position).get("CarNum").toString()+" "+items.get(position).get("CarKind").toString();
		 
		// 取消预约
		holder.button_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are replaced on every getView, so a recycled button acts on the row
				// now shown. The user ID defaults to 0 and the device ID to empty when the "User"
				// preferences lack them.
				int userid = mContext.getSharedPreferences("User", Context.MODE_PRIVATE).getInt(
						"ID", 0);
				String TokenId = mContext.getSharedPreferences("User", Context.MODE_PRIVATE)
						.getString("DeviceID", "");
				String ACTION = "BookIng_CancelOrder";
				String TimeStamp = Tools.getTimeStamp();
				// The signature comes from user ID, device ID, action, timestamp and a fixed app
				// string, and the same action and timestamp are posted alongside it.
				String sign = Tools.getCheckSign(String.valueOf(userid),
						TokenId, ACTION, TimeStamp, "evnotor");

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ACTION", ACTION));
				params.add(new BasicNameValuePair("UserID", String
						.valueOf(userid)));
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("timestamp", TimeStamp));
				params.add(new BasicNameValuePair("OrderID", String
						.valueOf(TextOrderID)));
				UrlEncodedFormEntity request = null;
				try {
					request = new UrlEncodedFormEntity(params);
					new BookIng_CancelOrder().setEntity(request).execute(
							Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
		
		// 支付
		holder.button_zhifu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends user, device, order ID, a title from the order number, the plate and model
				// text, and the price as text such as "120.0" to Pay_Main, then finishes this
				// screen.
				Intent intent = new Intent(mContext, Pay_Main.class);
				Bundle bundle = new Bundle();
				bundle.putInt("UserID", mContext.getSharedPreferences("User", Context.MODE_PRIVATE)
						.getInt("ID", 0));
				bundle.putString("DeviceID", mContext.getSharedPreferences("User", Context.MODE_PRIVATE)
						.getString("DeviceID", ""));
				bundle.putInt("OrderID", TextOrderID);
				bundle.putString("username", orderTitle);
				bundle.putString("textname", carinfo);
				bundle.putString("money", String.valueOf(money));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}
		});

		return convertView;
	}
	
	public final class ViewHolder {
		public TextView txt_OrderNum;// 订单号
		public TextView txt_UnitName;// 保养店
		public TextView txt_OrderDate;// 预约日期
		public TextView txt_YuyueDate;// 到店期
		public TextView txt_PhoneNum;// 手机
		public TextView txt_UserName;// 联系人
		public TextView txt_ShangMenQuChe;// 是否上门取车
		public TextView txt_CarNum;// 车牌号
		public TextView txt_CarKind;// 车款
		public TextView txt_PayState;// 付款状况
		public TextView txt_Price;// 应付金额
		
		public Button button_quxiao;// 取消订单
		public Button button_zhifu;// 支付
	}
	
	// 取消预约
	private class BookIng_CancelOrder extends PostData {
		@Override
		protected void onPreExecute() {
		}
		/**
		 * An Exception result shows a network dialog. A String is parsed as JSON: ResultID 1
		 * restarts ReservationListActivity and finishes this one to reload the list, while any
		 * other value shows the server's Err text. The return skips the generic failure dialog,
		 * which remains for unparsable replies, missing fields or other result types.
		 */
		@Override
		protected void onPostExecute(Object result) {

			if (result instanceof Exception) {
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("请检查网络!")
						.setNegativeButton("确定", null).show();
			} else {
				if (result instanceof String) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) result);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						if (jsonObject.getInt("ResultID") == 1) {
							Intent intent = new Intent(mContext, ReservationListActivity.class);
							mContext.startActivity(intent);
							((Activity) mContext).finish();
						} else {
							new AlertDialog.Builder(mContext).setTitle("提示")
									.setMessage(jsonObject.getString("Err"))
									.setNegativeButton("确定", null).show();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("修改订单失败。")
						.setNegativeButton("确定",null).show();
			}
		}
	}
}
