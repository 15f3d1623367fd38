/*
 * Shows contact rows (a name and a phone number) from a list of maps, and turns a tap on a row's
 * call area into a two-step action. First, a signed form request carrying the row's coordinates,
 * address and number goes to the server's ajax endpoint through a SendTelInsurance task. Only when
 * that task hands back a String does it start a phone call to the same number. The adapter's
 * context is shared by the preference lookup, the alert on failure and the call intents.
 */
package com.evnotor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotor.appclient.R;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class AccidentAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Each map must hold non-null values under name, telnumber, Lat, LON and address, because
	 * getView calls toString on all five. The list is the caller's own object and is changed in
	 * place.
	 */
	private List<Map<String, Object>> items;
	
	public AccidentAdapter(Context context,List<Map<String, Object>> items) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.items = items;
	}
	/**
	 * Appends to the shared list and returns it. Nothing here refreshes the list view, so the
	 * caller must do that after adding.
	 */
	public List<Map<String, Object>> addItems(Map<String, Object> item){
		this.items.add(item);
		return this.items;
	}
	@Override
	public int getCount() {
		return this.items.size();
	}
	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in its tag, so the views are looked up
		// once per inflated row.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listview_accident, null);
			holder = new ViewHolder();
			holder.telname = (TextView)convertView.findViewById(R.id.telname);
			holder.telnumber = (TextView)convertView.findViewById(R.id.telnumber);
			holder.callnumber =  (LinearLayout)convertView.findViewById(R.id.callnumber);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder)convertView.getTag();

		holder.telname.setText(this.items.get(position).get("name").toString());
		// Captured as finals, so the listener set below sends this position's values. Because the
		// listener is replaced on every bind, a recycled row never calls the previous row's
		// number.
		final String telnumber = this.items.get(position).get("telnumber").toString();
		holder.telnumber.setText(telnumber);
		final String Lat = this.items.get(position).get("Lat").toString();
		final String LON = this.items.get(position).get("LON").toString();
		final String address = this.items.get(position).get("address").toString();
		holder.callnumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences userinfo = mContext.getSharedPreferences(
						"User", Context.MODE_PRIVATE);
				// With no stored user, the request goes out with user id 0 and an empty token.
				int userid = userinfo.getInt("ID", 0);
				String TokenId = userinfo.getString("DeviceID", "");
				String TimeStamp = Tools.getTimeStamp();
				String Action = "SendTelInsurance";
				// The timestamp used for the signature is the same one sent as the timestamp
				// field, so the two must stay paired.
				String sign = Tools.getCheckSign(String.valueOf(userid), TokenId, Action,
						TimeStamp, "APP_SIGN_KEY");
				
				// If encoding fails, the raw address is sent. Otherwise the form entity below
				// encodes this already-encoded text again.
				String address1 = address;
				try {
					address1 = URLEncoder.encode(address,"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
	            params.add(new BasicNameValuePair("ACTION",Action));
	            params.add(new BasicNameValuePair("UserID",String.valueOf(userid)));
	            params.add(new BasicNameValuePair("sign",sign));
	            params.add(new BasicNameValuePair("timestamp",TimeStamp));
	            params.add(new BasicNameValuePair("Lat",Lat));
	            params.add(new BasicNameValuePair("LON",LON));
	            params.add(new BasicNameValuePair("ADDRESS",address1));
	            params.add(new BasicNameValuePair("telnumber",telnumber));
	            
	            
	            UrlEncodedFormEntity entity;
				try {
					entity = new UrlEncodedFormEntity(params);
					// A new task is created for each tap and keeps the number to call when the
					// reply comes back.
					new SendTelInsurance(telnumber).setEntity(entity).execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		});
		return convertView;
	}
	public final class ViewHolder {
		public TextView telname;
		public TextView telnumber;
		public LinearLayout callnumber;
	}
	
	private class SendTelInsurance extends PostData{
		private final String telnumbers;

		SendTelInsurance(String telnumber) {
			this.telnumbers = telnumber;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Object postdata) {
			// An Exception result shows a network alert. A String result calls the number. Any
			// other result, null included, does nothing.
			if (postdata instanceof Exception) {
				new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("请检查网络。")
				.setNegativeButton("确定", null)
				.show();
			}else if (postdata instanceof String) {
				// Any String reply places the call, whatever its content. ACTION_CALL needs the
				// CALL_PHONE permission; without it the dialer opens with the number.
				try {
					mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telnumbers)));
				} catch (Exception e) {
					mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telnumbers)));
					e.printStackTrace();
				}
			}
		}		
		
	}
}
