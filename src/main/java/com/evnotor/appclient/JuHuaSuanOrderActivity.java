/*
 * Collects shipping details for an order and submits it, taking the order's id, name, unit price
 * and quantity from the launching Intent. onCreate prefills the form from the "Contact"
 * preferences, and the submit view's click handler checks name, phone and address in that order.
 * Each value is saved back to "Contact" as soon as it passes, and then a signed form POST goes out
 * through the AddGoodsOrder task. The task reads the JSON reply and, on success, opens
 * Pay_JuHuaSuan with the new order id and closes this screen.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JuHuaSuanOrderActivity extends Activity {
	/**
	 * Order values set in onCreate; nows is sent as jhsPrice and shown as the payment amount,
	 * number is sent as jhsNum, both as strings.
	 */
	private int Id = 0;
	private String jhsname = "";
	private String nows = "0";
	private String number = "1";
	private EditText username;
	private EditText telphone;
	private EditText address;
	private EditText zipcode;
	private RelativeLayout tijiao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ju_hua_suan_order);
		Intent intent=getIntent();
		// These overwrite the field initializers unconditionally; getStringExtra returns null for
		// an extra that was not supplied.
		this.Id=intent.getIntExtra("Id", 0);
		this.jhsname=intent.getStringExtra("jhsname");
		this.nows=intent.getStringExtra("nows");
		this.number=intent.getStringExtra("number");
		tijiao=(RelativeLayout)findViewById(R.id.tijiao);
		username=(EditText)findViewById(R.id.username);
		telphone=(EditText)findViewById(R.id.telphone);
		address=(EditText)findViewById(R.id.address);
		zipcode=(EditText)findViewById(R.id.zipcode);
		username.setText(getSharedPreferences("Contact", MODE_PRIVATE).getString("username", ""));
		telphone.setText(getSharedPreferences("Contact", MODE_PRIVATE).getString("telphone", ""));
		// With no saved contact phone, the login name that LoginActivity stores under
		// "User"/"UserName" is used instead.
		if(telphone.getText().toString().trim().length() ==0){
			telphone.setText(getSharedPreferences("User", MODE_PRIVATE).getString("UserName", ""));
			}
		address.setText(getSharedPreferences("Contact", MODE_PRIVATE).getString("address", ""));
		zipcode.setText(getSharedPreferences("Contact", MODE_PRIVATE).getString("zipcode", ""));
		

		// Each field is validated only after the previous one passes, so at most one error is
		// shown per tap.
		tijiao.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				String user = " ";
				try {
					// URLEncoder maps an empty string to an empty string, so the length check
					// below catches a blank or all-space name.
					user = URLEncoder.encode(username.getText().toString().trim(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				if(user.length()==0){
					username.setError("请填写收货人姓名。");
				}else{
					// Persisted before the phone check, so a valid name is remembered even if a
					// later field fails.
					getSharedPreferences("Contact", MODE_PRIVATE).edit().putString("username", username.getText().toString().trim()).commit();
					String tel = " ";
					try {
						tel = URLEncoder.encode(telphone.getText().toString().trim(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(tel.length()==0){
						telphone.setError("请填写联系电话。");
					}else{
						getSharedPreferences("Contact", MODE_PRIVATE).edit().putString("telphone", telphone.getText().toString().trim()).commit();						
						String addre = " ";
						try {
							addre = URLEncoder.encode(address.getText().toString().trim(),"UTF-8");
						} catch (UnsupportedEncodingException e) {}
						if(addre.length()==0){
							address.setError("请填写收货地址。");
						}else{
							getSharedPreferences("Contact", MODE_PRIVATE).edit().putString("address", address.getText().toString().trim()).commit();							
							String code=null;
							// The zip code is saved before it is encoded and is never checked, so
							// a blank value is both stored and sent.
							getSharedPreferences("Contact", MODE_PRIVATE).edit().putString("zipcode", zipcode.getText().toString().trim()).commit();
							try {
								code = URLEncoder.encode(zipcode.getText().toString().trim(), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							String jhsNames="";
							try {
								jhsNames = URLEncoder.encode(jhsname, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
							String tokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID","");
							String timeStamp = Tools.getTimeStamp();
							String action = "JHS_AddGoodsOrder";
							// The same timeStamp value is used in the signature and in the
							// "timestamp" field, so both describe one request; UserID comes from
							// "User"/"ID" and the token from "User"/"DeviceID", both written at
							// login.
							String sign = Tools.getCheckSign(String.valueOf(UserID),tokenId,action,timeStamp, "<SIGN_KEY>");
							ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("ACTION",action));
							nameValuePairs.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
							// 签名信息
							nameValuePairs.add(new BasicNameValuePair("sign",sign));
							// 时间戳
							nameValuePairs.add(new BasicNameValuePair("timestamp",timeStamp));
							nameValuePairs.add(new BasicNameValuePair("jhsId",String.valueOf(Id)));
							nameValuePairs.add(new BasicNameValuePair("jhsName",jhsNames));
							nameValuePairs.add(new BasicNameValuePair("jhsNum",number));
							nameValuePairs.add(new BasicNameValuePair("jhsPrice",nows));
							// These values are already URL-encoded and the form entity encodes
							// them again, so after form decoding the server sees URLEncoder
							// output: "A B" arrives as "A+B".
							nameValuePairs.add(new BasicNameValuePair("shrName",user));
							nameValuePairs.add(new BasicNameValuePair("shrTel",tel));
							nameValuePairs.add(new BasicNameValuePair("shrYoubian",code));
							nameValuePairs.add(new BasicNameValuePair("shrAddres",addre));
							try {
								@SuppressWarnings("deprecation")
								UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(nameValuePairs);
								// The POST runs in PostData; its outcome arrives in
								// AddGoodsOrder.onPostExecute.
								new AddGoodsOrder().setEntity(mEntity).execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
							
					}
				}
					
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ju_hua_suan_order, menu);
		return true;
	}
	
	/**
	 * Turns the POST result into navigation or a dialog; an Exception result means the request
	 * failed, and a String result is the response body.
	 */
	private class AddGoodsOrder extends PostData {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				AlertDialog.Builder builder = new AlertDialog.Builder(JuHuaSuanOrderActivity.this);
				builder.setTitle("提示");
				builder.setMessage("操作失败。");
				builder.setNegativeButton("确定", null);
				builder.show();
			} else {
				if (result instanceof String) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) result);
						// A reply that is not a JSON object throws ClassCastException here, which
						// is caught below and ends in the generic failure dialog.
						JSONObject myJsonObject = (JSONObject) jsonParser.nextValue();
						int resultno = myJsonObject.getInt("ResultID");
						// ResultID 1 means the order was created and ExtInt carries its id; any
						// other value shows the server's "Err" text.
						if (resultno == 1) {
							Intent intent = new Intent(JuHuaSuanOrderActivity.this, Pay_JuHuaSuan.class);
							Bundle data = new Bundle();
							data.putInt("UserID", getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0));
							data.putString("DeviceID", getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", ""));
							data.putInt("OrderID", myJsonObject.getInt("ExtInt"));
							// Name and phone joined by one space, e.g. "A" and "123" give "A 123".
							data.putString("username", username.getText().toString().trim()+" "+telphone.getText().toString().trim());
							data.putString("textname",jhsname);
							data.putString("money",nows);
							intent.putExtras(data);
							JuHuaSuanOrderActivity.this.startActivity(intent);
							// Finishing removes the order form, so going back from payment does
							// not return to it.
							JuHuaSuanOrderActivity.this.finish();
							return;
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(JuHuaSuanOrderActivity.this);
							builder.setTitle("提示");
							builder.setMessage(myJsonObject.getString("Err"));
							builder.setNegativeButton("确定", null);
							builder.show();
							return;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Reached when the result is neither an Exception nor a String, or when parsing or
				// a missing key throws.
				AlertDialog.Builder builder = new AlertDialog.Builder(JuHuaSuanOrderActivity.this);
				builder.setTitle("提示");
				builder.setMessage("创建订单失败。");
				builder.setNegativeButton("确定", null);
				builder.show();
			}

		}
	}

}
