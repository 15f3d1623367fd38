/*
 * Shows one user's car details. On creation it reads the stored user ID and device ID from the
 * "User" preferences, then posts a signed GetMyCarInfo request whose JSON reply fills the text
 * views. At the same time a separate thread fetches a QR code image with a signed GET and shows
 * it. Tapping a cell or one of the two buttons builds a signed page URL and opens it in
 * WebActivity with a title. Each request carries the action, user ID, a sign from
 * Tools.getCheckSign and the timestamp that sign was computed with.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One onClick serves five RelativeLayout cells and two TextView buttons, and tells them apart by
 * view id.
 */
public class MyCarActivity extends Activity implements View.OnClickListener {
	//基本信息显示文本
	private TextView text_chexingname,text_chepaihaoname;
	private TextView text_chejiahaoname, text_telnumber, text_date;
	private TextView text_xiacibaoyang, text_weizhangchaxun, text_shangyexian;
	private TextView text_jiaoqiangxian, text_xiacinianshen,text_shoubaoshijian;
	private TextView text_jifen;
	private ImageView image_erweima;
	private TextView cell_baoyang, cell_weizhang;
	private RelativeLayout cell1, cell2, cell3, cell4, cell5;
	/**
	 * Written by the QR download thread and read on the UI thread through runOnUiThread; it holds
	 * only the most recently decoded image.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car);
		// 查到界面文本控件
		text_chexingname=(TextView) findViewById(R.id.text_chexingname);
		text_chepaihaoname=(TextView) findViewById(R.id.text_chepaihaoname);
		text_chejiahaoname = (TextView) findViewById(R.id.text_chejiahaoname);
		image_erweima = (ImageView) findViewById(R.id.image_erweima);
		text_telnumber = (TextView) findViewById(R.id.text_telnumber);
		text_date = (TextView) findViewById(R.id.text_date);
		text_xiacibaoyang = (TextView) findViewById(R.id.text_xiacibaoyang);
		text_weizhangchaxun = (TextView) findViewById(R.id.text_weizhangchaxun);
		// 保养、违章按键
		cell_baoyang = (TextView) findViewById(R.id.cell_baoyang);
		cell_baoyang.setOnClickListener(this);
		cell_weizhang = (TextView) findViewById(R.id.cell_weizhang);
		cell_weizhang.setOnClickListener(this);

		text_shangyexian = (TextView) findViewById(R.id.text_shangyexian);
		text_jiaoqiangxian = (TextView) findViewById(R.id.text_jiaoqiangxian);
		text_xiacinianshen = (TextView) findViewById(R.id.text_xiacinianshen);
		text_shoubaoshijian=(TextView) findViewById(R.id.text_shoubaoshijian);
		text_jifen = (TextView) findViewById(R.id.text_jifen);
		// 查找5个单元格的布局，并给布局设置监听器
		cell1 = (RelativeLayout) findViewById(R.id.cell1);
		cell1.setOnClickListener(this);
		cell2 = (RelativeLayout) findViewById(R.id.cell2);
		cell2.setOnClickListener(this);
		cell3 = (RelativeLayout) findViewById(R.id.cell3);
		cell3.setOnClickListener(this);
		cell4 = (RelativeLayout) findViewById(R.id.cell4);
		cell4.setOnClickListener(this);
		cell5 = (RelativeLayout) findViewById(R.id.cell5);
		cell5.setOnClickListener(this);
		// 获取应用配置，以获得用户ID、设备ID
		SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
		// With nothing stored, the ID falls back to 0 and the device ID to an empty string, and
		// the requests below are still sent with these values.
		int userid = prefs.getInt("ID", 0);
		String TokenId = prefs.getString(
				"DeviceID", "");
		// The timestamp is taken once so that the value fed into the sign is the same one sent in
		// the timestamp field.
		String TimeStamp = Tools.getTimeStamp();// 获取时间戳
		String Action = "GetMyCarInfo";// 接口名称
		// The device ID is never sent itself; it only goes into the sign, along with user ID,
		// action, timestamp and "evnotor".
		String sign = Tools.getCheckSign(String.valueOf(userid), TokenId,
				Action, TimeStamp, "evnotor");// 取得校验密码
		// 发送post请求，获取数据
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", Action));
		params.add(new BasicNameValuePair("UserID",String.valueOf(userid)));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", TimeStamp));
		// The entity constructor can throw UnsupportedEncodingException; if it does, no POST is
		// sent and the text views keep their layout text.
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(params);

			// Sends the form to App_ajax.ashx; PostData hands its outcome to
			// GetMyCarInfo.onPostExecute.
			new GetMyCarInfo()
					.setEntity(entity)
					.execute(
							Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 发送get请求，获取二维码图片
		String TimeStamp1 = Tools.getTimeStamp();
		String Action1 = "GetMyCarInfo";
		String sign1 = Tools.getCheckSign(String.valueOf(userid), TokenId,
				Action1, TimeStamp1, "evnotor");// 取得校验密码
		// Declared final because the anonymous Thread below reads it.
		final String Url=Tools.getHttpWebUrlName()+"/tools/MyCar/MenberQRcode.aspx?ACTION="+Action1+"&UserID="+userid+"&sign="+sign1+"&timestamp="+TimeStamp1;
	    // Network I/O runs on its own thread because Android does not allow it on the main thread.
	    new Thread(){
	        @Override
	        public void run(){
	            try {
	                URL url = new URL(Url);
	                HttpURLConnection connection;
	                connection = (HttpURLConnection)url.openConnection();
	                connection.setRequestMethod("GET");
	                // A read that stalls longer than 5000 ms (5 s) throws an IOException, which
	                // ends up in the catch below.
	                connection.setReadTimeout(5000);
	                final InputStream inputStream = connection.getInputStream();
	                // decodeStream returns null when the data is not an image, and the later
	                // setImageBitmap(null) then clears the view.
	                bitmap = BitmapFactory.decodeStream(inputStream);
	                inputStream.close();
	                connection.disconnect();
	                //runOnUiThread()为Activity类中的方法，在主线程中运行
	                runOnUiThread(new Runnable() {
	 
	                    @Override
	                    public void run() {
	                        image_erweima.setImageBitmap(bitmap);
	                    }
	                });
	            } catch (IOException e) {
	            }
	 
	        }
	    }.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_car, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Preferences are read again on every click, so each URL uses the values stored at tap
		// time.
		SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
		int userid = prefs.getInt("ID", 0);
		String TokenId = prefs.getString(
				"DeviceID", "");
		String TimeStamp = Tools.getTimeStamp();// 获取时间戳
		// The default case leaves these empty and opens nothing.
		String sign = "";
		String Url = "";
		switch (v.getId()) {
		// 跳转到预约续保
		case R.id.cell1:
			// For example, cell5 yields base +
			// "/tools/PointLog/default.aspx?ACTION=pointlog&UserID=<id>&sign=<sign>&timestamp=<ts>".
			// Each case follows this pattern, with its own path and action name feeding both the
			// sign and the query.
			String Action1 = "yuyueXB";
			sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action1,
					TimeStamp, "evnotor");// 取得校验密码
			Url = Tools.getHttpWebUrlName() + "/tools/yuyueXB/Default.aspx?ACTION="
					+ Action1 + "&UserID=" + userid + "&sign=" + sign
					+ "&timestamp=" + TimeStamp;
			jumpToWeb(Url, "商业险");
			break;
		// 跳转到预约续保
		case R.id.cell2:
			// Builds the same action and URL as cell1; only the title passed to WebActivity
			// differs.
			String Action2 = "yuyueXB";
			sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action2,
					TimeStamp, "evnotor");// 取得校验密码
			Url = Tools.getHttpWebUrlName() + "/tools/yuyueXB/Default.aspx?ACTION="
					+ Action2 + "&UserID=" + userid + "&sign=" + sign
					+ "&timestamp=" + TimeStamp;
			jumpToWeb(Url, "交强险");
			break;
		// 跳转到车客上年审年检代办
		case R.id.cell3:
			String Action3 = "yewudaiban";
			sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action3,
					TimeStamp, "evnotor");// 取得校验密码
			Url = Tools.getHttpWebUrlName() + "/tools/yewudaiban/Default.aspx?ACTION="
					+ Action3 + "&UserID=" + userid + "&sign=" + sign
					+ "&timestamp=" + TimeStamp;
			jumpToWeb(Url, "下次年审");
			break;
		// 跳转到车客上预约保养界面
		case R.id.cell4:
			String Action4 = "yuyueBY";
			sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action4,
					TimeStamp, "evnotor");// 取得校验密码
			Url = Tools.getHttpWebUrlName() + "/tools/yuyueBY/Default.aspx?ACTION="
					+ Action4 + "&UserID=" + userid + "&sign=" + sign
					+ "&timestamp=" + TimeStamp;
			jumpToWeb(Url, "首保时间");
			break;
		// 跳转到车客上预约保养界面
		case R.id.cell_baoyang:
			// Opens the same page as cell4, under a different title.
			String Action11 = 	"yuyueBY";
			sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action11,
					TimeStamp, "evnotor");// 取得校验密码
			Url = Tools.getHttpWebUrlName() + "/tools/yuyueBY/Default.aspx?ACTION="
					+ Action11 + "&UserID=" + userid + "&sign=" + sign
					+ "&timestamp=" + TimeStamp;
			jumpToWeb(Url, "预约保养");
			break;
		// 跳转到违章查询界面
		case R.id.cell_weizhang:
			String Action22 = "breakrule";
			sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action22,
					TimeStamp, "evnotor");// 取得校验密码
			Url = Tools.getHttpWebUrlName() + "/tools/breakrule/Default.aspx?ACTION="
					+ Action22 + "&UserID=" + userid + "&sign=" + sign
					+ "&timestamp=" + TimeStamp;
			jumpToWeb(Url, "违章查询");
			break;

		// 跳转到积分明细界面
		case R.id.cell5:
			String Action5 = "pointlog";
			sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action5,
					TimeStamp, "evnotor");// 取得校验密码
			Url = Tools.getHttpWebUrlName() + "/tools/PointLog/default.aspx?ACTION="
					+ Action5 + "&UserID=" + userid + "&sign=" + sign
					+ "&timestamp=" + TimeStamp;
			jumpToWeb(Url, "积分明细");
			break;

		default: {

		}
		}

	}

	// 页面跳转
	private void jumpToWeb(String url, String title) {
		// The page address and its title travel to WebActivity as the "url" and "title" extras.
		Intent intent = new Intent(MyCarActivity.this, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	// 获取MyCar的信息结果，并处理
	private class GetMyCarInfo extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			// On a failed request the user only sees a prompt to check the network, and the fields
			// stay unchanged.
			if (result instanceof Exception) {
				new AlertDialog.Builder(MyCarActivity.this)
						.setTitle("提示").setMessage("请检查网络。")
						.setNegativeButton("确定", null).show();
			} else if (result instanceof String) {
				try {
					JSONTokener jsonParser = new JSONTokener((String) result);
					// The cast expects a JSON object at the top level. A reply that is an array or
					// not JSON throws here, and the catch below handles it.
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					// getString throws when a key is missing. Because the fields are set in order,
					// the ones before that key show new values and the ones after it keep their
					// old text.
					text_chexingname.setText(jsonObj.getString("CarKind"));
					text_chepaihaoname.setText(jsonObj.getString("Plat"));
					text_chejiahaoname.setText(jsonObj.getString("CarNum"));
					// LeftDis is shown in text_telnumber and RightDis in text_date.
					text_telnumber.setText(jsonObj.getString("LeftDis"));
					text_date.setText(jsonObj.getString("RightDis"));
					text_xiacibaoyang.setText(jsonObj.getString("NextBYdate"));
					text_weizhangchaxun.setText(jsonObj.getString("BreakRule"));
					text_shangyexian.setText(jsonObj
							.getString("Shangyexiandaoqi"));
					text_jiaoqiangxian.setText(jsonObj
							.getString("Jiaoqiangxiandaoqi"));
					text_xiacinianshen
							.setText(jsonObj.getString("Xiacinianjian"));
					text_shoubaoshijian.setText(jsonObj.getString("Shoubaoshijian"));
					text_jifen.setText(jsonObj.getString("Jifen"));
				} catch (Exception e) {
					// A parse failure is only logged, and no message is shown to the user.
					e.printStackTrace();
				}
			}

		}
	}

}
