/*
 * Shows one of the user's order lists and loads it in pages as the user scrolls to the bottom,
 * using the smallest order ID seen so far as the paging cursor. onCreate reads the list type and
 * title from the Intent and calls Select, which picks a request method by type. Each method posts
 * a signed form with lastID set to count, and all four hand the response to a GetOrder_readypay
 * task. That task turns each JSON order into a map, lowers count, appends the order and refreshes
 * the list. The scroll listener and the task share count, items, canLoadMore and sddlAdapter.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.adapter.ShopDingDanListAdapter;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDingDanListActivity extends Activity {
	private TextView txt_title;
	private ListView listView1;
    /**
     * Null until the first response that brings orders; later orders can be added through it.
     */
    private ShopDingDanListAdapter sddlAdapter;
	public int count=999999999;//已加载的最小订单ID，作为lastID传给后台
	/**
	 * The list the adapter is built on; orders go straight into it only until it holds Page
	 * entries.
	 */
	public List<Map<String, Object>> items=new ArrayList<Map<String, Object>>();
	/**
	 * Stays false when a page returns no order below count, because onPostExecute then returns
	 * without setting it again, which ends paging.
	 */
	private Boolean canLoadMore=true;//当拉到slistview底部 是否加载
	/**
	 * Also the threshold in onPostExecute at which new orders go to the adapter instead of items.
	 */
	private int Page=10;//默认最低下拉10条 
	private int type=0;//初始为0	0.无 1.我的订单-待付款 2.我的订单-待发货 3.我的订单-待收货 4.我的订单-历史订单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_ding_dan_list);
		//标题
		txt_title=(TextView)findViewById(R.id.txt_title);
		listView1= (ListView) findViewById(R.id.listView1);
		//定义ListView的滑动事件监听 
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {		 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		 
			// Fires on every scroll; a load is tried only when the last row is on screen (first
			// visible position plus visible count equals the total), the list is non-empty and
			// canLoadMore is set.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				/*
				* totalItemCount ：当前加载了项的总和
				* firstVisibleItem ：当前在屏幕第一个项的下标
				* visibleItemCount:当前能看见的项总项数(加载项)  
				*/
				if(totalItemCount == listView1.getFirstVisiblePosition() + visibleItemCount && totalItemCount > 0 && canLoadMore) {
					// With 20 rows the last page was full and another is asked for; with 17 a
					// short final page came back, so nothing is sent.
					if(totalItemCount%Page==0){
						// Cleared before Select so repeated scroll callbacks while the request is
						// out do not start more.
						canLoadMore = false;
						Select();
					}
				}
		    }
		});
		Intent intent=this.getIntent();
		// Defaults to 0 when the extra is missing, and Select then sends nothing.
		type=intent.getIntExtra("type", 0);
		txt_title.setText(intent.getStringExtra("name"));
		// First page: count still holds its starting value, so lastID goes out as 999999999.
		Select();
	}
	/**
	 * Dispatches on type to one request method; types outside 1 to 4 send nothing and the list
	 * stays empty.
	 */
	private void Select() {
		if(type==1){
			GetOrder_readypay();
		}else if(type==2){
			GetOrder_readySend();
		}else if(type==3){
			GetOrder_readyRecive();
		}else if(type==4){
			GetOrder_history();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_ding_dan_list, menu);
		return true;
	}
	/**
	 * Parser for all four lists; each map also records type.
	 */
	private class GetOrder_readypay extends PostData {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(ShopDingDanListActivity.this,"请检查网络！",Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						final JSONArray jsonArray = new JSONArray((String) result);
						// Set when at least one order in this page is below count, meaning the
						// page brought something new.
						Boolean next = false;
						for (int i=0; i<jsonArray.length();i++){
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
					    	item.put("ID",jsonObject.getInt("ID"));
					    	item.put("Order_no",jsonObject.getString("Order_no"));
					    	item.put("Trade_no",jsonObject.getString("Trade_no"));
					    	item.put("Add_time",jsonObject.getString("Add_time"));
					    	item.put("Accept_name",jsonObject.getString("Accept_name"));
					    	item.put("Payment_id",jsonObject.getInt("Payment_id"));
					    	item.put("Payment_Name",jsonObject.getString("Payment_Name"));
					    	item.put("Telphone",jsonObject.getString("Telphone"));
					    	item.put("Mobile",jsonObject.getString("Mobile"));
					    	item.put("Area",jsonObject.getString("Area"));
					    	item.put("Address",jsonObject.getString("Address"));
					    	item.put("Addr_book_id",jsonObject.getInt("Addr_book_id"));
					    	item.put("Express_id",jsonObject.getInt("Express_id"));
					    	item.put("Express_fee",jsonObject.getString("Express_fee"));
					    	item.put("Hongbao",jsonObject.getString("Hongbao"));
					    	item.put("Point",jsonObject.getString("Point"));
					    	item.put("Remark",jsonObject.getString("Remark"));
					    	item.put("List_goods",jsonObject.getString("List_goods"));
					    	item.put("Invoice_title",jsonObject.getString("Invoice_title"));
					    	item.put("Invoice_taxes",jsonObject.getString("Invoice_taxes"));
					    	item.put("Payable_amount",jsonObject.getString("Payable_amount"));
					    	item.put("Order_amount",jsonObject.getString("Order_amount"));
					    	item.put("type", type);
					    	// Each ID below count lowers it, so after the loop count is the
					    	// smallest ID loaded; IDs 58, 57, 55 leave 55 as the next lastID. It
					    	// also re-enables scroll loading.
					    	if(jsonObject.getInt("ID")<count){
					    		count=jsonObject.getInt("ID");
					    		canLoadMore=true;
					    		next=true;
					    	}
					    	// Once items holds Page entries, later orders go through
					    	// sddlAdapter.addItems; before that they are added to items directly.
					    	if(items.size()>=Page){//显示的条数改变时
								sddlAdapter.addItems(item);
					    	}else{
					    		items.add(item);
					        }
					    }
					    // A new adapter over items is built only when this response had a new ID
					    // and items holds at most Page entries; an empty page creates none.
					    if(next)
					    if(items.size()<=Page)
					    {
					    	sddlAdapter = new ShopDingDanListAdapter(ShopDingDanListActivity.this, items);
							listView1.setAdapter(sddlAdapter);
					    }
					    if (sddlAdapter != null) sddlAdapter.notifyDataSetChanged(); // none yet when the first page is empty
					    // Returning here skips the reset below, so a page with no new IDs leaves
					    // canLoadMore as the scroll listener set it.
					    return;					  
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			canLoadMore = true; // the failed page may be asked for again
		}
	}
	/**
	 * Builds the signed form with lastID = count and posts it; the next three methods differ only
	 * in ACTION.
	 */
	public void GetOrder_readypay() {
		int UserID = getSharedPreferences("User", Activity.MODE_PRIVATE).getInt("ID",0);
		String TokenId = getSharedPreferences("User", Activity.MODE_PRIVATE).getString("DeviceID","");
		
		String ACTION ="GetOrder_readypay";
		String TimeStamp =Tools.getTimeStamp();
		String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,ACTION, TimeStamp,"SIGN_KEY_PLACEHOLDER");
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("ACTION", ACTION));
		parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		parameters.add(new BasicNameValuePair("sign", sign));
		parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
		// Read when the request is built, so it is whatever the last response left in count.
		parameters.add(new BasicNameValuePair("lastID", String.valueOf(count)));
		try {
			UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(parameters);
				 new GetOrder_readypay().setEntity(formEntity).execute(
			        			Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	public void GetOrder_readySend() {
		int UserID = getSharedPreferences("User", Activity.MODE_PRIVATE).getInt("ID",0);
		String TokenId = getSharedPreferences("User", Activity.MODE_PRIVATE).getString("DeviceID","");
		
		String ACTION ="GetOrder_readySend";
		String TimeStamp =Tools.getTimeStamp();
		String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,ACTION, TimeStamp,"SIGN_KEY_PLACEHOLDER");
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("ACTION", ACTION));
		parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		parameters.add(new BasicNameValuePair("sign", sign));
		parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
		parameters.add(new BasicNameValuePair("lastID", String.valueOf(count)));
		try {
			UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(parameters);
				 // Handled by the GetOrder_readypay task, so a response missing any of its order
				 // fields fails parsing and re-enables loading.
				 new GetOrder_readypay().setEntity(formEntity).execute(
			        			Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	public void GetOrder_readyRecive() {
		int UserID = getSharedPreferences("User", Activity.MODE_PRIVATE).getInt("ID",0);
		String TokenId = getSharedPreferences("User", Activity.MODE_PRIVATE).getString("DeviceID","");
		
		String ACTION ="GetOrder_readyRecive";
		String TimeStamp =Tools.getTimeStamp();
		String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,ACTION, TimeStamp,"SIGN_KEY_PLACEHOLDER");
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("ACTION", ACTION));
		parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		parameters.add(new BasicNameValuePair("sign", sign));
		parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
		parameters.add(new BasicNameValuePair("lastID", String.valueOf(count)));
		try {
			UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(parameters);
				 // Same request shape and same response task as the other lists.
				 new GetOrder_readypay().setEntity(formEntity).execute(
			        			Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	public void GetOrder_history() {
		int UserID = getSharedPreferences("User", Activity.MODE_PRIVATE).getInt("ID",0);
		String TokenId = getSharedPreferences("User", Activity.MODE_PRIVATE).getString("DeviceID","");
		
		String ACTION ="GetOrder_history";
		String TimeStamp =Tools.getTimeStamp();
		String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,ACTION, TimeStamp,"SIGN_KEY_PLACEHOLDER");
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("ACTION", ACTION));
		parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		parameters.add(new BasicNameValuePair("sign", sign));
		parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
		parameters.add(new BasicNameValuePair("lastID", String.valueOf(count)));
		try {
			UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(parameters);
				 // History uses the same task too; its orders get type 4 in their maps.
				 new GetOrder_readypay().setEntity(formEntity).execute(
			        			Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
