/*
 * Binds order records, each a map keyed by names such as Order_no, Order_amount and List_goods, to
 * order cards whose buttons cancel the order, confirm receipt or go to payment. getView fills a
 * card, shows buttons by the record's type code and parses the List_goods JSON into a nested goods
 * list. Cancel and confirm-receipt each post a signed form to the same server endpoint through the
 * order_cancel task. On success its reply handler starts one of four thread objects, each of which
 * sends viewHandler a message. viewHandler then clears the hosting ShopDingDanListActivity's list
 * and calls the loader for that type, so mContext must be that activity.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.appclient.R;
import com.evnotor.appclient.ShopDingDanListActivity;
import com.evnotor.appclient.ShopPayMainActivity;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopDingDanListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The adapter keeps the caller's list reference, so addItems and outside changes act on one
	 * list; call notifyDataSetChanged after changing it.
	 */
	private List<Map<String, Object>> items;
	/**
	 * Type code of the row bound most recently in getView, not of any particular row;
	 * order_cancel's reply reads it to choose which list to reload.
	 */
	private int types = 0;

	public ShopDingDanListAdapter(Context context,
                                  List<Map<String, Object>> items) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.items = items;
	}

	/**
	 * Appends to the shared list and returns it; the list view is not refreshed here.
	 */
	public List<Map<String, Object>> addItems(Map<String, Object> item) {
		this.items.add(item);
		return this.items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new cell inflates the layout and looks up its children; a recycled cell reuses
		// the holder stored in its tag, so each field below is set again on every bind to replace
		// the previous row's values.
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.listview_shop_dingdan_list, null);
			holder = new ViewHolder();
			holder.text_number = (TextView) convertView
					.findViewById(R.id.text_number);
			holder.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			holder.listView_mx = (ListView) convertView
					.findViewById(R.id.listView_mx);
			holder.text_yunfeiMoney = (TextView) convertView
					.findViewById(R.id.text_yunfeiMoney);
			holder.text_hongbaoMoney = (TextView) convertView
					.findViewById(R.id.text_hongbaoMoney);
			holder.text_jifenMoney = (TextView) convertView
					.findViewById(R.id.text_jifenMoney);
			holder.text_user_name = (TextView) convertView
					.findViewById(R.id.text_user_name);
			holder.text_user_tel = (TextView) convertView
					.findViewById(R.id.text_user_tel);
			holder.text_user_address = (TextView) convertView
					.findViewById(R.id.text_user_address);
			holder.text_user_addressmx = (TextView) convertView
					.findViewById(R.id.text_user_addressmx);
			holder.text_Money = (TextView) convertView
					.findViewById(R.id.text_Money);
			holder.button_esc = (Button) convertView
					.findViewById(R.id.button_esc);
			holder.button_yes = (Button) convertView
					.findViewById(R.id.button_yes);
			holder.button_queren = (Button) convertView
					.findViewById(R.id.button_queren);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// ID and type must be stored as Integer values; a missing key or another type throws on
		// the cast or on unboxing.
		final int ID = (Integer) this.items.get(position).get("ID");
		this.types = (Integer) this.items.get(position).get("type");
		// Type 1 shows cancel and pay but leaves button_queren as it was, from the layout or from
		// the row this cell showed before; codes outside 1 to 4 change no button.
		if (this.types == 1) { // 未付款
			holder.button_esc.setVisibility(View.VISIBLE); //取消订单
			holder.button_yes.setVisibility(View.VISIBLE); //立即支付
		}else if (this.types == 2) // 未发货
		{
			holder.button_esc.setVisibility(View.GONE);
			holder.button_yes.setVisibility(View.GONE);
			holder.button_queren.setVisibility(View.GONE);
		} else if (this.types == 3) // 待收货
		{
			holder.button_esc.setVisibility(View.GONE); //不显示取消订单
			holder.button_yes.setVisibility(View.GONE); //不显示立即支付
			holder.button_queren.setVisibility(View.VISIBLE); //显示确认收货
		} else if (this.types == 4) // 历史订单
		{
			holder.button_esc.setVisibility(View.GONE); //不显示取消订单
			holder.button_yes.setVisibility(View.GONE); //不显示立即支付
			holder.button_queren.setVisibility(View.GONE); //不显示确认收货
		}
		// Every key read below must be present, since toString on a missing value throws
		// NullPointerException.
		final String Order_no = this.items.get(position).get("Order_no").toString();
		holder.text_number.setText(this.items.get(position).get("Order_no").toString());
		holder.text_time.setText(this.items.get(position).get("Add_time").toString());
		holder.text_yunfeiMoney.setText(this.items.get(position).get("Express_fee").toString()); //运费
		// A red-packet value that is blank after trimming shows as 0; any other value is shown as
		// given.
		if (this.items.get(position).get("Hongbao").toString().trim()
				.equals("")) { //红包
			holder.text_hongbaoMoney.setText("0");
		} else {
			holder.text_hongbaoMoney.setText(this.items.get(position).get("Hongbao").toString());
		}
		holder.text_jifenMoney.setText(this.items.get(position).get("Point").toString());//积分
		holder.text_user_name.setText(this.items.get(position).get("Accept_name").toString());//收货人姓名
		holder.text_user_tel.setText(this.items.get(position).get("Telphone").toString()); //手机号码
		holder.text_user_address.setText(this.items.get(position).get("Area").toString()); //地址对应区域
		holder.text_user_addressmx.setText(this.items.get(position).get("Address").toString());//具体地址
		// Order_amount is parsed to a Double and shown with two decimals, so "12.5" becomes 12.50;
		// money is also captured for the pay button.
		DecimalFormat df = new DecimalFormat("0.00");
		final Double money = Double.valueOf(this.items.get(position).get("Order_amount").toString());
		holder.text_Money.setText(df.format(money));//总价

		// 控制listView显示的内容
		String List_goods = this.items.get(position).get("List_goods")
				.toString();
		// Each element of the List_goods JSON array becomes a map with seven fields, Goods_id read
		// as an int and the rest as strings, and the maps feed a fresh nested adapter. A parse
		// error is swallowed and listView_mx keeps the adapter it already had, which on a recycled
		// cell holds the previous row's goods.
		try {
			// This local list shadows the items field inside the try block.
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			JSONArray listArray = new JSONArray(List_goods);
			for (int j = 0; j < listArray.length(); j++) {
				JSONObject objs = listArray.getJSONObject(j);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("Goods_id", objs.getInt("Goods_id"));
				item.put("Goods_no", objs.getString("Goods_no"));
				item.put("Goods_title", objs.getString("Goods_title"));
				item.put("Img_url", objs.getString("Img_url"));
				item.put("Goods_price", objs.getString("Goods_price"));
				item.put("Real_price", objs.getString("Real_price"));
				item.put("Quantity", objs.getString("Quantity"));
				items.add(item);
			}
			ShopDingDanListMxAdapter adapter = new ShopDingDanListMxAdapter(this.mContext,
					items);
			holder.listView_mx.setAdapter(adapter);
		} catch (Exception ex) {
		}
		// 取消订单
		holder.button_esc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// User id and token come from the User preferences, with defaults when absent. The
				// sign covers id, token, action and timestamp, while the form sends action, id,
				// sign, timestamp and order number but not the token.
				final int UserID = ShopDingDanListAdapter.this.mContext.getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID", 0);
				String TokenId=ShopDingDanListAdapter.this.mContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID", "");

				final String ACTION = "order_cancel";
				final String TimeStamp = Tools.getTimeStamp();
				String checkSign = Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION,
						TimeStamp, "YOUR_SIGN_KEY");
				List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				nvps.add(new BasicNameValuePair("ACTION", ACTION));
				nvps.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
				nvps.add(new BasicNameValuePair("sign", checkSign));
				nvps.add(new BasicNameValuePair("timestamp", TimeStamp));
				nvps.add(new BasicNameValuePair("order_no", Order_no));
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps);
					// The reply to this post is handled by order_cancel.onPostExecute.
					new order_cancel()
							.setEntity(entity)
							.execute(Tools.getHttpWebUrlName()+ "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		// 确认收货
		holder.button_queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final int UserID = ShopDingDanListAdapter.this.mContext.getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID", 0);
				String TokenId=ShopDingDanListAdapter.this.mContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID", "");
				// Confirm receipt differs from cancel only in the action string. It reuses the
				// order_cancel task, so success and failure are reported, and the list reloaded,
				// in the same way.
				final String ACTION = "order_Complet";
				final String TimeStamp = Tools.getTimeStamp();
				String checkSign = Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION,
						TimeStamp, "YOUR_SIGN_KEY");
				List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				nvps.add(new BasicNameValuePair("ACTION", ACTION));
				nvps.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
				nvps.add(new BasicNameValuePair("sign", checkSign));
				nvps.add(new BasicNameValuePair("timestamp", TimeStamp));
				nvps.add(new BasicNameValuePair("order_no", Order_no));
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps);
					new order_cancel()
							.setEntity(entity)
							.execute(Tools.getHttpWebUrlName()+ "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		// 立即支付
		holder.button_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the order number and the parsed Double amount to the payment screen, then
				// finishes the list screen; the cast throws unless mContext is a
				// ShopDingDanListActivity.
				Intent intent = new Intent(mContext, ShopPayMainActivity.class);
				intent.putExtra("Orderdis", "示例商户");
				intent.putExtra("ordernum", Order_no);
				intent.putExtra("amount", money);
				mContext.startActivity(intent);
				((ShopDingDanListActivity) mContext).finish();
			}
		});
		return convertView;
	}

	/**
	 * Child views of one order card, looked up once when the cell is inflated and stored in its
	 * tag.
	 */
	public final class ViewHolder {
		public TextView text_number; // 订单编号
		public TextView text_time; // 下单时间
		public ListView listView_mx; // 商品列表
		public TextView text_yunfeiMoney; // 运费
		public TextView text_hongbaoMoney; // 红包
		public TextView text_jifenMoney; // 积分
		public TextView text_user_name; // 收货人姓名
		public TextView text_user_tel; // 收货人手机号
		public TextView text_user_address; // 收货人地址
		public TextView text_user_addressmx; // 收货人详细地址
		public TextView text_Money; // 订单总价
		public Button button_esc; // 取消订单
		public Button button_yes; // 立即支付
		public Button button_queren; // 确认收货
	}

	/**
	 * Handles replies to both cancel and confirm-receipt posts: an Exception result means the
	 * network failed, and a String is parsed as a JSON object carrying status and msg.
	 */
	private class order_cancel extends PostData {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						String value = (String) result;
						JSONTokener jsonParser = new JSONTokener(value);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						int status = jsonObject.getInt("status");
						// Status 1 reloads the list for the current types value and shows the
						// server's msg; any other status shows msg only. The failure toast is
						// reached only for a result of another type or a reply that is not a JSON
						// object or lacks status or msg.
						if (status == 1) {
							// 刷新当前类型的订单列表
							if (types == 1) {
								new Thread(thread1).start(); // a thread runs once; each reload gets its own
							} else if (types == 2) {
								new Thread(thread2).start();
							} else if (types == 3) {
								new Thread(thread3).start();
							} else if (types == 4) {
								new Thread(thread4).start();
							}
							Toast.makeText(mContext,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Each threadN serves as a Runnable: running it sends viewHandler a message whose what equals
	 * N, the order type, which moves the reload onto the handler's thread.
	 */
	final Thread thread1 = new Thread(new Runnable() {
		public void run() {
			Message mes = new Message();
			mes.what = 1;
			viewHandler.sendMessage(mes);
		}
	});
	final Thread thread2 = new Thread(new Runnable() {
		public void run() {
			Message mes = new Message();
			mes.what = 2;
			viewHandler.sendMessage(mes);
		}
	});
	final Thread thread3 = new Thread(new Runnable() {
		public void run() {
			Message mes = new Message();
			mes.what = 3;
			viewHandler.sendMessage(mes);
		}
	});
	final Thread thread4 = new Thread(new Runnable() {
		public void run() {
			Message mes = new Message();
			mes.what = 4;
			viewHandler.sendMessage(mes);
		}
	});
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the adapter. It empties the activity's list, replaces it with a new one and
	 * resets count, then calls the loader for what values 1 to 4; any other value only resets the
	 * list.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShopDingDanListActivity activity = (ShopDingDanListActivity) mContext;
			activity.items.clear();
			activity.items = new ArrayList<Map<String, Object>>();
			activity.count = 999999999;
			if (msg.what == 1) {
				activity.GetOrder_readypay();
			} else if (msg.what == 2) {
				activity.GetOrder_readySend();
			} else if (msg.what == 3) {
				activity.GetOrder_readyRecive();
			} else if (msg.what == 4) {
				activity.GetOrder_history();
			}
		}
	};
}
