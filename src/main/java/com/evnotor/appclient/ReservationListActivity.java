/*
 * Fetches the signed-in user's order records from the server and shows them in a list. onCreate
 * binds the list view and calls SelectList, which reads the user ID and device token from the
 * "User" preferences, builds a signed form request and starts a BookIng_ALLOrderInfo post task.
 * When the task ends, onPostExecute turns the JSON array reply into one map per order and gives
 * the maps to a ReservationListViewAdapter. An exception result, a non-string result or any parse
 * failure ends in an alert dialog instead.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.evnotor.adapter.ReservationListViewAdapter;
import com.evnotor.utility.Tools;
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

public class ReservationListActivity extends Activity {
	private ListView listView1;
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private ReservationListViewAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reservation_list);
		listView1 = (ListView) findViewById(R.id.listView1);
		// Must run after listView1 is bound, because the task's callback sets the adapter on it.
		SelectList();
	}
	private void SelectList() {
		// Missing preferences fall back to ID 0 and an empty token, and the request is still sent
		// with those values.
		int userid = this.getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String TokenId = this.getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
		
		String TimeStamp = Tools.getTimeStamp();
		String Action = "BookIng_ALLOrderInfo";
		// The sign covers the user ID, token, action and timestamp plus a fixed key; the token
		// itself is not sent as a field.
		String sign = Tools.getCheckSign(String.valueOf(userid), TokenId,Action,TimeStamp,"SIGN_KEY_PLACEHOLDER");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", Action));
		params.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", TimeStamp));
		UrlEncodedFormEntity entity;
		try {
			// If the entity cannot be built, no request is sent, nothing is shown and the list
			// stays empty.
			entity = new UrlEncodedFormEntity(params); 
			new BookIng_ALLOrderInfo().setEntity(entity)
					.execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reservation_list, menu);
		return true;
	}
	/**
	 * onPreExecute is left empty, so no progress view appears while the request runs.
	 */
	private class BookIng_ALLOrderInfo extends PostData {
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				
				new AlertDialog.Builder(ReservationListActivity.this).setTitle("提示").setMessage("读取未支付订单失败!").setNegativeButton("确定", null).show();
				return;
			}
			if (result instanceof String) {
				try {
					// The reply must be a JSON array at the top level; a JSON object here throws
					// and leads to the failure dialog.
					JSONArray array=new JSONArray((String)result);

					
					
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// Each getter throws if its key is missing or has the wrong type, so one bad
					// record drops the whole list. An empty array yields an empty list with no
					// dialog.
					for (int i = 0; i < array.length(); i++) {
						JSONObject oj = array.getJSONObject(i);
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("CancelOrder", oj.getBoolean("CancelOrder"));
						map.put("CarKind", oj.getString("CarKind"));
						map.put("CarNum", oj.getString("CarNum"));
						map.put("CustomID", oj.getInt("CustomID"));
						map.put("OrderDate", oj.getString("OrderDate"));
						map.put("OrderID", oj.getInt("OrderID"));
						map.put("PayDate", oj.getString("PayDate"));
						map.put("PayState", oj.getBoolean("PayState"));
						map.put("PhoneNum", oj.getString("PhoneNum"));
						map.put("Price", oj.getDouble("Price"));
						map.put("UnitID", oj.getInt("UnitID"));
						map.put("YuyueDate", oj.getString("YuyueDate"));
						map.put("YuyueUnitID", oj.getInt("YuyueUnitID"));
						map.put("UserName", oj.getString("UserName"));
						map.put("ShangMenQuChe", oj.getBoolean("ShangMenQuChe"));
						map.put("UnitName", oj.getString("UnitName"));
						map.put("Booking", oj.getString("Booking"));
						map.put("OrderNum", oj.getString("OrderNum"));
						map.put("OrderTitle", oj.getString("OrderTitle"));
						map.put("OrderDis", oj.getString("OrderDis"));
						list.add(map);
					}
                    // A new adapter is built each time, replacing any earlier one.
                    adapter = new ReservationListViewAdapter(ReservationListActivity.this, list);
					listView1.setAdapter(adapter);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("发生异常的原因为 :"+e.getMessage());
				}
				
			}
			
			// Reached when the result is neither an Exception nor a String, or when parsing threw.
			new AlertDialog.Builder(ReservationListActivity.this).setTitle("提示").setMessage("读取未支付订单失败。").setNegativeButton("确定", null).show();
		}
	}
}
