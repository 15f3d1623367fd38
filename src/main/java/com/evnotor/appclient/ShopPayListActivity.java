/*
 * Shows the payment methods available to the user and returns the tapped one to the caller.
 * onCreate posts a signed Loadpayment request; the reply, a JSON array of objects with title and
 * id, becomes a list of Name/Id maps shown through ShopAddressSelectItemsAdapter. A tap puts PayId
 * and PayName into the result intent with RESULT_OK and closes the activity, and
 * ShopLoadDingDanActivity reads these under request code 3.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evnotor.adapter.ShopAddressSelectItemsAdapter;
import com.evnotor.utility.Tools;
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
import org.json.JSONObject;

public class ShopPayListActivity extends Activity {

	private ListView listView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay_list);
		
		listView1=(ListView) findViewById(R.id.listView1);
		
		// Signed with the stored user ID and DeviceID; 0 and "" are the defaults when nothing is
		// stored.
		int UserID = getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID", 0);
		String TokenId = getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID", ""); 
		  
		  String ACTION="Loadpayment";	
		  String TimeStamp=Tools.getTimeStamp();
		  String sign= Tools.getCheckSign(String.valueOf(UserID),TokenId, ACTION, TimeStamp, "evnotor");

		  List<NameValuePair> value = new ArrayList<NameValuePair>();
		  value.add(new BasicNameValuePair("ACTION", ACTION));
		  value.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));		  
		  value.add(new BasicNameValuePair("sign", sign));	
		  value.add(new BasicNameValuePair("timestamp", TimeStamp));	
		  	  
		  try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(value);
				  // The list is filled only when Loadpayment.onPostExecute runs; until then the
				  // ListView is empty and has no click listener.
				  new Loadpayment().setEntity(entity).execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		  
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_pay_list, menu);
		return true;
	}
	
	
	private class Loadpayment extends PostData
	{
		
	    @Override	
   	    protected void onPreExecute() {
	    	
	    }

	    @Override
	    protected void onPostExecute(Object result) {
	   	  if(result instanceof Exception){
	   		 
	   		Toast.makeText(ShopPayListActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
	   		 
	   	   }else{
	   		   if(result instanceof String){
	      			try {
	      				JSONArray array = new JSONArray((String) result); 
	      				
	      				// Final so the click listener can capture it; row positions index straight
	      				// into this list, which keeps the order of the reply array.
	      				final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	      				
	      				 for(int j=0;j<array.length();j++){
           		    	  	JSONObject oj=array.getJSONObject(j);
           		    	  	Map<String, Object> item = new HashMap<String, Object>();
           		    	  	item.put("Name", oj.getString("title"));
           		    	  	item.put("Id", oj.getString("id"));
           		    	  	items.add(item);
           		    	  	
           		      	 }
	      				
	 
	      				
	      				listView1.setAdapter(new ShopAddressSelectItemsAdapter(ShopPayListActivity.this, items));
	      				
	      				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long rowId) {
								
								Map<String, Object> item=items.get(position);
												
								// Ids are returned as strings, so ShopLoadDingDanActivity shows
								// them and sends them again as text.
								String id=item.get("Id").toString();
								String name=item.get("Name").toString();
								
								Intent intent=new Intent();  
								intent.putExtra("PayId", id);
								intent.putExtra("PayName", name);
								setResult(RESULT_OK,intent);          
					            finish();
							}         
	      					
						});

	      				// Skips the failure toast; a reply that is not an array, or an entry
	      				// lacking title or id, throws and falls through to it.
	      				return;
					} catch (Exception e) {
						e.printStackTrace();
					}
	   		   }
	    		   // This is the same failure text the order screen shows when its order load
	    		   // fails.
	    		   Toast.makeText(ShopPayListActivity.this, "读取订单失败！", Toast.LENGTH_SHORT).show();
	    	   }
	               
	    }
	}
}
