/*
 * Shows a person's details handed over in Intent extras and lets the user bind to that person
 * after confirming a code sent by phone. The picture comes from a local cache file, or it is
 * downloaded, saved and shown when the cache read gives nothing. button1 posts a SendRandNum
 * request and starts a 60-second TimeCount that keeps button1 unclickable. button2 posts a signed
 * BindPrivateService request carrying the typed code. The two PostData subclasses both parse a
 * JSON object whose ResultId of 1 means success, and a successful bind opens ConsultantActivity
 * and finishes this screen.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeUserActivity extends Activity {
	private ImageView image_ZhaoPian;
	
	private TextView textUserName;
	private TextView textGangWei;
	private TextView textMiaoShu;
	
	private EditText yanzhengma;
	private Button button1;
	private Button button2;
	
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user);
		
		textUserName=(TextView)this.findViewById(R.id.textUserName);
		textGangWei=(TextView)this.findViewById(R.id.textGangWei);
		textMiaoShu=(TextView)this.findViewById(R.id.textMiaoShu);
		image_ZhaoPian=(ImageView)this.findViewById(R.id.image_ZhaoPian);
		button1=(Button)this.findViewById(R.id.button1);
		button2=(Button)this.findViewById(R.id.button2);
		yanzhengma=(EditText)this.findViewById(R.id.yanzhengma);
		// 60000 ms in all, ticking every 1000 ms, so onTick shows whole seconds left: 45500 / 1000
		// gives 45.
		time = new TimeCount(60000, 1000);
		
		Intent intent=this.getIntent();
		
		textUserName.setText(intent.getStringExtra("UserName"));
		textGangWei.setText(intent.getStringExtra("JobName"));
		textMiaoShu.setText(intent.getStringExtra("serviceDis"));
		final String UserTouXiangImage=intent.getStringExtra("UserTouXiangImage");
		final String empID=intent.getStringExtra("ID");
		
		// The same name is used to read the cache here and to write it in the download callback,
		// so a later visit finds the downloaded picture.
		final String imagepath ="FuWuJingLi_"+Tools.getImageNameAndJPG(UserTouXiangImage);
		
		// Any exception from the cache read is swallowed and leaves bitmap null, which sends
		// control to the download branch.
		Bitmap bitmap=null;
		try {
			bitmap= FileHelper.getLocationImage(imagepath);
		} catch (Exception e1) {
		}
		if (bitmap!=null)
		{					
			// Clearing the background resource means only the bitmap shows, not a placeholder
			// behind it.
			image_ZhaoPian.setBackgroundResource(0);
			image_ZhaoPian.setImageBitmap(bitmap);

		}
		else if (UserTouXiangImage.trim().length()>10)
		{
			// not cached locally yet: download, cache and show
			try {
				// Reached only when the trimmed picture URL is longer than 10 characters; shorter
				// values leave the view as the layout set it.
				ImageService.getImage(UserTouXiangImage, new  ImageService.ImageServiceCallBack(){
					@Override
					public void imageDownload(byte[] buffer) {
						// The bytes are cached before decoding, so the file is written even if
						// BitmapFactory cannot decode them and returns null.
						FileHelper.createLocationImage(imagepath, buffer);	
						Bitmap bitmap=BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
						image_ZhaoPian.setBackgroundResource(0);
						image_ZhaoPian.setImageBitmap(bitmap);
					}
		        	 
		         });
			}
			catch (Exception e)
			{
				
			}
		}
		
		SharedPreferences settings = this.getSharedPreferences("User", MODE_PRIVATE);
		// Read once when the screen is created and sent as PhoneNum by button1.
		final String telnumber = settings.getString("UserName", "");//返回第二个参数为缺省值
		button1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				// This request carries no sign or timestamp, only the action name and the phone
				// number.
				ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>(2);
				param.add(new BasicNameValuePair("action", "SendRandNum"));
				param.add(new BasicNameValuePair("PhoneNum", telnumber.trim()));
				try {
					UrlEncodedFormEntity entity;
					entity = new UrlEncodedFormEntity(param);
					new SendRandNum().setEntity(entity).execute(Tools.getHttpWebUrlName()+ "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
							
				// The countdown starts even when building the entity failed. onTick disables
				// button1 until onFinish enables it again.
				time.start();
			}});
		button2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				String  yzm = yanzhengma.getText().toString().trim();
				// An empty or all-space code only marks the field with an error, and nothing is
				// sent.
				if (yzm.length()==0)
				{
					yanzhengma.setError("验证码不能为空。");
				}
				else
				{
			    // With nothing stored, ID falls back to 0 and DeviceID to an empty string, and
			    // both still go into the sign.
			    int ID=getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
				String DeviceID=getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
				String TimeStamp=Tools.getTimeStamp();
				String Action="BindPrivateService";
				// The sign is built from the user ID, device ID, action and the same TimeStamp
				// value that is sent under the key timestamp.
				String sign=Tools.getCheckSign(String.valueOf(ID), DeviceID, Action, TimeStamp, "APP_SECRET");
				
				ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("ACTION", Action));
				param.add(new BasicNameValuePair("UserID", String.valueOf(ID)));
				param.add(new BasicNameValuePair("sign", sign));
				param.add(new BasicNameValuePair("timestamp", TimeStamp));
				// empID is the ID extra this screen was started with.
				param.add(new BasicNameValuePair("empID", empID));
				param.add(new BasicNameValuePair("RandNum", yzm));
				
				try {
					UrlEncodedFormEntity entity;
					entity = new UrlEncodedFormEntity(param);
					new BindPrivateService().setEntity(entity).execute(Tools.getHttpWebUrlName()+ "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			}});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_user, menu);
		return true;
	}
	
	private class BindPrivateService extends PostData 
	{

		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// An Exception result means the request itself failed, so a fixed message shows
			// without any parsing.
			if (result instanceof Exception)
			{
				new AlertDialog.Builder(ChangeUserActivity.this)  
				.setTitle("提示")  
				.setMessage("注册失败。")  
				.setNegativeButton("确定", null).show();
				return;
			}
			if (result instanceof String)
			{
				try {
                    JSONTokener tokener = new JSONTokener((String)result);
                    // A response whose top-level value is not a JSON object throws
                    // ClassCastException. The catch then falls through to the generic failure
                    // dialog below.
                    JSONObject person = (JSONObject) tokener.nextValue();
                    int ResultId=person.getInt("ResultId");
                    // ResultId 1 replaces this screen with ConsultantActivity. Any other value
                    // shows the server's ErrorMSG text.
                    if (ResultId==1)
					{
						Intent intent = new Intent();
						intent.setClass(ChangeUserActivity.this,ConsultantActivity.class);
						startActivity(intent);
						ChangeUserActivity.this.finish();
						return;
					}
					else
					{
						new AlertDialog.Builder(ChangeUserActivity.this)  
						.setTitle("提示")  
						.setMessage(person.getString("ErrorMSG"))  
						.setNegativeButton("确定", null).show();
						return;	
					}
				}
				catch (JSONException | ClassCastException e) {
					e.printStackTrace();
				}		
			}
			// Reached when the result is neither an Exception nor a String, or when parsing threw.
			new AlertDialog.Builder(ChangeUserActivity.this)  
			.setTitle("提示")  
			.setMessage("绑定失败。")  
			.setNegativeButton("确定", null).show();				
		}
	}

	
	/**
	 * Drives button1's label and clickability while the code request cools down.
	 */
	class TimeCount extends CountDownTimer {        
	    public TimeCount(long millisInFuture, long countDownInterval) {          
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
	    }        
	    @Override        
	    public void onFinish() {//计时完毕时触发             
	    	button1.setText("重新获取验证码");        
	    	button1.setClickable(true);//重新获得点击
	    }        
	    @Override        
	    public void onTick(long millisUntilFinished){//计时过程显示      
	    	button1.setClickable(false);
	    	button1.setText(millisUntilFinished/1000 + "秒");            
	    }
	}	
	/**
	 * Handles the code request. On ResultId 1 it shows nothing, because the countdown was already
	 * started by the click.
	 */
	private class SendRandNum extends PostData 
	{

		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception)
			{
				new AlertDialog.Builder(ChangeUserActivity.this)  
				.setTitle("提示")  
				.setMessage("操作失败。")  
				.setNegativeButton("确定", null).show();
				return;
			}
			if (result instanceof String)
			{
				try {
                    JSONTokener tokener = new JSONTokener((String)result);
                    JSONObject person = (JSONObject) tokener.nextValue();
                    int ResultId=person.getInt("ResultId");
                    // Success needs no UI change here; the user goes on to type the code and press
                    // button2.
                    if (ResultId==1)
					{
						
						return;
					}
					else
					{
						new AlertDialog.Builder(ChangeUserActivity.this)  
						.setTitle("提示")  
						.setMessage(person.getString("ErrorMSG"))  
						.setNegativeButton("确定", null).show();
						return;	
					}
				}
				catch (JSONException | ClassCastException e) {
					e.printStackTrace();
				}		
			}
			new AlertDialog.Builder(ChangeUserActivity.this)  
			.setTitle("提示")  
			.setMessage("操作失败。")  
			.setNegativeButton("确定", null).show();				
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key opens ConsultantActivity and finishes this screen instead of simply
		// returning to the previous one.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
	      Intent intent = new Intent();
          intent.setClass(ChangeUserActivity.this,ConsultantActivity.class);
          startActivity(intent);
          this.finish();
		}
		
		// false is returned for every key, the back key included, so default key handling still
		// runs after this.
		return false;// true:不在继续向下传递，false:被执行后还要按照前者制定的方式运行下去
	}
}
