/*
 * Shows insurer logos in a grid of selectable tiles backed by CheXianBiJiaModel items. Each bind
 * first tries the logo from a local file. If that fails, it downloads the image through
 * ImageService, writes it to the file cache, decodes it and posts it to the UI through
 * viewHandler. The view's tag guards against a recycled tile receiving the wrong logo. Tapping a
 * tile flips its model's select value between 0 and 1 and swaps the border drawable, so the
 * selection lives in the caller's list.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnotor.appclient.R;
import com.evnotor.image.ImageService;
import com.evnotor.model.CheXianBiJiaModel;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

import java.util.List;

public class CheXianBiJiaAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list; select changes are written into these same model objects.
	 */
	private List<CheXianBiJiaModel> items;
	
	public CheXianBiJiaAdapter(Context context,List<CheXianBiJiaModel> items) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.items = items;
	}
	public List<CheXianBiJiaModel> addItems(CheXianBiJiaModel item){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.gridview_chexianbijia, null);
			holder = new ViewHolder();
			holder.image_baoxian = (ImageView)convertView.findViewById(R.id.image_baoxian);
			holder.layout_baoxian = (RelativeLayout)convertView.findViewById(R.id.layout_baoxian);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder)convertView.getTag();
		final String imageUrl = this.items.get(position).getOPhotoPath().toString();
		final String imagepath = Tools.getImageNameAndJPG(imageUrl);
		// The tag is set before any download starts. A later bind of this recycled view overwrites
		// it, so a late download for the old URL is skipped.
		holder.image_baoxian.setTag(imageUrl);
		Bitmap bitmap = null;
		try {
			// If the file is missing or reading throws, bitmap stays null and the download path
			// runs. Setting a null bitmap also clears a recycled tile's old logo.
			bitmap = FileHelper.getLocationImage(imagepath);
			holder.image_baoxian.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
		if (bitmap == null) {
			// not cached locally: download, cache and show it
			try {
				final ViewHolder imageHolder = holder;
				ImageService.getImage(imageUrl, new ImageService.ImageServiceCallBack() {
					
					@Override
					public void imageDownload(byte[] data) {
						// Caching happens before decoding, so the next bind of this logo reads the
						// file instead of downloading.
						FileHelper.createLocationImage(imagepath, data);
						final Bitmap mbitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						// The image arrives in a callback, and the view update is moved onto
						// viewHandler's thread.
						viewHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Only while the tile still shows this insurer.
							if (imageUrl.equals(imageHolder.image_baoxian.getTag())) imageHolder.image_baoxian.setImageBitmap(mbitmap);
						}
					});
					}
				});
			} catch (Exception e) {
			}
		}
		final ViewHolder clickHolder = holder;
		// The background is set from the model on every bind, since a recycled tile may still show
		// another item's state.
		holder.layout_baoxian.setBackgroundResource(items.get(position).getSelect() == 1 ? R.drawable.text_cursor_bg : R.drawable.textview_border);
		holder.layout_baoxian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only 0 and 1 are toggled, and any other value leaves the tile unchanged. A bind
				// sets the background from the model too.
				if (items.get(position).getSelect() == 0) {
					items.get(position).setSelect(1);
					clickHolder.layout_baoxian.setBackgroundResource(R.drawable.text_cursor_bg);
				}
				else if (items.get(position).getSelect() == 1) {
					items.get(position).setSelect(0);
					clickHolder.layout_baoxian.setBackgroundResource(R.drawable.textview_border);
				}
				
			}
		});
		return convertView;
	}
	/**
	 * Created without a Looper, so it runs posts on the thread that built the adapter; it is only
	 * used for post.
	 */
	private final Handler viewHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
	Runnable runnable = new Runnable(){
	 	@Override
    	 public void run() {
	     }
    };
	public final class ViewHolder {
		public ImageView image_baoxian;
		public RelativeLayout layout_baoxian;
	}
}
