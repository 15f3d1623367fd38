/*
 * Shows a paged list of articles for one category, picked by the launching intent's "type" extra,
 * and fetches more as the user scrolls to the bottom. SelectList posts a signed request that
 * carries the lowest article ID seen so far as lastID. GetFaXian turns the JSON reply into row
 * maps, lowers that cursor and turns loading back on. The scroll listener and the reply handler
 * share canLoadMore, count and items. The listener clears canLoadMore before each request, and
 * only a reply with new lower IDs sets it again.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotor.adapter.FaXianMxAdapter;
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

public class FaXianMxActivity extends Activity {
	private TextView textView1;
	private ListView listView1;
	/**
	 * Rows per page expected from the server; the scroll listener asks for more only when the row
	 * count is a multiple of it.
	 */
	private int Page = 5;
	private FaXianMxAdapter fxmAdapter;
	private Boolean canLoadMore = true;
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Paging cursor sent as lastID. It starts above any expected ID so the first request gets the
	 * newest page, then holds the lowest ID received.
	 */
	private int count = 999999999;
	private String ACTION = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fa_xian_mx);
		
		textView1 = (TextView)this.findViewById(R.id.textView1);
		listView1 = (ListView)findViewById(R.id.listView1);		
		
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {				
				// True only when the last row is on screen.
				if (totalItemCount == listView1.getFirstVisiblePosition() + visibleItemCount) {
					// A short page ends paging: with 5 rows loaded, 5 % 5 == 0 and another request
					// goes out, but with 7 rows, 7 % 5 == 2 and none does. canLoadMore is cleared
					// first so later scroll events don't send the same request again.
					if (totalItemCount > 0 && canLoadMore && totalItemCount % Page == 0) {
						canLoadMore = false;
						SelectList();
					}
				}
			}
		});
		
		String type = getIntent().getStringExtra("type");
		String title = getIntent().getStringExtra("title");
		textView1.setText(title);
		// Types other than 2 to 7 leave ACTION empty, and the request is still sent.
		if (type.trim().equals("2"))
			ACTION = "FoundList_kehuhuodong";
		else if (type.trim().equals("3"))
			ACTION = "FoundList_zijiayou";
		else if (type.trim().equals("4"))
			ACTION = "FoundList_aicheketang";
		else if (type.trim().equals("5"))
			ACTION = "FoundList_huiyuanri";
		else if (type.trim().equals("6"))
			ACTION = "FoundList_lejihua";
		else if (type.trim().equals("7"))
			ACTION = "FoundList_pingcezuoye";
		SelectList();
	}
	
	private void SelectList(){		
		int userid = getSharedPreferences("User", MODE_PRIVATE)
				.getInt("ID", 0);
		String TokenId = getSharedPreferences("User", MODE_PRIVATE)
				.getString("DeviceID", "");
		String TimeStamp = Tools.getTimeStamp();
		String sign = Tools.getCheckSign(String.valueOf(userid), TokenId, ACTION,
				TimeStamp, "evnotor");
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("ACTION", ACTION));
		list.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
		list.add(new BasicNameValuePair("sign", sign));
		list.add(new BasicNameValuePair("timestamp", TimeStamp));
		list.add(new BasicNameValuePair("lastID", String.valueOf(count)));
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(list);
			new GetFaXian().setEntity(entity).execute(Tools.getHttpWebUrlName()
					+ "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private class GetFaXian extends PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				new AlertDialog.Builder(FaXianMxActivity.this).setTitle("提示")
						.setMessage("请检查网络。").setNegativeButton("确定", null).show();
			} else {
				if (result instanceof String) {
					try {
						JSONArray array = new JSONArray((String) result);
						int userid = getSharedPreferences("User", MODE_PRIVATE)
								.getInt("ID", 0);
						String TokenId = getSharedPreferences("User", MODE_PRIVATE)
								.getString("DeviceID", "");
						String TimeStamp = Tools.getTimeStamp();
						String Action = "GetArticleContent";
						String Sign = "evnotor";
						// Article links carry their own signature for the GetArticleContent
						// action, computed once for the whole reply.
						String articleSign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action, TimeStamp, Sign);
						Boolean newRows = false;
						for (int i = 0; i < array.length(); i++) {
							JSONObject oj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("ID", oj.getInt("ID"));
							item.put("Title", oj.getString("Title"));
							item.put("Dis",  oj.getString("Dis"));
							item.put("ImgSrc", oj.getString("ImgPath"));
							String LinkUrl =  Tools.getHttpWebUrlName() + "/tools/articleShow/articleContentShow.aspx?OID=" + oj.getInt("ID") + 
									"&ACTION=" + Action + "&UserID=" + userid + "&sign=" + articleSign;
							item.put("LinkUrl", LinkUrl);  
							item.put("CreateDate", oj.getString("DateStr"));
							// If no row is below count, newRows stays false, the adapter is left
							// untouched and loading stays off.
							if (oj.getInt("ID") < count){
								count = oj.getInt("ID");
								canLoadMore = true;
								newRows = true;
							}
							
							// The first Page rows go into items; once it is full, later rows are
							// handed to the adapter.
							if (items.size() >= Page)
								fxmAdapter.addItems(item);
							else
								items.add(item);
						}
						
						if (newRows) {
							// While items holds at most Page rows, a new adapter is built over it
							// and set on the list.
							if (items.size() <= Page) {
								fxmAdapter = new FaXianMxAdapter(FaXianMxActivity.this, items);
								listView1.setAdapter(fxmAdapter);
							}
							fxmAdapter.notifyDataSetChanged();
						}						
							
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when the reply is not a String or fails to parse; canLoadMore stays
				// false afterwards, so scrolling sends no further request.
				new AlertDialog.Builder(FaXianMxActivity.this).setTitle("提示")
						.setMessage("读取失败，请重试!").setNegativeButton("确定", null).show();
			}
		}
	}	
}
