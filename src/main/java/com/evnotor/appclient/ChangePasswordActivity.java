/*
 * Lets a signed-in user change a password. changepassword checks three text fields, builds a
 * form-encoded POST with the stored user name and the old and new passwords, and hands it to the
 * inner Change task. Change shows the loading view while the request runs, then parses the JSON
 * reply. A ResultNum of 1 opens MainActivity and closes this screen, any other value shows the
 * server's Err text, and failures show a generic alert.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePasswordActivity extends Activity {
	private EditText password, password2,password3;
	private View loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		password = (EditText) findViewById(R.id.password);
		password2 = (EditText) findViewById(R.id.password2);
		password3 = (EditText) findViewById(R.id.password3);
		loading = findViewById(R.id.loading);
	}

	/**
	 * Checks run in order and stop at the first failure with an alert: old password empty, then
	 * new password empty, then new and confirmation differ. All checks use trimmed text, so " abc
	 * " and "abc" match, and the trimmed values are what gets sent.
	 */
	public void changepassword(View view) {
		if(password.getText().toString().trim().length()==0){
			new AlertDialog.Builder(ChangePasswordActivity.this)
			.setTitle("提示")
			.setMessage("原密码不能为空。")
			.setNegativeButton("确定", null)
			.show();
			return;
		}
		if(password2.getText().toString().trim().length()==0){
			new AlertDialog.Builder(ChangePasswordActivity.this)
			.setTitle("提示")
			.setMessage("新密码不能为空。")
			.setNegativeButton("确定", null)
			.show();
			return;
		}
		if(!password2.getText().toString().trim().equals(password3.getText().toString().trim())){
			new AlertDialog.Builder(ChangePasswordActivity.this)
			.setTitle("提示")
			.setMessage("新密码确认输入不一致。")
			.setNegativeButton("确定", null)
			.show();
			return;
		}
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("action", "UpdateEmpPwd"));
		// The user name comes from the private "User" preferences; if UserName was never stored,
		// the empty default is sent.
		list.add(new BasicNameValuePair("username", getSharedPreferences("User", MODE_PRIVATE).getString("UserName", "")));
		list.add(new BasicNameValuePair("oldpwd", password.getText().toString().trim()));
		list.add(new BasicNameValuePair("newpwd", password2.getText().toString().trim()));
		try {
			// The one-argument UrlEncodedFormEntity constructor can throw
			// UnsupportedEncodingException; if it does, the trace is only printed, no request
			// starts and the user sees no message.
			UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(list);
			new Change().setEntity(httpEntity).execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Change is an inner class so its callbacks can reach loading and show dialogs on this
	 * activity.
	 */
	private class Change extends PostData {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The loading view is hidden before the result is inspected, so it goes away on
			// success and on every failure path alike.
			loading.setVisibility(View.GONE);
			if(result instanceof Exception){
				new AlertDialog.Builder(ChangePasswordActivity.this)
				.setTitle("提示")
				.setMessage("操作失败。")
				.setNegativeButton("确定", null)
				.show();
				return;
			}
			// The reply must be a JSON object. A top-level array or scalar makes the cast throw
			// ClassCastException, which is handled below like malformed JSON, and a missing
			// ResultNum or Err key throws JSONException.
			if(result instanceof String){
				try {
					JSONTokener tokener = new JSONTokener((String) result);
					JSONObject object =(JSONObject)tokener.nextValue();
					if(object.getInt("ResultNum")==1){
						startActivity(new Intent(ChangePasswordActivity.this, MainActivity.class));
						// finish removes this form, so pressing Back from MainActivity does not
						// return to it.
						finish();
					}else{
						new AlertDialog.Builder(ChangePasswordActivity.this)
						.setTitle("提示")
						.setMessage(object.getString("Err"))
						.setNegativeButton("确定", null)
						.show();
					}
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
					new AlertDialog.Builder(ChangePasswordActivity.this)
					.setTitle("提示")
					.setMessage("操作失败。")
					.setNegativeButton("确定", null)
					.show();
				}
			} else{
				new AlertDialog.Builder(ChangePasswordActivity.this)
				.setTitle("提示")
				.setMessage("操作失败。")
				.setNegativeButton("确定", null)
				.show();
			}
		}
	}
}
