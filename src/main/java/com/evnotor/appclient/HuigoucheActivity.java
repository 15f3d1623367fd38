/*
 * Collects a name, phone number, wanted car model and registration region, and submits them with
 * the stored location, below a swipeable ad banner. onCreate first posts a signed request for the
 * banner list. OutPutAdJson_hgc passes that list to initAD, which builds one image page and one
 * indicator dot per entry. The submit button checks the fields in order, then posts them through
 * AddCarInfo. On a ResultID of 1 that closes the screen; otherwise it shows the server's Err text.
 * The phone field starts out filled with the stored UserName.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;
import com.jalvonix.customcontrol.NetworkImageView;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HuigoucheActivity extends Activity {
	private EditText username,telphone,CarCheXing,shanghudiqu;
	private ViewPager advertisement;
	private ImageView lastDot;
	private RelativeLayout tijiao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huigouche);
		
		username = (EditText) findViewById(R.id.username);
		telphone = (EditText) findViewById(R.id.telphone);
		telphone.setText(getSharedPreferences("User", MODE_PRIVATE).getString("UserName", ""));
		CarCheXing = (EditText) findViewById(R.id.CarCheXing);
		shanghudiqu = (EditText) findViewById(R.id.shanghudiqu);
		advertisement = (ViewPager) findViewById(R.id.advertisement);
		// keep the parent from taking over swipes on the ad pager
		advertisement.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the pager itself, so paging still works.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		int userid = getSharedPreferences("User", MODE_PRIVATE)
				.getInt("ID", 0);
		String TokenId = getSharedPreferences("User", MODE_PRIVATE)
				.getString("DeviceID", "");
		// Requests are signed from user ID, DeviceID, action and timestamp with the fixed string
		// "evnotor", as on the other screens.
		String TimeStamp = Tools.getTimeStamp();
		// Banner request; its reply goes to OutPutAdJson_hgc and then initAD.
		String Action = "OutPutAdJsonhgc";
		String sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action,
				TimeStamp, "evnotor");
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("ACTION", Action));
		list.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
		list.add(new BasicNameValuePair("sign", sign));
		list.add(new BasicNameValuePair("timestamp", TimeStamp));
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(list);
			new OutPutAdJson_hgc().setEntity(entity).execute(Tools.getHttpWebUrlName()
					+ "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		tijiao = (RelativeLayout) findViewById(R.id.tijiao);
		
		tijiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String usn="";
				try {
					// Name, car model and region are percent-encoded here, and the form entity
					// encodes them again when sending. The phone number is sent as typed.
					usn = URLEncoder.encode(username.getText().toString().trim(), "UTF-8");
				} catch (Exception e1) {}
				// Checked after encoding. An empty field encodes to an empty string, and a failed
				// encode also leaves usn empty, so both show this error. Checks stop at the first
				// empty field, in the order name, phone, model, region.
				if (usn.length() == 0) {
					username.setError("请填写姓名。");
					return;
				}
				String tel = telphone.getText().toString().trim();
				if (tel.length() == 0) {
					telphone.setError("请填写手机号。");
					return;
				}
				String chexing = "";
				try {
					chexing = URLEncoder.encode(CarCheXing.getText().toString().trim(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if (chexing.length() == 0) {
					CarCheXing.setError("请填写中意车型。");
					return;
				}
				String shdq="";
				try {
					shdq = URLEncoder.encode(shanghudiqu.getText().toString().trim(), "UTF-8");
				} catch (Exception e1) {}
				if (shdq.length() == 0) {
					shanghudiqu.setError("请填写上户地区。");
					return;
				}
				
				int userid = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
				String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
				String TimeStamp = Tools.getTimeStamp();
				String Action = "AddShoppingCar";
				String sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action, TimeStamp, "evnotor");
				
				// Coordinates come from the BaiduLocation preferences; when none are stored, empty
				// strings are sent.
				String lng = getSharedPreferences("BaiduLocation", MODE_PRIVATE).getString("lng", "");
				String lat = getSharedPreferences("BaiduLocation", MODE_PRIVATE).getString("lat", "");
				
				ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("ACTION", Action));
				list.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
				list.add(new BasicNameValuePair("sign", sign));
				list.add(new BasicNameValuePair("timestamp", TimeStamp));
				list.add(new BasicNameValuePair("UserName", usn));
				list.add(new BasicNameValuePair("PhoneNum", tel));
				list.add(new BasicNameValuePair("CarKind", chexing));
				list.add(new BasicNameValuePair("DiQu", shdq));
				list.add(new BasicNameValuePair("Lng", lng));
				list.add(new BasicNameValuePair("Lat", lat));
				
				UrlEncodedFormEntity entity;
				try {
					entity = new UrlEncodedFormEntity(list);
					new AddCarInfo().setEntity(entity).execute(Tools.getHttpWebUrlName()
							+ "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}			
		});
	}
	
	private class AddCarInfo extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				new AlertDialog.Builder(HuigoucheActivity.this).setTitle("提示")
						.setMessage("请检查网络。").setNegativeButton("确定", null).show();
			} else {
				if (result instanceof String) {
					try {
						JSONTokener tokener = new JSONTokener((String) result);
						JSONObject object = (JSONObject) tokener.nextValue();
						// ResultID 1 means accepted: a toast is shown and the screen closes. Any
						// other value shows the server's Err text and keeps the form open so the
						// user can retry.
						if (object.getInt("ResultID") == 1) {
							Toast.makeText(HuigoucheActivity.this, "请稍等，24小时内与你联系！", Toast.LENGTH_SHORT).show();
							finish();
							return;
						} else {
							new AlertDialog.Builder(HuigoucheActivity.this).setTitle("提示")
							.setMessage(object.getString("Err")).setNegativeButton("确定", null).show();
							return;
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when the reply is not a String, is not a JSON object, or lacks ResultID
				// (or Err on the failure branch).
				new AlertDialog.Builder(HuigoucheActivity.this).setTitle("提示")
						.setMessage("连接服务器失败。").setNegativeButton("确定", null).show();
			}
		}
	}
	
	private class OutPutAdJson_hgc extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				new AlertDialog.Builder(HuigoucheActivity.this).setTitle("提示")
						.setMessage("请检查网络。").setNegativeButton("确定", null).show();
			} else {
				if (result instanceof String) {
					try {
						JSONArray array = new JSONArray((String) result);
						// Returns before the failure dialog. A JSON error from initAD on any entry
						// lands in the catch and shows the read-failure dialog instead.
						initAD(array);						
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				new AlertDialog.Builder(HuigoucheActivity.this).setTitle("提示")
						.setMessage("读取失败，请重试!").setNegativeButton("确定", null).show();
			}
		}
	}
	
	/**
	 * Called with the banner array from OutPutAdJson_hgc. Each element needs ImgSrc, LinkUrl and
	 * Title; a missing key throws JSONException out of this method, leaving the pages and dots
	 * built so far unattached.
	 */
	public void initAD(JSONArray array) throws JSONException {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height is 5/16 of the screen width with integer division. For example, 1080 px wide
		// gives 5400 / 16 = 337 px.
		advertisement.setLayoutParams(new RelativeLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels * 5 / 16));
		ImageAdapter ia = new ImageAdapter(this);
		ArrayList<View> al = new ArrayList<View>();
		final LinearLayout dots = (LinearLayout) findViewById(R.id.dots);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);			
			NetworkImageView niv = new NetworkImageView(this); 
			// Local cache path derived from the image URL; a cached file found there is shown
			// without downloading.
			final String imagepath = Tools.getImageNameAndJPG(object.getString("ImgSrc"));
			Bitmap bitmap = null;
			try {
				bitmap = FileHelper.getLocationImage(imagepath);
				niv.setImageBitmap(bitmap);
			} catch (Exception e) {}
			// no cached copy: load from the network and save it locally
			if (bitmap == null) {			
				// The view loads the URL for display, while ImageService fetches the same image
				// separately and writes the bytes to the cache path for next time.
				niv.loadNetworkImage(object.getString("ImgSrc"));
				try {
					ImageService.getImage(object.getString("ImgSrc"),
							new ImageService.ImageServiceCallBack() {
								@Override
								public void imageDownload(byte[] buffer) {									
									FileHelper.createLocationImage(imagepath, buffer);
								}
							});
				} catch (Exception e) {}
			} else
				niv.setImageBitmap(bitmap);
			
			// Each page's view carries its link URL and title as its tag.
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("url", object.getString("LinkUrl"));
			hm.put("title", object.getString("Title"));
			niv.setTag(hm);
			al.add(niv);
			ImageView iv = new ImageView(this);
			// lastDot tracks the dot now marked as selected, starting with the first page's.
			if (i == 0) {
				lastDot = iv;
			}
			iv.setImageResource(i == 0 ? R.drawable.dot_selected : R.drawable.dot_normal);
			dots.addView(iv);
		}
		ia.setList(al);
		advertisement.setAdapter(ia);
		advertisement.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			@Override
			public void onPageSelected(int position) {
				lastDot.setImageResource(R.drawable.dot_normal);
				// Takes the dot at the page's index. This relies on the dots layout holding
				// exactly one dot per page, in page order.
				lastDot = (ImageView) dots.getChildAt(position);
				lastDot.setImageResource(R.drawable.dot_selected);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.huigouche, menu);
		return true;
	}

}
