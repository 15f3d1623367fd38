/*
 * Binds product records to grid cells showing title, current price, struck-through old price, sell
 * count and summary. Tapping a cell's link layer opens ShopListMXActivity with the product's
 * Goods_id. Each cell's image is first read from a local file named from its image URL. When that
 * gives nothing, ImageService downloads the image, the bytes are saved to that file and decoded,
 * and the bitmap is posted through viewHandler to the cell. The URL is stored as the ImageView's
 * tag, so a late download is shown only while the cell still shows that product.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotor.appclient.R;
import com.evnotor.appclient.ShopListMXActivity;
import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

import java.util.List;
import java.util.Map;

public class ShopListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Map<String, Object>> items;

	public ShopListAdapter(Context context, List<Map<String, Object>> items) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.items = items;
	}

	public List<Map<String, Object>> addItems(Map<String, Object> item) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.gridview_shoplist,
					null);
			holder = new ViewHolder();
			holder.jhs_name = (TextView) convertView
					.findViewById(R.id.jhs_name);
			holder.jhs_image = (ImageView) convertView
					.findViewById(R.id.jhs_image);
			holder.nowmoney = (TextView) convertView
					.findViewById(R.id.nowmoney);
			holder.oldmoney = (TextView) convertView
					.findViewById(R.id.oldmoney);
			holder.jhs_number = (TextView) convertView
					.findViewById(R.id.jhs_number);
			holder.layout_name = (RelativeLayout) convertView
					.findViewById(R.id.layout_name);
			holder.layout_tiaozhuan = (LinearLayout) convertView
					.findViewById(R.id.layout_tiaozhuan);
			holder.zhaiyao = (TextView) convertView.findViewById(R.id.zhaiyao);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Strike-through is added to the paint's flags; it runs on every bind, recycled cells
		// included.
		holder.oldmoney.getPaint().setFlags(holder.oldmoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// 230 of 255 leaves the title background about 90% opaque.
		holder.layout_name.getBackground().setAlpha(230);//0~255透明度值
		holder.nowmoney.setText(this.items.get(position).get("Real_price")
				.toString()); //正式价格
		holder.jhs_name.setText(this.items.get(position).get("Goods_title")
				.toString());
		holder.oldmoney.setText(this.items.get(position).get("Goods_price")
				.toString()); //原先价格
		holder.jhs_number
				.setText(this.items.get(position).get("SellCount").toString());
		holder.zhaiyao
				.setText(this.items.get(position).get("zhaiyao").toString());
		final String imageUrl = this.items.get(position).get("Img_url")
				.toString();
		// Goods_id is parsed from its string form, so a non-numeric value throws
		// NumberFormatException; the click listener is replaced on each bind and captures this
		// row's id.
		final int Id = Integer.valueOf(this.items.get(position).get("Goods_id")
				.toString());
		// 跳转内容
		holder.layout_tiaozhuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ShopListMXActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Id", Id);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		final String imagepath = Tools.getImageNameAndJPG(imageUrl);
		// The tag is set before any loading, so the download callback can compare against it
		// later.
		holder.jhs_image.setTag(imageUrl);
		Bitmap imageMap = null;
		try {
			// 如果本地文件存在
			imageMap = FileHelper.getLocationImage(imagepath);
			holder.jhs_image.setImageBitmap(imageMap);
		} catch (Exception ex) {
		}
		if (imageMap == null) {
			try {

				final ViewHolder holder1 = holder;
				ImageService.getImage(imageUrl,
						new ImageService.ImageServiceCallBack() {
							public void imageDownload(byte[] mImage) {
								// The file is written before decoding, so the next bind of this
								// product finds it locally; decodeByteArray returns null for bytes
								// it cannot decode, and that null would clear the image.
								FileHelper.createLocationImage(imagepath, mImage);
								final Bitmap imageMap = BitmapFactory
										.decodeByteArray(mImage, 0,
												mImage.length);

								// The callback's thread is not assumed to be the UI thread, so the
								// view update is posted to viewHandler and runs on the looper the
								// handler was created on.
								viewHandler.post(new Runnable() {

									@Override
									public void run() {
										// Only while the cell still shows this product.
										if (imageUrl.equals(holder1.jhs_image.getTag())) holder1.jhs_image.setImageBitmap(imageMap);
									}
								});
							}
						});
			} catch (Exception e) {
			}
		}
		return convertView;
	}

	/**
	 * Child views of one grid cell, looked up once when the cell is inflated and stored in its
	 * tag.
	 */
	public final class ViewHolder {
		public ImageView jhs_image; // 左图片
		public TextView jhs_number; // 数量
		public TextView jhs_name; // 右文字
		public RelativeLayout layout_name; // 文字背景层
		public LinearLayout layout_tiaozhuan; // 跳转层
		public TextView nowmoney; // 现在价格
		public TextView oldmoney; // 原价格
		public TextView zhaiyao; // 摘要
	}

	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
		}
	};
}
