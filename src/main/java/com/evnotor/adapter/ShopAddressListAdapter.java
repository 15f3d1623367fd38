/*
 * Lists the user's delivery addresses, one row per map, with edit and delete actions and optional
 * picking of an address. getView reads fixed keys into the row and rebinds its click handlers to
 * that row's address ID and fields. Picking returns the address as an activity result. Editing and
 * a successful delete call back into ShopAddressListActivity, so the context must be that
 * activity. Deleting posts a signed form through the inner PostData subclass, whose handler
 * reports the server's message by toast.
 */
package com.evnotor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.appclient.R;
import com.evnotor.appclient.ShopAddressEditActivity;
import com.evnotor.appclient.ShopAddressListActivity;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopAddressListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> items;

	public ShopAddressListAdapter(Context context,
			List<Map<String, Object>> items) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only for a freshly inflated row; recycled rows reuse the
		// holder stored on the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.gridview_shop_addresslist, null);
			holder = new ViewHolder();
			holder.text_AcceptName = (TextView) convertView
					.findViewById(R.id.text_AcceptName);
			holder.text_Area = (TextView) convertView
					.findViewById(R.id.text_Area);
			holder.text_Address = (TextView) convertView
					.findViewById(R.id.text_Address);
			holder.text_Tel = (TextView) convertView.findViewById(R.id.text_Tel);
			holder.button_edit = (TextView) convertView.findViewById(R.id.button_edit);
			holder.button_del = (TextView) convertView.findViewById(R.id.button_del);
			holder.layout_edit=(LinearLayout) convertView.findViewById(R.id.layout_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is read with toString, so each key must be present and non-null. The final
		// copies are captured by the click handlers below.
		final String AcceptName = items.get(position).get("AcceptName").toString();
		holder.text_AcceptName.setText(AcceptName);
		holder.text_Tel.setText(items.get(position).get("PhoneNum").toString());
		final String Area = items.get(position).get("Area").toString();
		holder.text_Area.setText(Area);
		final String Address = items.get(position).get("Address").toString();
		holder.text_Address.setText(Address);
		final String PhoneNum = items.get(position).get("PhoneNum").toString();
		final String Post_code = items.get(position).get("Post_code").toString();
		final int ID = Integer.valueOf(items.get(position).get("ID").toString());
		
		// Picking stays on by default. A missing key fails when null is unboxed, and a non-Boolean
		// value fails the cast; both exceptions are swallowed. Only an explicit Boolean false
		// turns picking off.
		boolean type=true;
		try {
			type = (Boolean) items.get(position).get("type");
		} catch (Exception e) {
		}
		if (type) {
			//选择地址点击事件
			holder.layout_edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Returns all address fields, with the ID as Addr_book_id, under RESULT_OK,
					// then closes the list for the screen that started it for a result.
					Intent intent = new Intent();
					intent.putExtra("AcceptName",AcceptName);
					intent.putExtra("Area",Area);
					intent.putExtra("Address",Address);
					intent.putExtra("PhoneNum",PhoneNum);
					intent.putExtra("Post_code",Post_code);
					intent.putExtra("Addr_book_id",ID);
	                Activity activity=(Activity)mContext;
	                activity.setResult(Activity.RESULT_OK, intent);  
			        activity.finish();
				}
			});
		}
				
		//修改
		holder.button_edit.setOnClickListener(new OnClickListener() {
			// Editing is handed to the host activity with the address ID, and the cast fails
			// unless the context is a ShopAddressListActivity.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopAddressEditActivity.class);
                intent.putExtra("id",ID);

                ((ShopAddressListActivity) mContext).GetStartActivityForResult(ID);
			}
		});

		//删除
		holder.button_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signed like the other requests, using the user ID and device ID from the "User"
				// preferences, the action, the timestamp and a fixed app string; the address ID
				// goes in addid.
				int UserID = mContext.getSharedPreferences("User", Context.MODE_PRIVATE)
						.getInt("ID", 0);
				String TokenId = mContext.getSharedPreferences("User", Context.MODE_PRIVATE)
						.getString("DeviceID", "");
				String ACTION = "DeleteReciveAddress";
				String TimeStamp = Tools.getTimeStamp();
				String sign = Tools.getCheckSign(String.valueOf(UserID),
						TokenId, ACTION, TimeStamp, "evnotor");

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ACTION", ACTION));
				params.add(new BasicNameValuePair("UserID", String
						.valueOf(UserID)));
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("timestamp", TimeStamp));
				params.add(new BasicNameValuePair("addid", String
						.valueOf(ID)));
				UrlEncodedFormEntity request = null;
				try {
					request = new UrlEncodedFormEntity(params);
					new DeleteReciveAddress().setEntity(request).execute(
							Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView text_AcceptName;//收货人
		public TextView text_Area;//省市区
		public TextView text_Address;//收货地址
		public TextView text_Tel;//手机
		public TextView button_edit;  
		public TextView button_del;  
		public LinearLayout layout_edit;
	}

	// 删除地址
	private class DeleteReciveAddress extends PostData {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * An Exception result means the request failed. A String is parsed as JSON: status 1 shows
		 * msg and reloads through SelectAddressList, while any other status only shows msg. The
		 * return skips the generic delete-failed toast, which remains for parse errors, missing
		 * fields or other result types.
		 */
		@Override
		protected void onPostExecute(Object result) {

			if (result instanceof Exception) {
				Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_SHORT).show();

			} else {
				if (result instanceof String) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) result);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						if (jsonObject.getInt("status") == 1) {
							Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							((ShopAddressListActivity) mContext).SelectAddressList();
						} else {
							Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(mContext, "删除操作失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
