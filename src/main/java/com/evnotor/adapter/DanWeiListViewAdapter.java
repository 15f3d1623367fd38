/*
 * Binds a list of unit records, each a map keyed by strings, to rows of R.layout.listview_danwei
 * showing name, address, distance, an optional activity tag, an offer title and a picture. getView
 * reuses recycled rows through ViewHolder. It takes the picture from the local file cache, or else
 * downloads it through ImageService, writes it to the cache and posts the decoded bitmap back
 * through viewHandler. The three row buttons start the reservation screen, open the phone dialer,
 * or ask the hosting ReservationEvnotorActivity to calculate a route.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotor.appclient.R;
import com.evnotor.appclient.ReservationEvnotorActivity;
import com.evnotor.appclient.ReservationMaintenanceActivity;
import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

import java.util.List;
import java.util.Map;

public class DanWeiListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext; 
	private List<Map<String,Object>> items;
	 //将网络请的数据和UI的操作放到了子线程，在子线程向Handle发送消息给主线程，然后在主线程更改UI
	 private final Handler viewHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        }    
	    };

	public DanWeiListViewAdapter(Context context,
			List<Map<String, Object>> items) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		// The list is kept by reference, so the caller's later edits appear on the next getView
		// once the list view is told the data changed.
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
		// The row position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}
	 /**
	  * Caches the row's child views so a recycled row skips findViewById; it is stored as the row
	  * view's tag, while the image view's own tag holds the picture URL.
	  */
	 public final class ViewHolder{
         public ImageView image_ZhanTing;
         public TextView textDanWeiName;
         public TextView textDanWeiAddress;
         public TextView textJuLi;
         public TextView textSheng;
         public TextView textYouHui;
         public Button button_yuyue;
         public Button button_dianhua;
         public Button button_daohang;
     }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 if (convertView == null) {     
	        	convertView = mInflater.inflate(R.layout.listview_danwei,null);   
	            holder = new ViewHolder();     
	            holder.image_ZhanTing=(ImageView)convertView.findViewById(R.id.image_ZhanTing);
	            holder.textDanWeiName=(TextView)convertView.findViewById(R.id.textDanWeiName);
	            holder.textDanWeiAddress=(TextView)convertView.findViewById(R.id.textDanWeiAddress);
	            holder.textJuLi=(TextView)convertView.findViewById(R.id.textJuLi);
	            holder.button_yuyue=(Button)convertView.findViewById(R.id.button_yuyue);
	            holder.button_dianhua=(Button)convertView.findViewById(R.id.button_dianhua);
	            holder.button_daohang=(Button)convertView.findViewById(R.id.button_daohang);
	            holder.textSheng=(TextView)convertView.findViewById(R.id.textSheng);
	            holder.textYouHui=(TextView)convertView.findViewById(R.id.textYouHui);
	            convertView.setTag(holder);   
	        }else { 
	        	holder = (ViewHolder)convertView.getTag();    
	        }
		 
		 // Reset to the placeholder first, since a recycled row still shows the previous unit's
		 // picture until the cache or a download supplies this one.
		 holder.image_ZhanTing.setImageResource(R.drawable.ic_touxiang);
		 // Each map must hold every key read below; a missing key makes toString throw.
		 final String DanWeiName   = items.get(position).get("DanWeiName").toString();
		 holder.textDanWeiName.setText(DanWeiName);
		 
		 String DanWeiAddress   = items.get(position).get("DanWeiAddress").toString();
		 holder.textDanWeiAddress.setText(DanWeiAddress);
		 
		 final String UnitID =  items.get(position).get("UnitID").toString();
		 
		 String juli  = items.get(position).get("distance").toString();	
		 // Distance is shown as given with a unit suffix, e.g. "3.5" becomes "3.5KM".
		 holder.textJuLi.setText(juli+"KM");
		 
		 //是否活动
		 if(items.get(position).get("ActiveTag").toString().trim().equals("")){
			 // INVISIBLE rather than GONE keeps the space the tag takes in the layout.
			 holder.textSheng.setVisibility(View.INVISIBLE);
		 }
		 else{
			 String ActiveTag  = items.get(position).get("ActiveTag").toString();
			 holder.textSheng.setVisibility(View.VISIBLE);
			 holder.textSheng.setText(ActiveTag);
		 }
		 
		 String ActiveTitle  = items.get(position).get("ActiveTitle").toString();
		  holder.textYouHui.setText(ActiveTitle);
		  
		 
		 final String ZhanTingImage =  items.get(position).get("ZhanTingImage").toString();
		 holder.image_ZhanTing.setTag(ZhanTingImage);
		 // DanWeiListViewAdapter2 builds the same "YuYueDanWei_" name, so both unit lists read and
		 // write one cached file per picture URL.
		 final String imagepath =  "YuYueDanWei_" + Tools.getImageNameAndJPG(ZhanTingImage);			 		 
    	 Bitmap bitmap = null; 
    	 
    	 try { 
		     // Any exception here is swallowed and leaves bitmap null, which sends control to the
		     // download branch below.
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
								// The bytes are written to the cache before decoding, so the next
								// bind of this picture finds it locally instead of downloading
								// again.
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
		 
		 final String YouHui  =  items.get(position).get("ActiveTitle").toString();
		 // Listeners are set on every bind so a recycled row's buttons carry this row's captured
		 // values, not the previous row's.
		 holder.button_yuyue.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				Intent intent = new Intent(mContext,ReservationMaintenanceActivity.class);
				 Bundle bundle=new Bundle();
				 bundle.putString("UnitID", UnitID);
				 bundle.putString("DanWeiName", DanWeiName);
				 bundle.putString("YouHui",YouHui);
				 intent.putExtras(bundle);
				 mContext.startActivity(intent); 
			 }
		 });
		 
		 final String telnumber  =  items.get(position).get("PhoneNum").toString();
		 holder.button_dianhua.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 // ACTION_DIAL opens the dialer with the number filled in; the user still places
				 // the call.
				 Intent intent = new Intent(Intent.ACTION_DIAL);
				 Uri data = Uri.parse("tel:"+telnumber);
				 intent.setData(data);
				 mContext.startActivity(intent);
			 }
		 });
		 
		 final String start1 =  items.get(position).get("start1").toString();
		 final String start2 =  items.get(position).get("start2").toString();
		 // end1 and end2 are the values handed to calculateRoute when the navigation button is
		 // pressed.
		 final String end1 =  items.get(position).get("end1").toString();
		 final String end2 =  items.get(position).get("end2").toString();
		 holder.button_daohang.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {	
				 // The host must be ReservationEvnotorActivity; any other context throws
				 // ClassCastException on click.
				 ((ReservationEvnotorActivity) mContext).calculateRoute(end1, end2);
			 }
		 });
		 

		return convertView;
	}

}
