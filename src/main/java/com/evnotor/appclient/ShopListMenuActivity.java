/*
 * Builds a shop home screen from one signed form POST: onCreate binds the views and sends the
 * request, and StoreHomeDataJson.onPostExecute parses the JSON reply and fills the screen. The
 * reply's ad list becomes ViewPager pages with a matching row of dots, its kind list fills up to
 * three category images, and its section rows fill the product grid. Images are read from a local
 * file cache first; otherwise ImageService downloads them, and its callback saves the bytes and
 * posts the decoded bitmap through viewHandler. A background thread messages viewHandler every
 * five seconds to advance the carousel until onDestroy sets destroyed.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnotor.adapter.ShopListMenuAdapter;
import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;
import com.jalvonix.customcontrol.NetworkImageView;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopListMenuActivity extends Activity {

	private ImageView imageGouWuChe;
	private GridView gridView1;
	private ScrollView scrollview1;
	private TextView textView1;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ViewPager advertisement;
	private LinearLayout dots;
	/**
	 * Dot currently drawn as selected; onPageSelected turns it back to normal before highlighting
	 * the new page's dot and storing that one here.
	 */
	private ImageView lastDot;
	/** Set when the screen is destroyed; ends the carousel thread. */
	private volatile boolean destroyed;

	/**
	 * The volatile flag lets the carousel thread see the write; its loop exits the next time it
	 * checks, after its current sleep.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list_menu);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		textView1 = (TextView) findViewById(R.id.textView1);
		scrollview1 = (ScrollView) findViewById(R.id.scrollview1);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView1.setFocusable(false);
		imageGouWuChe = (ImageView) findViewById(R.id.imageGouWuChe);
		imageGouWuChe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ShopListMenuActivity.this,
						ShopGouWuCheListActivity.class);
				ShopListMenuActivity.this.startActivity(it);
			}
		});
		
		advertisement = (ViewPager) findViewById(R.id.advertisement);
		advertisement.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks every ancestor not to intercept this gesture, so swipes on the pager are
				// not taken by the enclosing scroll view; returning false still lets the pager
				// handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		dots = (LinearLayout) findViewById(R.id.dots);
		// When no user is stored, the ID defaults to 0 and the token to an empty string, and the
		// request is still sent with those values.
		int UserID = this.getSharedPreferences("User", MODE_PRIVATE).getInt(
				"ID", 0);
		String TokenId = this.getSharedPreferences("User", MODE_PRIVATE)
				.getString("DeviceID", "");
		String ACTION = "StoreHomeDataJson";
		String TimeStamp = Tools.getTimeStamp();
		// The token goes into the sign together with user ID, action and timestamp, but it is not
		// posted as its own field; the action and timestamp used here are the same values put in
		// the form.
		String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,
				ACTION, TimeStamp, "YOUR_SIGN_KEY");

		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("ACTION", ACTION));
		param.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		param.add(new BasicNameValuePair("sign", sign));
		param.add(new BasicNameValuePair("TimeStamp", TimeStamp));
		try {
			// UrlEncodedFormEntity without a charset argument encodes with ISO-8859-1; if encoding
			// fails the error is only logged and no request is sent, leaving the screen empty.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param);
			new StoreHomeDataJson().setEntity(entity).execute(
					Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage and every runnable posted
	 * here run on that thread. Each message moves one page forward and wraps: with 3 pages, item 2
	 * goes to (2 + 1) % 3 = 0.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter is set before the carousel thread starts, so the first message already
			// finds it; the count check keeps an empty ad list from a modulo by zero.
			int count = advertisement.getAdapter().getCount();
			if (count > 0) {
				advertisement.setCurrentItem(
						(advertisement.getCurrentItem() + 1)
								% count, true);
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_list_menu, menu);
		return true;
	}

	/**
	 * Request task whose result handler builds the whole screen; onPreExecute does nothing.
	 */
	private class StoreHomeDataJson extends PostData {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// Only a String result is parsed. Any missing key or parse error aborts everything
			// after it through the outer catch, so a failure in the ads also leaves the categories
			// and the grid unbuilt.
			boolean isString = result instanceof String;
			try {
				if (isString) {
					JSONTokener json = new JSONTokener((String) result);
					JSONObject jsonObject = (JSONObject) json.nextValue();
					JSONArray List_AdJson = jsonObject
							.getJSONArray("List_AdJson");
					// 根据屏幕长度设定广告的高
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The banner keeps a width-to-height ratio of 11:5: a 1080-pixel-wide screen
					// gives 1080 * 5 / 11 = 490 pixels after integer division.
					int adHeight = dm.widthPixels * 5 / 11;
					RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
							dm.widthPixels, adHeight);
					advertisement.setLayoutParams(layout);
					ImageAdapter adapter = new ImageAdapter(
							ShopListMenuActivity.this);
					ArrayList<View> views = new ArrayList<View>();
					for (int i = 0; i < List_AdJson.length(); i++) {
						final JSONObject ad = List_AdJson.getJSONObject(i);
						final NetworkImageView adView = new NetworkImageView(
								ShopListMenuActivity.this);
						adView.setClickable(true);
						// KindID 1 opens a product detail screen, KindID 0 only stores the link
						// URL and title in the view's tag, and any other value leaves the page
						// with no click action.
						final int KindID = ad.getInt("KindID");
						// 点属性跳转到商品的属性详细页
						if (KindID == 1) {
							adView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent it = new Intent(
											ShopListMenuActivity.this,
											ShopListMXActivity.class);
									Bundle bundle = new Bundle();
									try {
										// Ext1 is read from the captured JSON object at click
										// time; if that read fails, the detail screen is still
										// started, without an Id.
										bundle.putInt("Id", ad.getInt("Ext1"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									it.putExtras(bundle);
									ShopListMenuActivity.this.startActivity(it);
								}
							});
						} else if (KindID == 0) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("url", ad.getString("LinkUrl"));
							map.put("title", ad.getString("Title"));
							adView.setTag(map);
						}
						// 把广告中的View设置数据绑定，加载到imageadapter，
						// 加载到viewpager，单击事件效果，滑动显示点进行下面的事件
						views.add(adView);

						// 加载广告中的图片
						final String imagepath = Tools.getImageNameAndJPG(ad
								.getString("ImgSrc"));
						Bitmap bitmap = null;
						try {
							// The cached file is tried first; an exception or a null bitmap falls
							// through to the network path below.
							bitmap = FileHelper.getLocationImage(imagepath);
							adView.setImageBitmap(bitmap);
						} catch (Exception e) {
						}
						if (bitmap == null) {
							// The view starts its own network load, while ImageService fetches the
							// same source to write the cache file; the callback's decoded bitmap
							// then replaces the image through the handler.
							adView.loadNetworkImage(ad.getString("ImgSrc"));
							try {
								ImageService.getImage(ad.getString("ImgSrc"),
										new ImageService.ImageServiceCallBack() {
											@Override
											public void imageDownload(
													byte[] data) {
												FileHelper
														.createLocationImage(
																imagepath, data);
												final Bitmap bitmap = BitmapFactory
														.decodeByteArray(data,
																0, data.length);
												viewHandler
														.post(new Runnable() {
															public void run() {
																adView.setImageBitmap(bitmap);
															}
														});
											}
										});
							} catch (Exception e) {

							}
						}
						// 制造点
						ImageView dot = new ImageView(
								ShopListMenuActivity.this);
						// The first dot starts selected and is remembered as lastDot, matching the
						// pager's initial page 0.
						if (i == 0) {
							lastDot = dot;
						}
						dot.setImageResource(i == 0 ? R.drawable.dot_selected
								: R.drawable.dot_normal);
						LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(
								dm.widthPixels / 32, dm.widthPixels / 32);
						divLp.setMargins(5, 5, 5, 5);
						dots.addView(dot, divLp);
					}
					adapter.setList(views);
					advertisement.setAdapter(adapter);
					advertisement
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageSelected(
										int position) {
									// Dots were added in the same order as the pages, so the child
									// at position is the dot for that page.
									lastDot.setImageResource(R.drawable.dot_normal);
									ImageView iv = (ImageView) dots
											.getChildAt(position);
									iv.setImageResource(R.drawable.dot_selected);
									lastDot = iv;

								}

								@Override
								public void onPageScrolled(int arg0,
										float arg1, int arg2) {

								}

								@Override
								public void onPageScrollStateChanged(int arg0) {

								}
							});
					// 启动广告轮播线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The flag is checked only after each send, so one more message can
							// arrive after onDestroy; an interrupt is logged and the loop keeps
							// going.
							while (!destroyed) {
								try {
									Thread.sleep(5000);
									viewHandler.sendEmptyMessage(0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();

					// 商品类别添加图片
					JSONArray List_Kind = jsonObject.getJSONArray("List_Kind");
					for (int i = 0; i < List_Kind.length(); i++) {
						final JSONObject kind = List_Kind.getJSONObject(i);
						final int kindIndex = i;
						 // Only indexes 0 to 2 have views; for later kinds the switch does
						 // nothing, though their images are still read from the cache or
						 // downloaded and saved.
						 final String imagepath=Tools.getImageNameAndJPG(kind.getString("ImgUrl"));
						Bitmap bitmap = null;
						try {
							 bitmap = FileHelper
									.getLocationImage(imagepath);
							 // When the cache read does not throw, the image and click listener
							 // are set here even if the bitmap is null; if the bitmap is null, the
							 // download callback sets both again once the bytes arrive.
							 switch (kindIndex) {
								case 0:
									imageView1.setImageBitmap(bitmap);
									imageView1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent it = new Intent(ShopListMenuActivity.this, ShopListActivity.class);
											try {
												// KindStr is passed to the list screen as ACTION and
												// Title as title; a failed read leaves the remaining
												// extras unset and the screen is still started.
												it.putExtra("ACTION", kind.getString("KindStr"));
												it.putExtra("title",kind.getString("Title"));
											} catch (JSONException e) {
											}
											ShopListMenuActivity.this.startActivity(it);
										}
									});
									break;
								case 1:
									imageView2.setImageBitmap(bitmap);
									imageView2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent it = new Intent(ShopListMenuActivity.this, ShopListActivity.class);
											try {
												it.putExtra("ACTION", kind.getString("KindStr"));
												it.putExtra("title",kind.getString("Title"));
											} catch (JSONException e) {
											}
											ShopListMenuActivity.this.startActivity(it);
										}
									});
									break;
								case 2:
									imageView3.setImageBitmap(bitmap);
									imageView3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent it = new Intent(ShopListMenuActivity.this, ShopListActivity.class);
											try {
												it.putExtra("ACTION", kind.getString("KindStr"));
												it.putExtra("title",kind.getString("Title"));
											} catch (JSONException e) {
											}
											ShopListMenuActivity.this.startActivity(it);
										}
									});
									break;
							 }	
						} catch (Exception e) {
						}
						if(bitmap==null){
							try{
								// Same switch as the cache path, run through viewHandler so the
								// views are changed on the main thread.
								ImageService.getImage(kind.getString("ImgUrl"),new ImageService.ImageServiceCallBack() {
									@Override
									public void imageDownload(byte[] data) {
										FileHelper.createLocationImage(imagepath, data);
										final Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
										viewHandler.post(new Runnable() {
											@Override
											public void run() {
												switch (kindIndex) {
												case 0:
													imageView1.setImageBitmap(bitmap);
													imageView1.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent it = new Intent(ShopListMenuActivity.this, ShopListActivity.class);
															try {
																it.putExtra("ACTION", kind.getString("KindStr"));
																it.putExtra("title",kind.getString("Title"));
															} catch (JSONException e) {
															}
															ShopListMenuActivity.this.startActivity(it);
														}
													});
													break;
												case 1:
													imageView2.setImageBitmap(bitmap);
													imageView2.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent it = new Intent(ShopListMenuActivity.this, ShopListActivity.class);
															try {
																it.putExtra("ACTION", kind.getString("KindStr"));
																it.putExtra("title",kind.getString("Title"));
															} catch (JSONException e) {
															}
															ShopListMenuActivity.this.startActivity(it);
														}
													});
													break;
												case 2:
													imageView3.setImageBitmap(bitmap);
													imageView3.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent it = new Intent(ShopListMenuActivity.this, ShopListActivity.class);
															try {
																it.putExtra("ACTION", kind.getString("KindStr"));
																it.putExtra("title",kind.getString("Title"));
															} catch (JSONException e) {
															}
															ShopListMenuActivity.this.startActivity(it);
														}
													});
													break;
												}
											}
										});
									}
								});
							}catch(Exception e){
							
							}	
						}
					}
					JSONArray List_section = jsonObject
							.getJSONArray("List_section");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < List_section.length(); i++) {
						JSONObject section = List_section.getJSONObject(i);
						// Each section overwrites the single text view, so only the last section's
						// name stays visible, while every section's products are added to one
						// shared list.
						textView1.setText(section.getString("SectionName"));
						JSONArray List_row = section.getJSONArray("List_row");
						for (int j = 0; j < List_row.length(); j++) {
							JSONObject row = List_row.getJSONObject(j);
							// Each row carries two products, one under plain keys and one under
							// keys ending in 2, so 3 rows give 6 grid items; OID fills both
							// Goods_id and Goods_no, and zhaiyao is always empty.
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("Goods_id", row.getString("OID"));
							item.put("Goods_no", row.getString("OID"));
							item.put("Goods_title", row.getString("Title"));
							item.put("Img_url", row.getString("ImgSrc"));
							item.put("Goods_price", row.getString("OldPrice"));
							item.put("Real_price", row.getString("SellPrice"));
							item.put("SellCount", row.getString("SellCount"));
							item.put("zhaiyao", "");
							list.add(item);
							item = new HashMap<String, Object>();
							item.put("Goods_id", row.getString("OID2"));
							item.put("Goods_no", row.getString("OID2"));
							item.put("Goods_title", row.getString("Title2"));
							item.put("Img_url", row.getString("ImgSrc2"));
							item.put("Goods_price", row.getString("OldPrice2"));
							item.put("Real_price", row.getString("SellPrice2"));
							item.put("SellCount", row.getString("SellCount2"));
							item.put("zhaiyao", "");
							list.add(item);
						}
					}
					 // The grid is filled only if the ad and kind steps above completed, because
					 // all of them share one try block.
					 ShopListMenuAdapter slAdapter = new ShopListMenuAdapter(ShopListMenuActivity.this, list);
					 gridView1.setAdapter(slAdapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
