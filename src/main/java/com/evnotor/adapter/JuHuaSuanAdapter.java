/*
 * Feeds a grid of sale items from a list of string-keyed maps, one cell per map. getView inflates
 * gridview_juhuasuan once per cell and caches its views in a ViewHolder tag. On each bind it fills
 * prices, name and sold count according to the item's type field. It also wires a tap that passes
 * the item's details in a Bundle to JuHuaSuanMXActivity. The small image is read from a local file
 * derived from Imageurl when available. Otherwise it is downloaded with ImageService, saved to
 * that file and set through viewHandler, guarded by the URL kept in the image view's tag.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotor.appclient.JuHuaSuanMXActivity;
import com.evnotor.appclient.R;
import com.evnotor.image.ImageService;
import com.evnotor.image.ImageService.ImageServiceCallBack;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class JuHuaSuanAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * Whatever the type, every map must hold type, Nowmongy, Name, Oldmoney, Number, Imageurl, Id,
	 * Imagelongurl, Title and ButtonGone, because all of them are read below. Nowmongy and
	 * Oldmoney must parse as doubles and Id as an int.
	 */
	private List<Map<String, Object>> items;

	public JuHuaSuanAdapter(Context context, List<Map<String, Object>> items) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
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
			convertView = mInflater.inflate(R.layout.gridview_juhuasuan, null);
			holder = new ViewHolder();
			holder.jhs_name = (TextView) convertView.findViewById(R.id.jhs_name);
			holder.jhs_image = (ImageView) convertView.findViewById(R.id.jhs_image);
			holder.nowmoney = (TextView) convertView.findViewById(R.id.nowmoney);
			holder.oldmoney = (TextView) convertView.findViewById(R.id.oldmoney);
			holder.jhs_number = (TextView) convertView.findViewById(R.id.jhs_number);
			holder.layout_name = (RelativeLayout) convertView.findViewById(R.id.layout_name);
			holder.layout_tiaozhuan=(LinearLayout) convertView.findViewById(R.id.layout_tiaozhuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		// Two decimal places with the leading zero kept: 12.5 becomes 12.50 and 0.456 becomes
		// 0.46.
		final DecimalFormat df = new DecimalFormat("0.00");
		// Strike-through is OR-ed into the existing paint flags. Applying it again to a recycled
		// cell changes nothing and keeps the other flags.
		holder.oldmoney.getPaint().setFlags(holder.oldmoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
		// Alpha 230 of 255 leaves the name band's background about 90% opaque.
		holder.layout_name.getBackground().setAlpha(230);
	 // 数字，数字（0~255）设置透明度
		String type=items.get(position).get("type").toString();
		// Type 1 formats both prices to two decimals and wraps the count in the cumulative-sold
		// text, while type 2 shows the raw values. Any other type leaves the four views as they
		// already were.
		if(type.trim().equals("1")){
			holder.nowmoney.setText(df.format(Double.valueOf(items.get(position).get("Nowmongy").toString())));
			holder.jhs_name.setText(items.get(position).get("Name").toString());
			holder.oldmoney.setText(df.format(Double.valueOf(items.get(position).get("Oldmoney").toString())));
			holder.jhs_number.setText("累计售出"+items.get(position).get("Number").toString()+"件");
		}else if(type.trim().equals("2")){
			holder.nowmoney.setText(items.get(position).get("Nowmongy").toString());
			holder.jhs_name.setText(items.get(position).get("Name").toString());
			holder.oldmoney.setText(items.get(position).get("Oldmoney").toString());
			holder.jhs_number.setText(items.get(position).get("Number").toString());
		}
		
		// The values for the detail screen are formatted whatever the type. For example, a
		// Nowmongy of 99 becomes 99.00 here even where a type 2 cell shows 99.
		final String nows=df.format(Double.valueOf(items.get(position).get("Nowmongy").toString()));//现价
		// The name is read back from the view, not from the map, so it is whatever the type branch
		// above last set on this cell.
		final String jhs_name=holder.jhs_name.getText().toString();//名称
		final String imageUrl=items.get(position).get("Imageurl").toString();//图片小
		final String  olds=df.format(Double.valueOf(items.get(position).get("Oldmoney").toString()));//原价
		final String jhs_number="已售出"+items.get(position).get("Number").toString()+"件";
		// Id must be a plain integer string such as 42. A value like 42.0 makes Integer.valueOf
		// throw NumberFormatException.
		final int Id=Integer.valueOf(items.get(position).get("Id").toString());//id
		final String Imagelongurl=items.get(position).get("Imagelongurl").toString();//图片大
		final String Title=items.get(position).get("Title").toString();
		final String ButtonGone=items.get(position).get("ButtonGone").toString();
		// Every value is captured in a final local at bind time. A tap therefore sends the data of
		// the item this cell was last bound to.
		holder.layout_tiaozhuan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, JuHuaSuanMXActivity.class);
				Bundle bundle=new Bundle();  
				bundle.putInt("Id", Id);//传给下方id
				bundle.putString("jhs_name", jhs_name);
				bundle.putString("imageUrl", imageUrl);
				bundle.putString("nowmoney", nows);
				bundle.putString("oldmoney", olds);
				bundle.putString("jhs_number", jhs_number);
				bundle.putString("Imagelongurl",Imagelongurl);
				bundle.putString("Title", Title);
				bundle.putString("ButtonGone", ButtonGone);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		
		final String imagepath = Tools.getImageNameAndJPG(imageUrl);
		// The tag marks the URL this cell now wants. The callback checks it before drawing, so a
		// download started for an earlier item is dropped once the cell has been reused.
		holder.jhs_image.setTag(imageUrl);
		//本地图片
		Bitmap bitmap = null;
		try {
			bitmap = FileHelper.getLocationImage(imagepath);
			holder.jhs_image.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
		// No length check applies here: every cell whose local lookup gives no bitmap starts a
		// download, whatever imageUrl holds.
		if (bitmap == null) {
			
				try {
					final ViewHolder holder1 = holder;
					ImageService.getImage(imageUrl,
							new ImageServiceCallBack() {
								@Override
								public void imageDownload(
										byte[] picData) {
									// The file is written before decoding, so the next bind of the
									// same URL finds it locally and skips the network.
									FileHelper.createLocationImage(
											imagepath, picData);
									final Bitmap bitmap = BitmapFactory
											.decodeByteArray(picData, 0,
													picData.length);
									viewHandler.post(new Runnable() {

										@Override
										public void run() {
											// Only while the cell still shows this item.
											if (imageUrl.equals(holder1.jhs_image.getTag())) holder1.jhs_image
													.setImageBitmap(bitmap);
										}
									});
								}
							});
				} catch (Exception e2) {
				}
			}
		
		
		
		return convertView;
	}
	public final class ViewHolder {
		public TextView jhs_name;
		public ImageView jhs_image;
		public TextView nowmoney;
		public TextView oldmoney;
		public TextView jhs_number;
		public RelativeLayout layout_name;
		public LinearLayout layout_tiaozhuan;
	}
	/**
	 * Built when the adapter is constructed, so post runs the Runnable on that thread's looper.
	 * The download callback uses only post, so handleMessage has nothing to do.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

Runnable runnable = new Runnable() {
		@Override
		public void run() {
		}
	};

}
