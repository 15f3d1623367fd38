/*
 * Sends the text typed by the user as a form post once the device reports a network connection,
 * together with the stored user ID, a timestamp and a signature from Tools.getCheckSign. The
 * stored DeviceID goes into the signature only. yijianfankui reads the JSON reply: on success it
 * clears the field, shows the server's message and closes the activity; otherwise it shows the
 * message.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnotor.utility.Tools;
import com.jalvonix.network.IsNetworkConnected;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YijianFankui extends Activity {
	private EditText edtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijian_fankui);

		edtext = (EditText) findViewById(R.id.editText1);
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IsNetworkConnected inc = new IsNetworkConnected();
				if (inc.isNetworkConnected(YijianFankui.this)) {
					final String feedback = edtext.getText().toString();
					// Only an empty field is rejected; whitespace-only text is sent.
					if (feedback.length() == 0) {
						edtext.setError("意见内容不能为空。");
					} else {
						String str = "";
						try {
							// The text is percent-encoded here, and UrlEncodedFormEntity
							// form-encodes every value again when the body is built.
							str = URLEncoder.encode(feedback, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						int UserID = getSharedPreferences("User", MODE_PRIVATE)
								.getInt("ID", 0);
						String TokenId = getSharedPreferences("User",
								MODE_PRIVATE).getString("DeviceID", "");
						String ACTION = "yijianfankui";
						String TimeStamp = Tools.getTimeStamp();
						// The signature covers user ID, device ID, action and timestamp, not the
						// feedback text.
						String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,
								ACTION, TimeStamp, "YOUR_SIGN_KEY");

						ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
						param.add(new BasicNameValuePair("ACTION", ACTION));
						param.add(new BasicNameValuePair("UserID", String
								.valueOf(UserID)));
						param.add(new BasicNameValuePair("sign", sign));
						param.add(new BasicNameValuePair("TimeStamp", TimeStamp));
						param.add(new BasicNameValuePair("Reson", str));
						try {
							UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(
									param);
							new yijianfankui()
									.setEntity(uefe)
									.execute(Tools.getHttpWebUrlName()
											+ "/tools/App_ajax.ashx");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "当前没有可用网络！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yijian_fankui, menu);
		return true;
	}

	private class yijianfankui extends PostData {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			// A non-String result or a reply that fails to parse shows nothing, leaving the text
			// in place. A result code of 0 or less shows the message and keeps the screen so the
			// user can resend.
			if (result instanceof String) {
				try {
					JSONTokener jsonParser = new JSONTokener((String) result);
					JSONObject o = (JSONObject) jsonParser.nextValue();
					int code = o.getInt("result");
					if (code > 0) {
						edtext.setText("");
						Toast.makeText(YijianFankui.this, o.getString("msg"),
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(YijianFankui.this, o.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}

					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
}
