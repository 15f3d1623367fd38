/*
 * ImageView that downloads an image from a URL, decodes it, displays it and keeps the decoded
 * bitmap for getBitmap.
 */
package com.jalvonix.customcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvonix.network.GetData;

public class NetworkImageView extends ImageView{

	private Bitmap bitmap;
	private boolean isLoading;
	
	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void loadNetworkImage(String url) {
        // Calls made while a download is running are dropped rather than queued, so that URL is
        // never loaded.
        if (!isLoading) {
            new LoadImage().execute(url);
        }
    }
	
	public Bitmap getBitmap() {
        return bitmap;
    }
	
	class LoadImage extends GetData {
        @Override
        protected void onPreExecute() {
            // Cleared again in onPostExecute, which always runs before the result is checked.
            isLoading = true;
        }
         
        @Override
        protected void onPostExecute(Object data) {
            isLoading = false;
            // GetData delivers either the bytes or an Exception; only a result whose class is
            // exactly Exception is skipped, and any other result is cast to byte[].
            if (data.getClass() != Exception.class) {
                byte[] bytes = (byte[]) data;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                setImageBitmap(bitmap);
            }
        }
    }
}
