/*
 * Registers an account through two requests to the same endpoint: SendRandNum sends a code to the
 * phone, then Register submits the form. post turns alternating key and value strings into a UTF-8
 * form body. The inner Post task shows the loading view, parses the JSON reply and, for
 * registration only, moves on to LoginActivity.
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
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * New account by phone: button1 requests a verification code, layout1 registers the phone with a
 * password, the code, the plate and the VIN, and then opens LoginActivity.
 */
public class RegisterActivity extends Activity {

	private EditText telphone, yanzhengma, password, passwordConfirm, carNumber, vin;
	private Button button1;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		telphone = (EditText) findViewById(R.id.telphone);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		password = (EditText) findViewById(R.id.password);
		passwordConfirm = (EditText) findViewById(R.id.passwordConfirm);
		carNumber = (EditText) findViewById(R.id.carNumber);
		vin = (EditText) findViewById(R.id.vin);
		loading = findViewById(R.id.loading);
		button1 = (Button) findViewById(R.id.button1);
		// Counts down 60 seconds in one-second ticks on the code button and keeps it unclickable
		// until onFinish re-enables it with a retry label.
		final CountDownTimer time = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				button1.setClickable(false);
				button1.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				button1.setText("重新获取验证");
				button1.setClickable(true);
			}
		};
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked, so any 11 characters pass.
				if (text(telphone).length() != 11) {
					alert("手机号输入不正确。");
					return;
				}
				post(new Post(false), "action", "SendRandNum", "PhoneNum", text(telphone));
				// The timer starts as soon as the request is sent, whatever the reply turns out to
				// be.
				time.start();
			}
		});
		findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failure is shown. Plate and VIN are
				// sent even when they are empty.
				if (text(telphone).length() != 11) {
					alert("手机号输入不正确。");
				} else if (text(yanzhengma).length() == 0) {
					alert("请输入验证码。");
				} else if (text(password).length() < 6) {
					alert("请输入密码，不能少于6位。");
				} else if (!text(password).equals(text(passwordConfirm))) {
					alert("确认密码输入不一致。");
				} else {
					post(new Post(true), "action", "Register", "username", text(telphone),
							"pwd", text(password), "RandNum", text(yanzhengma),
							"CarNum", text(carNumber), "VIN", text(vin));
				}
			}
		});
	}

	private static String text(EditText e) {
		// Because of the trim, a password with surrounding spaces is compared and sent without
		// them.
		return e.getText().toString().trim();
	}

	private void alert(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setNegativeButton("确定", null).show();
	}

	private void post(PostData task, String... keysAndValues) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Arguments must come in key and value pairs; an odd count throws at the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		try {
			task.setEntity(new UrlEncodedFormEntity(params, "UTF-8"))
					.execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** ResultId 1 is success; any other shows ErrorMSG. */
	private class Post extends PostData {
		/**
		 * Decides whether success opens LoginActivity: true for Register, and false for
		 * SendRandNum, whose success shows nothing.
		 */
		private final boolean register;

		Post(boolean register) {
			this.register = register;
		}

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			try {
				// The reply must be a JSON object; anything else, including a failed cast, ends in
				// the generic failure alert.
				JSONObject obj = (JSONObject) new JSONTokener((String) result).nextValue();
				if (obj.getInt("ResultId") != 1) {
					alert(obj.getString("ErrorMSG"));
				} else if (register) {
					Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
					// finish removes this screen, so going back from login does not return to the
					// filled form.
					finish();
				}
			} catch (Exception e) {
				alert("操作失败。");
			}
		}
	}
}
