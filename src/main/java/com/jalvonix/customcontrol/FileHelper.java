/*
 * Saves and loads image files in a fixed folder on external storage, creating the folder on first
 * use. Each write runs on a new background thread and returns immediately, while reads decode
 * synchronously and return null for an empty name or on any failure.
 */
package com.jalvonix.customcontrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileHelper {
	//save files to SDCARD
	public static final String TAG = FileHelper.class.getSimpleName();
	
	public static final String IMAGE_FILE_PATH = "/EVNOTOR/images/";

	public static void createLocationImage(final String image, final byte[] buffer){
		// An empty name or buffer returns without starting a thread; a failed write is only
		// logged.
		if(image == null || image.length()<=0) return;
		if(buffer == null || buffer.length<=0) return;

		new Thread(){
			public void run(){
				String savefilepath = getFileSavePath()+"/"+image;
				OutputStream stream = null;
				try {
					stream = new FileOutputStream(savefilepath);
					stream.write(buffer);
					stream.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());

				}finally{
					if(stream != null) {
						try {
							stream.close();
						} catch (Exception e2) {
						}
					}
				}
			}
		}.start();
	}

	public static Bitmap getLocationImage(String image){
		if(image == null || image.length()<=0) return null;
		try{
			String savefilepath = getFileSavePath()+"/"+image;
			// decodeFile returns null when the file is missing or cannot be decoded.
			return BitmapFactory.decodeFile(savefilepath);
		}catch(Exception e){
		}
		return null;
	}

	public static String getFileSavePath(){
		// Appended to the storage root; mkdirs also creates any missing parent folders.
		String fileImage = Environment.getExternalStorageDirectory()+IMAGE_FILE_PATH;
		File file = new File(fileImage);
		if(!file.exists()){
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

}
