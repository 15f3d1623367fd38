/*
 * Shows one deal item from values passed in the intent: name, current and struck-through old
 * price, count, title, a picture and a long picture. Each picture is first looked up in a local
 * file cache under a name derived from its URL. On a miss, ImageService downloads it, the bytes
 * are saved to that file, and the decoded bitmap is set on the view through viewHandler. The buy
 * button, hidden when ButtonGone is "1", sends a logged-in user to the order screen with quantity
 * "1", or else to login.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

public class JuHuaSuanMXActivity extends Activity {
	private TextView jhs_name;
	private TextView nowmoney;
	private TextView oldmoney;
	private TextView jhs_number;
	private TextView txt_title;
	
	private ImageView jhs_image;
	private ImageView jhs_longimage;
	
	private RelativeLayout layout_name;
	private Button button1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ju_hua_suan_mx);

		Intent intent = getIntent();
		// These values are final because the click listener below captures them. A missing Id
		// reads as 0.
		final int Id = intent.getIntExtra("Id", 0);
		final String jhsname = intent.getStringExtra("jhs_name");
		
		String url = intent.getStringExtra("imageUrl");
		final String nows = intent.getStringExtra("nowmoney");
		String olds = intent.getStringExtra("oldmoney");
		String number = intent.getStringExtra("jhs_number");
		String Imagelongurl = intent.getStringExtra("Imagelongurl");
		String Title = intent.getStringExtra("Title");
		// ButtonGone must be present, since it is trimmed below. Only "1" hides the button.
		String ButtonGone = intent.getStringExtra("ButtonGone");

		jhs_name = (TextView) findViewById(R.id.jhs_name);
		jhs_name.setText(jhsname);
		nowmoney = (TextView) findViewById(R.id.nowmoney);
		nowmoney.setText(nows);
		oldmoney = (TextView) findViewById(R.id.oldmoney);
		oldmoney.setText(olds);
		// OR-ing the flag keeps the paint's existing flags and adds a line through the old price.
		oldmoney.getPaint().setFlags(oldmoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置添加中画线
		jhs_number = (TextView) findViewById(R.id.jhs_number);
		jhs_number.setText(number);
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(Title);
		
		layout_name = (RelativeLayout) findViewById(R.id.layout_name);
		// An alpha of 230 out of 255 leaves the name bar background slightly see-through.
		layout_name.getBackground().setAlpha(230);
		
		//立即购买
		button1 = (Button) findViewById(R.id.button1);
		if(ButtonGone.trim().equals("1"))
		{
			button1.setVisibility(View.GONE);  //button隐藏
		}
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ID is read at click time, so login state is current. Either branch finishes
				// this screen after starting the next one, so leaving that screen does not return
				// here.
				int ID = JuHuaSuanMXActivity.this.getSharedPreferences("User",
						MODE_PRIVATE).getInt("ID", 0);

				// 先登录，后下单
				if (ID>0) { // 已经登录到下面
					// 转入下单页面
					Intent intent = new Intent(JuHuaSuanMXActivity.this,
							JuHuaSuanOrderActivity.class);
					Bundle bundle = new Bundle();			
					bundle.putInt("Id", Id);  //赋值ＩＤ
					bundle.putString("jhsname", jhsname);
					bundle.putString("nows", nows);
					// The order always starts with quantity "1".
					bundle.putString("number", "1");
					intent.putExtras(bundle);
					startActivity(intent);
				} else { // 转入登录页面
					Intent intent = new Intent(JuHuaSuanMXActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

				// 结束当前页面
				JuHuaSuanMXActivity.this.finish();

			}
		});
		
		//显示普通图片
		jhs_image = (ImageView) findViewById(R.id.imageUrl);
		// The cache file name is derived from the URL, so the same path serves both the cache read
		// and the write after download.
		final String imagepath = Tools.getImageNameAndJPG(url);
		Bitmap bitmap = null;
		try {
			// If the file is missing or unreadable, bitmap stays null because the exception is
			// swallowed, and that null sends control into the download branch below.
			bitmap = FileHelper.getLocationImage(imagepath);
			jhs_image.setImageBitmap(bitmap);// 获取并显示本地图片
		} catch (Exception e) {
		}
		if (bitmap == null) {// 本机不存在这张图片的缓存
			try {
				ImageService.getImage(url, new ImageService.ImageServiceCallBack() {
					@Override
					public void imageDownload(byte[] image) {
						// The bytes are cached before decoding, so a later visit finds the file on
						// disk.
						FileHelper.createLocationImage(imagepath, image);
						final Bitmap bitmap = BitmapFactory.decodeByteArray(
								image, 0, image.length);
						// viewHandler was created on the main thread along with this activity, so
						// posting puts the view update there, whatever thread delivers the
						// download.
						viewHandler.post(new Runnable() {
							@Override
							public void run() {
								jhs_image.setImageBitmap(bitmap);
							}
						});
					}
				});
			} catch (Exception e) {
			}
		}
		//显示长图
		jhs_longimage = (ImageView) findViewById(R.id.imagelongurl);
		final String imagepath2 = Tools.getImageNameAndJPG(Imagelongurl);
		Bitmap bitmap2 = null;
		try {
			bitmap2 = FileHelper.getLocationImage(imagepath2);
			jhs_longimage.setImageBitmap(bitmap2);// 获取并显示本地图片

			int Width = JuHuaSuanMXActivity.getScreenWidth();
			ViewGroup.LayoutParams lp = jhs_longimage.getLayoutParams();
			// The long picture is set to full screen width with height following its content,
			// capped at five widths. On a 1080-pixel-wide screen the cap is 5400 pixels.
			lp.width = Width;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			jhs_longimage.setLayoutParams(lp);
			jhs_longimage.setMaxWidth(Width);
			jhs_longimage.setMaxHeight(Width*5);

		} catch (Exception e) {
		}
		if (bitmap2 == null) {// 本机不存在这张图片的缓存
			try {
				ImageService.getImage(Imagelongurl, new ImageService.ImageServiceCallBack() {
					@Override
					public void imageDownload(byte[] image) {
						FileHelper.createLocationImage(imagepath2, image);
						final Bitmap bitmap = BitmapFactory.decodeByteArray(
								image, 0, image.length);
						viewHandler.post(new Runnable() {
							@Override
							public void run() {
								jhs_longimage.setImageBitmap(bitmap);
								
								// The same sizing as in the cached path is repeated here, because
								// this runs only once the downloaded bitmap arrives.
								int Width = JuHuaSuanMXActivity.getScreenWidth();
								ViewGroup.LayoutParams lp = jhs_longimage.getLayoutParams();
								lp.width = Width;
								lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								jhs_longimage.setLayoutParams(lp);
								jhs_longimage.setMaxWidth(Width);
								jhs_longimage.setMaxHeight(Width*5);
							}
						});
					}
				});
			} catch (Exception e) {
			}
		}
	}
	
	public static int getScreenWidth() {
	    // Resources.getSystem() gives the whole display's metrics rather than this window's, so
	    // this is the full screen width in pixels for the current orientation.
	    return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ju_hua_suan_mx, menu);
		return true;
	}

	//设置图片处理后使用的事件
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
		}
	};
	

}
