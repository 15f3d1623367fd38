/*
 * Runs a maintenance-booking form: it pre-fills contact and car fields from stored user data and
 * the launching intent, then sends two signed POSTs to the same server endpoint, one for the
 * current offer and price and one for banner ads. Each request carries an action name, user ID,
 * timestamp and a signature built from those with the device ID. The offer reply fills the price,
 * the offer title, the offer id in typeID and any non-trivial profile fields. One checkbox picks
 * which of two submit buttons is active, paid (tijiao) or unpaid (xiadan). Both buttons run the
 * same checks and build the same order request. Their replies differ: a paid order opens the
 * payment screen, while an unpaid one only shows a toast. After success both clear the form.
 */
package com.evnotor.appclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;
import com.jalvonix.customcontrol.NetworkImageView;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity holding the form views, the unit chosen by the caller, and the async request classes
 * whose result callbacks write back into those views.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class ReservationMaintenanceActivity extends Activity {

	/**
	 * Last price from the offer reply, kept as a two-decimal string so that re-checking checkBox2
	 * can restore it after unchecking had shown "0.00".
	 */
	private String zongMoney = "";
	private EditText username;
    private EditText telphone;
    private EditText yuyueDate;
    private EditText editDanWeiName;
    private EditText CarCheXing;
    private EditText CarNumber;
    private EditText textMoney;
    private TextView textView6;
    private RelativeLayout tijiao;
    private RelativeLayout xiadan;
    private TextView textdingdan;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
	/**
	 * Unit id and name from the launching intent; the id is sent as UnitID in the offer request
	 * and as YuyueUnitID in the order, and the name is sent as UnitName.
	 */
	private String dropID;
	private String dropName;
	/**
	 * Hidden carrier for the offer id returned by GetMoney; its text is sent as ActiveID with the
	 * order, so it is empty until that reply arrives.
	 */
	private TextView typeID;
	//广告
	private ViewPager advertisement;
	/**
	 * The page-indicator dot that is currently highlighted; the page listener swaps its image
	 * before pointing it at the newly selected dot.
	 */
	private ImageView lastDot;
	/**
	 * Created together with the activity, so runnables posted to it from the image download
	 * callback run on the UI thread, where views may be touched.
	 */
	private final Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};
	Runnable runnable = new Runnable() {
		public void run() {

		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_maintenance);
        tijiao=(RelativeLayout)findViewById(R.id.tijiao);
        xiadan=(RelativeLayout)findViewById(R.id.xiadan);
        username=(EditText)findViewById(R.id.username);
        telphone=(EditText)findViewById(R.id.telphone);
        
        // The same "User" preferences give the stored login name (shown as the phone number), the
        // car plate, and later the numeric ID and DeviceID used to sign requests.
        SharedPreferences user = getSharedPreferences("User", MODE_PRIVATE);
        telphone.setText(user.getString("UserName", ""));
        yuyueDate=(EditText)findViewById(R.id.yuyueDate);
        editDanWeiName=(EditText)findViewById(R.id.editDanWeiName);
        CarCheXing=(EditText)findViewById(R.id.CarCheXing);
        CarNumber=(EditText)findViewById(R.id.CarNumber);
        CarNumber.setText(user.getString("CarNum", ""));
        textMoney=(EditText)findViewById(R.id.textMoney); 
        textView6=(TextView)findViewById(R.id.textView6);
        textdingdan=(TextView)findViewById(R.id.textdingdan);
        checkBox1=(CheckBox)findViewById(R.id.checkBox1);
        checkBox2=(CheckBox)findViewById(R.id.checkBox2);
        // The paid mode is the default, which is why tijiao starts highlighted and xiadan starts
        // disabled.
        checkBox2.setChecked(true);
        tijiao.setBackgroundColor(Color.parseColor("#FFEC7600"));
        xiadan.setEnabled(false);
        // Keeps exactly one submit button enabled: checked means paid with the fetched price,
        // unchecked means unpaid with price "0.00".
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reads the checkbox state from the field rather than the isChecked argument; both
				// give the same value here.
				if(checkBox2.isChecked()){
					tijiao.setEnabled(true);
					tijiao.setBackgroundColor(Color.parseColor("#FFEC7600"));
					xiadan.setEnabled(false);
					xiadan.setBackgroundColor(Color.GRAY);
					textMoney.setText(zongMoney);
				} else{
					tijiao.setEnabled(false);
					tijiao.setBackgroundColor(Color.GRAY);
					xiadan.setEnabled(true);
					xiadan.setBackgroundColor(Color.parseColor("#FFEC7600"));
					textMoney.setText("0.00");
				}
			}
		});
        //advertisement
        advertisement = (ViewPager) findViewById(R.id.advertisement);

        //处理ViewPage的手势冲突，禁止父控件拦截触摸事件
        advertisement.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				// Stops parent views from taking over horizontal swipes, so the banner pager keeps
				// the gesture; returning false still lets the pager handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
        typeID=(TextView)findViewById(R.id.typeID);
        // Default booking date is tomorrow in yyyy-MM-dd, which is the earliest date the submit
        // check accepts.
        try {
        	//获取系统当前时间 并加一天赋给预约时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d1);

            // Calendar.add rolls over month and year, so the last day of a month becomes the first
            // day of the next.
            calendar.add(Calendar.DATE, 1);//加一天
            yuyueDate.setText(sdf.format(calendar.getTime()));//格式化时间输出
        } catch (Exception e) {
        }
        
        // If the intent lacks these extras, dropID and dropName stay null and are sent that way.
        Intent intent = this.getIntent();
        dropID=intent.getStringExtra("UnitID");
        dropName=intent.getStringExtra("DanWeiName");
        editDanWeiName.setText(intent.getStringExtra("DanWeiName"));
        
        int ID = user.getInt("ID", 0);
		String DeviceID = user.getString("DeviceID", "");
		String TimeStamp = Tools.getTimeStamp();
		String Action = "BookIng_ActiveInfo";
		// The signature covers the user ID, device ID, action, timestamp and a constant string;
		// every request in this class repeats this pattern with its own action and a fresh
		// timestamp.
		String sign = Tools.getCheckSign(String.valueOf(ID), DeviceID, Action,
				TimeStamp, "evnotor");
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("ACTION", Action));
		parms.add(new BasicNameValuePair("UserID", String.valueOf(ID)));
		parms.add(new BasicNameValuePair("sign", sign));
		parms.add(new BasicNameValuePair("timestamp", TimeStamp));
		// The offer lookup is scoped to the unit passed in by the caller.
		parms.add(new BasicNameValuePair("UnitID", dropID));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					parms);
			(new GetMoney()).setEntity(entity)
					.execute(Tools.getHttpWebUrlName()
							+ "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//获取广告
		String TimeStamp2 = Tools.getTimeStamp();
		// Second request for banner ads; it is signed like the first one but sends no unit id.
		String Action2 = "OutPutAdJsonbaoyang";
		String sign2 = Tools.getCheckSign(String.valueOf(ID), DeviceID, Action2,
				TimeStamp2, "evnotor");
		List<NameValuePair> parms2 = new ArrayList<NameValuePair>();
		parms2.add(new BasicNameValuePair("ACTION", Action2));
		parms2.add(new BasicNameValuePair("UserID", String.valueOf(ID)));
		parms2.add(new BasicNameValuePair("sign", sign2));
		parms2.add(new BasicNameValuePair("timestamp", TimeStamp2));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					parms2);
			(new OutPutAdJsonbaoyang()).setEntity(entity)
					.execute(Tools.getHttpWebUrlName()
							+ "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        // Paid submission. Checks run in order (name, phone, date present, date format, date at
        // least tomorrow, price present), and the first failure shows an error and stops without
        // sending anything.
        tijiao.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		// The name is URL-encoded before the emptiness check; an empty input encodes to
        		// "", so the check still works, and a swallowed encoding error would also read as
        		// empty.
        		String usn = "";
				try {
					usn = URLEncoder.encode(
							username.getText().toString().trim(), "UTF-8");
				} catch (Exception ex) {
				}
				final String tel = telphone.getText().toString().trim();
				String chexing = "";
				try {
					chexing = URLEncoder.encode(
							CarCheXing.getText().toString().trim(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String number = "";
				try {
					number = URLEncoder.encode(
							CarNumber.getText().toString().trim(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// This button is enabled only while checkBox2 is checked, so the price is always
				// taken from textMoney here.
				String money = "0";
				if (checkBox2.isChecked()) {
					money = textMoney.getText().toString().trim();
				}
				String dateText = "";
				if (usn.length() == 0) {
					username.setError("姓名不能为空。");
				} else if (tel.length() == 0) {
					telphone.setError("手机号不能为空。");
				} else {
					try {
						// A yyyy-MM-dd value has only digits and hyphens, which URL encoding
						// leaves unchanged, so the encoded text still parses as a date below.
						dateText = URLEncoder.encode(yuyueDate.getText().toString()
								.trim(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (dateText.length() == 0) {
						yuyueDate.setError("预约日期不能为空。");
					}
					else {
						try {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							// A malformed date makes parse throw, which shows a dialog and returns
							// before anything is sent.
							formatter.parse(dateText);
						} catch (Exception ex) {
							new AlertDialog.Builder(ReservationMaintenanceActivity.this)
									.setTitle("提示").setMessage("预约日期格式不正确。")
									.setNegativeButton("确定", null).show();
							return;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance();
						try {
							Date date = new Date();
							calendar.setTime(date);
							// Adding to DAY_OF_WEEK moves the calendar one day forward, the same
							// as adding to DATE.
							calendar.add(Calendar.DAY_OF_WEEK, 1);
							Date d2 = df.parse(yuyueDate.getText()
									.toString().trim());
							// Formatting and then parsing drops the time of day, so d1 is midnight
							// tomorrow and d2 is midnight of the entered date. Entering today
							// gives d2 < d1 and is rejected; tomorrow is accepted.
							Date d1 = df.parse(df.format(calendar.getTime()));
							if (d2.getTime() < d1.getTime()) {
								yuyueDate.setError("预约日期必须大于今天。");
								return;
							}
						} catch (Exception e) {
							yuyueDate.setError("预约日期比较出错。");
							return;
						}
						if (textMoney.getText().toString().length() == 0) {
							textMoney.setError("支付金额读取失败，请重试！");
						} else {
							String booking = "";
							try {
								// The offer title is shown wrapped in parentheses by GetMoney;
								// those are stripped here, so "(X)" is sent as "X".
								booking = URLEncoder.encode(textView6.getText().toString().trim().replace("(", "").replace(")", ""), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Sent as "1" when the first checkbox is ticked and "0" otherwise.
							int ShangMen = 0;
							if (checkBox1.isChecked()) {
								ShangMen = 1;
							}
							// Any exception from encoding the unit name is swallowed, and an empty
							// UnitName is sent.
							String dropName1="";
							try{
								dropName1=URLEncoder.encode(dropName);
							} catch(Exception ex){
								
							}
							String TimeStamp = Tools.getTimeStamp();
							String Action = "BookIng_AddOrderInfo";
							String sign = Tools.getCheckSign(String.valueOf(ID), DeviceID, Action,
									TimeStamp, "evnotor");
							List<NameValuePair> parms = new ArrayList<NameValuePair>();
							parms.add(new BasicNameValuePair("ACTION", Action));
							parms.add(new BasicNameValuePair("UserID", String.valueOf(ID)));
							parms.add(new BasicNameValuePair("sign", sign));
							parms.add(new BasicNameValuePair("timestamp", TimeStamp));
							parms.add(new BasicNameValuePair("PhoneNum", tel));
							// UnitID is always "0" in the order; the chosen unit travels as
							// YuyueUnitID instead.
							parms.add(new BasicNameValuePair("UnitID", "0"));
							parms.add(new BasicNameValuePair("CarNum", number));
							parms.add(new BasicNameValuePair("CarKind", chexing));
							parms.add(new BasicNameValuePair("YuyueUnitID", dropID));
							parms.add(new BasicNameValuePair("YuyueDate", dateText));
							parms.add(new BasicNameValuePair("price", money));
							parms.add(new BasicNameValuePair("ShangMenQuChe", String.valueOf(ShangMen)));
							parms.add(new BasicNameValuePair("UserName", usn));
							parms.add(new BasicNameValuePair("UnitName", dropName1));
							parms.add(new BasicNameValuePair("booking", booking));
							// Sends whatever typeID holds, which is empty if the offer reply has
							// not arrived or did not have status 1.
							parms.add(new BasicNameValuePair("ActiveID", typeID.getText().toString()));
							// Constant payment-method value, sent the same way by both submit
							// buttons.
							parms.add(new BasicNameValuePair("paymentOtherName", "zhifubao"));
							try {
								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
										parms);
								(new AddOrderInfo()).setEntity(entity)
										.execute(Tools.getHttpWebUrlName()
												+ "/tools/App_ajax.ashx");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}
        	}
        });
        // Unpaid submission, with the same checks and parameters as tijiao; only the reply
        // handler, AddOrderInfo2, differs.
        xiadan.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		String usn = "";
				try {
					usn = URLEncoder.encode(
							username.getText().toString().trim(), "UTF-8");
				} catch (Exception ex) {
				}
				final String tel = telphone.getText().toString().trim();
				String chexing = "";
				try {
					chexing = URLEncoder.encode(
							CarCheXing.getText().toString().trim(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String number = "";
				try {
					number = URLEncoder.encode(
							CarNumber.getText().toString().trim(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// This button is enabled only while checkBox2 is unchecked, so the price sent here
				// is always "0"; textMoney then shows "0.00", which also passes the non-empty
				// check below.
				String money = "0";
				if (checkBox2.isChecked()) {
					money = textMoney.getText().toString().trim();
				}
				String dateText = "";
				if (usn.length() == 0) {
					username.setError("姓名不能为空。");
				} else if (tel.length() == 0) {
					telphone.setError("手机号不能为空。");
				} else {
					try {
						dateText = URLEncoder.encode(yuyueDate.getText().toString()
								.trim(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (dateText.length() == 0) {
						yuyueDate.setError("预约日期不能为空。");
					}
					else {
						try {
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							formatter.parse(dateText);
						} catch (Exception ex) {
							new AlertDialog.Builder(ReservationMaintenanceActivity.this)
									.setTitle("提示").setMessage("预约日期格式不正确。")
									.setNegativeButton("确定", null).show();
							return;
						}
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance();
						try {
							Date date = new Date();
							calendar.setTime(date);
							calendar.add(Calendar.DAY_OF_WEEK, 1);
							Date d2 = df.parse(yuyueDate.getText()
									.toString().trim());
							Date d1 = df.parse(df.format(calendar.getTime()));
							if (d2.getTime() < d1.getTime()) {
								yuyueDate.setError("预约日期必须大于今天。");
								return;
							}
						} catch (Exception e) {
							yuyueDate.setError("预约日期比较出错。");
							return;
						}
						if (textMoney.getText().toString().length() == 0) {
							textMoney.setError("支付金额读取失败，请重试！");
						} else {
							String booking = "";
							try {
								booking = URLEncoder.encode(textView6.getText().toString().trim().replace("(", "").replace(")", ""), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							int ShangMen = 0;
							if (checkBox1.isChecked()) {
								ShangMen = 1;
							}
							String dropName1="";
							try{
								dropName1=URLEncoder.encode(dropName);
							} catch(Exception ex){
								
							}
							String TimeStamp = Tools.getTimeStamp();
							String Action = "BookIng_AddOrderInfo";
							String sign = Tools.getCheckSign(String.valueOf(ID), DeviceID, Action,
									TimeStamp, "evnotor");
							List<NameValuePair> parms = new ArrayList<NameValuePair>();
							parms.add(new BasicNameValuePair("ACTION", Action));
							parms.add(new BasicNameValuePair("UserID", String.valueOf(ID)));
							parms.add(new BasicNameValuePair("sign", sign));
							parms.add(new BasicNameValuePair("timestamp", TimeStamp));
							parms.add(new BasicNameValuePair("PhoneNum", tel));
							parms.add(new BasicNameValuePair("UnitID", "0"));
							parms.add(new BasicNameValuePair("CarNum", number));
							parms.add(new BasicNameValuePair("CarKind", chexing));
							parms.add(new BasicNameValuePair("YuyueUnitID", dropID));
							parms.add(new BasicNameValuePair("YuyueDate", dateText));
							parms.add(new BasicNameValuePair("price", money));
							parms.add(new BasicNameValuePair("ShangMenQuChe", String.valueOf(ShangMen)));
							parms.add(new BasicNameValuePair("UserName", usn));
							parms.add(new BasicNameValuePair("UnitName", dropName1));
							parms.add(new BasicNameValuePair("booking", booking));
							parms.add(new BasicNameValuePair("ActiveID", typeID.getText().toString()));
							parms.add(new BasicNameValuePair("paymentOtherName", "zhifubao"));
							// Same endpoint and action as the paid order; the reply goes to
							// AddOrderInfo2, which does not open the payment screen.
							try {
								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
										parms);
								(new AddOrderInfo2()).setEntity(entity)
										.execute(Tools.getHttpWebUrlName()
												+ "/tools/App_ajax.ashx");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}
        	}
        });
        // Opens the reservation list screen without passing any extras.
        textdingdan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
			    intent.setClass(ReservationMaintenanceActivity.this, ReservationListActivity.class);
			    startActivity(intent);				
			}
		});
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates this screen's options menu resource; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.reservation_maintenance, menu);
        return true;
    }
   
    /**
	 * 获取优惠信息并初始化
	 */
	private class GetMoney extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result){
			// The replies are handled as an Exception on failure or a String body on success, and
			// anything else falls to the final else branch.
			if (result instanceof Exception) {
				new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
						.setMessage("读取优惠信息失败。").setNegativeButton("确定", null)
						.show();
			} else if (result instanceof String) {
				try {
					JSONTokener tokener = new JSONTokener((String) result);
					JSONObject object = (JSONObject) tokener.nextValue();
					// status 1 fills the form, status 0 shows the server's msg text, and any other
					// status shows a generic error; missing keys or non-object JSON throw into the
					// catch below.
					if (object.getInt("status") == 1) {
						// The US symbols give a dot decimal separator in any device locale, so
						// 120.5 becomes "120.50" and 3 becomes "3.00".
						DecimalFormat df=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
						textMoney.setText(df.format(object.getDouble("needPayPrice")));
						zongMoney=df.format(object.getDouble("needPayPrice"));
						// A server value replaces the current field text only when its trimmed
						// length is more than one character, so an empty or one-character value
						// leaves the prefilled text in place.
						if(object.getString("title").trim().length()>1){
							textView6.setText("("+object.getString("title")+")");
						}
						if(object.getString("CarKind").trim().length()>1){
							CarCheXing.setText(object.getString("CarKind"));
						}
						if(object.getString("Plate").trim().length()>1){
							CarNumber.setText(object.getString("Plate"));
						}
						if(object.getString("TrueName").trim().length()>1){
							username.setText(object.getString("TrueName"));
						}
						if(object.getString("MyPhoneNum").trim().length()>1){
							telphone.setText(object.getString("MyPhoneNum"));
						}
						// Stores the offer id that the order requests later send as ActiveID.
						typeID.setText(String.valueOf(object.getInt("id")));
					} else if (object.getInt("status") == 0) {						
						new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示").setMessage(object.getString("msg")).setNegativeButton("确定", null).show();
                    } else {
						new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示").setMessage("获取优惠信息错误。").setNegativeButton("确定", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new AlertDialog.Builder(ReservationMaintenanceActivity.this)
							.setTitle("提示").setMessage("获取优惠信息失败。")
							.setNegativeButton("确定", null).show();
				}
			} else {
				new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
				.setMessage("获取优惠信息失败。").setNegativeButton("确定", null)
				.show();
			}
		}
	}
	/**
	 * 获取广告并初始化
	 */
	private class OutPutAdJsonbaoyang extends PostData {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected void onPostExecute(Object result){
			if (result instanceof Exception) {
				new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
						.setMessage("读取优惠信息失败。").setNegativeButton("确定", null)
						.show();
			} else if (result instanceof String) {
				try {
					JSONTokener tokener = new JSONTokener((String) result);
					// A reply that is not a JSON array causes a ClassCastException, which is
					// caught and only logged, so the banner stays empty with no dialog.
					JSONArray array = (JSONArray) tokener.nextValue();
					initAD(array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	//初始化广告
    public void initAD(JSONArray array) throws JSONException{
		//获取界面分辨率
		DisplayMetrics dm = new DisplayMetrics();
        ReservationMaintenanceActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int selectedItem = 0;
		// The banner is screen-wide with height width*5/16 in integer math; a 1080-pixel-wide
		// screen gives 1080*5/16 = 337.
		advertisement.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels,dm.widthPixels*5/16));//动态设置大小

		//设置适配器
		ImageAdapter ia = new ImageAdapter(this);
		ArrayList<View> al = new ArrayList<View>();
		final LinearLayout dots = (LinearLayout) findViewById(R.id.dots);

		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			final NetworkImageView niv = new NetworkImageView(this);
			// The cache path comes from the image URL, so a later run finds the file saved below
			// and skips the download.
			final String imagepath=Tools.getImageNameAndJPG(object.getString("ImgSrc"));
			Bitmap bitmap= null;
			try{
				bitmap=FileHelper.getLocationImage(imagepath);
				niv.setImageBitmap(bitmap);
			} catch(Exception e){
				
			}
			// A cache miss, or an exception while reading the cache, leaves bitmap null and falls
			// through to the network path.
			if(bitmap==null){
				niv.loadNetworkImage(object.getString("ImgSrc"));
				try {
					// Downloads the bytes, writes them to the cache path, and decodes them into a
					// bitmap on the callback's thread.
					ImageService.getImage(object.getString("ImgSrc"), new ImageService.ImageServiceCallBack() {
						
						@Override
						public void imageDownload(byte[] path) {
		
							FileHelper.createLocationImage(imagepath, path);
							final Bitmap bitmap = BitmapFactory
									.decodeByteArray(path, 0, path.length);
							// The bitmap is applied through viewHandler so the view is changed on
							// the UI thread.
							viewHandler.post(new Runnable() {
								public void run() {
									niv.setImageBitmap(bitmap);
								}
							});

						}
					});
				} catch(Exception ex){
					
				}
		    }
			// The link URL and title from each ad entry are attached to its view as a tag map with
			// "url" and "title" keys.
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("url", object.getString("LinkUrl"));
			hm.put("title", object.getString("Title"));
			niv.setTag(hm);
			al.add(niv);
			// 定义只有一个点是选中的效果
			ImageView iv=new ImageView(this);
			// The first dot starts as lastDot and selectedItem is 0, so page 0 begins highlighted;
			// the dot children are added in the same order as the pages, which lets
			// getChildAt(position) below match a page to its dot.
			if(i==0){
				lastDot=iv;
			}
			iv.setImageResource(i == selectedItem ? R.drawable.dot_selected
					: R.drawable.dot_normal);
			dots.addView(iv);
		}

		ia.setList(al);
		advertisement.setAdapter(ia);

		advertisement.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Un-highlights the old dot, then highlights the child at the new page index.
				lastDot.setImageResource(R.drawable.dot_normal);		
				lastDot = (ImageView) dots.getChildAt(position);
				lastDot.setImageResource(R.drawable.dot_selected);
			}
		});
	}
	/**
	 * 提交订单并跳转到支付页面
	 */
	private class AddOrderInfo extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result){
			if (result instanceof Exception) {
				new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
						.setMessage("操作失败。").setNegativeButton("确定", null)
						.show();
			} else if (result instanceof String) {
				try {
					JSONTokener tokener = new JSONTokener((String) result);
					JSONObject object = (JSONObject) tokener.nextValue();
					// ResultID 1 means the order was created, and ExtInt carries the new order id
					// passed to the payment screen; any other value shows the server's Err text.
					if (object.getInt("ResultID") == 1) {
						Intent intent=new Intent(ReservationMaintenanceActivity.this ,Pay_Main.class);
						Bundle bundle=new Bundle();
						// The bundle is filled from the form before the fields are cleared below,
						// so this order matters; the price shown on the payment screen is the text
						// of textMoney.
						bundle.putInt("UserID", getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0));
						bundle.putString("DeviceID", getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", ""));
						bundle.putInt("OrderID", object.getInt("ExtInt"));
						bundle.putString("username", username.getText().toString().trim()+" "+telphone.getText().toString().trim());
						bundle.putString("textname", CarCheXing.getText().toString().trim()+" "+CarNumber.getText().toString().trim());
						bundle.putString("money", textMoney.getText().toString().trim());
						intent.putExtras(bundle);
						ReservationMaintenanceActivity.this.startActivity(intent);						
	                    // Clears contact, date and car fields after the payment screen starts;
	                    // textMoney, typeID and the offer title are kept.
	                    username.setText(null);
	                    telphone.setText(null);
	                    yuyueDate.setText(null);
	                    CarCheXing.setText(null);
	                    CarNumber.setText(null);
					} else {
						new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示").setMessage(object.getString("Err")).setNegativeButton("确定", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
					.setMessage("创建订单失败。").setNegativeButton("确定", null)
					.show();
				}
			} else {
				new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
				.setMessage("创建订单失败。").setNegativeButton("确定", null)
				.show();
			}
		}
	}
	/**
	 * 提交订单（不在线支付）
	 */
	private class AddOrderInfo2 extends PostData {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result){
			if (result instanceof Exception) {
				new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
						.setMessage("操作失败。").setNegativeButton("确定", null)
						.show();
			} else if (result instanceof String) {
				try {
					JSONTokener tokener = new JSONTokener((String) result);
					JSONObject object = (JSONObject) tokener.nextValue();
					final int resultID=object.getInt("ResultID");
					// On success only a toast is shown and the same fields are cleared; no payment
					// screen is opened.
					if (resultID == 1) {
                        Toast.makeText(ReservationMaintenanceActivity.this, "下单成功!", Toast.LENGTH_LONG).show();
                        username.setText(null);
                        telphone.setText(null);
                        yuyueDate.setText(null);
                        CarCheXing.setText(null);
                        CarNumber.setText(null);
					} else {
						new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示").setMessage(object.getString("Err")).setNegativeButton("确定", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
					.setMessage("创建订单失败。").setNegativeButton("确定", null)
					.show();
				}
			} else {
				new AlertDialog.Builder(ReservationMaintenanceActivity.this).setTitle("提示")
				.setMessage("创建订单失败。").setNegativeButton("确定", null)
				.show();
			}
		}
	}
}
