/*
 * Loads a product list into a grid, one page at a time. SelectList builds a signed form POST, the
 * ShopList task parses the JSON array reply into row maps, and the scroll listener asks for the
 * next page when the end of the grid is reached. Two fields carry the paging state: count, the
 * smallest Goods_id seen so far, is sent as lastID, and canLoadMore blocks a second request while
 * one is pending. The request action comes from the launching intent's "type" or "ACTION" extras,
 * and its "title" extra labels the screen.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.adapter.ShopListAdapter;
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
import org.json.JSONTokener;

public class ShopListActivity extends Activity {
	private GridView gridView1;
	private ImageView imageGouWuChe;
	private TextView textTitle;
	private ShopListAdapter slAdapter;
	/**
	 * Sent as lastID. It starts at 999999999 and drops to the lowest Goods_id received, so each
	 * request asks for rows past the last one shown.
	 */
	private int count = 999999999;
	/**
	 * Page size. The first 5 rows go into items, and more rows load only when the row count is a
	 * multiple of 5.
	 */
	private int Page = 5;
	/**
	 * Cleared when a request starts. Set again when a reply brings a lower Goods_id or when the
	 * request fails.
	 */
	private Boolean canLoadMore = true;
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private String ACTION = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		this.gridView1 = (GridView) findViewById(R.id.gridview_jhs);
		this.gridView1.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断滚动到底部
				if (totalItemCount == (gridView1.getFirstVisiblePosition() + visibleItemCount)
						&& totalItemCount > 0 && canLoadMore
						&& totalItemCount % Page == 0) {
					// The bottom has been reached, for example with 5 rows all visible and 5 % 5
					// == 0. The flag is dropped before the call so repeated scroll events do not
					// send the same request again. A last page that leaves 7 rows never triggers
					// another load.
					canLoadMore = false;
					SelectList();
				}

			}
		});
		imageGouWuChe = (ImageView) findViewById(R.id.imageGouWuChe);
		textTitle = (TextView) findViewById(R.id.textTitle);
		imageGouWuChe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shopgwcintent = new Intent(ShopListActivity.this,
						ShopGouWuCheListActivity.class);
				startActivity(shopgwcintent);

			}
		});
		// Loads the first page, with count still at its start value.
		SelectList();

	}

	private void SelectList() {
		String type = "";
		try {
			type = getIntent().getStringExtra("type");
		} catch (Exception e) {
		}
		String title = getIntent().getStringExtra("title");
		String ACTION1 = "";
		try {
			ACTION1 = getIntent().getStringExtra("ACTION");
		} catch (Exception e) {
		}
		this.textTitle.setText(title);
		SharedPreferences loginfo = getSharedPreferences("User", MODE_PRIVATE);
		int UserID = loginfo.getInt("ID", 0);
		String TokenId = loginfo.getString("DeviceID", "");
		// A type of "1" or "2" picks the action. Any other value keeps the current ACTION, which
		// starts empty.
		if (type != null) {
			if (type.trim().equals("1")) {
				ACTION = "Goodslist_shoujitehui";

			} else if (type.trim().equals("2")) {
				ACTION = "FoundList_meiyuetehui";

			}
		}
		// An ACTION extra longer than five characters after trimming overrides the type-based
		// choice.
		if (ACTION1 != null && ACTION1.trim().length() > 5) {
			ACTION = ACTION1;
		}
		// The sign is computed by Tools from the stored user ID, the DeviceID token, the action
		// and this timestamp. Sign and timestamp are both posted.
		String TimeStamp = Tools.getTimeStamp();
		String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId,
				ACTION, TimeStamp, "YOUR_SIGN_KEY");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", ACTION));
		params.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", TimeStamp));
		params.add(new BasicNameValuePair("lastID", String.valueOf(count)));
		UrlEncodedFormEntity p_entity;
		try {
			p_entity = new UrlEncodedFormEntity(params);
			new ShopList().setEntity(p_entity).execute(
					Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_list, menu);
		return true;
	}

	private class ShopList extends PostData {
		// 任务执行之前
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// An Exception result is treated as a network failure: a toast is shown and paging is
			// re-enabled at the end.
			if (result instanceof Exception) {
				Toast.makeText(ShopListActivity.this, "请检查网络！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {// 判断返回的值是否是字符串

					try {
						JSONArray jsonArray = new JSONArray(new JSONTokener(
								(String) result));

						boolean needNotify = false;
						JSONObject oj;
						for (int i = 0; i < jsonArray.length(); i++) {
							oj = jsonArray.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("Goods_id", oj.getString("Goods_id"));
							item.put("Goods_no", oj.getString("Goods_no"));
							item.put("Goods_title", oj.getString("Goods_title"));
							item.put("Img_url", oj.getString("Img_url"));
							item.put("Goods_price", oj.getString("Goods_price"));
							item.put("Real_price", oj.getString("Real_price"));
							item.put("SellCount", oj.getString("SellCount"));
							item.put("zhaiyao", oj.getString("zhaiyao"));
							// Only a lower Goods_id moves the cursor. For example, starting from
							// 999999999, ids 40 down to 36 leave count at 36, and the next request
							// sends lastID 36. A page with no lower id leaves canLoadMore false,
							// which ends paging.
							if (oj.getInt("Goods_id") < count) {
								count = oj.getInt("Goods_id");
								canLoadMore = true;
								needNotify = true;
							}
							// Rows go into items until it holds Page rows; after that they are
							// passed to the adapter through addItems.
							if (items.size() >= Page)
								slAdapter.addItems(item);
							else
								items.add(item);

						}
						if (needNotify) {
							// The adapter is created and attached only while items holds at most
							// Page rows, which is during the first page.
							if (items.size() <= Page) {
								slAdapter = new ShopListAdapter(
										ShopListActivity.this, items);
								gridView1.setAdapter(slAdapter);
							}
							slAdapter.notifyDataSetChanged();
						}

						// Returning here skips the failure toast and the flag reset below, so
						// canLoadMore keeps whatever value the loop set.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when the result is neither an Exception nor a String, or when parsing or
				// a missing JSON key throws.
				Toast.makeText(ShopListActivity.this, "获取信息失败！",
						Toast.LENGTH_SHORT).show();

			}
			canLoadMore = true; // the failed page may be asked for again
		}
	}

}
