/*
 * Binds a list of product maps to grid cells. Each cell shows a shortened title, the current
 * price, the original price struck through, a sales count, a summary and an image, and tapping the
 * cell opens ShopListMXActivity with the product id. For the image, a local file whose name is
 * derived from the URL is tried first. If that file is missing, the image is downloaded through
 * ImageService, written to that file and then posted to the view. Each ImageView's tag holds the
 * URL it should show, so a download that finishes after the view was reused is ignored.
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

public class ShopListMenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Map<String, Object>> items;

	public ShopListMenuAdapter(Context context, List<Map<String, Object>> items) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.items = items;
	}

	/**
	 * Appends to the same list object given to the constructor and returns it; it does not notify
	 * the adapter, so the caller must call notifyDataSetChanged for the grid to redraw.
	 */
	public List<Map<String, Object>> addItems(Map<String, Object> item) {
		items.add(item);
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

	/**
	 * Each map must hold Real_price, Goods_title, Goods_price, SellCount, zhaiyao, Img_url and
	 * Goods_id; a missing key makes toString throw, and a Goods_id that is not an integer string
	 * throws NumberFormatException.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final String imagepath;
		ViewHolder holder = null;
		// A new cell is inflated only when no recycled view is offered; its child views are found
		// once and cached in a ViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_shoplist_menu,
					null);
			holder = new ViewHolder();
			holder.jhs_name = (TextView) convertView.findViewById(R.id.jhs_name);
			holder.jhs_image = (ImageView) convertView.findViewById(R.id.jhs_image);
			holder.nowmoney = (TextView) convertView.findViewById(R.id.nowmoney);
			holder.oldmoney = (TextView) convertView.findViewById(R.id.oldmoney);
			holder.jhs_number = (TextView) convertView.findViewById(R.id.jhs_number);
			holder.layout_name = (RelativeLayout) convertView
					.findViewById(R.id.layout_name);
			holder.layout_tiaozhuan = (LinearLayout) convertView
					.findViewById(R.id.layout_tiaozhuan);
			holder.zhaiyao = (TextView) convertView.findViewById(R.id.zhaiyao);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The strike-through flag is OR-ed onto the existing paint flags, so repeating it on every
		// bind of a recycled view changes nothing.
		holder.oldmoney.getPaint().setFlags(holder.oldmoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// 230 of 255 leaves the name bar background slightly translucent over the image.
		holder.layout_name.getBackground().setAlpha(230);

		holder.nowmoney.setText(items.get(position).get("Real_price").toString());
		String jhsname = items.get(position).get("Goods_title").toString();
		// Titles over 10 characters are cut; a 12-character title becomes its first 10 characters
		// plus "...", 13 characters in all.
		if (jhsname.length() > 10) {
			jhsname = jhsname.substring(0, 10) + "...";
		}
		holder.jhs_name.setText(jhsname);
		holder.oldmoney.setText(items.get(position).get("Goods_price").toString());
		holder.jhs_number.setText(items.get(position).get("SellCount").toString());
		holder.zhaiyao.setText(items.get(position).get("zhaiyao").toString());
		String imageUrl = items.get(position).get("Img_url").toString();
		// Captured as a final local so the listener below opens the product bound now, not
		// whatever the recycled view showed before.
		final int Id = Integer.valueOf(items.get(position).get("Goods_id").toString());
		// The listener is replaced on every bind, because a recycled cell would otherwise keep the
		// old product's id.
		holder.layout_tiaozhuan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopListMXActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Id", Id);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		Bitmap bitmap = null;
		imagepath = Tools.getImageNameAndJPG(imageUrl);
		// The tag is set before any lookup, so a download started for an earlier binding of this
		// view sees a different URL when it finishes.
		holder.jhs_image.setTag(imageUrl);
		// Any failure reading the local file is swallowed and leaves bitmap null, which falls
		// through to the download below.
		try {
			bitmap = FileHelper.getLocationImage(imagepath);
			holder.jhs_image.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
		if (bitmap == null) {
			try {
				final ViewHolder holder1 = holder;
				ImageService.getImage(imageUrl, new ImageService.ImageServiceCallBack() {
					public void imageDownload(byte[] buffer) {
						FileHelper.createLocationImage(imagepath, buffer);
						final Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
						// The download callback may not run on the UI thread, so the view update
						// is posted through viewHandler, which is bound to the Looper of the
						// thread that built the adapter.
						viewHandler.post(new Runnable() {
		                    public void run() {
		                    	// Only while the cell still shows this product.
		                    	if (imageUrl.equals(holder1.jhs_image.getTag())) holder1.jhs_image.setImageBitmap(bitmap);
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
	 * Holds the child views of one cell so getView does not search the layout again on every bind.
	 */
	public final class ViewHolder {
		public TextView jhs_name;
		public ImageView jhs_image;
		public TextView nowmoney;
		public TextView oldmoney;
		public TextView jhs_number;
		public RelativeLayout layout_name;
		public LinearLayout layout_tiaozhuan;
		public TextView zhaiyao;
	}

	final private Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
		}
	};
}
