/*
 * Decodes the byte array passed under imageBytes into a bitmap for a single image view, and
 * finishes when the image is tapped.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/** One picture of the "imageBytes" extra, full screen; a tap closes it. */
public class PictureDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_detail);
		byte[] bytes = getIntent().getByteArrayExtra("imageBytes");
		ImageView image = (ImageView) findViewById(R.id.imageView1);
		// A missing extra throws here on bytes.length. Bytes that cannot be decoded give a null
		// bitmap, which leaves the view empty.
		image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
