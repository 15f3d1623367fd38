/*
 * Feeds a list view from a list of string-keyed maps, one row per map. getView inflates a row once
 * and caches its child views in a ViewHolder kept as the row's tag. On every call it rebinds the
 * title, date and summary, and sets a tap that opens WebActivity with the item's link and title.
 * The image comes from a local file derived from ImgSrc when one can be read. Otherwise it is
 * downloaded through ImageService, saved to that file and set on the handler's thread via
 * viewHandler. addItems appends to the same list the caller passed in.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotor.appclient.R;
import com.evnotor.appclient.WebActivity;
import com.evnotor.image.ImageService;
import com.evnotor.image.ImageService.ImageServiceCallBack;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

import java.util.List;
import java.util.Map;

public class FaXianMxAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Held by reference, not copied. Each map must carry every key getView reads, because a
	 * missing key makes get return null and the toString call throw.
	 */
	private List<Map<String, Object>> items;

	public FaXianMxAdapter(Context context, List<Map<String, Object>> items) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
	}

	/**
	 * Appends to the shared list and returns that same list, so getCount counts the new row the
	 * next time the view asks.
	 */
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

	/**
	 * The position doubles as the id, so an id stays tied to an item only while the list order is
	 * unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so the layout is inflated and the
		// five child views are looked up once. The holder stored as the tag lets later reuse skip
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_faxian, null);
			holder = new ViewHolder();
			holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.textBiaoTi = (TextView)convertView.findViewById(R.id.textBiaoTi);
			holder.textDateTime = (TextView)convertView.findViewById(R.id.textDateTime);
			holder.textXiaoBiaoTi = (TextView)convertView.findViewById(R.id.textXiaoBiaoTi);
			holder.layout_tiaozhuan=(LinearLayout) convertView.findViewById(R.id.layout_tiaozhuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String Title=items.get(position).get("Title").toString();
		holder.textBiaoTi.setText(items.get(position).get("Title").toString());//标题
		
		holder.textDateTime.setText(items.get(position).get("CreateDate").toString());//时间
		
		holder.textXiaoBiaoTi.setText(items.get(position).get("Dis").toString());//摘要
		
		// The user ID and DeviceID stored under the User preferences feed the signing call below.
		// They default to 0 and an empty string when the keys are absent.
		SharedPreferences sp = mContext.getSharedPreferences("User", Context.MODE_PRIVATE);
		int Uid = sp.getInt("ID", 0);//user信息
		final String TokenId = sp.getString("DeviceID", "");//user信息
		String timestamp = Tools.getTimeStamp();
		Tools.getCheckSign(Uid+"",TokenId, "GetArticleContent",timestamp,"YOUR_SIGN_KEY");
		final String LinkUrl=items.get(position).get("LinkUrl").toString();
		
		// Setting the listener on every bind replaces the one a recycled row carried from its
		// previous item, so a tap opens the current item's link.
		holder.layout_tiaozhuan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url",LinkUrl);
				intent.putExtra("title",Title);
				mContext.startActivity(intent);	
			}
		});
		
		
		
		items.get(position).get("ID").toString();
		String ImgSrc=items.get(position).get("ImgSrc").toString();
		// The tag records which image source this row now wants. The download callback compares
		// against it, so a late result for an earlier item is not drawn on a reused row.
		holder.imageView1.setTag(ImgSrc);
		final String imagepath = Tools.getImageNameAndJPG(ImgSrc);
		//本地图片
		Bitmap bitmap = null;
		try {
			bitmap = FileHelper.getLocationImage(imagepath);
			holder.imageView1.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
		if (bitmap != null) {
			holder.imageView1.setImageBitmap(bitmap);
		} else {
			// Sources of ten characters or fewer after trimming are never fetched. Such a row gets
			// only what the local lookup gave it.
			if (ImgSrc.trim().length() > 10) {
				try {
					final ViewHolder holder1 = holder;
					ImageService.getImage(ImgSrc,
							new ImageServiceCallBack() {
								@Override
								public void imageDownload(
										byte[] picData) {
									// The bytes are saved to imagepath before decoding, so a later
									// getView for the same source takes the local branch. Only the
									// setImageBitmap call is posted to viewHandler.
									FileHelper.createLocationImage(
											imagepath, picData);
									final Bitmap bitmap = BitmapFactory
											.decodeByteArray(picData, 0,
													picData.length);
									viewHandler.post(new Runnable() {

										@Override
										public void run() {
											// Only while the row still shows this item.
											if (ImgSrc.equals(holder1.imageView1.getTag())) holder1.imageView1
													.setImageBitmap(bitmap);
										}
									});
								}
							});
				} catch (Exception e2) {
				}
			}
		}
		
		return convertView;
	}

	public final class ViewHolder {
		public ImageView imageView1;
		public TextView textBiaoTi;// 标题
		public TextView textDateTime;// 日期时间
		public TextView textXiaoBiaoTi;// 小标题
		public LinearLayout layout_tiaozhuan;//跳转详情
	}

	// 用于更新页面控件
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
}
