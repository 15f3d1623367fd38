/*
 * Lists the people belonging to a unit, as soon as the screen is created. onCreate posts a signed
 * GetPrivateServiceList request for the UnitID extra. GetPrivateServiceList parses the reply as a
 * JSON array, turns each element into a map and hands the list to DanWeiUserListViewAdapter on
 * listView1. A failure shows one of two dialogs. The back key leads to ConsultantActivity.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;

import com.evnotor.adapter.DanWeiUserListViewAdapter;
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

public class ChangeUserListActivity extends Activity {
	private ListView listView1;
	private String unitID;
	private String unitName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_list);
		
		listView1=(ListView)this.findViewById(R.id.listView1);
		
		Intent intent=this.getIntent();
		unitID=intent.getStringExtra("UnitID");
		unitName=intent.getStringExtra("DanWeiName");
		
		// Missing preferences fall back to ID 0 and an empty DeviceID, which still feed into the
		// sign.
		int ID=getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String DeviceID=getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
		String TimeStamp=Tools.getTimeStamp();
		String Action="GetPrivateServiceList";
		// The same TimeStamp string is both signed and sent under the key timestamp.
		String sign=Tools.getCheckSign(String.valueOf(ID), DeviceID, Action, TimeStamp, "APP_SECRET");
		
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("ACTION", Action));
		param.add(new BasicNameValuePair("UserID", String.valueOf(ID)));
		param.add(new BasicNameValuePair("sign", sign));
		param.add(new BasicNameValuePair("timestamp", TimeStamp));
		param.add(new BasicNameValuePair("UnitID", unitID));
		
		try {
			UrlEncodedFormEntity entity;
			entity = new UrlEncodedFormEntity(param);
			// The request is sent from onCreate, so every time the activity is created the list is
			// fetched again.
			new GetPrivateServiceList().setEntity(entity).execute(Tools.getHttpWebUrlName()+ "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_user_list, menu);
		return true;
	}
	private class GetPrivateServiceList extends PostData 
	{

		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (isFinishing()) return; // the screen was left; no dialog on its window
			// An Exception result means the request itself failed, and it gets its own message,
			// distinct from the parse failure below.
			if (result instanceof Exception)
			{
				new AlertDialog.Builder(ChangeUserListActivity.this)  
				.setTitle("提示")  
				.setMessage("读取客户经理列表失败。")  
				.setNegativeButton("确定", null).show();
				return;
			}
			if (result instanceof String)
			{
				try {
                     // The reply must be a top-level JSON array; an object or bad text throws, and
                     // the catch leads to the failure dialog. An empty array gives an empty list
                     // and no dialog.
                     final  JSONArray array = new JSONArray((String)result);
                     List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                     for (int i = 0; i < array.length(); i++)
                     {
                     	// Every element must have all ten keys, with Age and ID readable as ints.
                     	// One bad element aborts the whole list, so no adapter is set.
                     	JSONObject oj = array.getJSONObject(i);
                     	Map<String, Object> listItem = new HashMap<String, Object>();
                     	listItem.put("Age", oj.getInt("Age"));
                     	listItem.put("ID", oj.getInt("ID"));
                     	listItem.put("JobName", oj.getString("JobName"));
                     	listItem.put("PhoneNum", oj.getString("PhoneNum"));
                     	listItem.put("PhotoImgSrc", oj.getString("PhotoImgSrc"));
                     	listItem.put("serviceDis", oj.getString("serviceDis"));
                     	listItem.put("serviceDis2", oj.getString("serviceDis2"));
                     	listItem.put("TrueName", oj.getString("TrueName"));
                     	listItem.put("UserName", oj.getString("UserName"));
                     	listItem.put("WorkNum", oj.getString("WorkNum"));
                     	
                     	
                     	listItems.add(listItem);                 
                     }                 
                     // The map keys put above are the ones the adapter gets for each row.
                     listView1.setAdapter(new DanWeiUserListViewAdapter(ChangeUserListActivity.this,listItems));
                     return;
				}
				catch (Exception e) {
					e.printStackTrace();
				}		
			}
			
			// Reached when the result is neither an Exception nor a String, or when parsing any
			// element threw.
			new AlertDialog.Builder(ChangeUserListActivity.this)  
			.setTitle("提示")  
			.setMessage("获取客户经理列表失败。")  
			.setNegativeButton("确定", null).show();							
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key opens ConsultantActivity and finishes this screen instead of going back to
		// the previous one.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
	      Intent intent = new Intent();
          intent.setClass(ChangeUserListActivity.this,ConsultantActivity.class);
          startActivity(intent);
          this.finish();
		}
		
		// false is returned for every key, so default handling still runs after the back key is
		// handled here.
		return false;// true:不在继续向下传递，false:被执行后还要按照前者制定的方式运行下去
	}
}
