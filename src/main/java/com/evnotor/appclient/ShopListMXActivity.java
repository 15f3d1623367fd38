/*
 * Shows one product's detail screen. On creation it posts a signed GoodsInfo request for the Id
 * passed in the Intent, and ShopListMX fills the text views, the image pager with its dot
 * indicators, the property grid and a slideshow thread from the reply. The chosen properties are
 * held as Color flags in items, and GetMingXiID turns them into an id list that GetGoodsInfo and
 * the purchase check send to the server. The cart and buy buttons set ShopType and open a panel,
 * whose confirm button sends CheckGoodsItem; that reply then leads to a cart add or an immediate
 * purchase, depending on ShopType. Every POST goes to App_ajax.ashx with UserID, a timestamp and a
 * sign built from the stored user ID and DeviceID.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.adapter.ShopMxAdapter;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopListMXActivity extends Activity implements View.OnClickListener {

	/**
	 * Property groups from List_standard: each map holds StandardId, Name and List_Property, a
	 * list of maps with PropertyId, PropertyName and a Color flag; null until the GoodsInfo reply
	 * is parsed.
	 */
	private List<Map<String, Object>> items;
	/**
	 * Purchase mode chosen in onClick: 0 none, 1 add to cart, 2 buy now; both the confirm button
	 * and ShopYanZhengXinXi branch on it.
	 */
	private int ShopType = 0;
	/**
	 * Goods id returned by get_article_goods_info for the chosen properties; stays 0 until that
	 * reply arrives, and is sent with the cart add or the purchase.
	 */
	private int goods_id = 0;
	private TextView jhs_name;
	private TextView nowmoney;
	private TextView jhs_number, txt_title;
	private TextView jhs_KuCunnumber;
	private TextView oldmoney;
	private Button button_gouwuche;
	private Button button_goumai, button_shopgoumai;
	private EditText edit_number;
	private Button button_numberjia;
	private Button button_numberjian;
	private LinearLayout layoutshop;
	private RelativeLayout layout_name;
	private RelativeLayout shopMiaoShu;
	private RelativeLayout shopPingLun;// 商品评论
	private TextView shoptext_money;
	private TextView shoptext_kucun;
	private TextView shoptext_xuanze;
	private ImageView imageShopSm;
	private ImageView image_Close;
	/**
	 * Panel opened by the cart and buy buttons, hidden by image_Close or by a successful cart add.
	 */
	private RelativeLayout Layout_yinchang;
	private ImageView imageGouWuChe;
	private SurfaceView preview_view;
	private GridView gridview_shopmx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list_mx);

		imageGouWuChe = (ImageView) findViewById(R.id.imageGouWuChe);
		imageGouWuChe.setOnClickListener(this);

		jhs_name = (TextView) findViewById(R.id.jhs_name);
		nowmoney = (TextView) findViewById(R.id.nowmoney);
		oldmoney = (TextView) findViewById(R.id.oldmoney);
		jhs_number = (TextView) findViewById(R.id.jhs_number);
		txt_title = (TextView) findViewById(R.id.txt_title);
		jhs_KuCunnumber = (TextView) findViewById(R.id.jhs_KuCunnumber);
		layout_name = (RelativeLayout) findViewById(R.id.layout_name);
		// Alpha 230 of 255 leaves the name bar about 90 percent opaque over the pager behind it.
		layout_name.getBackground().setAlpha(230);
		shopMiaoShu = (RelativeLayout) findViewById(R.id.shopMiaoShu);
		shopPingLun = (RelativeLayout) findViewById(R.id.shopPingLun);

		layoutshop = (LinearLayout) findViewById(R.id.layoutshop);
		// Alpha 255 keeps this bar fully opaque.
		layoutshop.getBackground().setAlpha(255);

		advertisement = (ViewPager) findViewById(R.id.advertisement2);
		advertisement.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from taking over swipes on the pager; returning false still
				// lets the pager handle the touch itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		dots = (LinearLayout) findViewById(R.id.dots);

		button_gouwuche = (Button) findViewById(R.id.button_gouwuche);
		button_goumai = (Button) findViewById(R.id.button_goumai);
		button_gouwuche.setOnClickListener(this);
		button_goumai.setOnClickListener(this);

		button_shopgoumai = (Button) findViewById(R.id.button_shopgoumai);
		button_shopgoumai.setOnClickListener(this);

		edit_number = (EditText) findViewById(R.id.edit_number);
		// Disabled and unfocusable, so the quantity changes only through the plus and minus
		// buttons.
		edit_number.setFocusable(false);
		edit_number.setEnabled(false);

		button_numberjia = (Button) findViewById(R.id.button_numberjia);
		button_numberjia.setOnClickListener(this);
		button_numberjian = (Button) findViewById(R.id.button_numberjian);
		button_numberjian.setOnClickListener(this);

		shoptext_money = (TextView) findViewById(R.id.shoptext_money);
		shoptext_kucun = (TextView) findViewById(R.id.shoptext_kucun);
		shoptext_xuanze = (TextView) findViewById(R.id.shoptext_xuanze);

		imageShopSm = (ImageView) findViewById(R.id.imageShopSm);
		Layout_yinchang = (RelativeLayout) findViewById(R.id.Layout_yinchang);

		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		// Places the surface above the window with a translucent format; its click is registered,
		// but onClick does nothing for it.
		preview_view.setZOrderOnTop(true);
		preview_view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		preview_view.setOnClickListener(this);

		image_Close = (ImageView) findViewById(R.id.image_Close);
		image_Close.setOnClickListener(this);

		gridview_shopmx = (GridView) findViewById(R.id.gridview_shopmx);

		// Product id from the Intent, 0 if missing; UserID and DeviceID come from the User
		// preferences and, with the action and a fresh timestamp, feed Tools.getCheckSign.
		int Id = getIntent().getIntExtra("Id", 0);
		int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
		String ACTION = "GoodsInfo";
		String TimeStamp = Tools.getTimeStamp();
		String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION, TimeStamp, "evnotor");
		String url = Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx";

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("ACTION", ACTION));
		parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		parameters.add(new BasicNameValuePair("sign", sign));
		parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
		parameters.add(new BasicNameValuePair("ID", String.valueOf(Id)));
		try {
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(parameters);
			// The reply is handled in ShopListMX.onPostExecute, which builds the rest of the
			// screen.
			new ShopListMX().setEntity(urlEntity).execute(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Opens the description page in WebActivity and passes OID as the product id; UserID, sign
		// and timestamp are query parameters reused from the GoodsInfo request above.
		shopMiaoShu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ShopListMXActivity.this, WebActivity.class);
				String Url = Tools.getHttpWebUrlName() + "/tools/GoodsShow/goodsContent.aspx";
				Url += "?ACTION=goodsContent";
				Url += "&UserID=" + UserID;
				Url += "&sign=" + sign;
				Url += "&timestamp=" + TimeStamp;
				Url += "&OID=" + Id;

				i.putExtra("url", Url);
				i.putExtra("title", "商品描述");

				startActivity(i);
			}
		});

		// Same as the description link, but for the comment page.
		shopPingLun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ShopListMXActivity.this, WebActivity.class);
				String Url = Tools.getHttpWebUrlName() + "/tools/GoodsShow/goodsComment.aspx";
				Url += "?ACTION=goodsComment";
				Url += "&UserID=" + UserID;
				Url += "&sign=" + sign;
				Url += "&timestamp=" + TimeStamp;
				Url += "&OID=" + Id;

				i.putExtra("url", Url);
				i.putExtra("title", "商品评论");

				startActivity(i);
			}
		});
	}

	// 改变商品属性，取得相应价格和库存
	public void GetGoodsInfo() {
		// GetMingXiID always starts with a comma, so a length above 1 means at least one property
		// is selected; with none the result is "," and no request is sent.
		String ids = GetMingXiID();
		if (ids.length() > 1) {
			int Id = getIntent().getIntExtra("Id", 0);
			int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
			String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
			String ACTION = "get_article_goods_info";
			String TimeStamp = Tools.getTimeStamp();
			String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION, TimeStamp, "evnotor");
			String url = Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx";

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("ACTION", ACTION));
			parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
			parameters.add(new BasicNameValuePair("sign", sign));
			parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
			parameters.add(new BasicNameValuePair("article_id", String.valueOf(Id)));
			parameters.add(new BasicNameValuePair("ids", ids));
			try {
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(parameters);
				// The reply replaces the panel's price, stock and selection texts and stores
				// goods_id.
				new get_article_goods_info().setEntity(urlEntity).execute(url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the GoodsInfo reply: a network Exception shows the check-network toast, and a parsed
	 * String fills the screen and returns. Any parsing failure, or a result that is neither type,
	 * ends in the failure toast at the bottom.
	 */
	private class ShopListMX extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(ShopListMXActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else if (result instanceof String) {
				try {
					String jsonStr = (String) result;
					JSONTokener jsonTokener = new JSONTokener(jsonStr);
					// The cast expects a JSON object; an array or bare value throws
					// ClassCastException, which the catch turns into the failure toast.
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					jhs_name.setText(jsonObject.getString("Title"));
					txt_title.setText(jsonObject.getString("Zhaiyao"));
					oldmoney.setText(jsonObject.getString("Market_price"));
					// Strike-through is added to this view's paint flags.
					oldmoney.getPaint().setFlags(oldmoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					nowmoney.setText(jsonObject.getString("Sell_price"));
					jhs_number.setText(jsonObject.getString("SellCount"));
					jhs_KuCunnumber.setText(jsonObject.getString("Stock_quantity"));

					// The panel texts start from the product-level values; get_article_goods_info
					// later replaces them once properties are chosen.
					shoptext_money.setText(jsonObject.getString("Sell_price_stand"));
					shoptext_kucun.setText(jsonObject.getString("Sell_stroecount_stand"));
					shoptext_xuanze.setText(jsonObject.getString("SelectKind"));

					// 轮换图片地址
					JSONArray json_img_urls = new JSONArray(jsonObject.getString("Img_urls"));

					// 引用DisplayMetrics类
					final DisplayMetrics dm = new DisplayMetrics();
					// 取得窗口属性
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					ImageAdapter image_adapter = new ImageAdapter(ShopListMXActivity.this);
					ArrayList<View> al = new ArrayList<View>();
					for (int i = 0; i < json_img_urls.length(); i++) {
						final NetworkImageView niv = new NetworkImageView(ShopListMXActivity.this);

						JSONObject jj = json_img_urls.getJSONObject(i);
						String imageUrl = jj.getString("ImgSrc");
						final String imagepath = Tools.getImageNameAndJPG(imageUrl);

						Bitmap b = null;
						
						try {
							// Looks for a cached copy under the file name Tools derives from the
							// URL; a read exception is treated like a cache miss.
							b = FileHelper.getLocationImage(imagepath);
						} catch (Exception ex) {
							
						}
						
						if (b != null) {
							niv.setImageBitmap(b);
							// Only the first cached image is also copied into the small preview in
							// the panel.
							if (i == 0) {
								imageShopSm.setImageBitmap(b);
							}
						} else {
							try {
								// On a cache miss the callback saves the bytes under imagepath so
								// later visits load locally, then decodes them into this page's
								// view and the preview.
								ImageService.getImage(imageUrl, new ImageService.ImageServiceCallBack() {
									@Override
									public void imageDownload(byte[] imagebyte) {
										FileHelper.createLocationImage(imagepath, imagebyte);
										Bitmap image = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);
										niv.setImageBitmap(image);
										imageShopSm.setImageBitmap(image);
									}
								});
							} catch (Exception e) {
							}
						}

						// Pages are added in Img_urls order, so page index i matches child i of
						// dots, which onPageSelected relies on.
						al.add(niv);

						// 轮换图圆形标签，动态生成
						ImageView dot = new ImageView(ShopListMXActivity.this);
						
						// 获得第一个标签引用
						if (i == 0) {
							lastDot = dot;// 获取第一张圆点图片引用
						}

						dot.setImageResource(i == 0 ? R.drawable.dot_selected : R.drawable.dot_normal);
						// Dots are square, one thirty-second of the screen width: on a 1080-pixel
						// display, 1080 / 32 = 33 pixels after integer division.
						LinearLayout.LayoutParams params = 
								new LinearLayout.LayoutParams
								(dm.widthPixels / 32, dm.widthPixels / 32);
						params.setMargins(5, 5, 5, 5);
						dots.addView(dot, params);
					}
					image_adapter.setList(al);
					// Clears views already inside the pager before the adapter supplies the new
					// pages.
					advertisement.removeAllViews();
					advertisement.setAdapter(image_adapter);
					advertisement.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {

							// Resets the previously selected dot, highlights the dot at the new
							// position and remembers it; lastDot starts as dot 0 to match the
							// initial selection.
							lastDot.setImageResource(R.drawable.dot_normal);// 设置未被选中底部图片
							ImageView iv = (ImageView) dots.getChildAt(position);
							iv.setImageResource(R.drawable.dot_selected);// 设置被选中底部图片
							lastDot = iv; // 记录当前被选中底部图片
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {

						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});

					// 商品规格列表
					items = new ArrayList<Map<String, Object>>();
					// List_standard is also a JSON string, and each group's List_Property is a
					// further string parsed in the inner loop.
					JSONArray json_List_standard = new JSONArray(jsonObject.getString("List_standard"));
					for (int i = 0; i < json_List_standard.length(); i++) {
						JSONObject jj = json_List_standard.getJSONObject(i);

						// 新建一个Map类型的list的item
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("StandardId", jj.getInt("StandardId"));
						item.put("Name", jj.getString("Name"));

						String List_Property = jj.getString("List_Property");
						List<Map<String, Object>> properties = new ArrayList<Map<String, Object>>();
						JSONArray json_List_Property = new JSONArray(List_Property);
						for (int j = 0; j < json_List_Property.length(); j++) {
							JSONObject propertyObject = json_List_Property.getJSONObject(j);

							Map<String, Object> property = new HashMap<String, Object>();
							property.put("PropertyId", propertyObject.getInt("PropertyId"));
							property.put("PropertyName", propertyObject.getString("PropertyName"));
							// Every property starts unselected with Color "0"; GetMingXiID
							// collects only those whose Color reads "1".
							property.put("Color", "0");
							properties.add(property);
						}
						item.put("List_Property", properties);
						items.add(item);
					}
					// The adapter is given this same list object, so the Color flags GetMingXiID
					// reads live in these maps.
					gridview_shopmx.setAdapter(new ShopMxAdapter(ShopListMXActivity.this, items));
					// Posts a page-advance message every 5 seconds until slideshowRunning is cleared, which
					// happens on the back key or when the screen is destroyed. The handler does the paging on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (slideshowRunning) {
								try {
									Thread.sleep(5000);
									viewHandler.sendEmptyMessage(0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
					// Returning here skips the failure toast below, which runs only after an
					// exception or an unexpected result type.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(ShopListMXActivity.this, "获取信息失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ju_hua_suan_mx, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_gouwuche:
			// Cart mode: confirming in the panel adds the goods to the cart.
			ShopType = 1;
			Layout_yinchang.setVisibility(View.VISIBLE);
			break;
		case R.id.button_goumai:
			// Buy-now mode: confirming in the panel places the order directly.
			ShopType = 2;
			Layout_yinchang.setVisibility(View.VISIBLE);
			break;
		case R.id.imageGouWuChe:
			startActivity(new Intent(this, ShopGouWuCheListActivity.class));
			// finish removes this screen, so leaving the cart does not return here.
			finish();
			break;
		case R.id.image_Close:
			// Closing the panel resets the mode to 0, so a later confirm shows the choose-mode
			// toast until a mode is picked again.
			ShopType = 0;
			Layout_yinchang.setVisibility(View.GONE);
			break;
		case R.id.button_numberjia:
			int int_add = Integer.valueOf(edit_number.getText().toString());
			edit_number.setText(String.valueOf(++int_add));
			break;
		case R.id.button_numberjian:
			int int_Jian = Integer.valueOf(edit_number.getText().toString());
			// Minus stops at 1: 3 becomes 2, and 1 stays 1. Plus has no upper bound in this code.
			if (int_Jian > 1) {
				edit_number.setText(String.valueOf(--int_Jian));
			}
			break;
		case R.id.button_shopgoumai:
			if (ShopType == 0) {
				Toast.makeText(this, "请选择购买方式！", Toast.LENGTH_SHORT).show();
			} else {
				// Confirm first sends CheckGoodsItem with the selected property ids and the
				// quantity; the cart or purchase request is sent only from ShopYanZhengXinXi after
				// the server accepts.
				int Id = getIntent().getIntExtra("Id", 0);
				int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
				String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
				String ACTION = "CheckGoodsItem";
				String TimeStamp = Tools.getTimeStamp();
				String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION, TimeStamp, "evnotor");
				String url = Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx";

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("ACTION", ACTION));
				parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
				parameters.add(new BasicNameValuePair("sign", sign));
				parameters.add(new BasicNameValuePair("timestamp", TimeStamp));

				parameters.add(new BasicNameValuePair("article_id", String.valueOf(Id)));
				parameters.add(new BasicNameValuePair("ids", GetMingXiID()));
				parameters.add(new BasicNameValuePair("quantity", edit_number.getText().toString()));
				try {
					UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(parameters);
					new ShopYanZhengXinXi().setEntity(urlEntity).execute(url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.preview_view:
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the CheckGoodsItem reply: status 0 shows the server's msg and stops, and any other
	 * status moves on to the step that ShopType selects.
	 */
	private class ShopYanZhengXinXi extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(ShopListMXActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else if (result instanceof String) {
				try {
					String jsonStr = (String) result;
					JSONTokener jsonTokener = new JSONTokener(jsonStr);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

					if (jsonObject.getInt("status") == 0) {
						Toast.makeText(ShopListMXActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						return;
					}

					Intent in = getIntent();
					int Id = in.getIntExtra("Id", 0);

					// onClick already refuses mode 0, so this branch covers the panel being closed
					// while the check was in flight.
					if (ShopType == 0) {
						Toast.makeText(ShopListMXActivity.this, "未展开购物列表", Toast.LENGTH_SHORT).show();
					} else if (ShopType == 1) {
						int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
						String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
						String ACTION = "cart_goods_add";
						String TimeStamp = Tools.getTimeStamp();
						String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION, TimeStamp, "evnotor");
						String url = Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx";

						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("ACTION", ACTION));
						parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
						parameters.add(new BasicNameValuePair("sign", sign));
						parameters.add(new BasicNameValuePair("timestamp", TimeStamp));

						parameters.add(new BasicNameValuePair("article_id", String.valueOf(Id)));
						// goods_id is whatever the last get_article_goods_info reply set, or 0 if
						// none has arrived.
						parameters.add(new BasicNameValuePair("goods_id", String.valueOf(goods_id)));
						parameters.add(new BasicNameValuePair("quantity", edit_number.getText().toString()));

						try {
							UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(parameters);
							new ShopGouWuChe().setEntity(urlEntity).execute(url);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (ShopType == 2) {
						int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
						String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
						String ACTION = "cart_goods_buy";
						String TimeStamp = Tools.getTimeStamp();
						String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION, TimeStamp, "evnotor");
						String url = Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx";

						// Buy now sends a one-element JSON array with every value as a string,
						// e.g. [{"article_id":"15","goods_id":"42","quantity":"2"}]; if building
						// it throws, jsondata stays empty.
						String jsondata = "";
						JSONArray jArray = new JSONArray();
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("article_id", String.valueOf(Id));
							jsonObj.put("goods_id", String.valueOf(goods_id));
							jsonObj.put("quantity", edit_number.getText().toString());
							jArray.put(jsonObj);
							jsondata = jArray.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("ACTION", ACTION));
						parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
						parameters.add(new BasicNameValuePair("sign", sign));
						parameters.add(new BasicNameValuePair("timestamp", TimeStamp));

						parameters.add(new BasicNameValuePair("jsondata", jsondata));

						try {
							UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(parameters);
							new ShopLiJiGouMai().setEntity(urlEntity).execute(url);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Reached for every ShopType, so the failure toast follows only exceptions or
					// unexpected result types.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(ShopListMXActivity.this, "购物验证信息失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the cart_goods_add reply: status 0 shows the server's msg; any other status hides
	 * the panel and shows the server's msg as confirmation.
	 */
	private class ShopGouWuChe extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(ShopListMXActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else if (result instanceof String) {
				try {
					String jsonStr = (String) result;
					JSONTokener jsonTokener = new JSONTokener(jsonStr);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					int isstatus = jsonObject.getInt("status");
					if (isstatus == 0) {
						Toast.makeText(ShopListMXActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Layout_yinchang.setVisibility(View.GONE);
					Toast.makeText(ShopListMXActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(ShopListMXActivity.this, "放入购物车操作失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the cart_goods_buy reply: a nonzero status opens ShopLoadDingDanActivity and
	 * finishes this screen.
	 */
	private class ShopLiJiGouMai extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(ShopListMXActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else if (result instanceof String) {
				try {
					String jsonStr = (String) result;
					JSONTokener jsonTokener = new JSONTokener(jsonStr);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					int isstatus = jsonObject.getInt("status");
					if (isstatus == 0) {
						Toast.makeText(ShopListMXActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Intent i = new Intent(ShopListMXActivity.this, ShopLoadDingDanActivity.class);
					startActivity(i);
					finish();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(ShopListMXActivity.this, "立即购买操作失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the property-selection reply, which uses the keys Status and Msg rather than the
	 * lowercase status and msg used by the other replies. Only Status 1 updates the panel texts
	 * and goods_id; any other value shows Msg.
	 */
	private class get_article_goods_info extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(ShopListMXActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						String jsonStr = (String) result;
						JSONTokener jsonTokener = new JSONTokener(jsonStr);
						JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
						int Status = jsonObject.getInt("Status");
						if (Status == 1) {
							shoptext_money.setText(jsonObject.getString("Sell_price_txt"));
							shoptext_kucun.setText(jsonObject.getString("Stock_quantity_txt"));
							shoptext_xuanze.setText(jsonObject.getString("Spec_text"));
							goods_id = jsonObject.getInt("Goods_id");
						} else {
							Toast.makeText(ShopListMXActivity.this, jsonObject.getString("Msg"), Toast.LENGTH_SHORT)
									.show();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(ShopListMXActivity.this, "获取商品明细失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		slideshowRunning = false; // ends the slideshow thread
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clearing slideshowRunning ends the slideshow loop after its current sleep, so at most one more page
		// advance may be posted.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			slideshowRunning = false;
			Thread.interrupted();
			finish();
		}
		return false;
	}

	/**
	 * Builds a comma-wrapped list of selected PropertyIds across all groups, e.g. ",12,7," when
	 * properties 12 and 7 have Color "1", or "," when none are selected. It needs items to have
	 * been filled by the GoodsInfo reply.
	 */
	private String GetMingXiID() {
		String ids = ",";
		for (int j = 0; j < items.size(); j++) {
			Map<String, Object> item = items.get(j);
			List<Map<String, Object>> properties = (List<Map<String, Object>>) item.get("List_Property");
			for (int i = 0; i < properties.size(); i++) {
				Map<String, Object> property = properties.get(i);
				// toString and trim compare the flag by its text, so any stored object whose text
				// is "1" counts as selected.
				String color = property.get("Color").toString().trim();

				if (color.equals("1")) {
					ids += property.get("PropertyId") + ",";
				}
			}
		}
		return ids;
	}

	/******************************************************
	 *
	 * 广告模块代码
	 * 
	 ******************************************************/

	private ViewPager advertisement = null;
	private LinearLayout dots;// 底部小圆点
	private ImageView lastDot;// 前一个被选中小圆点
	/**
	 * Set by the handler to the index after the page it has just shown.
	 */
	private int currentItem = 0;
	/**
	 * volatile so that the slideshow thread sees the flag cleared on the UI thread by onDestroy or
	 * the back key.
	 */
	private volatile Boolean slideshowRunning = true;

	// 使用Handler更新当前viewPager显示的图片
	private final Handler viewHandler = new Handler() {
		// Advances one page and wraps to 0 after the last: with 3 pages, page 2 goes to (2 + 1) %
		// 3 = 0. It runs on the UI thread, whose looper this handler took when the activity was
		// built.
		@Override
		public void handleMessage(Message msg) {
			// viewPager每5秒图片轮换
			advertisement.setCurrentItem((advertisement.getCurrentItem() + 1) % advertisement.getAdapter().getCount(),
					true);
			// Computed after the move, so it holds the page after the new one, e.g. 1 after
			// wrapping to 0 with 3 pages.
			currentItem = (advertisement.getCurrentItem() + 1) % advertisement.getAdapter().getCount();
		}
	};
}
