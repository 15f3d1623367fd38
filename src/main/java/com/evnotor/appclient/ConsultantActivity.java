/*
 * Shows the user's assigned service manager, reading any cached details and photo from the
 * "Consultant" preferences, then refreshing them from the server when a network is available.
 * onCreate fills the views from preferences and sends two signed POST requests to App_ajax.ashx:
 * GetServerInfo for the manager's profile and GetNeedCommentCount for the review badge. It also
 * wires the call, SMS, rating, upload, SOS, change-manager and bind-by-work-number actions. Each
 * request runs through a PostData subclass whose onPostExecute parses a JSON object, writes to
 * SharedPreferences and updates views. Downloaded photos are cached to a file keyed by server id
 * and reach image1 through viewHandler.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.image.ImageService;
import com.evnotor.utility.Tools;
import com.jalvonix.customcontrol.BadgeView;
import com.jalvonix.customcontrol.FileHelper;
import com.jalvonix.network.IsNetworkConnected;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stays on screen until the change-manager link or a successful bind closes it with finish().
 */
public class ConsultantActivity extends Activity {
	 /**
	  * Used both as the SharedPreferences key and as the JSON field name in the GetServerInfo
	  * reply, so the two must match.
	  */
	 public static final String SERVER_ID = "ServerId";
	 protected static final String TAG = null;
	 private TextView textView1,textView2,textKeHuJingLi,JobName; 
	 private ImageButton imageButton1,imageButton2; 
	 private ImageView image1;
	 private RelativeLayout layout1;
	 private EditText editText1;
	 private Button button1;
	 BadgeView badge;
	 
	 Runnable runnable = new Runnable() {
		 @Override
		 public void run() {
		 }
	 };
	 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_consultant);
	        
	        image1= (ImageView) this.findViewById(R.id.imageView1);
	        
	        layout1=(RelativeLayout)this.findViewById(R.id.layout1);
	        // Hidden by default; GetServerInfo.onPostExecute makes it visible only when the reply
	        // carries a server id of 0 or less.
	        layout1.setVisibility(View.GONE);
	        
	        editText1=(EditText)this.findViewById(R.id.editText1);
	        
	        // The badge is drawn over image1 and stays hidden until GetNeedCommentCount reports a
	        // count above zero.
	        badge = new BadgeView(this, image1);
	        
	        
	        textView1= (TextView) this.findViewById(R.id.textView1);
	        // Falls back to a default label when no manager name has been cached yet.
	        textView1.setText(getSharedPreferences("Consultant", Context.MODE_PRIVATE).getString("ServerTrueName","专属经理"));
	        
	        textView2= (TextView) this.findViewById(R.id.textView2);
	        textView2.setText(getSharedPreferences("Consultant", Context.MODE_PRIVATE).getString("Zhiyejingli",""));
	        
	        JobName= (TextView) this.findViewById(R.id.JobName);
	        JobName.setText(getSharedPreferences("Consultant", Context.MODE_PRIVATE).getString("JobName",""));
	        
			// 0 means no manager has been cached, so the cached photo lookup is skipped.
			final int serverid = getSharedPreferences("Consultant", Context.MODE_PRIVATE).getInt(SERVER_ID, 0);
			if (serverid>0) {
				// For a server id of 7 this gives "zhuanshujingli7.jpg", the same name
				// GetServerInfo uses when it saves a downloaded photo.
				String fileName="zhuanshujingli"+String.valueOf(serverid)+".jpg";
				try {
					// Any failure loading the cached file is swallowed, so image1 keeps its layout
					// background until a download replaces it.
					Bitmap bitmap = FileHelper.getLocationImage(fileName);
					image1.setBackgroundResource(0);
					image1.setImageBitmap(bitmap);
				} catch (Exception e) {
				}
			}
	        
	        
	        textKeHuJingLi= (TextView) this.findViewById(R.id.textKeHuJingLi);
	        String prompt="如您对专属客服经理不满意可直接点击 【更换服务经理】，选择您喜欢的服务经理。";
	        ForegroundColorSpan blackspan= new ForegroundColorSpan(Color.BLACK);
	        ForegroundColorSpan redSpan= new ForegroundColorSpan(Color.RED);


	        SpannableStringBuilder fontStyle = new
	        SpannableStringBuilder(prompt);

	        // The three spans are laid out end to end by accumulating the length of each literal
	        // segment into start and end.
	        int start=0;
	        int end=0;
	        
	        end=start+"如您对专属客服经理不满意可直接点击 ".length();
	        fontStyle.setSpan(blackspan, start, end, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
	        
	        start=end;
	        // The first segment has 18 characters, including its trailing space, so the red span
	        // runs from 18 to 26 and covers the 8-character bracketed text.
	        end+="【更换服务经理】".length();
	        fontStyle.setSpan(redSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
	        
	        start=end;
	        end+="选择您喜欢的服务经理。".length();
	        // Starts at 26 and adds 11, ending at 37. This reuses the blackspan object set
	        // earlier, and setSpan moves an already attached span object to the new range.
	        fontStyle.setSpan(blackspan, start, end, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
	        
	        
	        textKeHuJingLi.setText(fontStyle);
	        
	        
	        IsNetworkConnected net= new IsNetworkConnected();
	        // Without a network only the toast and the button1 listener are set up. The other
	        // click handlers stay unattached, and imageButton1 and imageButton2 remain null.
	        if (net.isNetworkConnected(ConsultantActivity.this)) 
	        {
	        	
	        	
	    	//生成签名
	        	int UserID=getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID",0);
	    		String TokenId=getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID","");
				
				String ACTION="GetServerInfo";
	    		String TimeStamp=Tools.getTimeStamp();
				// The signature is built from the user id, device token, action name and
				// timestamp. The same timestamp must be sent in the parameters for the server to
				// match it.
				String sign=Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"YOUR_SIGN_KEY");
				ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				// This request and CallSevice use the keys "ACTION" and "TimeStamp", while the
				// others use lowercase "action" and "timestamp". Each request sends exactly the
				// keys listed here.
				param.add(new BasicNameValuePair("ACTION","GetServerInfo"));
				param.add(new BasicNameValuePair("UserID",String.valueOf(UserID)));
				param.add(new BasicNameValuePair("sign",sign));
				param.add(new BasicNameValuePair("TimeStamp",TimeStamp));
				
				try
		        {
		            // Encoding the form entity can throw UnsupportedEncodingException; the request
		            // is then skipped and only a stack trace is printed.
		            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param);
		            new GetServerInfo()
		                .setEntity(entity)
		                .execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
				
				
				String USER_IMAGE_KEY = "UserImage";
				SharedPreferences.Editor editor =getSharedPreferences(USER_IMAGE_KEY,Context.MODE_PRIVATE).edit();
	           	editor.commit();

	           	//未读评价数量
				String ACTION2="GetNeedCommentCount";
				String TimeStamp2=Tools.getTimeStamp();
				String sign2=Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION2,TimeStamp2,"YOUR_SIGN_KEY");
				ArrayList<BasicNameValuePair> param2 = new ArrayList<BasicNameValuePair>();
				// The reply is handled by GetNeedCommentCount, which drives the badge on image1.
				param2.add(new BasicNameValuePair("action",ACTION2));
				param2.add(new BasicNameValuePair("UserID",String.valueOf(UserID)));
				param2.add(new BasicNameValuePair("sign",sign2));
				param2.add(new BasicNameValuePair("timestamp",TimeStamp2));
				
				try
		        {
		            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param2);
		            new GetNeedCommentCount()
		                .setEntity(entity)
		                .execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
	        	
	        	
	        	// Tapping the photo opens the rating page in WebActivity with a freshly signed
	        	// URL, so each tap gets a new timestamp.
	        	image1.setOnClickListener(new OnClickListener(){
	                 public void onClick(View arg0)
	                 { 
	                	 //服务评价
	                	int UserID=getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID",0);
	            		String TokenId=getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID","");
						String ACTION="privateServiceComment";
						String TimeStamp=Tools.getTimeStamp();
						String sign=Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"YOUR_SIGN_KEY");
						
						Intent intent =  new Intent();
						// The query string carries the same four values as the POST requests:
						// UserID, timeStamp, action and sign.
						String url=Tools.getHttpWebUrlName()+"/tools/PrivateService/PrivateServiceComment.aspx?UserID=" + UserID+"&timeStamp="+TimeStamp+"&action="+ACTION+"&sign="+sign;
				        intent.putExtra("url", url);
				        intent.putExtra("title", "服务评价");
				        intent.setClass(ConsultantActivity.this, WebActivity.class);
				        startActivity(intent);
				        // toggle() on a shown badge hides it; the isShown check keeps a hidden
				        // badge from being made visible.
				        if (badge.isShown()){
		                	badge.toggle();
		                }
	                 }
	            });
	        	
	        	imageButton1 = (ImageButton) this.findViewById(R.id.imageButton1); 
	        	imageButton1.setOnClickListener(new OnClickListener(){
	                 public void onClick(View arg0)
	                 { 
	         			// Reports the call to the server and then dials at once, without waiting
	         			// for the reply. Any failure reply only appears later as a dialog from
	         			// CallSevice.
	         			String ACTION="CallSevice";
	         			String TimeStamp=Tools.getTimeStamp();
	         			String sign=Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"YOUR_SIGN_KEY");
	         			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
	         			param.add(new BasicNameValuePair("ACTION","CallSevice"));
	         			param.add(new BasicNameValuePair("UserID",String.valueOf(UserID)));
	         			param.add(new BasicNameValuePair("sign",sign));
	         			param.add(new BasicNameValuePair("TimeStamp",TimeStamp));
	         			
	         			try 
	         	        {
	         	            UrlEncodedFormEntity entity;
	         	            entity = new UrlEncodedFormEntity(param);
	         	            new CallSevice()
	         	                .setEntity(entity)
	         	                .execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
	         	        } catch (UnsupportedEncodingException e) {
	         	            e.printStackTrace();
	         	        }
	                	    // ACTION_CALL dials directly with the phone number cached under
	                	    // "Consultant". If nothing has been cached, the URI is just "tel:".
	                	    Intent phoneIntent=new Intent(
	     	                        Intent.ACTION_CALL,
	     	                        Uri.parse("tel:"+getSharedPreferences("Consultant", Context.MODE_PRIVATE).getString("Phone", "")));
	     	                startActivity(phoneIntent);
	                 }
	            }); 
	        	imageButton2 = (ImageButton) this.findViewById(R.id.imageButton2); 
	        	imageButton2.setOnClickListener(new OnClickListener(){
	                 public void onClick(View arg0)
	                 {   
	         			String ACTION="SendMsg";
	         			String TimeStamp=Tools.getTimeStamp();
	         			String sign=Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"YOUR_SIGN_KEY");
	         			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
	         			param.add(new BasicNameValuePair("action","SendMsg"));
	         			param.add(new BasicNameValuePair("UserID",String.valueOf(UserID)));
	         			param.add(new BasicNameValuePair("sign",sign));
	         			param.add(new BasicNameValuePair("timestamp",TimeStamp));
	         			
	         			try 
	         	        {
	         	            UrlEncodedFormEntity entity;
	         	            entity = new UrlEncodedFormEntity(param);
	         	            // The SendMsg reply is handled by GetServerInfo, so it only takes effect if it
	         	            // carries a UserId above 0. Otherwise getInt throws and the exception
	         	            // is just printed.
	         	            new GetServerInfo()
	         	                .setEntity(entity)
	         	                .execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
	         	        } catch (UnsupportedEncodingException e) {
	         	            e.printStackTrace();
	         	        }
	                    // Opens an SMS composer addressed to the cached phone number with a preset
	                    // greeting as the body.
	                    Uri uri = Uri.parse("smsto:"+getSharedPreferences("Consultant", Context.MODE_PRIVATE).getString("Phone", ""));
	     	           	Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
	     	           	smsIntent.putExtra("sms_body", "你好！"); 
	     	           	startActivity(smsIntent);
	                 }
	            }); 
	        	
	            // The upload and SOS buttons only start their activities and send no requests.
	            ImageButton bt3 = (ImageButton) this.findViewById(R.id.imageButton3); 
	            bt3.setOnClickListener(new OnClickListener()
	            { 
	                public void onClick(View v) 
	                { 
	                	Intent intent =  new Intent();
	                    intent.setClass(ConsultantActivity.this, UplodaPicturesActivity2.class); 
	                    startActivity(intent);
	                } 
	            }); 
	            
	            
	            
	            ImageButton bt4 = (ImageButton) this.findViewById(R.id.imageButton4); 
	            bt4.setOnClickListener(new OnClickListener()
	            { 
	                public void onClick(View v) 
	                { 
	                	Intent intent =  new Intent();
	                    intent.setClass(ConsultantActivity.this, SOSActivity2.class); 
	                    startActivity(intent);
	                } 
	            }); 
	            
	            
	            
	        	//更换客服经理
	            textKeHuJingLi.setOnClickListener(new OnClickListener()
	            { 
	                public void onClick(View v) 
	                { 
	                	
	               	 // finish() closes this screen after starting ChangeSelect, so Back from the
	               	 // selection screen does not return here.
	               	 Intent intent =  new Intent();
	           	     intent.setClass(ConsultantActivity.this, ChangeSelect.class); 
	           	     startActivity(intent);
	               	 finish();

	                } 
	            });
	            
	        	
	        }else{
	        	// Nothing is fetched in this branch, so the views show only what the preferences
	        	// already held.
	        	Toast.makeText(getApplicationContext(),"当前没有可用网络！", Toast.LENGTH_LONG).show();
	        }
	        
	        
	        button1= (Button) this.findViewById(R.id.button1);
	    	// Registered outside the network check, so binding can be tried offline. The request
	    	// then depends on whatever PostData does without a connection.
	    	button1.setOnClickListener(new OnClickListener() {
	    		 public void onClick(View arg0)
	             { 
	    			 String WorkNum=editText1.getText().toString().trim();
	    				// A trimmed empty work number only shows a field error, and no request is
	    				// sent.
	    				if(WorkNum.length()==0)
	    				{
	    					editText1.setError("不能为空");
	    				}else{
	    				
	    				
	    			 int UserID=getSharedPreferences("User", Context.MODE_PRIVATE).getInt("ID",0);
	     			String TokenId=getSharedPreferences("User", Context.MODE_PRIVATE).getString("DeviceID","");
	     			
	     			String ACTION="BindEmpByWorkNum";
	     			String TimeStamp=Tools.getTimeStamp();
	     			String sign=Tools.getCheckSign(String.valueOf(UserID),TokenId,ACTION,TimeStamp,"YOUR_SIGN_KEY");
	     			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
	     			param.add(new BasicNameValuePair("action",ACTION));
	     			param.add(new BasicNameValuePair("UserID",String.valueOf(UserID)));
	     			param.add(new BasicNameValuePair("sign",sign));
	     			param.add(new BasicNameValuePair("timestamp",TimeStamp));
	     			// The work number is read and trimmed again here, so it matches the value
	     			// checked above.
	     			param.add(new BasicNameValuePair("WorkNum",editText1.getText().toString().trim()));
	     			try 
	     	        {
	     	            UrlEncodedFormEntity entity;
	     	            entity = new UrlEncodedFormEntity(param);
	     	            new ConsultantActivity.Binding()
	     	                .setEntity(entity)
	     	                .execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
	     	        } catch (UnsupportedEncodingException e) {
	     	            e.printStackTrace();
	     	        }
	    				}
	             }
	    	});
	        
	        
	    }
	    
	    
	    
	    /**
	     * Created when the activity is constructed, which happens on the main thread. Runnables
	     * posted to it therefore run on the UI thread, and image downloads use it to touch image1.
	     */
	    private final Handler viewHandler = new Handler(){
    		@Override
			public void handleMessage(Message msg){
			}    		
    	};
	    
	    /**
	     * Handles both the GetServerInfo reply and the SendMsg reply, caching the manager profile
	     * and repointing the call and SMS buttons at the returned phone number.
	     */
	    private class GetServerInfo extends PostData{
	    	@Override
	    	protected void onPreExecute(){
	    	}
	    	@Override
	    	protected void onPostExecute(Object result){
	    	// Results that are not strings are ignored, so failed requests leave the screen
	    	// unchanged.
	    	if(result instanceof String){
	    	try{
	    		JSONTokener jsonParser = new JSONTokener((String) result);
	    	    JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();

	    		// Every getInt and getString here throws JSONException when its field is missing.
	    		// The outer catch then prints it, and the editor is never committed.
	    		int userId=jsonPerson.getInt("UserId");
            	if(userId>0){
            		SharedPreferences.Editor editor = getSharedPreferences("Consultant", Context.MODE_PRIVATE).edit();
            		
            		editor.putInt("UserId", userId);
            		final int serverid = jsonPerson.getInt(SERVER_ID);
            		editor.putInt(SERVER_ID, serverid);
            		editor.putString("ServerTrueName", jsonPerson.getString("ServerTrueName"));
            		// Views are updated before commit(), so a missing later field can leave the
            		// screen showing values that were never saved.
            		textView1.setText(jsonPerson.getString("ServerTrueName"));
        			
            		editor.putInt("NoticCount", jsonPerson.getInt("NoticCount"));
        			editor.putInt("CommentCount", jsonPerson.getInt("CommentCount"));
        			editor.putInt("MsgCount", jsonPerson.getInt("MsgCount"));
            		
        			final String urlPathContent = jsonPerson.getString("PhotoPath");
        			//图片路径
        			editor.putString("PhotoPath", urlPathContent);
        			
        			editor.putString("Age", jsonPerson.getString("Age"));
        			editor.putString("JobName", jsonPerson.getString("JobName"));
        			
        			JobName.setText(jsonPerson.getString("JobName"));
        			
        			editor.putString("Zhiyejingli", jsonPerson.getString("Zhiyejingli"));
        			textView2.setText(jsonPerson.getString("Zhiyejingli"));
        			
        			editor.putString("Fuwuxuanyan", jsonPerson.getString("Fuwuxuanyan"));
        			editor.putString("Phone", jsonPerson.getString("Phone"));
        			
        			// All profile fields are saved together in one commit. Phone is read again
        			// below for the button listeners.
        			editor.commit();
        			
        			//拨打电话
        			final String Phone = jsonPerson.getString("Phone");
        			// Replaces the onCreate listeners. After a successful refresh, tapping call or
        			// SMS no longer sends the CallSevice or SendMsg request and uses this reply's
        			// number instead of the preferences.
        			imageButton1.setOnClickListener(new OnClickListener(){
        		           	public void onClick(View v) 
        		           	{ 
        		           		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Phone))); 
        		           	}
        		    });
        			
        			imageButton2.setOnClickListener(new OnClickListener(){
        	        	   public void onClick(View arg0)
        	                   { 
        	                    Uri uri = Uri.parse("smsto:"+Phone);
        	        	           	Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
        	        	           	smsIntent.putExtra("sms_body", "你好！"); 
        	        	           	startActivity(smsIntent);
        	                   }
        	              });
        	        	
        	        	// A server id of 0 or less shows layout1 with the change-manager hint.
        	        	if(!(serverid>0)){
        	        		//显示更换服务经理选下方“更换服务经理”
        	            	layout1.setVisibility(View.VISIBLE);
        	        	}
        			
        			try {
        				// The photo is downloaded from PhotoPath. Only an exception thrown
        				// synchronously by getImage reaches the toast below.
        				ImageService.getImage(urlPathContent, new ImageService.ImageServiceCallBack() {

    						@Override
    						public void imageDownload(final byte[] data) {
    							// Cached only for a positive server id, under the same file name
    							// onCreate reads, so the next launch shows the photo before any
    							// download.
    							if(serverid>0){
    								String fileName="zhuanshujingli"+String.valueOf(serverid)+".jpg";
    								FileHelper.createLocationImage(fileName, data);
    							}
    							
    							final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        						// The bitmap is decoded in the callback, but setting it on image1
        						// is posted to viewHandler.
        						viewHandler.post(new Runnable() {
        							@Override
        							public void run() {
        								image1.setBackgroundResource(0);
    									image1.setImageBitmap(bitmap);
        	                		}
        						});
    						}
    					});
    				} catch (Exception e) {
    					// Shows the generic error string resource instead of the exception detail.
    					Toast.makeText(ConsultantActivity.this, R.string.error, Toast.LENGTH_LONG).show();
    				}
        	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	 
	    	}
	    	}
	    }
	    
	    
	    //未读评价数量
	    private class GetNeedCommentCount extends PostData{
	    	@Override
	    	protected void onPreExecute(){
	    	}
	    	/**
	    	 * A result of 0 or less, a non-string result or a parse error leaves both the stored
	    	 * count and the badge unchanged.
	    	 */
	    	@Override
	    	protected void onPostExecute(Object result){
	    	if(result instanceof String){
	    	try{
	    	JSONTokener jsonParser = new JSONTokener((String) result);
	    	JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
	    	int result1=jsonPerson.getInt("result");
	    	// Only a positive "result" means "count" is present and valid.
	    	if(result1>0){
	    		
	    		final int number = jsonPerson.getInt("count");

	    		// The count is stored in its own "GetNeedCommentCount" preferences file, separate
	    		// from "Consultant".
	    		SharedPreferences.Editor editor =getSharedPreferences("GetNeedCommentCount",Context.MODE_PRIVATE).edit();
	           	editor.putInt("count",number);
	           	editor.commit();
	            	
				viewHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A count of 0 leaves the badge hidden. A count of 3, for example, shows a
						// badge reading "3" in white on red.
						if (number>0) {
							badge.setText(String.valueOf(number));
					    	badge.setBadgePosition(2);
					        //Text Color
				        	badge.setTextColor(Color.WHITE);
				        	//Background Color   
					    	badge.setBadgeBackgroundColor(Color.RED);
					    	badge.setTextSize(18);
					    	badge.show();
						}
					}
				});
	            	

    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	 
	    	}
	    	}
	    }
    
	 /**
	  * Handles the reply to the bind-by-work-number request sent from button1.
	  */
	 private class  Binding extends  PostData
		{
			@Override
			protected  void onPreExecute()
			{
				
			}
			
			@Override
			protected  void  onPostExecute(Object  result)
			{
				if  (result  instanceof String)
				{
					try 
					{
						
						JSONTokener  jsonParser=new JSONTokener((String)  result); 
						JSONObject  jsonPerson=(JSONObject)  jsonParser.nextValue(); //JSONObject是一个无序的 key-value对集合
						
						// A ResultId above 0 means the bind succeeded; otherwise ErrorMSG carries
						// the message to show.
						int result1=jsonPerson.getInt("ResultId");
						if(result1>0)
						{
							// Starts a new instance of this activity and finishes this one, so
							// onCreate runs again and refetches the new manager's details.
							Intent intent =  new Intent(ConsultantActivity.this, ConsultantActivity.class); 
				    	    startActivity(intent);
				    	    finish();
						}else
						{
							 // The dialog has only a dismiss button and changes no state.
							 new AlertDialog.Builder(ConsultantActivity.this).setTitle("提示").setMessage(jsonPerson.getString("ErrorMSG")).setNegativeButton("确定",null).show();
						}
						
					} catch (Exception e)
					{
							e.printStackTrace();
					}
				}
			} 
		}
	 
	    /**
	     * Handles the server's reply to the call report sent when imageButton1 is tapped before
	     * any refresh.
	     */
	    private class CallSevice extends PostData{
	    	@Override
	    	protected void onPreExecute(){
	    	}
	    	@Override
	    	protected void onPostExecute(Object result){
	    	if(result instanceof String){
	    	try{
	    	JSONTokener jsonParser = new JSONTokener((String) result);
	    	JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
	    	int result1=jsonPerson.getInt("result");
	    	// A positive result needs no action because the dialer has already been started.
	    	if(result1>0){
	    		
	    		}
	    		else{
	    			// Parse errors are caught and dropped without any output, unlike the other
	    			// handlers, which print the stack trace.
	    			new AlertDialog.Builder(ConsultantActivity.this).setTitle("提示").setMessage(jsonPerson.getString("msg")).setNegativeButton("确定",null).show();
	    		}
	    	} catch (Exception e) {
	    	}
	 
	    	}
	    	}
	    }
}
