/*
 * Binds a list of staff records to rows of R.layout.list_user with name, job, service description
 * and photo. getView reuses rows through ViewHolder, takes the photo from the local file cache or
 * else downloads it through ImageService, caches the bytes and posts the bitmap back on
 * viewHandler. Tapping the row's button area opens ChangeUserActivity with the person's details
 * and finishes the host, which must be a ChangeUserListActivity for the cast to succeed.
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

import com.evnotor.appclient.ChangeUserActivity;
import com.evnotor.appclient.ChangeUserListActivity;
import com.evnotor.appclient.R;
import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

import java.util.List;
import java.util.Map;

public class DanWeiUserListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext; 
	private List<Map<String,Object>> items;
	 //将网络请的数据和UI的操作放到了子线程，在子线程向Handle发送消息给主线程，然后在主线程更改UI
	 private final Handler viewHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        }    
	    };

	public DanWeiUserListViewAdapter(Context context,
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
	  * Holds the row's child views and is stored as the row view's tag; the photo view's own tag
	  * holds the photo URL.
	  */
	 public final class ViewHolder{
         public TextView textUserName;
         public TextView textGangWei;
         public TextView textMiaoShu;
         public ImageView image_ZhaoPian; 
         public LinearLayout layout_button;
     }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 if (convertView == null) {     
	        	convertView = mInflater.inflate(R.layout.list_user,null);   
	            holder = new ViewHolder();     
	            holder.image_ZhaoPian=(ImageView)convertView.findViewById(R.id.image_ZhaoPian);
	            holder.textUserName=(TextView)convertView.findViewById(R.id.textUserName);
	            holder.textGangWei=(TextView)convertView.findViewById(R.id.textGangWei);
	            holder.textMiaoShu=(TextView)convertView.findViewById(R.id.textMiaoShu);
	            holder.layout_button=(LinearLayout)convertView.findViewById(R.id.layout_button);
	            convertView.setTag(holder);   
	        }else { 
	        	holder = (ViewHolder)convertView.getTag();    
	        }
		 
	
		 // Reset first so a recycled row does not keep the previous person's photo.
		 holder.image_ZhaoPian.setImageResource(R.drawable.ic_user_touxiang);
		 
		 final String UserName   = items.get(position).get("TrueName").toString();
		 holder.textUserName.setText(UserName);
		 
		 final String JobName   = items.get(position).get("JobName").toString();
		 holder.textGangWei.setText(JobName);
		 
		 
		 final String serviceDis   = items.get(position).get("serviceDis").toString();
		 holder.textMiaoShu.setText(serviceDis);
		 
		 final String UserTouXiangImage =  items.get(position).get("PhotoImgSrc").toString();
		 holder.image_ZhaoPian.setTag(UserTouXiangImage);
		 // The "FuWuJingLi_" prefix keeps these cached photo files apart from unit pictures, whose
		 // names start with "YuYueDanWei_".
		 final String imagepath  = "FuWuJingLi_" + Tools.getImageNameAndJPG(UserTouXiangImage);
		 		
		 Bitmap bitmap = null; 
	   	 
	   	 try { 
			     // A failed cache read is swallowed and leaves bitmap null, which leads to the
			     // download branch.
			     bitmap = FileHelper.getLocationImage(imagepath); 
			 	 
		     } catch (Exception e1) { 
		    	 
		     }
	   	 
	   	 if(bitmap != null){
	   		 // When a real photo is shown the view's background is cleared so only the photo is
	   		 // drawn; the placeholder path keeps the layout's background.
	   		 holder.image_ZhaoPian.setBackgroundResource(0);
	   		 holder.image_ZhaoPian.setImageBitmap(bitmap);
	   	 }else{
				 // Only photo strings longer than ten characters after trimming are downloaded;
				 // others keep the placeholder.
				 if(UserTouXiangImage.trim().length()>10){             
					 try {
						ImageService.getImage(UserTouXiangImage, new ImageService.ImageServiceCallBack(){

							@Override
							public void imageDownload(byte[] imagebyte) {
								// Caching before decoding lets the next bind of this URL load from
								// disk instead of downloading.
								FileHelper.createLocationImage(imagepath, imagebyte);
								final Bitmap aBitmap = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length); 
								viewHandler.post(new Runnable() {                    
									@Override                    
									public void run() {  
										if (!UserTouXiangImage.equals(holder.image_ZhaoPian.getTag())) return; // the row shows another person now
										holder.image_ZhaoPian.setBackgroundResource(0);
										holder.image_ZhaoPian.setImageBitmap(aBitmap);
									}                
									});
							}
							 
						 });
					} catch (Exception e) {
						
					}  	 
       		}  
		}
	 
    	 
		 final String ID =  items.get(position).get("ID").toString();		 
		 // Replaced on each bind so the click sends this row's id, photo URL, name, job and
		 // description as extras.
		 holder.layout_button.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(mContext,ChangeUserActivity.class);
				 Bundle bundle=new Bundle();
				 bundle.putString("ID", ID);
				 bundle.putString("UserTouXiangImage", UserTouXiangImage);
				 bundle.putString("UserName", UserName);
				 bundle.putString("JobName", JobName);
				 bundle.putString("serviceDis", serviceDis);
				 intent.putExtras(bundle);
				 // The host is finished after the new screen starts, so the staff list leaves the
				 // back stack.
				 mContext.startActivity(intent);
				 ((ChangeUserListActivity) mContext).finish();
			 }
		 });
		 
		
		 

		return convertView;
	}

}
