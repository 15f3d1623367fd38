/*
 * Sends a signed Loadexpress post when the screen is created. When the reply comes back,
 * Loadexpress turns its JSON array into one list row per delivery method, and tapping a row
 * returns that method to the caller and finishes. The request carries the stored user ID, a
 * timestamp and a sign built from those values plus the stored DeviceID. Any failure while reading
 * the reply leaves the list empty and shows a toast.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evnotor.adapter.ShopAddressSelectItemsAdapter;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the delivery methods from the server and returns the chosen one as PayName, PayId and the
 * double express_fee with RESULT_OK.
 */
public class ShopPeiSongListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pei_song_list);
		// Without a login, the ID read here is 0 and DeviceID is empty; the request is still sent
		// with those values.
		int userId = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String token = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
		String action = "Loadexpress";
		String timeStamp = Tools.getTimeStamp();
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		value.add(new BasicNameValuePair("ACTION", action));
		value.add(new BasicNameValuePair("UserID", String.valueOf(userId)));
		// The sign covers the same action and timestamp sent in the other fields, so each value is
		// computed once and reused for both.
		value.add(new BasicNameValuePair("sign", Tools.getCheckSign(String.valueOf(userId), token, action, timeStamp, "evnotor")));
		value.add(new BasicNameValuePair("timestamp", timeStamp));
		// UrlEncodedFormEntity can throw for an unsupported encoding. In that case nothing is
		// posted and the list stays empty.
		try {
			new Loadexpress().setEntity(new UrlEncodedFormEntity(value)).execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class Loadexpress extends PostData {
		@Override
		protected void onPostExecute(Object result) {
			try {
				// The reply must be a JSON array of objects with title, id and express_fee. A
				// non-array reply or a missing key jumps to the toast before any row is built.
				JSONArray methods = new JSONArray((String) result);
				final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < methods.length(); i++) {
					JSONObject m = methods.getJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("Name", m.getString("title"));
					item.put("Id", m.getString("id"));
					// Kept as a Double so the click handler can cast it back and put it into the
					// intent as a double extra.
					item.put("Fee", m.getDouble("express_fee"));
					items.add(item);
				}
				ListView list = (ListView) findViewById(R.id.listView1);
				list.setAdapter(new ShopAddressSelectItemsAdapter(ShopPeiSongListActivity.this, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// items is final and captured by the listener. The tapped position
						// therefore indexes the same list the adapter shows.
						Map<String, Object> item = items.get(position);
						setResult(RESULT_OK, new Intent().putExtra("PayName", item.get("Name").toString())
								.putExtra("PayId", item.get("Id").toString())
								.putExtra("express_fee", (Double) item.get("Fee")));
						finish();
					}
				});
			} catch (Exception e) {
				Toast.makeText(ShopPeiSongListActivity.this, "读取配送方式失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
