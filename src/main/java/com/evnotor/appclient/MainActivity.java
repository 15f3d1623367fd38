/*
 * Hosts the app's bottom tab bar and, on creation, posts a signed update check built from the
 * stored user ID and device token, then registers the stored phone-number alias with JPush. The
 * server reply can replace the stored token, show a notice text or clear the login. Alias and tag
 * registration always pass through mHandler, so that timed-out requests can be re-sent from the
 * callbacks 60 seconds later. Tab clicks go through changeFragment, which grays the previous tab,
 * tints the new one blue and then swaps a fragment into R.id.content or starts another activity.
 */
package com.evnotor.appclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity{

	/**
	 * Set to the latest created instance in onCreate, so other code can reach the activity
	 * statically.
	 */
	public static MainActivity mainactivity = null;
	public TextView notifyView;
	/**
	 * ID of the highlighted tab; -1 means no tab has been highlighted yet, so the first
	 * changeFragment call has no previous tab to gray.
	 */
	private int currentID = -1;

	public View loading;

	private static final String TAG = "JPush";

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;



	/**
	 * Retries only on code 6002, which the tags callback logs as a timeout; success and every
	 * other code are ignored here.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				 
				break;

			case 6002:
				
				// 延迟 60 秒来调用 Handler 设置别名
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				break;
			}

		}
	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
		
				// Unlike the alias retry, tags are re-sent only when a network connection is
				// present.
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

	
		}

	};

	/**
	 * msg.obj is a String alias for MSG_SET_ALIAS and a Set of tags for MSG_SET_TAGS; each request
	 * passes the other value as null.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.d(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		 mainactivity = this;

		setContentView(R.layout.activity_main);
 
		notifyView = (TextView) this.findViewById(R.id.mainnotice);

		// If the intent has no extras or no "tuisong" key, the exception is swallowed and the
		// notice's visibility stays unchanged.
		try {
			if (this.getIntent().getExtras().getString("tuisong").equals("newxiaoxi")) {
				notifyView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
		 

		loading = findViewById(R.id.loading);

		// Defaults of 0 and "" are used when no user has logged in yet, and they are still signed
		// and sent.
		int userid = this.getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String TokenId = this.getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
		String TimeStamp = Tools.getTimeStamp();
		String Action = "CheckForAndroidUpdates";
		String sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action, TimeStamp, "evnotor");

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("ACTION", Action));
		postData.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
		postData.add(new BasicNameValuePair("sign", sign));
		postData.add(new BasicNameValuePair("timestamp", TimeStamp));
		postData.add(new BasicNameValuePair("DeviceName", android.os.Build.MODEL));
		postData.add(new BasicNameValuePair("DeviceSystemKind", "android " + android.os.Build.VERSION.RELEASE));

		// If the package lookup fails, the CustomVersion field is simply left out of the request.
		try {
			postData.add(new BasicNameValuePair("CustomVersion", this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		postData.add(new BasicNameValuePair("OpenUDID", ""));

		UrlEncodedFormEntity queryentity;
		try {
		
			queryentity = new UrlEncodedFormEntity(postData);
			new CheckForAndroidUpdates().setEntity(queryentity).execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}

		// Opens on the third tab, which shows MainFragment.
		changeFragment(R.id.tabItem3); 
		
		//检查别名
		String telnumber = this.getSharedPreferences("User", MODE_PRIVATE).getString("UserName","");
		// Only stored names longer than 10 characters after trimming are registered as the push
		// alias.
		if(telnumber.trim().length()>10)
		setAlias(telnumber);
		
	}
 
	/**
	 * Rejects empty or invalid aliases with a toast; valid ones are sent through mHandler so that
	 * they follow the same path as delayed retries.
	 */
	private void setAlias(String alias){
		
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			Toast.makeText(this, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		
	}
	
	
	public void onTabItemClicked(View view) {

		changeFragment(view.getId());

	}

	/**
	 * Each tab ID must be a LinearLayout holding an ImageView R.id.image that shows a
	 * BitmapDrawable, plus a TextView R.id.text; otherwise the casts fail.
	 */
	private void changeFragment(int ID) {
		Fragment newFragment = null;

		if (currentID != -1) {
			LinearLayout ll = (LinearLayout) findViewById(currentID);
			ImageView iv = (ImageView) ll.findViewById(R.id.image);
			Bitmap source = ((BitmapDrawable) iv.getDrawable()).getBitmap();

			// In a ColorMatrix, each row's fifth entry is an added offset. With every multiplier
			// 0, each pixel becomes RGB (153,153,153) and keeps its alpha, which matches the gray
			// text. Because the result does not depend on the input colors, recoloring an already
			// tinted icon is stable.
			float[] hueMatrix = new float[] { 0, 0, 0, 0, 153, 0, 0, 0, 0, 153, 0, 0, 0, 0, 153, 0, 0, 0, 1, 0 };
			Bitmap b = switchBitmapColor(source, hueMatrix);

			iv.setImageBitmap(b);

			TextView tv = (TextView) ll.findViewById(R.id.text);

			tv.setTextColor(Color.rgb(153, 153, 153));
		}

		LinearLayout ll = (LinearLayout) findViewById(ID);
		ImageView iv = (ImageView) ll.findViewById(R.id.image);
		Bitmap source = ((BitmapDrawable) iv.getDrawable()).getBitmap();

		// Same scheme with offsets 0, 128 and 255, so the icon becomes RGB (0,128,255), matching
		// the text color below.
		float[] hueMatrix = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 128, 0, 0, 0, 0, 255, 0, 0, 0, 1, 0 };
		Bitmap b = switchBitmapColor(source, hueMatrix);

		iv.setImageBitmap(b);

		TextView tv = (TextView) ll.findViewById(R.id.text);

		tv.setTextColor(Color.rgb(0, 128, 255));

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Tabs 1, 2 and 4 open separate activities, while tabs 3 and 5 replace the fragment in
		// R.id.content.
		switch (ID) {
		case R.id.tabItem1:
			Intent intent1 = new Intent(this, HuigoucheActivity.class);
			startActivity(intent1);
			break;
		case R.id.tabItem2:
			Intent intent = new Intent(this, CarLifesActivity.class);
			startActivity(intent);
			break;
		case R.id.tabItem3:
			newFragment = new MainFragment();

			transaction.replace(R.id.content, newFragment).commit();
			break;
		case R.id.tabItem4:

			notifyView.setVisibility(View.INVISIBLE);
			Intent intent2 = new Intent(this, FaXianActivity.class);
			startActivity(intent2);
			break;
		case R.id.tabItem5:
			newFragment = new MineFragment();
			transaction.replace(R.id.content, newFragment).commit();
			break;
		}

		// Recorded for activity tabs as well, so the tab that launched an activity stays
		// highlighted and is grayed on the next switch.
		currentID = ID;
	}

	private class CheckForAndroidUpdates extends PostData {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {

			boolean isException = result instanceof Exception;
			boolean isString = result instanceof String;

			try {
				if (isString) {

					JSONObject sj = new JSONObject((String) result);

					String Token = sj.getString("Token");

					if (Token.trim().length() > 0) {
						MainActivity.this.getSharedPreferences("User", MODE_PRIVATE).edit().putString("DeviceID", Token).commit();
					}

					// PushConllection holds a JSON object encoded as a string, so it is parsed a
					// second time.
					JSONObject pushjson = new JSONObject(sj.getString("PushConllection"));

					String found = pushjson.getString("found");

					if (found.trim().length() > 0) {
						MainActivity.this.notifyView.setVisibility(View.VISIBLE);
						MainActivity.this.notifyView.setText(found);
					} else {
						MainActivity.this.notifyView.setVisibility(View.INVISIBLE);
					}

					
					
					int IsReLogin = sj.getInt("IsReLogin");

					// Removing ID and DeviceID makes the next update check send user 0 with an
					// empty token.
					if(IsReLogin>0){
										
						SharedPreferences settings = MainActivity.this.getSharedPreferences("User",  MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.remove("ID");
						editor.remove("DeviceID");
						editor.commit();
						
						Toast.makeText(MainActivity.this, "您的账户可能在其它设备上登陆过，请重新登陆！", Toast.LENGTH_LONG).show();	
					}
					
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the source through the colour filter with an identity matrix onto a new bitmap of the
	 * same size and config. The source itself is not modified.
	 */
	public Bitmap switchBitmapColor(Bitmap source, float[] hueMatrix) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, source.getConfig());
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(hueMatrix);
		paint.setColorFilter(colorMatrixFilter);
		Matrix matrix = new Matrix();
		canvas.drawBitmap(source, matrix, paint);
		return bitmap;
	}

	/**
	 * Starting at -1 means the first Back press is always more than 2000 ms after it and only
	 * shows the toast.
	 */
	long mExitTime = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, a press at t and another at t+1500 ms finishes the activity, while a
			// second press at t+2500 ms only shows the toast again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
					// Reports the activity lifecycle to JPush; it is paired with
					// JPushInterface.onPause below.
					JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
					JPushInterface.onPause(this);
	}
	

}
