/*
 * Fetches a user's paid and unpaid orders from one server endpoint and shows them in two grids on
 * a two-tab screen. onCreate builds the tabs and reads the stored user ID and device ID. It then
 * starts two independent POST requests that differ only in their ACTION value. When its request
 * completes, each inner class parses the JSON array reply and fills its own grid, or shows an
 * alert if the call failed or the reply could not be read. The two replies may arrive in either
 * order, since neither touches the other's grid.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.evnotor.adapter.MyAdapter;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGridviewActivity extends Activity {

	/**
	 * Filled only by ReadNoPayOrderInfo, through MyAdapter.
	 */
	private GridView gridView1;
	/**
	 * Filled only by ReadAreadyPayOrderInfo, through a SimpleAdapter.
	 */
	private GridView gridView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_gridview);

		TabHost th = (TabHost) findViewById(R.id.tabhost);
		// setup() must run before addTab, because this TabHost is looked up from the layout rather
		// than hosted by a TabActivity.
		th.setup();
		TabSpec tab1 = th.newTabSpec("tab1").setIndicator("已支付订单")
				.setContent(R.id.tab1);
		TabSpec tab2 = th.newTabSpec("tab2").setIndicator("未支付订单")
				.setContent(R.id.tab2);
		th.addTab(tab1);
		th.addTab(tab2);

		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView2 = (GridView) findViewById(R.id.gridView2);

		// 获取数据
		int userid = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String deviceid = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID",
				"");
		// 获取参数
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		formparams.add(new BasicNameValuePair("ACTION",
				"ReadAreadyPayOrderInfo"));
		formparams.add(new BasicNameValuePair("UserID", String
		.valueOf(userid)));
		formparams.add(new BasicNameValuePair("DeviceID", deviceid));
		UrlEncodedFormEntity entity;
		try {
			// Building the entity is the only step here that can throw. If it does, this request
			// is never started, its grid stays empty and no alert appears.
			entity = new UrlEncodedFormEntity(formparams);
			new ReadAreadyPayOrderInfo().setEntity(entity).execute(
					"http://app1.carclient.example/DataProvide/getdate217.aspx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		// 获取未付款的订单
				List<BasicNameValuePair> formparams2 = new ArrayList<BasicNameValuePair>();
				formparams2.add(new BasicNameValuePair("ACTION",
						"ReadNoPayOrderInfo"));
				formparams2.add(new BasicNameValuePair("UserID", String
						.valueOf(userid)));
				formparams2.add(new BasicNameValuePair("DeviceID", deviceid));
				UrlEncodedFormEntity entity2;
				try {
					entity2 = new UrlEncodedFormEntity(formparams2);
					new ReadNoPayOrderInfo().setEntity(entity2).execute(
							"http://app1.carclient.example/DataProvide/getdate217.aspx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
	}

	private class ReadAreadyPayOrderInfo extends PostData {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (isFinishing()) return; // the screen was left; no dialog on its window
			// An Exception result counts as a failed request and gets its own message, ending in
			// "!" rather than the "。" of the parse-failure alert below.
			if (result instanceof Exception) {
				new AlertDialog.Builder(QueryGridviewActivity.this)
						.setTitle("提示").setMessage("读取已支付订单失败!")
						.setNegativeButton("确定", null).show();
			} else {
				if (result instanceof String) {

					try {
						// If the reply is not a JSON array, or any element lacks one of the keys
						// read below, this line or the loop throws. The whole list is then dropped
						// and the alert at the end is shown instead of a partial grid.
						JSONArray array = new JSONArray((String) result);
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						// 遍历所有的预约信息
						for (int i = 0; i < array.length(); i++) {

							JSONObject oj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();

							item.put("danweiname", oj.getString("UnitName"));
							item.put("YuyueDate", oj.getString("YuyueDate"));
							item.put("username", oj.getString("UserName") + " "
									+ oj.getString("PhoneNum"));
							item.put("carinfo", oj.getString("CarKind") + " "
									+ oj.getString("CarNum"));
							item.put("youhuiinfo", oj.getString("Booking"));
							// Price is read as a double and printed, so a price of 35 shows as
							// "35.0".
							item.put("money", String.valueOf(oj.getDouble("Price")));
							data.add(item);
						}
						// 把数据填充到 gridView2中
						SimpleAdapter arrayAdapter = new SimpleAdapter(
								QueryGridviewActivity.this, data,
								R.layout.gridview_query_ok, new String[] {
										"danweiname", "username", "carinfo",
										"youhuiinfo", "money", "YuyueDate" },
								new int[] { R.id.danweiname, R.id.username2,
										R.id.carinfo, R.id.yuyueinfo, R.id.money,
										R.id.yuyuedate });
						// The from keys and view ids pair by position, so the sixth key YuyueDate
						// lands in R.id.yuyuedate and youhuiinfo lands in R.id.yuyueinfo. Keep
						// both arrays in the same order when adding a column.
						gridView2.setAdapter(arrayAdapter);
						// Returning here skips the fallback alert below. That alert is reached
						// only on a parse failure or on a result that is neither an Exception nor
						// a String, such as null.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				new AlertDialog.Builder(QueryGridviewActivity.this)
						.setTitle("提示").setMessage("读取已支付订单失败。")
						.setNegativeButton("确定", null).show();
			}
		}

	}
	
	private class ReadNoPayOrderInfo extends PostData {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (isFinishing()) return; // the screen was left; no dialog on its window
			if (result instanceof Exception) {
				new AlertDialog.Builder(QueryGridviewActivity.this)
						.setTitle("提示").setMessage("读取未支付订单失败!")
						.setNegativeButton("确定", null).show();
			} else {
				if (result instanceof String) {

					try {
						JSONArray array = new JSONArray((String) result);
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						// 遍历所有的预约信息
						for (int i = 0; i < array.length(); i++) {

							JSONObject oj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();

							item.put("danweiname", oj.getString("UnitName"));
							item.put("YuyueDate", oj.getString("YuyueDate"));
							item.put("username", oj.getString("UserName") + " "
									+ oj.getString("PhoneNum"));
							item.put("carinfo", oj.getString("CarKind") + " "
									+ oj.getString("CarNum"));
							item.put("youhuiinfo", oj.getString("Booking"));
							item.put("money", String.valueOf(oj.getDouble("Price")));
							// Unlike the paid list, each row also carries the order ID as a string
							// and two Boolean flags for MyAdapter. A missing or non-boolean flag
							// fails the whole list, as above.
							item.put("OrderID", String.valueOf(oj.getInt("OrderID")));
							item.put("CancelOrder", oj.getBoolean("CancelOrder"));
							item.put("PayState", oj.getBoolean("PayState"));
							
							data.add(item);
						}
						// 把数据填充到 gridView1中
						gridView1.setAdapter(new MyAdapter(
								QueryGridviewActivity.this, data));
						// Skips the fallback alert, as in the paid-orders task.
						return;

					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("发生异常的原因为 :"+e.getMessage());

					}
				}

				new AlertDialog.Builder(QueryGridviewActivity.this)
						.setTitle("提示").setMessage("读取未支付订单失败。")
						.setNegativeButton("确定", null).show();
			}
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.query_gridview, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
