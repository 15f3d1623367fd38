/*
 * Handles sign-in, and registers the push alias once the sign-in succeeds. login validates the two
 * fields and posts an action=Login form with device details through the Login task. On ResultNum 1
 * that task writes the returned profile into the "User" preferences, which other screens later
 * read for signing requests and prefilling forms. It then hands the typed username to setAlias and
 * finishes. setAlias passes the alias through mHandler to JPush, and mAliasCallback re-posts the
 * same alias after 60 s whenever JPush reports a timeout.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity {

	private EditText username;
	private EditText password;
	public static final String TAG = LoginActivity.class.getSimpleName();

	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Reads the outcome of JPush alias registration. It refers to mHandler, declared below; that
	 * works because it is only read when the callback runs, after both fields are initialized.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				// Code 6002 schedules the same alias again in 60 000 ms, so registration keeps
				// cycling through the handler until JPush returns something other than 6002.
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_ALIAS, alias),

				1000 * 60);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}
		
	};
	
	/**
	 * The single path for alias registration, used both by setAlias and by the timeout retry;
	 * msg.obj must hold the alias String.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Tags are passed as null and results return to mAliasCallback.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				Log.d(TAG, "Unhandled msg - " + msg.what);
			}
		}

	};

	private TextView textView2;
	private TextView textView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		username.requestFocus();
		textView2 = (TextView) findViewById(R.id.buttonView2);
		// Both links finish the login screen after opening the next one, so it is not left on the
		// back stack.
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this,RetrievePasswordActivity.class));
				LoginActivity.this.finish();
			}
		});
		textView3 = (TextView) findViewById(R.id.buttonView3);
		textView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
				LoginActivity.this.finish();
			}
		});

		// The loading view is shown for the duration of each Login request.
		loading = findViewById(R.id.loading);
	}

	/**
	 * Runs the login POST, showing the loading view while it is pending; an Exception result gives
	 * a failure dialog, and a String result is parsed as the JSON reply.
	 */
	private class Login extends PostData {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			if (result instanceof Exception) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("提示");
				builder.setMessage("登录失败。");
				builder.setNegativeButton("确定", null);
				builder.show();
			} else {
				if (result instanceof String) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) result);
						JSONObject myJsonObject = (JSONObject) jsonParser
								.nextValue();
						// ResultNum 1 means success; any other value shows the server's
						// "ErrorStr".
						int resultno = myJsonObject.getInt("ResultNum");
						if (resultno == 1) {
							// Each key is committed on its own, so if a later getString throws for
							// a missing field, the keys already written stay stored and the
							// generic failure dialog is shown.
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putInt("ID", myJsonObject.getInt("UserID"))
									.commit();
							// The same server UserID is kept under both "ID" and "UserID"; the
							// order screen reads "ID".
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putInt("UserID", myJsonObject.getInt("UserID"))
									.commit();
							// DeviceID is later passed as the token when signing requests and sent
							// on to the payment screen.
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("DeviceID", myJsonObject.getString("DeviceID"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("LoginData", myJsonObject.getString("LoginData"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("PhoneNum1", myJsonObject.getString("PhoneNum1"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("PhoneNum2", myJsonObject.getString("PhoneNum2"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("PhoneNum3", myJsonObject.getString("PhoneNum3"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("PhoneNum4", myJsonObject.getString("PhoneNum4"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("PhoneNum5", myJsonObject.getString("PhoneNum5"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("PhoneNum6", myJsonObject.getString("PhoneNum6"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("PhoneNum7", myJsonObject.getString("PhoneNum7"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("PhoneNum8", myJsonObject.getString("PhoneNum8"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("CarNum", myJsonObject.getString("CarNum"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("VIN", myJsonObject.getString("VIN"))
									.commit();
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("IDcard", myJsonObject.getString("IDcard"))
									.commit();
							// Stores the typed login name, which the order screen uses as a
							// fallback phone number.
							getSharedPreferences("User", MODE_PRIVATE).edit()
									.putString("UserName", username.getText().toString().trim())
									.commit();
							
							// The alias is requested before finish; the handler message is queued
							// and runs after this method returns.
							setAlias(username.getText().toString().trim());
							LoginActivity.this.finish();
							return;

						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									LoginActivity.this);
							builder.setTitle("提示");
							builder.setMessage(myJsonObject.getString("ErrorStr"));
							builder.setNegativeButton("确定", null);
							builder.show();
							return;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Reached when the result is neither an Exception nor a String, or when parsing
				// throws.
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("提示");
				builder.setMessage("登录失败。");
				builder.setNegativeButton("确定", null);
				builder.show();
			}

		}

	}

	private View loading;

	/**
	 * Takes a View parameter, as a click handler does; blank username or password sets an error on
	 * that field and sends nothing.
	 */
	public void login(View sender) {
		String usn = username.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		
		if (usn.length() == 0)
			username.setError("用户名不能为空。");
		else if (pwd.length() == 0)
			password.setError("密码不能为空。");
		else {
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("action", "Login"));
			params.add(new BasicNameValuePair("username", usn));
			params.add(new BasicNameValuePair("pwd", pwd));
			params.add(new BasicNameValuePair("DeviceName", Build.MODEL));
			params.add(new BasicNameValuePair("DeviceSystemKind", "android "+Build.VERSION.RELEASE));
			// Sends the value from TelephonyManager.getDeviceId as OpenUDID, alongside the model
			// and "android " plus the OS release, e.g. "android 4.4.2".
			params.add(new BasicNameValuePair("OpenUDID", TelephonyMgr.getDeviceId()));
			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(params);
				new Login().setEntity(entity).execute(Tools
						.getHttpWebUrlName()
						+ "/tools/App_ajax.ashx");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * Rejects an empty alias or one that ExampleUtil.isValidTagAndAlias refuses, with a toast for
	 * each case; otherwise it queues MSG_SET_ALIAS instead of calling JPush directly.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, R.string.error_alias_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			Toast.makeText(this, R.string.error_tag_gs_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
				alias));
	}

}
