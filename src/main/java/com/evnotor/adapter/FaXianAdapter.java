/*
 * Binds a list of article records to rows of R.layout.listview_faxian with title, creation date,
 * summary and picture. getView reuses rows through ViewHolder and wires the row's layout_tiaozhuan
 * click to open a web page, a shop detail screen or a signed article URL. It loads the picture
 * from the local file cache, or else downloads it through ImageService and posts the bitmap back
 * on viewHandler. addItems appends to the same list the adapter reads.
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

import com.evnotor.appclient.R;
import com.evnotor.appclient.ShopListMXActivity;
import com.evnotor.appclient.WebActivity;
import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.FileHelper;

import java.util.List;
import java.util.Map;

public class FaXianAdapter extends BaseAdapter {
	 private Context mContext;
	 private LayoutInflater mInflater;   
	 private List<Map<String,Object>> items; 
	public FaXianAdapter(Context context, List<Map<String,Object>> items) {
	        mContext = context;   
	        mInflater = LayoutInflater.from(mContext); 	    	
	        this.items = items;	        
	    }  
	
	 /**
	  * Appends to the shared list and returns it; nothing here notifies the list view, so the
	  * caller must call notifyDataSetChanged for the new row to appear.
	  */
	 public List<Map<String,Object>> addItems(Map<String,Object> item){
		     items.add(item);	     
		     return items;
	}  

	 /**
	  * Holds the row's child views and is stored as the row view's tag; the image view's own tag
	  * holds the picture URL.
	  */
	 public final class ViewHolder{
         public TextView textBiaoTi;
         public TextView textDateTime;
         public TextView textXiaoBiaoTi;
         public ImageView imageView1; 
         public LinearLayout layout_tiaozhuan;
     }

	 //将网络请的数据和UI的操作放到了子线程，在子线程向Handle发送消息给主线程，然后在主线程更改UI
	 private final Handler viewHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        }    
	    };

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
ViewHolder holder;
		
	      if (convertView == null) {     
	        	convertView = mInflater.inflate(R.layout.listview_faxian,null);   
	            holder = new ViewHolder();     
	            holder.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
	            holder.textBiaoTi=(TextView)convertView.findViewById(R.id.textBiaoTi);
	            holder.textDateTime=(TextView)convertView.findViewById(R.id.textDateTime);
	            holder.textXiaoBiaoTi=(TextView)convertView.findViewById(R.id.textXiaoBiaoTi);
	            holder.layout_tiaozhuan=(LinearLayout)convertView.findViewById(R.id.layout_tiaozhuan);
	            convertView.setTag(holder);       
	       }
	       else  
	             holder = (ViewHolder)convertView.getTag();     
	         
	       final String Title = items.get(position).get("Title").toString();
	       holder.textBiaoTi.setText(items.get(position).get("Title").toString());
	       holder.textDateTime.setText(items.get(position).get("CreateDate").toString());
	       holder.textXiaoBiaoTi.setText(items.get(position).get("Dis").toString());
	       
	       // User id and device id come from the "User" shared preferences and feed the checksum
	       // for the GetArticleContent action.
	       int userid = mContext.getSharedPreferences("User",Context.MODE_PRIVATE).getInt("ID", 0);                       			 		 
	   	   String TokenId = mContext.getSharedPreferences("User",Context.MODE_PRIVATE).getString("DeviceID", "");
	   	   // Timestamp and sign are computed when the row is bound, not when it is clicked, so the
	   	   // article URL carries the bind-time values.
	   	   String TimeStamp = Tools.getTimeStamp();
	   	   String sign = Tools.getCheckSign(String.valueOf(userid),TokenId, "GetArticleContent", TimeStamp,"evnotor");
	       final String LinkUrl = items.get(position).get("LinkUrl").toString();
	       // KindID and Ext1 must be stored as Integer; any other type throws ClassCastException
	       // and a missing key throws NullPointerException on unboxing.
	       final int KindID = (Integer) items.get(position).get("KindID");
	       final int Ext1 = (Integer) items.get(position).get("Ext1");
	       holder.layout_tiaozhuan.setOnClickListener(new View.OnClickListener(){
	    	   @Override
	    	   public void onClick(View v) {
	    		   // A non-empty LinkUrl wins over KindID; otherwise KindID 1 opens
	    		   // ShopListMXActivity with Ext1 as "Id", KindID 0 opens the signed article page,
	    		   // and any other KindID does nothing.
	    		   if(LinkUrl.length() > 0){
	    			   Intent intent = new Intent(mContext,WebActivity.class);
		    		   intent.putExtra("url", LinkUrl);
		    		   intent.putExtra("title", Title);
		    		   mContext.startActivity(intent);
	    		   }else{
	    			   if(KindID == 1){
	    				   Intent intent = new Intent(mContext,ShopListMXActivity.class);
	    				   Bundle bundle=new Bundle();
	    				   bundle.putInt("Id", Ext1);
	    				   intent.putExtras(bundle);
	    				   mContext.startActivity(intent);
	    			   }else if(KindID == 0){
	    				   Intent intent = new Intent(mContext,WebActivity.class);
	    				   // E.g. Ext1 42 and userid 7 give a URL ending in
	    				   // articleContentShow.aspx?OID=42&ACTION=GetArticleContent&UserID=7
	    				   // followed by the sign and timestamp.
	    				   String textUrl = Tools.getHttpWebUrlName()+"/tools/articleShow/articleContentShow.aspx?OID="+Ext1+"&ACTION="+"GetArticleContent"+"&UserID="+userid+"&sign="+sign+"&timestamp="+TimeStamp;
		    			   intent.putExtra("url", textUrl);	    				   
		    			   intent.putExtra("title", Title);
		    			   mContext.startActivity(intent);
	    			   }
	    		   }
	    	   }
	       });
	       
	       String ID = items.get(position).get("ID").toString();
	       String ImgSrc = items.get(position).get("ImgSrc").toString();
	       holder.imageView1.setTag(ImgSrc);
	       // Unlike the other adapters there is no prefix, so the cache file name is only what
	       // Tools.getImageNameAndJPG returns for the URL.
	       final String imagepath = Tools.getImageNameAndJPG(ImgSrc);
	 
	    	 Bitmap bitmap = null; 
	    	 
	    	 try { 
			     // A failed cache read is swallowed and leaves bitmap null, which leads to the
			     // download branch.
			     bitmap = FileHelper.getLocationImage(imagepath); 
			     holder.imageView1.setImageBitmap(bitmap);
				 
				 	 
		     } catch (Exception e1) { 
		    	 
		     }
	    	 
	    	 if(bitmap != null){
	    		 holder.imageView1.setImageBitmap(bitmap);
	    	 }else{
				 // Only picture strings longer than ten characters after trimming are downloaded.
				 if(ImgSrc.trim().length()>10){             
						 try {
							ImageService.getImage(ImgSrc, new ImageService.ImageServiceCallBack(){

								@Override
								public void imageDownload(byte[] imagebyte) {
									// Caching before decoding lets the next bind of this URL load
									// from disk.
									FileHelper.createLocationImage(imagepath, imagebyte);
									final Bitmap aBitmap = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length); 
									viewHandler.post(new Runnable() {                    
										@Override                    
										public void run() {  
											// Only while the row still shows this article.
											if (ImgSrc.equals(holder.imageView1.getTag())) holder.imageView1.setImageBitmap(aBitmap);
										}                
										});
								}
								 
							 });
						} catch (Exception e) {
						
						}  	 
	        		}  
			 }
		

	 
	    
	     
	     
		
		return convertView;
	}

}
