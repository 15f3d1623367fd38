/*
 * Lets the user drill down from province to city to district in three grids and hands the chosen
 * ids and names back to the calling activity as its result. onCreate posts a signed GetProvince
 * request. Each response task parses a JSON array of Id/Name objects into its own grid. A tap on
 * that grid saves the choice in the shared fields, swaps which grid is visible and posts the next
 * request carrying the parent id. The district tap packs pid, cid, did and their names into an
 * Intent, sets RESULT_OK and finishes, while network exceptions and unparseable responses end in a
 * toast without changing any adapter.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evnotor.adapter.ShopAddressSelectItemsAdapter;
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

public class ShopAddressSelectItemsActivity extends Activity {
	/**
	 * One grid per level; only the tap handlers change visibility, hiding the level just chosen
	 * and showing the next one.
	 */
	private GridView gridView1,gridView2,gridView3;
	/**
	 * Filled in tap order: pid/pidname by the province grid, cid/cidname by the city grid,
	 * did/didname by the district grid. pid is sent with GetCity and cid with GetDistrict, and all
	 * six go back in the result Intent.
	 */
	private String 	pid,cid,did,pidname,cidname,didname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_address_select_items);
		gridView1=(GridView)findViewById(R.id.gridView1);
		gridView2=(GridView)findViewById(R.id.gridView2);
		gridView3=(GridView)findViewById(R.id.gridView3);
		// Missing preferences fall back to user 0 and an empty token; both still go into the
		// signature and the request.
		int UserID = getSharedPreferences("User", Activity.MODE_PRIVATE).getInt("ID",0);
		String TokenId = getSharedPreferences("User", Activity.MODE_PRIVATE).getString("DeviceID","");
		
		String ACTION ="GetProvince";
		String TimeStamp =Tools.getTimeStamp();
		// The signature covers user id, device token, action and timestamp, so a new one is
		// computed with each fresh timestamp; GetCity and GetDistrict repeat this pattern.
		String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,ACTION, TimeStamp,"SIGN_KEY_PLACEHOLDER");
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("ACTION", ACTION));
		parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		parameters.add(new BasicNameValuePair("sign", sign));
		parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
		try {
			// Building the form entity is the only step here that can throw; if it does, the trace
			// is printed, no request goes out and the province grid keeps no adapter.
			UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(parameters);
				 new GetProvince().setEntity(formEntity).execute(
			        			Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_address_select_items, menu);
		return true;
	}
	
	/**
	 * Handles the province response; it is the only task that fills gridView1.
	 */
	private class GetProvince extends PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// A failed request arrives as the Exception itself rather than as text.
			if (result instanceof Exception) {
				Toast.makeText(ShopAddressSelectItemsActivity.this,"请检查网络！",Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						// A parse error, or an element lacking an int Id or a string Name, throws
						// into the catch below and ends in the failure toast instead of a partial
						// grid.
						final JSONArray jsonArray = new JSONArray((String) result);
						// Final so the click listener below can capture the same list the adapter
						// shows.
						final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						for (int i=0; i<jsonArray.length();i++){
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("Id", jsonObject.getInt("Id"));
							item.put("Name", jsonObject.getString("Name"));
							items.add(item);
						}
				        gridView1.setAdapter(new ShopAddressSelectItemsAdapter(ShopAddressSelectItemsActivity.this, items));
				        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// position is the tapped row, in the same order as items.
								Map<String, Object> item =items.get(position);
								// Id was stored as an Integer, so toString gives its decimal text,
								// e.g. 11 becomes "11", ready for the form field.
								pid=item.get("Id").toString();
								pidname=item.get("Name").toString();
								// The city grid is shown right away; it gets its adapter only when
								// GetCity returns.
								gridView1.setVisibility(View.GONE);
								gridView2.setVisibility(View.VISIBLE);
								gridView3.setVisibility(View.GONE);
								// Preferences are read again on each tap rather than reused from
								// onCreate.
								int UserID = getSharedPreferences("User", Activity.MODE_PRIVATE).getInt("ID",0);
								String TokenId = getSharedPreferences("User", Activity.MODE_PRIVATE).getString("DeviceID","");
								
								String ACTION ="GetCity";
								String TimeStamp =Tools.getTimeStamp();
								String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,ACTION, TimeStamp,"SIGN_KEY_PLACEHOLDER");
								ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
								parameters.add(new BasicNameValuePair("ACTION", ACTION));
								parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
								parameters.add(new BasicNameValuePair("sign", sign));
								parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
								// pid is the only field added compared with the GetProvince
								// request.
								parameters.add(new BasicNameValuePair("pid", pid));
								try {
									UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(parameters);
										 new GetCity().setEntity(formEntity).execute(
									        			Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						 	        	
				        });
				        // Returning skips the failure toast; only a fully parsed response gets
				        // here.
				        return;
					}catch (Exception e) {
						
						e.printStackTrace();
					}
				}
				// Reached when the result is neither an Exception nor a String, or when parsing
				// threw.
				Toast.makeText(ShopAddressSelectItemsActivity.this,"读取省份失败！",Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Same flow as GetProvince one level down: fills gridView2, and a tap saves the city and asks
	 * for its districts.
	 */
	private class GetCity extends PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(ShopAddressSelectItemsActivity.this,"请检查网络！",Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						final JSONArray jsonArray = new JSONArray((String) result);
						final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						for (int i=0; i<jsonArray.length();i++){
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("Id", jsonObject.getInt("Id"));
							item.put("Name", jsonObject.getString("Name"));
							items.add(item);
						}
				        gridView2.setAdapter(new ShopAddressSelectItemsAdapter(ShopAddressSelectItemsActivity.this, items));
				        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Map<String, Object> item =items.get(position);
								cid=item.get("Id").toString();
								cidname=item.get("Name").toString();
								// Hides both upper grids so only the district grid remains.
								gridView1.setVisibility(View.GONE);
								gridView2.setVisibility(View.GONE);
								gridView3.setVisibility(View.VISIBLE);
								int UserID = getSharedPreferences("User", Activity.MODE_PRIVATE).getInt("ID",0);
								String TokenId = getSharedPreferences("User", Activity.MODE_PRIVATE).getString("DeviceID","");
								
								String ACTION ="GetDistrict";
								String TimeStamp =Tools.getTimeStamp();
								String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,ACTION, TimeStamp,"SIGN_KEY_PLACEHOLDER");
								ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
								parameters.add(new BasicNameValuePair("ACTION", ACTION));
								parameters.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
								parameters.add(new BasicNameValuePair("sign", sign));
								parameters.add(new BasicNameValuePair("timestamp", TimeStamp));
								// Sends cid; pid was already used to fetch this city list and is
								// not sent again.
								parameters.add(new BasicNameValuePair("cid", cid));
								try {
									UrlEncodedFormEntity formEntity=new UrlEncodedFormEntity(parameters);
										 new GetDistrict().setEntity(formEntity).execute(
									        			Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						 	        	
				        });
				        return;
					}catch (Exception e) {						
						e.printStackTrace();
					}
				}
				Toast.makeText(ShopAddressSelectItemsActivity.this,"读取省份失败！",Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Last level: fills gridView3, and a tap ends the activity instead of starting another
	 * request.
	 */
	private class GetDistrict extends PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(ShopAddressSelectItemsActivity.this,"请检查网络！",Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						final JSONArray jsonArray = new JSONArray((String) result);
						final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						for (int i=0; i<jsonArray.length();i++){
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("Id", jsonObject.getInt("Id"));
							item.put("Name", jsonObject.getString("Name"));
							items.add(item);
						}
				        gridView3.setAdapter(new ShopAddressSelectItemsAdapter(ShopAddressSelectItemsActivity.this, items));
				        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Map<String, Object> item =items.get(position);
								did=item.get("Id").toString();
								didname=item.get("Name").toString();
								// All six extras are Strings; pid and cid come from earlier taps,
								// so they hold the last province and city chosen.
								Intent intent=new Intent();
								intent.putExtra("pid", pid);
								intent.putExtra("cid", cid);
								intent.putExtra("did", did);
								intent.putExtra("pidname", pidname);
								intent.putExtra("cidname", cidname);
								intent.putExtra("didname", didname);
								// setResult must come before finish for the caller to receive
								// RESULT_OK with this Intent.
								setResult(Activity.RESULT_OK,intent); 
								finish();				
							}
						 	        	
				        });
				        return;
					}catch (Exception e) {
						
						e.printStackTrace();
					}
				}
				// Same fallback as the other tasks: only the toast, no adapter change.
				Toast.makeText(ShopAddressSelectItemsActivity.this,"读取省份失败！",Toast.LENGTH_SHORT).show();
			}

		}
	}
}
