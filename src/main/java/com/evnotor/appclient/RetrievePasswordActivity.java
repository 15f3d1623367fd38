/*
 * Resets a password by phone number and SMS verification code. button1 checks that the phone field
 * has 11 characters, posts a SendRandNum request and starts a 60-second TimeCount; the timer
 * disables the button and shows the remaining seconds until it re-enables it. layout1 works as the
 * submit control: it validates the code, the password length, the password match and the phone,
 * then posts FindPwd. Both tasks share the loading view and read a JSON object whose ResultId of 1
 * means success. A successful reset opens LoginActivity and closes this screen.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RetrievePasswordActivity extends Activity {

	private Button button1;
	private EditText telphone;
	private EditText yanzhengma;
	private EditText password1;
	private EditText password2;
	private TimeCount time;
	private View layout1;
	private View loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		
		// 60000 ms in total with a tick every 1000 ms. The timer is created once and reused for
		// every send.
		time = new TimeCount(60000, 1000);
		
		telphone=(EditText)findViewById(R.id.telphone);
		telphone.setFocusable(true);
		yanzhengma=(EditText)findViewById(R.id.yanzhengma);
		password1=(EditText)findViewById(R.id.password1);
		password2=(EditText)findViewById(R.id.password2);
		loading=findViewById(R.id.loading);
		button1=(Button)findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the trimmed length is checked, not digits: "1380013800 " trims to 10
				// characters and is rejected, while any 11 characters pass.
				if(telphone.getText().toString().trim().length()!=11){
					new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示").setMessage("手机号输入不正确。").setNegativeButton("确定", null).show();
					return;
				}
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("action", "SendRandNum"));
				params.add(new BasicNameValuePair("PhoneNum", telphone.getText().toString().trim()));
				UrlEncodedFormEntity entity;
				try {
					entity = new UrlEncodedFormEntity(params); 
					new SendRandNum().setEntity(entity)
							.execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Runs after the try block whatever happened there, so the countdown starts even
				// when no request was sent.
				time.start();
			}
		});
		layout1=findViewById(R.id.layout1);
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in this order and only the first failure is reported; the phone
				// is checked last here.
				if(yanzhengma.getText().toString().trim().length()==0){
					new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示").setMessage("请输入验证码。").setNegativeButton("确定", null).show();
					return;
				}
				// Length is measured after trimming: "  abc12 " becomes "abc12", which has 5
				// characters and is rejected.
				if(password1.getText().toString().trim().length()<6){
					new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示").setMessage("请输入密码，不能少于6位。").setNegativeButton("确定", null).show();
					return;
				}
				// Both fields are compared after trimming, so spaces at either end are ignored,
				// and the trimmed password is what gets sent.
				if(!password1.getText().toString().trim().equals(password2.getText().toString().trim())){
					new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示").setMessage("确认密码输入不一致。").setNegativeButton("确定", null).show();
					return;
				}
				if(telphone.getText().toString().trim().length()!=11){
					new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示").setMessage("手机号输入不正确。").setNegativeButton("确定", null).show();
					return;
				}
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("action", "FindPwd"));
				// The phone number is sent as the username.
				params.add(new BasicNameValuePair("username", telphone.getText().toString().trim()));
				params.add(new BasicNameValuePair("pwd", password1.getText().toString().trim()));
				params.add(new BasicNameValuePair("RandNum", yanzhengma.getText().toString().trim()));
				
				UrlEncodedFormEntity entity;
				try {
					entity = new UrlEncodedFormEntity(params); 
					new FindPwd().setEntity(entity)
							.execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class FindPwd extends PostData {
		@Override
		protected void onPreExecute() {
			// The same loading view is used by SendRandNum, so either task hides it when it
			// finishes.
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			
			if (result instanceof Exception) {
				new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示")
						.setMessage("操作失败。").setNegativeButton("确定", null).show();
				return;
			}
			if (result instanceof String) {
				try {
					JSONTokener tok = new JSONTokener((String) result);
					JSONObject obj = (JSONObject) tok.nextValue();
					// A ResultId of 1 means success. Any other value shows the server's ErrorMSG;
					// if that key is missing, the JSONException leads to the generic failure
					// dialog.
					if (obj.getInt("ResultId")== 1) {
						Toast.makeText(RetrievePasswordActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
						
						startActivity(new Intent(RetrievePasswordActivity.this, LoginActivity.class));
						// Finishing removes this screen, so pressing back from the login screen
						// does not return here.
						finish();
					}else{
						new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示")
							.setMessage(obj.getString("ErrorMSG")).setNegativeButton("确定", null).show();
					}
					// Returns after either branch, so the generic dialog below only covers parse
					// failures and non-string results.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示")
			.setMessage("操作失败。").setNegativeButton("确定", null).show();
		}
	}
	
	private class SendRandNum extends PostData {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			
			if (result instanceof Exception) {
				new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示")
						.setMessage("操作失败。").setNegativeButton("确定", null).show();
				return;
			}
			if (result instanceof String) {
				try {
					JSONTokener tok = new JSONTokener((String) result);
					JSONObject obj = (JSONObject) tok.nextValue();
					// Success is silent, and only a non-1 ResultId shows the server's message.
					if (obj.getInt("ResultId") != 1) {
						new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示")
							.setMessage(obj.getString("ErrorMSG")).setNegativeButton("确定", null).show();
					}
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			new AlertDialog.Builder(RetrievePasswordActivity.this).setTitle("提示")
			.setMessage("操作失败。").setNegativeButton("确定", null).show();
		}
	}
	
	/**
	 * Drives button1 during the resend wait. Each tick disables the button and shows whole seconds
	 * left: 59500 ms gives 59500 / 1000 = 59 followed by the seconds label. onFinish restores the
	 * resend text and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			button1.setText("重新获取验证");
			button1.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays unclickable until onFinish runs.
			button1.setClickable(false);
			button1.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
