/*
 * Takes a work number, looks the person up with a signed GetServerInfoByWorkNum POST, and on a
 * match opens ChangeUserActivity with that person's details. The extras keys put in the bundle are
 * the names ChangeUserActivity reads with getStringExtra. This screen then finishes. On no match,
 * the server's text is toasted; otherwise a fixed failure toast shows.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeUserGongHaoActivity extends Activity {
private EditText edtext;

private Button button_queding;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_gong_hao);
		
		edtext=(EditText)this.findViewById(R.id.editText1);
		button_queding=(Button)this.findViewById(R.id.button_queding);
		
		button_queding.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				// The text is not trimmed, so spaces alone pass the empty check and are sent as
				// typed.
				String workNum = edtext.getText().toString();
				if (workNum.length() == 0) {
					edtext.setError("工号不能为空。");
				}
				else
				{
					
					// Missing preferences fall back to ID 0 and an empty DeviceID, which still
					// feed into the sign.
					int UserID=getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
					String TokenId=getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
					String ACTION="GetServerInfoByWorkNum";
					String TimeStamp=Tools.getTimeStamp();
					// The sign covers the user ID, device ID, action and timestamp. The same
					// timestamp is sent under the key TimeStamp.
					String sign=Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION, TimeStamp, "APP_SECRET");

					ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
					param.add(new BasicNameValuePair("ACTION", ACTION));
					param.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
					param.add(new BasicNameValuePair("sign", sign));	
					param.add(new BasicNameValuePair("TimeStamp", TimeStamp));	
					param.add(new BasicNameValuePair("WorkNum", workNum));
					try {
						UrlEncodedFormEntity entity;
						entity = new UrlEncodedFormEntity(param);
						new GetServerInfoByWorkNum().setEntity(entity).execute(Tools.getHttpWebUrlName()+ "/tools/App_ajax.ashx");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}	
				}
			}
			
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_user_gong_hao, menu);
		return true;
	}

	/**
	 * ResultNum > 0 opens the details screen, and otherwise the "Err" text is toasted. Non-String
	 * results and parse failures end with a failure toast.
	 */
	private class GetServerInfoByWorkNum extends PostData 
	{

		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// There is no separate Exception branch: any non-String result goes straight to the
			// failure toast at the end.
			if (result instanceof String)
			{
				try {
                    JSONTokener tokener = new JSONTokener((String)result);
                    JSONObject person = (JSONObject) tokener.nextValue();
                    int resultNum=person.getInt("ResultNum");
                    if (resultNum>0)
					{
						// getString throws if any of these keys is missing. That lands in the
						// catch, so no screen opens and the failure toast shows.
						String PhotoPath=person.getString("PhotoPath");
						String ServerId=person.getString("ServerId");
						String ServerTrueName=person.getString("ServerTrueName");
						String JobName=person.getString("JobName");
						
						// Fuwuxuanyan, Age and Phone are read but not put in the bundle. Only
						// Zhiyejingli is forwarded, as serviceDis.
						String Zhiyejingli=person.getString("Zhiyejingli");
						String Fuwuxuanyan=person.getString("Fuwuxuanyan");
						String Age=person.getString("Age");
						String Phone=person.getString("Phone");
						
						// Keys ID, UserTouXiangImage, UserName, JobName and serviceDis match the
						// extras ChangeUserActivity reads in onCreate.
						Intent intent = new Intent(ChangeUserGongHaoActivity.this,ChangeUserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("ID", ServerId);
						bundle.putString("UserTouXiangImage", PhotoPath);
						bundle.putString("UserName", ServerTrueName);
						bundle.putString("JobName", JobName);
						bundle.putString("serviceDis", Zhiyejingli);
						
						intent.putExtras(bundle);
						startActivity(intent);
						
						// Finishing removes this screen from the back stack.
						ChangeUserGongHaoActivity.this.finish();
						return;
					}
					else
					{
						// If Err is missing, getString throws, and the catch leads to the failure
						// toast below.
						Toast.makeText(ChangeUserGongHaoActivity.this, person.getString("Err"),Toast.LENGTH_SHORT).show();
						return;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}		
			}	
			Toast.makeText(ChangeUserGongHaoActivity.this, "查询失败。", Toast.LENGTH_SHORT).show();
		}
	}	
}
