/*
 * Lists the items returned for the stored user by the "JHS_ReadGoodsOrderOK" action, using the
 * same grid adapter as the deals screen. onCreate signs and posts that action with the user ID and
 * a timestamp. ReadGoodsOrderOK then turns the JSON array reply into one map per item. Each map is
 * marked ButtonGone "1", so a detail screen opened with it hides the buy button.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.GridView;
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

public class JuHuaSuanMyActivity extends Activity {
	private GridView gridView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ju_hua_suan_my);
		gridView1 = (GridView) findViewById(R.id.gridview_myGoods);

		// 参数赋值和取值
		int userid = 0;
		String DeviceID = "";
		// With no stored user the ID is 0, and that 0 is signed and posted as is.
		userid = this.getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		DeviceID = this.getSharedPreferences("User", MODE_PRIVATE).getString(
				"DeviceID", "");

		String TimeStamp = Tools.getTimeStamp();
		String ACTION = "JHS_ReadGoodsOrderOK";
		// DeviceID enters the sign but is not posted, matching the request built in
		// JuHuaSuanActivity.
		String sign = Tools.getCheckSign(String.valueOf(userid), DeviceID,
				ACTION, TimeStamp, "evnotor");
		// 请求服务器数据
		List<BasicNameValuePair> BaseData = new ArrayList<BasicNameValuePair>();
		BaseData.add(new BasicNameValuePair("ACTION", ACTION));
		BaseData.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
		BaseData.add(new BasicNameValuePair("sign", sign));
		BaseData.add(new BasicNameValuePair("timestamp", TimeStamp));
		try {
			// A failed form encoding is only logged, leaving the grid empty with no toast.
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(BaseData);
			String httpUrl = Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx";
			new ReadGoodsOrderOK().setEntity(urlEntity).execute(httpUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ju_hua_suan_my, menu);
		return true;
	}

	//读取聚划算的商品
	private class ReadGoodsOrderOK extends PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// An Exception result means the request failed. A result that is not a String, or any
			// parse error, falls through to the failure toast.
			if (result instanceof Exception ) { // 异常处理
				Toast.makeText(JuHuaSuanMyActivity.this, "请检查网络！",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					
					if (result instanceof String) {
						// 解析结果
						JSONArray array = new JSONArray((String) result);
						// 创建ArrayList对象
						List<Map<String, Object>> listTop = new ArrayList<Map<String, Object>>();
						// Every element needs all the keys read below, so one missing key sends
						// the whole list to the failure toast. An empty array yields an empty
						// grid.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							
							map.put("Id", jsonObject.getString("Id"));
							map.put("Name", jsonObject.getString("Name"));
							map.put("Imageurl", jsonObject.getString("Imageurl"));
							// Prices pass through double, so 25 is shown as "25.0".
							map.put("Nowmongy", String.valueOf(jsonObject.getDouble("Nowmongy")));
							map.put("Oldmoney", String.valueOf(jsonObject.getDouble("Oldmoney")));
							map.put("Number", String.valueOf(jsonObject.getInt("Number")));
							map.put("Imagelongurl", jsonObject.getString("Imagelongurl"));
							
							map.put("Title", jsonObject.getString("Title"));
							// Unlike the deals list, "1" here makes the detail screen hide its buy
							// button for items in this list.
							map.put("ButtonGone", "1"); // 0不是我的宝贝 1是我的宝贝
							map.put("type", "1");
							listTop.add(map);
						}

						JuHuaSuanAdapter adapterType = new JuHuaSuanAdapter(
								JuHuaSuanMyActivity.this, listTop);
						gridView1.setAdapter(adapterType);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(JuHuaSuanMyActivity.this, "获取信息失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}


}
