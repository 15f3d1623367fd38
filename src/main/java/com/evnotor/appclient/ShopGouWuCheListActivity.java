/*
 * Shows the signed-in user's shopping cart as a list and keeps a running total of the ticked items
 * by talking to one server endpoint, /tools/App_ajax.ashx, with an ACTION form field for each
 * operation. Every request is a form post signed from the stored user ID and device ID plus a
 * timestamp. Each is sent through a PostData subclass whose onPostExecute receives either an
 * Exception or the response String. The rows live in items, a list of maps that ListAdapter shares
 * by reference; row widgets and the select-all box write flags and quantities into those maps, and
 * each change posts GetSelectSum to refresh text_money. Clearing the cart, deleting one line and
 * checking out are separate requests whose handlers empty the list through viewHandler, reload it,
 * or open the order page.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.image.ImageService;
import com.evnotor.image.ImageService.ImageServiceCallBack;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;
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

public class ShopGouWuCheListActivity extends Activity {
	private ListView listView_gouwuche;
	private Button button_jiesuan;
	private TextView text_qingkong;
	private TextView text_money;
	private CheckBox checkBox_all;
	/**
	 * Replaced with a new instance whenever the whole list must redraw, instead of being notified
	 * of changes.
	 */
	private ListAdapter listAdapter;
	//list列表显示
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_gou_wu_che_list);
		button_jiesuan = (Button)findViewById(R.id.button_jiesuan);
		text_qingkong = (TextView)findViewById(R.id.text_qingkong);
		text_money = (TextView)findViewById(R.id.text_money);
		// Shown until the first GetSelectSum reply arrives.
		text_money.setText("0.00");
		checkBox_all = (CheckBox)findViewById(R.id.checkBox_all);
		listView_gouwuche = (ListView)findViewById(R.id.listView_gouwuche);
		// Select() only starts the request; rows appear when GetGoodsCarList handles the reply, so
		// items is still empty while the listeners below are attached.
		Select();
		// This is an OnClickListener, not a checked-change listener, so setChecked calls made on
		// checkBox_all elsewhere (after a delete or in SelectAndGetMoney) never run this block;
		// only a user tap pushes its state onto every row.
		checkBox_all.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// By the time onClick runs, isChecked already reports the state the tap produced.
				boolean isChecked = checkBox_all.isChecked();
				int i;
				if(isChecked == true){
					for(i=0;i<items.size();i++){
						Map<String, Object> item = items.get(i);
						item.put("checkbox", 1);
					}
				}else{
					for(i=0;i<items.size();i++){
						Map<String, Object> item = items.get(i);
						item.put("checkbox", 0);
					}
				}
				// A fresh adapter rebuilds every visible row with the new flag; getView sets each
				// row's box before attaching its listener, so this redraw does not fire one total
				// request per row.
				listAdapter = new ListAdapter(ShopGouWuCheListActivity.this,items);
				listView_gouwuche.setAdapter(listAdapter);
				
				// Builds the same text as SelectAndGetMoney, with values unquoted: rows 12/3 with
				// quantity 2 and 15/4 with quantity 1 give
				// [{"article_id":12,"goods_id":3,"quantity":2},{"article_id":15,"goods_id":4,"quantity":1}],
				// and no ticked rows give []. tt counts entries already written, so a comma goes
				// before every entry but the first.
				int tt = 0;
  				String jsondata="[";
  				for(i=0;i<items.size();i++){
  					Map<String, Object> item = items.get(i);
  					int checked = (Integer) item.get("checkbox");
  					if(checked == 1){
  						String article_id = item.get("article_id").toString();
  						String goods_id = item.get("goods_id").toString();
  						String quantity = item.get("quantity").toString();
  						
  						if(tt > 0){
  							jsondata = jsondata+",";
  						}
  						tt = tt+1;
  						jsondata = jsondata+"{\"article_id\":"+article_id+",\"goods_id\":"+goods_id+",\"quantity\":"+quantity+"}";
  					}
  				}
  				jsondata = jsondata+"]";
  				
				//获取用户登录信息
				int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
				// The sign combines user ID, stored DeviceID, action and timestamp; only the sign,
				// not the DeviceID itself, goes into the form.
				String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
				String ACTION = "GetSelectSum";						//提交方法设置
				String TimeStamp = Tools.getTimeStamp();			//获取时间戳			
				String sign = Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"evnotor");	//认证码
				//参数集合
		        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		        list.add(new BasicNameValuePair("ACTION", ACTION));
		        list.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		        list.add(new BasicNameValuePair("sign", sign));
		        list.add(new BasicNameValuePair("timestamp", TimeStamp));
		        list.add(new BasicNameValuePair("jsondata", jsondata));
				//try获取接口返回数据
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
				  	// In onCreate this name resolves to the activity-level GetSelectSum, whose
				  	// reply sets text_money.
				  	GetSelectSum task1 = new GetSelectSum();
			        task1.setEntity(entity);
			        task1.execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {e.printStackTrace();}
			}
		});
		
		// Clears the whole cart on the server with clear=1; the local list is emptied only after a
		// status-1 reply in cart_goods_delete.
		text_qingkong.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				//获取用户登录信息
				int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
				String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
				String ACTION = "cart_goods_delete";					//提交方法设置
				String TimeStamp = Tools.getTimeStamp();				//获取时间戳			
				String sign = Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"evnotor");//认证码
				//参数集合
		        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		        list.add(new BasicNameValuePair("ACTION", ACTION));
		        list.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		        list.add(new BasicNameValuePair("sign", sign));
		        list.add(new BasicNameValuePair("timestamp", TimeStamp));
		        list.add(new BasicNameValuePair("clear", "1"));
		        //try获取接口返回数据
		        try {
				  	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
				  	cart_goods_delete task = new cart_goods_delete();
			        task.setEntity(entity);
			        task.execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {e.printStackTrace();}
			}
		});
		
		// Checkout builds the ticked rows with JSONArray, so values go out as quoted strings such
		// as {"article_id":"12",...}, unlike the unquoted text sent for totals.
		button_jiesuan.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				
				int nums = 0;
				JSONArray jArray = new JSONArray();
				for(int i=0;i<items.size();i++){
					Map<String, Object> item = items.get(i);
					int checked = (Integer) item.get("checkbox");
					if(checked == 1){
						// nums acts as a flag that becomes 1 once any row is ticked; with none
						// ticked, no request is sent and a toast asks the user to choose goods.
						nums = 1;
						try{
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("article_id", item.get("article_id").toString());
							jsonObj.put("goods_id", item.get("goods_id").toString());
							jsonObj.put("quantity", item.get("quantity").toString());
							jArray.put(jsonObj);		
						}catch(JSONException e){e.printStackTrace();}
					}
				}
				if(nums > 0){
					String jsondata = jArray.toString();
					//获取用户登录信息
					int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
					String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
					String ACTION = "cart_goods_buy";				//提交方法设置
					String TimeStamp = Tools.getTimeStamp();			//获取时间戳			
					String sign = Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"evnotor");	//认证码
					//参数集合
			        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			        list.add(new BasicNameValuePair("ACTION", ACTION));
			        list.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
			        list.add(new BasicNameValuePair("sign", sign));
			        list.add(new BasicNameValuePair("timestamp", TimeStamp));
			        list.add(new BasicNameValuePair("jsondata", jsondata));
					//try获取接口返回数据
					try {
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
					  	ShopLiJiGouMai task1 = new ShopLiJiGouMai();
				        task1.setEntity(entity);
				        task1.execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
					} catch (UnsupportedEncodingException e) {e.printStackTrace();}
					
				}
				else{
					Toast.makeText(ShopGouWuCheListActivity.this,"请选择商品！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Posts GetGoodsCarList for the current user. Its handler appends to items without clearing
	 * it, so items must already be empty, as it is in onCreate and after cart_goods_delete2 clears
	 * it.
	 */
	private void Select(){
		//获取用户登录信息
		int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
		String ACTION = "GetGoodsCarList";				//提交方法设置
		String TimeStamp = Tools.getTimeStamp();			//获取时间戳			
		String sign = Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"evnotor");	//认证码
		//参数集合
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("ACTION", ACTION));
        list.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
        list.add(new BasicNameValuePair("sign", sign));
        list.add(new BasicNameValuePair("timestamp", TimeStamp));
		//try获取接口返回数据
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
		  	GetGoodsCarList task1 = new GetGoodsCarList();
	        task1.setEntity(entity);
	        task1.execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_gou_wu_che_list, menu);
		return true;
	}
		//监听虚拟按键
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			 // On the back key the activity finishes; Thread.interrupted() only reads and clears
			 // the calling thread's interrupt flag. The method returns false for every key, so it
			 // never reports an event as consumed.
			 if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
				 Thread.interrupted();
				 finish();
			 }
			 return false;
		}
	//我的购物车
	private class GetGoodsCarList extends PostData{
		/**
		 * Turns the reply array into one map per cart line and installs a new adapter over items.
		 * An Exception gives a network toast; a parse error or missing key is only logged, and
		 * rows added before the failing element stay in items without an adapter update.
		 */
		protected void onPreExecute() {}
		protected void onPostExecute(Object result)	{
			if (result instanceof Exception) {
				Toast.makeText(ShopGouWuCheListActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}else if (result instanceof String){
				try {
					// The reply must be a JSON array; anything else throws into the catch and is
					// only logged.
					JSONArray array = new JSONArray((String)result);
					for(int j = 0; j < array.length(); ++j) {	
						JSONObject oj = array.getJSONObject(j);
						
						Map<String, Object> item = new HashMap<String, Object>(); 
						item.put("article_id",oj.getString("article_id"));
						item.put("goods_id",oj.getString("goods_id"));
						item.put("goods_no",oj.getString("goods_no"));
						item.put("img_url",oj.getString("img_url"));
						item.put("point",oj.getString("point"));
						item.put("quantity",oj.getString("quantity"));
						item.put("user_price",oj.getString("user_price"));
						item.put("sell_price",oj.getString("sell_price"));
						item.put("spec_text",oj.getString("spec_text"));
						item.put("stock_quantity",oj.getString("stock_quantity"));
						item.put("title",oj.getString("title"));
						// Every line starts unticked. The flag is stored as an Integer 0 or 1
						// while the other fields are Strings, and every reader casts it with
						// (Integer), so that type must be kept.
						item.put("checkbox",0);
						items.add(item);
					}
					//将数据传到自定义ListAdapter里
					listAdapter = new ListAdapter(ShopGouWuCheListActivity.this,items);
					listView_gouwuche.setAdapter(listAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//计算勾选商品的总金额
	private class GetSelectSum extends PostData{
		protected void onPreExecute() {}
		/**
		 * Shows payable_amount with two decimals, so 12.5 becomes 12.50; a status other than 1
		 * toasts the server's msg. Because the return sits inside try, the total-error toast
		 * appears only when the result is not a String or parsing or reading throws.
		 */
		protected void onPostExecute(Object result)	{
			if (result instanceof Exception) {
				Toast.makeText(ShopGouWuCheListActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}else{
				if (result instanceof String){
					try {
						JSONTokener tokener = new JSONTokener((String)result);
						JSONObject object = (JSONObject)tokener.nextValue();
						// getString throws if any of the five keys is absent, and Double.valueOf
						// throws on a non-numeric amount; both end in the catch and the error
						// toast, even though only payable_amount is displayed.
						if(object.getInt("status") == 1){
							String total_num = object.getString("total_num");//总件数
							String total_quantity = object.getString("total_quantity");//总产品数量
							String payable_amount = object.getString("payable_amount");//总应付金额
							String real_amount = object.getString("real_amount");
							String total_point = object.getString("total_point");//总可获积分
							
							text_money.setText(String.format("%.2f",Double.valueOf(payable_amount)));
						}else{
							Toast.makeText(ShopGouWuCheListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						}
						return;
					} catch (Exception e) {e.printStackTrace();}
				}
				Toast.makeText(ShopGouWuCheListActivity.this, "计算总金额错误！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//List显示类
	public class ListAdapter extends BaseAdapter {     
	    /**
	     * Adapts the same items list the activity holds; rows write checkbox and quantity straight
	     * into its maps, and its callbacks update the activity's text_money and checkBox_all
	     * directly.
	     */
	    private LayoutInflater mInflater;
	    private Context mContext;
	    /**
	     * The reference passed in, not a copy, so map changes show on both sides until one side
	     * reassigns its own field.
	     */
	    private List<Map<String, Object>> items;
	    
	    public ListAdapter(Context context, List<Map<String, Object>> items) {
	    	mContext = context;
        	mInflater = LayoutInflater.from(mContext);
        	this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Ids are plain positions; server calls use the article_id and goods_id stored in the
            // maps.
            return position;
        }
        
        @Override
       	public View getView(final int position, View convertView, ViewGroup parent) {
            //用来导入布局
    		View views = mInflater.inflate(R.layout.listview_shop_gouwuche, null);
    		// Each call inflates a new row and does not reuse convertView, so every widget and
    		// listener below is created fresh for this position.
    		final CheckBox checkBox1 = (CheckBox) views.findViewById(R.id.checkBox1);
    		final ImageView imageView1 = (ImageView) views.findViewById(R.id.imageView1);
    		TextView text_title = (TextView) views.findViewById(R.id.text_title);
    		TextView text_money1 = (TextView) views.findViewById(R.id.text_money1);
    		TextView text_money2 = (TextView) views.findViewById(R.id.text_money2);
    		Button button_numberjian = (Button) views.findViewById(R.id.button_numberjian);
    		Button button_numberjia = (Button) views.findViewById(R.id.button_numberjia);
    		Button button_del = (Button) views.findViewById(R.id.button_del);
    		final EditText edit_number = (EditText) views.findViewById(R.id.edit_number);
    		edit_number.setFocusable(false);edit_number.setEnabled(false);//设置不可编辑
    		
    		// The box is set from the map before its checked-change listener is attached further
    		// down, so restoring the state does not call SelectAndGetMoney.
    		int checkbox = (Integer) items.get(position).get("checkbox");
  			if(checkbox == 1){
  				checkBox1.setChecked(true);
  			}
  			else{
  				checkBox1.setChecked(false);
  			}
  			// Captured as finals for this row's delete request.
  			final String article_id = items.get(position).get("article_id").toString();
  			final String goods_id = items.get(position).get("goods_id").toString();
      		text_title.setText(items.get(position).get("title").toString());
      		text_money1.setText(items.get(position).get("sell_price").toString());
      		text_money2.setText(items.get(position).get("user_price").toString());
      		// Adds strike-through to the flags the paint already has, applied to user_price.
      		text_money2.getPaint().setFlags(text_money2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中间画线
      		edit_number.setText(items.get(position).get("quantity").toString());
      		
      		// Minus keeps the quantity at least 1: 3 becomes 2 and 1 stays 1, yet the map is
      		// written and a total is requested in both cases.
      		button_numberjian.setOnClickListener(new OnClickListener(){
      			public void onClick(View arg0) {
      				int num = Integer.valueOf(edit_number.getText().toString());
      				if(num>1){ num--;}
      				edit_number.setText(String.valueOf(num));
      				//点击后，改变数组的值
		  			items.get(position).put("quantity", String.valueOf(num));
		  			SelectAndGetMoney();
      			}
      		});
      		// Plus applies no upper limit here and does not read stock_quantity; the new value
      		// goes into the map so the next total and checkout use it.
      		button_numberjia.setOnClickListener(new OnClickListener(){
      			public void onClick(View arg0) {
      				int num = Integer.valueOf(edit_number.getText().toString())+1;
      				edit_number.setText(String.valueOf(num));
      				//点击后，改变数组的值
      				items.get(position).put("quantity", String.valueOf(num));
      				SelectAndGetMoney();
      			}
      		});
      		
      		// Stores the flag together with the displayed quantity, then recomputes;
      		// SelectAndGetMoney also syncs the select-all box to the rows.
      		checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
    			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
    				if(isChecked == true){
    					items.get(position).put("checkbox", 1);
    					items.get(position).put("quantity", edit_number.getText().toString());
    				}else{
    					items.get(position).put("checkbox", 0);
    					items.get(position).put("quantity", edit_number.getText().toString());
    				}
    				
    				SelectAndGetMoney();
				}
    		});
      		
      		// Deletes one line with clear=0 and this row's ids. The total and select-all box are
      		// reset at once, before the reply, and cart_goods_delete2 reloads the list on success.
      		button_del.setOnClickListener(new OnClickListener(){
      			public void onClick(View arg0) {
      				//获取用户登录信息
      				int UserID = mContext.getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
      				String TokenId = mContext.getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
      				String ACTION = "cart_goods_delete";				//提交方法设置
      				String TimeStamp = Tools.getTimeStamp();				//获取时间戳			
      				String sign = Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"evnotor");	//认证码
      				//参数集合
      		        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
      		        list.add(new BasicNameValuePair("ACTION", ACTION));
      		        list.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
      		        list.add(new BasicNameValuePair("sign", sign));
      		        list.add(new BasicNameValuePair("timestamp", TimeStamp));
      		        list.add(new BasicNameValuePair("clear", "0"));
      		        list.add(new BasicNameValuePair("article_id", article_id));
      		        list.add(new BasicNameValuePair("goods_id", goods_id));
      		        //try获取接口返回数据
      		        try {
      				  	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
      				  	cart_goods_delete2 task = new cart_goods_delete2();
      			        task.setEntity(entity);
      			        task.execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
      				} catch (UnsupportedEncodingException e) {e.printStackTrace();}
      		        
      		        text_money.setText("0.00");
      		        // setChecked does not fire checkBox_all's OnClickListener, so the rows' flags
      		        // are left unchanged.
      		        checkBox_all.setChecked(false);
				}
      		});
      		
      		/*********************下载网络图片显示*********************/
      		final String imageUrl = items.get(position).get("img_url").toString();
      		// The path Tools.getImageNameAndJPG derives from the URL serves both as the lookup for
      		// a local copy and as the target for a downloaded one.
      		final String imagepath = Tools.getImageNameAndJPG(imageUrl);
      		Bitmap bitmap = null;
  		    // Exceptions from the local read are ignored; a null bitmap, whether returned or left
  		    // by a throw, leads to the download below.
  		    try{ //读取本地保存的图片显示
  		    	bitmap = FileHelper.getLocationImage(imagepath);
  		    	imageView1.setImageBitmap(bitmap);	
  		    }catch(Exception e){ }
  		    if(bitmap == null){ //本地无图片到网上下载
  		    	try {
  					// The downloaded bytes are saved first, then decoded into imageView1 captured
  					// for this row; errors while starting the download are swallowed.
  					ImageService.getImage(imageUrl,new ImageServiceCallBack() {
  						public void imageDownload(byte[] buffer) { 
  							FileHelper.createLocationImage(imagepath, buffer);//保存本地
  							Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
  							imageView1.setImageBitmap(bitmap); //图片显示到imageview中
  						}
  					});
  		        }catch (Exception e) {}
  		    }
            return views;//返回显示
        }
       	
        /**
         * Serialises every ticked row as the select-all handler does, syncs checkBox_all, and
         * posts GetSelectSum; here that name resolves to the adapter's nested class, which toasts
         * through mContext.
         */
        private void SelectAndGetMoney(){
        	int tt = 0;
			String jsondata="[";
			for(int i=0;i<items.size();i++){
				Map<String, Object> item = items.get(i);
				int checked = (Integer) item.get("checkbox");
				if(checked == 1){
					String article_id = item.get("article_id").toString();
					String goods_id = item.get("goods_id").toString();
					String quantity = item.get("quantity").toString();
					
					if(tt > 0){
						jsondata = jsondata+",";
					}
					tt = tt+1;
					jsondata = jsondata+"{\"article_id\":"+article_id+",\"goods_id\":"+goods_id+",\"quantity\":"+quantity+"}";
				}
			}
			jsondata = jsondata+"]";
			// Select-all mirrors the rows: it is checked only when every row is checked and the
			// list is not empty. Only a tap on it sets every row to its state.
			if(tt == items.size() && tt > 0){
				checkBox_all.setChecked(true);
			}else{
				checkBox_all.setChecked(false);
			}
			//获取用户登录信息
			int UserID = mContext.getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
			String TokenId = mContext.getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
			String ACTION = "GetSelectSum";						//提交方法设置
			String TimeStamp = Tools.getTimeStamp();			//获取时间戳			
			String sign = Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"evnotor");	//认证码
			//参数集合
	        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
	        list.add(new BasicNameValuePair("ACTION", ACTION));
	        list.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
	        list.add(new BasicNameValuePair("sign", sign));
	        list.add(new BasicNameValuePair("timestamp", TimeStamp));
	        list.add(new BasicNameValuePair("jsondata", jsondata));
			//try获取接口返回数据
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
			  	GetSelectSum task1 = new GetSelectSum();
		        task1.setEntity(entity);
		        task1.execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
			} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		}
        
        //计算勾选商品的总金额
  		private class GetSelectSum extends PostData{
  			protected void onPreExecute() {}
  			/**
  			 * Same handling as the activity-level GetSelectSum, except that toasts go through
  			 * mContext; text_money is the activity's field reached from this inner class.
  			 */
  			protected void onPostExecute(Object result)	{
  				if (result instanceof Exception) {
  					Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_SHORT).show();
  				}else{
  					if (result instanceof String){
  						try {
  							JSONTokener tokener = new JSONTokener((String)result);
  							JSONObject object = (JSONObject)tokener.nextValue();
  							if(object.getInt("status") == 1){
  								String total_num = object.getString("total_num");//总件数
  								String total_quantity = object.getString("total_quantity");//总产品数量
  								String payable_amount = object.getString("payable_amount");//总应付金额
  								String real_amount = object.getString("real_amount");
  								String total_point = object.getString("total_point");//总可获积分
  								
  								text_money.setText(String.format("%.2f",Double.valueOf(payable_amount)));
  							}else{
  								Toast.makeText(mContext, object.getString("msg"), Toast.LENGTH_SHORT).show();
  							}
  							return;
  						} catch (Exception e) {e.printStackTrace();}
  					}
  					Toast.makeText(mContext, "计算总金额错误！", Toast.LENGTH_SHORT).show();
  				}
  			}
  		}
        
  		//删除购物车单个商品
  		private class cart_goods_delete2 extends PostData{
  			protected void onPreExecute() {}
  			/**
  			 * On status 1 the server's msg is toasted, the list is emptied and Select() posts a
  			 * fresh GetGoodsCarList to refill it; other statuses only toast msg. A non-String
  			 * result or a parse failure gives the failure toast.
  			 */
  			protected void onPostExecute(Object result)	{
  				if (result instanceof Exception) {
  					Toast.makeText(ShopGouWuCheListActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
  				}else{
  					if (result instanceof String){
  						try {
  							JSONTokener tokener = new JSONTokener((String)result);
  							JSONObject object = (JSONObject)tokener.nextValue();
  							if(object.getInt("status") == 1){
  								Toast.makeText(ShopGouWuCheListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
  								//清空数据后重新加载
  								items.clear();items = new ArrayList<Map<String,Object>>();
  								// In this class, items is the adapter's field. Its clear() empties
  								// the list shared with the activity, so Select() refills it from
  								// empty. The list drops its rows until then.
  								notifyDataSetChanged();
  								Select();
  							}else{
  								Toast.makeText(ShopGouWuCheListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
  							}
  							return;
  						} catch (Exception e) {e.printStackTrace();}
  					}
  					Toast.makeText(ShopGouWuCheListActivity.this, "清空购物车操作失败！", Toast.LENGTH_SHORT).show();
  				}
  			}
  		}
	}
	
	//购物车列表清空
	private class cart_goods_delete extends PostData{
		protected void onPreExecute() {}
		/**
		 * On status 1 the local list is emptied on the main thread through thread and viewHandler;
		 * the server's msg is toasted for any status that parses.
		 */
		protected void onPostExecute(Object result)	{
			if (result instanceof Exception) {
				Toast.makeText(ShopGouWuCheListActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}else{
				if (result instanceof String){
					try {
						JSONTokener tokener = new JSONTokener((String)result);
						JSONObject object = (JSONObject)tokener.nextValue();
						if(object.getInt("status") == 1){
							Toast.makeText(ShopGouWuCheListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
							// thread is used here only as a Runnable: the new Thread runs its
							// run(), which sends message 1 to viewHandler.
							new Thread(thread).start(); // a thread runs once; each clear gets its own
							/************************去刷新list数据******************/
						}else{
							Toast.makeText(ShopGouWuCheListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						}
						return;
					} catch (Exception e) {e.printStackTrace();}
				}
				Toast.makeText(ShopGouWuCheListActivity.this, "清空购物车操作失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to the main thread's looper and handleMessage runs there. Message 1 empties items and
	 * installs a fresh adapter; other codes are ignored.
	 */
	private final Handler viewHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 1:
        		// The old list is cleared first, which also empties it for any adapter still
        		// holding it; items then points to a new list that the new adapter shares.
        		items.clear();items = new ArrayList<Map<String,Object>>();
        		listAdapter = new ListAdapter(ShopGouWuCheListActivity.this,items);
				listView_gouwuche.setAdapter(listAdapter);
				break;
        	}
        }
	};
	/**
	 * Never started itself; it only serves as the Runnable for new Thread(thread) after a
	 * successful clear, so the list change is posted to viewHandler rather than made on a
	 * background thread.
	 */
	final Thread thread = new Thread(new Runnable() {
		@Override
	    public void run() {
	        Message message = new Message();
	        message.what = 1;
	        viewHandler.sendMessage(message);
	    }
	});
	
	//立即购买结算
	private class ShopLiJiGouMai extends PostData{
		protected void onPreExecute() {}
		/**
		 * Only status 0 counts as a refusal and toasts msg; any other status opens
		 * ShopLoadDingDanActivity and finishes this screen.
		 */
		protected void onPostExecute(Object result)	{
			if (result instanceof Exception) {
				Toast.makeText(ShopGouWuCheListActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}else{
				if (result instanceof String){
					try {
						JSONTokener tokener = new JSONTokener((String)result);
						JSONObject object = (JSONObject)tokener.nextValue();
						// getInt throws if status is absent, which ends in the checkout failure
						// toast.
						int status = object.getInt("status");
						if(status==0){//返回异常
							Toast.makeText(ShopGouWuCheListActivity.this,object.getString("msg"), Toast.LENGTH_SHORT).show();
						}
						else{
							//切换页面
							Intent intent = new Intent(ShopGouWuCheListActivity.this, ShopLoadDingDanActivity.class);
	                    	startActivity(intent);
	                        //关闭当前Activity
	                        finish();
						}
						return;
					} catch (Exception e) {e.printStackTrace();}
				}
				Toast.makeText(ShopGouWuCheListActivity.this, "立即购买操作失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
