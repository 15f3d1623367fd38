/*
 * Shows a grid of deal items under a title passed in by the caller, and opens the user's own items
 * or the login screen from the my-items link. Unless the type extra is "2", onCreate signs and
 * posts a read request with the stored user ID and a fresh timestamp. ReadJuHuSuanInfo then turns
 * the returned JSON array into maps and sets a JuHuaSuanAdapter on the grid. ReadMeiYueTeHui maps
 * a second JSON layout onto the same keys, tagged type "2". Login state is the "ID" value in the
 * "User" preferences.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.adapter.JuHuaSuanAdapter;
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

public class JuHuaSuanActivity extends Activity {
	/**
	 * Holds the server action name. It stays empty for type "2", where no request is sent, and is
	 * set just before the sign is computed, because the same value is both signed and posted.
	 */
	private String ACTION = "";
	private GridView gridView1;
	private TextView mybaobei;
	private TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ju_hua_suan);
		gridView1 = (GridView) findViewById(R.id.gridview_jhs);
		mybaobei = (TextView) findViewById(R.id.mybaobei);
		textTitle = (TextView) findViewById(R.id.textTitle);
		String type = getIntent().getStringExtra("type"); //菜单传入参数 值为2时表示美越特惠
	    String title = getIntent().getStringExtra("title");  //菜单传入参数菜单的title
	    textTitle.setText(title);
		

		// 参数赋值和取值
		int UserID = 0;
		String DeviceID = "";

	    // An ID of 0 means no user is stored, and that 0 is then signed and posted as the UserID.
	    // The empty string is the DeviceID fallback.
	    UserID = this.getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		DeviceID = this.getSharedPreferences("User", MODE_PRIVATE).getString(
				"DeviceID", "");

		// One timestamp is taken here and reused for both the sign and the posted "timestamp"
		// field, so the two always agree.
		String TimeStamp = Tools.getTimeStamp();
		// The type extra must be present, since trim is called on it. Surrounding spaces are
		// ignored, so " 2 " also skips the request and leaves the grid empty.
		if (type.trim().equals("2")) { //类型为美月特惠就不从服务器去数据了
		} else {
			this.ACTION = "JHS_ReadJuHuSuanInfo";
			// The sign covers user ID, device ID, ACTION, timestamp and "evnotor". The device ID
			// goes into the sign only and is not posted, so these inputs must match the posted
			// fields exactly.
			String sign = Tools.getCheckSign(String.valueOf(UserID), DeviceID,
					this.ACTION, TimeStamp, "evnotor");
			// 请求服务器数据
			List<BasicNameValuePair> BaseData = new ArrayList<BasicNameValuePair>();
			BaseData.add(new BasicNameValuePair("ACTION", this.ACTION));
			BaseData.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
			BaseData.add(new BasicNameValuePair("sign", sign));
			BaseData.add(new BasicNameValuePair("timestamp", TimeStamp));
			try {
				// A failed form encoding is only logged, leaving the grid empty with no toast.
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(BaseData);
				String httpUrl = Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx";
				// The result of this post arrives in ReadJuHuSuanInfo.onPostExecute.
				new ReadJuHuSuanInfo().setEntity(urlEntity).execute(httpUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// 我的宝贝
		mybaobei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否登录了
				int Id = getSharedPreferences("User", MODE_PRIVATE).getInt("ID",
						0);
				
				if (Id>0) {
					Intent intent = new Intent(JuHuaSuanActivity.this,
							JuHuaSuanMyActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(JuHuaSuanActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ju_hua_suan, menu);
		return true;
	}

	//读取聚划算的商品
	private class ReadJuHuSuanInfo extends PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// There are three outcomes: an Exception means the request failed, a String is the
			// response body, and anything else, such as null, falls through to the failure toast
			// below.
			if (result instanceof Exception ) { // 异常处理
				Toast.makeText(JuHuaSuanActivity.this, "请检查网络！",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					
					if (result instanceof String) {
						// 解析结果
						JSONArray array = new JSONArray((String) result);
						// 创建ArrayList对象
						List<Map<String, Object>> listTop = new ArrayList<Map<String, Object>>();
						// Each element must carry every key read below. A missing or non-numeric
						// one throws JSONException, which the catch turns into the failure toast,
						// so one bad item drops the whole list. An empty array gives an empty grid
						// and no toast.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							
							map.put("Id", jsonObject.getString("Id"));
							map.put("Name", jsonObject.getString("Name"));
							map.put("Imageurl", jsonObject.getString("Imageurl"));
							// Numbers are reformatted through double, so a price sent as 19 is
							// stored as "19.0". Number goes through int, so 3 stays "3".
							map.put("Nowmongy", String.valueOf(jsonObject.getDouble("Nowmongy")));
							map.put("Oldmoney", String.valueOf(jsonObject.getDouble("Oldmoney")));
							map.put("Number", String.valueOf(jsonObject.getInt("Number")));
							map.put("Imagelongurl", jsonObject.getString("Imagelongurl"));
							
							map.put("Title", jsonObject.getString("Title"));
							// JuHuaSuanMXActivity hides its buy button only when given ButtonGone
							// "1", so "0" keeps purchase open for these items.
							map.put("ButtonGone", "0"); // 0不是我的宝贝 1是我的宝贝
							map.put("type", "1");
							listTop.add(map);
						}

						JuHuaSuanAdapter adapterType = new JuHuaSuanAdapter(
								JuHuaSuanActivity.this, listTop);
						gridView1.setAdapter(adapterType);
						// Returning here skips the failure toast, which is reached only when the
						// result was not a String or parsing threw.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(JuHuaSuanActivity.this, "获取信息失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	// 初始化美月特惠内容 type=2
	private class ReadMeiYueTeHui extends PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception ) { // 异常处理
				Toast.makeText(JuHuaSuanActivity.this, "请检查网络！",
						Toast.LENGTH_SHORT).show();
			} else {
				try {

					if (result instanceof String) {
						// 解析结果
						JSONArray array = new JSONArray((String) result);
						// 创建ArrayList对象
						List<Map<String, Object>> listTop = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();

							// The same keys as in ReadJuHuSuanInfo are filled from differently
							// named fields, so one adapter can show both layouts. Goods_no is an
							// extra key only this layout adds, and Imagelongurl is left empty.
							map.put("Id", jsonObject.getString("Goods_id"));
							map.put("Goods_no", jsonObject.getString("Goods_no"));
							map.put("Name", jsonObject.getString("Goods_title"));
							map.put("Imageurl", jsonObject.getString("Img_url"));
							// Prices arrive as text with a currency sign and stay text once it is
							// removed, so "￥19.90" becomes "19.90". This differs from the double
							// reformatting used for the other layout.
							map.put("Oldmoney", jsonObject.getString("Goods_price").replace("￥", ""));
							map.put("Nowmongy", jsonObject.getString("Real_price").replace("￥", ""));
							map.put("Number", jsonObject.getString("SellCount"));
							map.put("Imagelongurl", "");

							map.put("Title", jsonObject.getString("zhaiyao"));
							map.put("ButtonGone", "0"); // 0不是我的宝贝 1是我的宝贝
							map.put("type", "2");
							listTop.add(map);
						}

						JuHuaSuanAdapter adapterType = new JuHuaSuanAdapter(
								JuHuaSuanActivity.this, listTop);
						gridView1.setAdapter(adapterType);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(JuHuaSuanActivity.this, "获取信息失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
