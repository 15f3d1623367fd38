/*
 * Feeds a message list from string-keyed maps holding title, post_time, content and id. getView
 * reuses rows through a ViewHolder tag, shows the title and date, and shortens long content for
 * the preview. A tap opens WebActivity on a signed message-content URL. The signature is computed
 * during binding from the user ID and DeviceID in the User preferences, the action GetMsgContent
 * and a fresh timestamp, and both sign and timestamp are added to the URL.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotor.appclient.R;
import com.evnotor.appclient.WebActivity;
import com.evnotor.utility.Tools;

import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Map<String, Object>> items;

	public MessageAdapter(Context context, List<Map<String, Object>> items) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
	}

	public List<Map<String, Object>> addItems(Map<String, Object> map) {
		items.add(map);
		return items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_message, null);
			holder = new ViewHolder();
			holder.text_title = (TextView)convertView.findViewById(R.id.text_title);
			holder.text_date = (TextView)convertView.findViewById(R.id.text_date);
			holder.text_content = (TextView)convertView.findViewById(R.id.text_content);
			holder.layout_tiaozhuan=(LinearLayout) convertView.findViewById(R.id.layout_tiaozhuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String title=items.get(position).get("title").toString();
		holder.text_title.setText(title);
		
		holder.text_date.setText(items.get(position).get("post_time").toString());
		
		String content=items.get(position).get("content").toString();
		// Content whose trimmed length is over 20 keeps its first 20 characters plus ***. For
		// example, a 25-character message shows 20 characters followed by ***. Trimming only
		// shortens a string, so the untrimmed text is also longer than 20 and substring(0,20)
		// stays in range.
		if(content.trim().length()>20)
		{
			content=content.substring(0,20)+"***";
		}
		holder.text_content.setText(content);
		
		
		// The value must already be an Integer object. A String such as "5" throws
		// ClassCastException, and a null throws on unboxing.
		final int id=(Integer)items.get(position).get("id");
		
		SharedPreferences sp = mContext.getSharedPreferences("User", Context.MODE_PRIVATE);
		final int Uid = sp.getInt("ID", 0);//user信息
		final String TokenId = sp.getString("DeviceID", "");//user信息
		// Timestamp and sign are fixed when the row is bound. A tap long afterwards still sends
		// the timestamp from that bind.
		final String timestamp = Tools.getTimeStamp();
		final String sign = Tools.getCheckSign(Uid+"",TokenId,"GetMsgContent",timestamp,"YOUR_SIGN_KEY");
		
		
		
		holder.layout_tiaozhuan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				// With id 7 and user 3, the URL is the web base followed by
				// /tools/MsgShow/MsgContentShow.aspx?OID=7&ACTION=GetMsgContent&UserID=3&sign=…&timestamp=….
				StringBuilder url = new StringBuilder();
				url.append(Tools.getHttpWebUrlName());
				url.append("/tools/MsgShow/MsgContentShow.aspx?OID=");
				url.append(id);
				url.append("&ACTION=");
				url.append("GetMsgContent");
				url.append("&UserID=");
				url.append(Uid);
				url.append("&sign=");
				url.append(sign);
				url.append("&timestamp=");
				url.append(timestamp);
				intent.putExtra("url",url.toString());
				intent.putExtra("title",title);
				mContext.startActivity(intent);	
			}
		});
		
		
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView text_title;// 标题
		public TextView text_date;// 日期时间
		public TextView text_content;// 内容
		public LinearLayout layout_tiaozhuan;//跳转详情
	}
}
