/*
 * Builds the order-confirmation screen of a shop checkout: on creation it posts a signed
 * LoadSubmitOrderView request, and the reply fills in the default address, the payable amount and
 * the goods list. Each clickable row opens a picker activity under its own request code (1–6), and
 * onActivityResult copies the picked values back into the TextViews. Those TextViews, together
 * with Addr_book_id, are the shared state that the submit button reads when it posts an order_save
 * request. A successful save hands the returned order and payment fields to ShopDingDanPayActivity
 * and closes this screen.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.adapter.ShopDingDanItemAdapter;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopLoadDingDanActivity extends Activity   implements View.OnClickListener{

	private LinearLayout layout_address1,layout_address2;
	
	private RelativeLayout layout_zhifufangshi,layout_peisongfangshi,layout_beizhu,layout_fapiaoxinxi;
	/**
	 * The Id TextViews hold the chosen payment and delivery ids as text; on submit their contents,
	 * not the Name views, are sent as payment_id and express_id.
	 */
	private TextView text_user_name,text_user_tel,text_user_address,text_user_addressmx,text_PayName,text_peisongName,text_beizhuName,text_fapiaoName,text_PayId,text_peisongId;
	private ListView listview1;
	
	/**
	 * text_money_zongs keeps the payable amount as loaded from the server, while text_money_zong
	 * shows that amount plus the freight, so the base survives a change of delivery method.
	 */
	private TextView text_money_yunfei,text_money_zong,text_money_zongs;
	/**
	 * Address book entry sent as book_id on submit; it stays 0 until the load reply or the address
	 * picker sets it.
	 */
	private int Addr_book_id=0;
	
	private Button button_tijiaodingdan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_load_ding_dan);
		
		text_user_name=(TextView) findViewById(R.id.text_user_name);
		text_user_tel=(TextView) findViewById(R.id.text_user_tel);
		text_user_address=(TextView) findViewById(R.id.text_user_address);
		text_user_addressmx=(TextView) findViewById(R.id.text_user_addressmx);
		
		text_PayName=(TextView) findViewById(R.id.text_PayName);
		text_PayId=(TextView) findViewById(R.id.text_PayId);
		text_peisongName=(TextView) findViewById(R.id.text_peisongName);
		text_peisongId=(TextView) findViewById(R.id.text_peisongId);
		text_beizhuName=(TextView) findViewById(R.id.text_beizhuName);
		text_fapiaoName=(TextView) findViewById(R.id.text_fapiaoName);
		
		layout_address1=(LinearLayout) findViewById(R.id.layout_address1);
		layout_address1.setOnClickListener(this);
		layout_address2=(LinearLayout) findViewById(R.id.layout_address2);
		layout_address2.setOnClickListener(this);
		
		layout_zhifufangshi=(RelativeLayout) findViewById(R.id.layout_zhifufangshi);
		layout_zhifufangshi.setOnClickListener(this);
		
		layout_peisongfangshi=(RelativeLayout) findViewById(R.id.layout_peisongfangshi);
		layout_peisongfangshi.setOnClickListener(this);
		
		layout_beizhu=(RelativeLayout) findViewById(R.id.layout_beizhu);
		layout_beizhu.setOnClickListener(this);
		
		layout_fapiaoxinxi=(RelativeLayout) findViewById(R.id.layout_fapiaoxinxi);
		layout_fapiaoxinxi.setOnClickListener(this);
		
		
		listview1=(ListView) findViewById(R.id.listview1);
		text_money_yunfei=(TextView) findViewById(R.id.text_money_yunfei);
		text_money_zong=(TextView) findViewById(R.id.text_money_zong);
		text_money_zongs=(TextView) findViewById(R.id.text_money_zongs);
		
		button_tijiaodingdan=(Button) findViewById(R.id.button_tijiaodingdan);
		button_tijiaodingdan.setOnClickListener(this);
		
		// Loads order data only after every view is bound, because the reply handler writes into
		// them.
		SelectAll();
	}
	/**
	 * 查询所有订单信息
	 */
	private void SelectAll(){
		// Both requests in this class are signed with the stored user ID and DeviceID; 0 and ""
		// are the defaults when nothing is stored.
		int UserID = getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID", 0);
		String TokenId = getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID", ""); 
		
		String ACTION="LoadSubmitOrderView";	
		String TimeStamp=Tools.getTimeStamp();
		// The same timestamp goes into the sign and into the timestamp parameter, so both must
		// come from this one call.
		String sign= Tools.getCheckSign(String.valueOf(UserID),TokenId, ACTION, TimeStamp, "evnotor");
		
		List<NameValuePair> value = new ArrayList<NameValuePair>();
		  value.add(new BasicNameValuePair("ACTION", ACTION));
		  value.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));		  
		  value.add(new BasicNameValuePair("sign", sign));	
		  value.add(new BasicNameValuePair("timestamp", TimeStamp));	
		  	  
		  try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(value);
					  // The reply is handled by ShopDingDan.onPostExecute on the UI thread.
					  new ShopDingDan().setEntity(entity).execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_load_ding_dan, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){  
        if(keyCode==KeyEvent.KEYCODE_BACK){  
               
               finish();  
        }  
        // Every key reports false, i.e. not consumed here, after Back has already closed the
        // screen.
        return false;  
    }

	@Override
	public void onClick(View view) {
		
		
		// Request codes: 1 and 2 both open the address list and are treated alike on return, 3 is
		// payment, 4 delivery, 5 remark and 6 invoice; onActivityResult relies on these exact
		// numbers.
		switch (view.getId()) {
		case R.id.layout_address1:
			Intent intentA1=new Intent(ShopLoadDingDanActivity.this,ShopAddressListActivity.class);
			startActivityForResult(intentA1, 1);
			break;
		case R.id.layout_address2:
			Intent intentA2=new Intent(ShopLoadDingDanActivity.this,ShopAddressListActivity.class);
			startActivityForResult(intentA2, 2);
			break;
		case R.id.layout_zhifufangshi:
			Intent intent=new Intent(ShopLoadDingDanActivity.this,ShopPayListActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.layout_peisongfangshi:
			Intent PeiSongAct=new Intent(ShopLoadDingDanActivity.this,ShopPeiSongListActivity.class);
			startActivityForResult(PeiSongAct, 4);
			break;
		case R.id.layout_beizhu:
			Intent BeiZhuAct=new Intent(ShopLoadDingDanActivity.this,ShopDingDanBeiZhuActivity.class);
			// The current remark is passed under BeiZhuName, the same key case 5 reads the result
			// back from.
			BeiZhuAct.putExtra("BeiZhuName", text_beizhuName.getText().toString().trim());
			startActivityForResult(BeiZhuAct, 5);
			break;
		case R.id.layout_fapiaoxinxi:
			Intent FaPiaoAct=new Intent(ShopLoadDingDanActivity.this,ShopDingDanFaPiaoActivity.class);
			FaPiaoAct.putExtra("FaPiaoName", text_fapiaoName.getText().toString().trim());
			startActivityForResult(FaPiaoAct, 6);
			break;
		case R.id.button_tijiaodingdan:
			
			// Submit reuses the load request's signing scheme with ACTION order_save, then appends
			// the order fields read from the screen.
			int UserID = getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID", 0);
			String TokenId = getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID", ""); 
			
			String ACTION="order_save";	
			String TimeStamp=Tools.getTimeStamp();
			String sign= Tools.getCheckSign(String.valueOf(UserID),TokenId, ACTION, TimeStamp, "evnotor");
			
			List<NameValuePair> value = new ArrayList<NameValuePair>();
			  value.add(new BasicNameValuePair("ACTION", ACTION));
			  value.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));		  
			  value.add(new BasicNameValuePair("sign", sign));	
			  value.add(new BasicNameValuePair("timestamp", TimeStamp));	
			  
			  //订单参数 
			  value.add(new BasicNameValuePair("book_id", String.valueOf(Addr_book_id)));
			  value.add(new BasicNameValuePair("payment_id", text_PayId.getText().toString().trim()));	
			  value.add(new BasicNameValuePair("express_id", text_peisongId.getText().toString().trim()));
			  value.add(new BasicNameValuePair("message", text_beizhuName.getText().toString().trim()));
			  value.add(new BasicNameValuePair("invoice_title", text_fapiaoName.getText().toString().trim()));
			  
			  
			  
			  try {
						// UTF-8 is named here because message and invoice_title are free user
						// text, and UrlEncodedFormEntity otherwise encodes with ISO-8859-1.
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(value, "UTF-8");
						  button_tijiaodingdan.setEnabled(false); // one order per tap; enabled again on failure
						  new order_save().setEntity(entity).execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}	
			break;
		default:
			break;
		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled picker (any result other than RESULT_OK) leaves the screen unchanged.
		switch (requestCode) {
		case 1:
			if(resultCode==RESULT_OK)
			{
				GetAddressItems(data);
			}
			break;
		case 2:
			if(resultCode==RESULT_OK)
			{
				GetAddressItems(data);
				
			}
			break;
		case 3:
			if(resultCode==RESULT_OK)
			{
				text_PayName.setText(data.getStringExtra("PayName"));
				text_PayId.setText(data.getStringExtra("PayId"));
			}
			break;
		case 4:
			if(resultCode==RESULT_OK)
			{
				
				// Example: a loaded amount of "100.00" and express_fee 12.5 give freight "12.50"
				// and total "112.50"; because the sum starts from text_money_zongs, picking
				// another method replaces the old fee instead of adding to it. A missing fee
				// counts as 0.
				DecimalFormat df = new DecimalFormat("0.00");
				
				// The delivery picker returns its values under the keys PayName and PayId.
				text_peisongName.setText(data.getStringExtra("PayName"));
				text_peisongId.setText(data.getStringExtra("PayId"));
				text_money_yunfei.setText(df.format(data.getDoubleExtra("express_fee", 0)));
				Double total=Double.valueOf(text_money_zongs.getText().toString())+data.getDoubleExtra("express_fee", 0);
				
				text_money_zong.setText(df.format(total));
			}
			break;
		case 5:
			if(resultCode==RESULT_OK)
			{
				text_beizhuName.setText(data.getStringExtra("BeiZhuName"));
			}	
			break;
		case 6:
			if(resultCode==RESULT_OK)
			{
				text_fapiaoName.setText(data.getStringExtra("FaPiaoName"));
			}	
			
			break;
		default:
			break;
		}
		
	}
	
	private void GetAddressItems(Intent data)
	{
		// A missing extra yields 0, the same value used before any address is known.
		Addr_book_id= data.getIntExtra("Addr_book_id", 0);
		
		text_user_name.setText(data.getStringExtra("AcceptName"));
		text_user_tel.setText(data.getStringExtra("PhoneNum"));
		text_user_addressmx.setText(data.getStringExtra("Address"));
		text_user_address.setText(data.getStringExtra("Area"));
	}
	
	
	private class ShopDingDan extends PostData
	{

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// PostData hands back either an Exception, shown as a network error, or the response
			// body as a String.
			if (result instanceof Exception) {
				Toast.makeText(ShopLoadDingDanActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						JSONTokener JsonParser = new JSONTokener((String) result); 
						JSONObject person = (JSONObject) JsonParser.nextValue();
						Addr_book_id=person.getInt("Addr_book_id");
						// A book id of 0 or less means there is no default address, so the address
						// views keep their layout text.
						if(Addr_book_id>0)
						{
							text_user_name.setText(person.getString("Accept_name"));
							text_user_tel.setText(person.getString("Telphone"));
							text_user_addressmx.setText(person.getString("Address"));
							text_user_address.setText(person.getString("Area"));						
						}

						text_money_zong.setText(person.getString("Payable_amount"));
						// Both totals start at the payable amount; only text_money_zong later has
						// the freight added.
						text_money_zongs.setText(person.getString("Payable_amount"));
						
						List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(); 
						// List_goods is read as a string and parsed again, which accepts it
						// whether the server sends a nested array or array text.
						JSONArray List_goods = new JSONArray(person.getString("List_goods"));		
						for(int j=0;j<List_goods.length();j++){
							JSONObject oj=List_goods.getJSONObject(j); 
						    Map<String, Object> item = new HashMap<String, Object>(); 
							item.put("Goods_id", oj.getInt("Goods_id"));
							
							item.put("Goods_no", oj.getString("Goods_no"));
							item.put("Goods_title",oj.getString("Goods_title"));
							item.put("Goods_price",oj.getString("Goods_price"));
							
							item.put("Img_url", oj.getString("Img_url"));
							item.put("Quantity", oj.getString("Quantity"));
							item.put("Real_price",oj.getString("Real_price"));
							items.add(item);
						}
						
						// Each goods row is a map holding the listed keys, passed to the adapter
						// in reply order.
						listview1.setAdapter(new ShopDingDanItemAdapter(ShopLoadDingDanActivity.this, items));
						// Returning here skips the failure toast, which is reached on a non-string
						// result, a missing key or a parse error.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(ShopLoadDingDanActivity.this, "读取订单失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class order_save extends PostData
	{

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Re-enabled before the reply is inspected, so a network error or a rejected order
			// lets the user submit again.
			button_tijiaodingdan.setEnabled(true);
			if (result instanceof Exception) {
				Toast.makeText(ShopLoadDingDanActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						JSONTokener JsonParser = new JSONTokener((String) result); 
						JSONObject person = (JSONObject) JsonParser.nextValue();
						int  status=person.getInt("status");
						// Only status 1 counts as saved; any other status shows the server's msg
						// text.
						if(status==1)
						{
							
							String ordernum= person.getString("ordernum");
							Double amount=person.getDouble("amount");
							
							String paymentTitle= person.getString("paymentTitle");	
							String paymentOtherName= person.getString("paymentOtherName");
							String Ordersubject= person.getString("Ordersubject");
							String Orderdis= person.getString("Orderdis");
							String Partner= person.getString("Partner");
							String Seller= person.getString("Seller");
							String thekey= person.getString("thekey");
							String Notyfyurl= person.getString("Notyfyurl");
							
							// Every payment field is forwarded under the key name it had in the
							// reply; amount travels as a double extra.
							Intent Dingdan=new Intent(ShopLoadDingDanActivity.this,ShopDingDanPayActivity.class);
							Dingdan.putExtra("ordernum", ordernum);
							Dingdan.putExtra("amount", amount);
							
							Dingdan.putExtra("paymentTitle", paymentTitle);
							Dingdan.putExtra("paymentOtherName", paymentOtherName);
							Dingdan.putExtra("Ordersubject", Ordersubject);
							Dingdan.putExtra("Orderdis", Orderdis);
							Dingdan.putExtra("Partner", Partner);
							Dingdan.putExtra("Seller", Seller);
							Dingdan.putExtra("thekey", thekey);
							Dingdan.putExtra("Notyfyurl", Notyfyurl);
							
							
							startActivity(Dingdan);
							// finish() removes the confirmation screen, so Back from payment does
							// not return to an order that was already submitted.
							finish();
							return;
						}
						Toast.makeText(ShopLoadDingDanActivity.this, person.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when the reply is not a string or lacks any field read above.
				Toast.makeText(ShopLoadDingDanActivity.this, "保存订单失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
