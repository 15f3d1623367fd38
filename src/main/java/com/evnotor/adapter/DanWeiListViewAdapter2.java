/*
 * Binds unit records to rows of R.layout.listview_danwei2 with name, address, distance and
 * picture, for picking a unit inside ChangeUnitActivity. getView reuses rows through ViewHolder,
 * takes the picture from the local file cache or else downloads it through ImageService, caches
 * the bytes and posts the bitmap back on viewHandler. Tapping a row's button area opens
 * ChangeUserListActivity for that unit and then finishes the host, which must be a
 * ChangeUnitActivity for the cast to succeed.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotor.appclient.ChangeUnitActivity;
import com.evnotor.appclient.ChangeUserListActivity;
import com.evnotor.appclient.R;
import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

import java.util.List;
import java.util.Map;

public class DanWeiListViewAdapter2 extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext; 
	private List<Map<String,Object>> items;
	 //将网络请的数据和UI的操作放到了子线程，在子线程向Handle发送消息给主线程，然后在主线程更改UI
	 private final Handler viewHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        }    
	    };

	public DanWeiListViewAdapter2(Context context,
			List<Map<String, Object>> items) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.items =items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 /**
	  * Holds the row's child views and is stored as the row view's tag, so recycled rows skip
	  * findViewById.
	  */
	 public final class ViewHolder{
         public ImageView image_ZhanTing;
         public TextView textDanWeiName;
         public TextView textDanWeiAddress;
         public TextView textJuLi;
         public LinearLayout layout_button;
     }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 if (convertView == null) {     
	        	convertView = mInflater.inflate(R.layout.listview_danwei2,null);   
	            holder = new ViewHolder();     
	            holder.image_ZhanTing=(ImageView)convertView.findViewById(R.id.image_ZhanTing);
	            holder.textDanWeiName=(TextView)convertView.findViewById(R.id.textDanWeiName);
	            holder.textDanWeiAddress=(TextView)convertView.findViewById(R.id.textDanWeiAddress);
	            holder.textJuLi=(TextView)convertView.findViewById(R.id.textJuLi);
	            holder.layout_button=(LinearLayout)convertView.findViewById(R.id.layout_button);
	            convertView.setTag(holder);   
	        }else { 
	        	holder = (ViewHolder)convertView.getTag();    
	        }
		 
		 // Reset first because a recycled row still shows the previous unit's picture.
		 holder.image_ZhanTing.setImageResource(R.drawable.ic_touxiang);
		 final String DanWeiName   = items.get(position).get("DanWeiName").toString();
		 holder.textDanWeiName.setText(DanWeiName);
		 
		 String DanWeiAddress   = items.get(position).get("DanWeiAddress").toString();
		 holder.textDanWeiAddress.setText(DanWeiAddress);
		 
		 final String UnitID =  items.get(position).get("UnitID").toString();
		 
		 String juli  = items.get(position).get("distance").toString();	
		 // E.g. a distance of "12" is shown as "12KM".
		 holder.textJuLi.setText(juli+"KM");
		 
		 
		 final String ZhanTingImage =  items.get(position).get("ZhanTingImage").toString();
		 holder.image_ZhanTing.setTag(ZhanTingImage);
		 // Same prefix as DanWeiListViewAdapter, so both unit lists share one cached file per
		 // picture URL.
		 final String imagepath =  "YuYueDanWei_" + Tools.getImageNameAndJPG(ZhanTingImage);			 		 
   	 Bitmap bitmap = null; 
   	 
   	 try { 
		     // A failed cache read is swallowed and leaves bitmap null, which leads to the
		     // download branch.
		     bitmap = FileHelper.getLocationImage(imagepath); 
		     holder.image_ZhanTing.setImageBitmap(bitmap);
			 
			 	 
	     } catch (Exception e1) { 
	    	 
	     }
   	 
   	 if(bitmap != null){
   		 holder.image_ZhanTing.setImageBitmap(bitmap);
   	 }else{
			 //图片
			 if(ZhanTingImage.trim().length()>10){             
					 try {
						ImageService.getImage(ZhanTingImage, new ImageService.ImageServiceCallBack(){

							@Override
							public void imageDownload(byte[] imagebyte) {
								// Caching before decoding lets the next bind of this URL load from
								// disk.
								FileHelper.createLocationImage(imagepath, imagebyte);
								final Bitmap aBitmap = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length); 
								viewHandler.post(new Runnable() {                    
									@Override                    
									public void run() {  
										// Only while the row still shows this unit.
										if (ZhanTingImage.equals(holder.image_ZhanTing.getTag())) holder.image_ZhanTing.setImageBitmap(aBitmap);
									}                
									});
							}
							 
						 });
					} catch (Exception e) {
					
					}  	 
       		} 
		 	}
		 
		 
		// The whole layout_button area is the click target; the listener is replaced on each bind
		// so it captures this row's unit id and name.
		holder.layout_button.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(mContext,ChangeUserListActivity.class);
				 Bundle bundle=new Bundle();
				 bundle.putString("UnitID", UnitID);
				 bundle.putString("DanWeiName", DanWeiName);
				 intent.putExtras(bundle);
				 // The next screen is started before the host finishes, so the unit-choice screen
				 // leaves the back stack.
				 mContext.startActivity(intent);
				 ((ChangeUnitActivity) mContext).finish();
			 }
		 });
		 
		
		 

		return convertView;
	}

}
