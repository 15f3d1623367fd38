/*
 * Lets the user gather up to three photos from the camera or the gallery, shows them in three
 * image slots, and uploads them one at a time as multipart POST requests. The images list is the
 * shared state: onActivityResult appends to it, showDelete removes from it, and reloadViews
 * rebinds every slot after each change. submit sends only the first image. Each UploadImage
 * callback sends the next image only after the server reports success for the previous one. The
 * chain ends with a success dialog that closes the activity, or stops at the first failure.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadPicturesActivity extends Activity {

	/**
	 * The three fixed slots; slot n shows images.get(n - 1), and the first empty slot, if any,
	 * acts as the add button.
	 */
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private TextView submit;
	private View loading;
	/**
	 * Display and upload order of the chosen pictures; all bitmaps stay in memory until removed or
	 * the activity ends.
	 */
	private ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	/**
	 * The camera writes its photo to this file; onActivityResult reads the bitmap from this URI
	 * but reads EXIF from the external storage path plus "/temp.jpg", so both must name the same
	 * file.
	 */
	private final String imageTempPath = "file:///sdcard/temp.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_pictures);

		iv1 = (ImageView)findViewById(R.id.image1);
		iv2 = (ImageView)findViewById(R.id.image2);
		iv3 = (ImageView)findViewById(R.id.image3);
		submit = (TextView)findViewById(R.id.submit);
		loading = findViewById(R.id.loading);

		// With an empty list this shows only the add button in the first slot and hides submit.
		reloadViews();
	}

	/**
	 * Starts the upload chain with image 0; with an empty list nothing is sent.
	 */
	public void submit(View sender) throws UnsupportedEncodingException {
		if (images.size() > 0) {
			MultipartEntity p = new MultipartEntity();
			// Missing preferences fall back to ID 0 and the default device id string.
			p.addPart("userid", new StringBody(String.valueOf(getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0))));
			p.addPart("deviceid", new StringBody(getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "")));
			p.addPart("action", new StringBody("UploadFiles_SGCL"));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        // Quality 100 keeps recompression loss low; the whole JPEG is buffered in memory
	        // before it is attached.
	        images.get(0).compress(Bitmap.CompressFormat.JPEG, 100, stream);
			p.addPart("image", new ByteArrayBody(stream.toByteArray(), "image/*", "image.jpg"));
			// Index 0 tells the callback which image this request carried, so it can pick the next
			// one.
			new UploadImage(0).setEntity(p).execute(Tools.getHttpWebUrlName() + "/dataprovide/getdate.aspx");
		}
	}

	/**
	 * One instance per request; the stored index links the server's reply to the image that was
	 * sent.
	 */
	private class UploadImage extends PostData {

		private int index;

		public UploadImage(int index) {
			super();
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			// The loading overlay covers the screen for each request in the chain and is hidden
			// again in onPostExecute.
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			// A failed request stops the chain; pressing submit again restarts from image 0, so
			// earlier images are sent again.
			if (result instanceof Exception) {
				new AlertDialog.Builder(UploadPicturesActivity.this)
				.setTitle("提示")
				.setMessage("上传失败，请重试。")
				.setNegativeButton("确定", null)
				.show();
			} else {
				if (result instanceof String) {
					try {
						JSONTokener jsonParser = new JSONTokener((String)result);
						JSONObject json = (JSONObject) jsonParser.nextValue();
						// A positive result means the image was accepted. With three images: index
						// 0 succeeds and sends 1, 1 succeeds and sends 2, then 2 equals size - 1
						// and the success dialog appears.
						if (json.getInt("result") > 0) {
							if (index < images.size() - 1) {
								index++;
								MultipartEntity p = new MultipartEntity();
								p.addPart("userid", new StringBody(String.valueOf(getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0))));
								p.addPart("deviceid", new StringBody(getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "")));
								p.addPart("action", new StringBody("UploadFiles_SGCL"));
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								images.get(index).compress(Bitmap.CompressFormat.JPEG, 100, stream);
								p.addPart("image", new ByteArrayBody(stream.toByteArray(), "image/*", "image.jpg"));
								new UploadImage(index).setEntity(p).execute(Tools.getHttpWebUrlName() + "/dataprovide/getdate.aspx");
							} else {
								new AlertDialog.Builder(UploadPicturesActivity.this)
								.setTitle("提示")
								.setMessage("上传成功。")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// The activity closes only after the user confirms the
										// success dialog.
										UploadPicturesActivity.this.finish();
									}
								})
								.show();
							}
						} else {
							// The server rejected the image, so its msg text is shown and no
							// further images are sent.
							new AlertDialog.Builder(UploadPicturesActivity.this)
							.setTitle("提示")
							.setMessage(json.getString("msg"))
							.setNegativeButton("确定", null)
							.show();
						}
					} catch (Exception e) {
						// Reached when the reply is not a JSON object (the cast fails) or lacks
						// result or msg, since getInt and getString throw JSONException.
						e.printStackTrace();
						new AlertDialog.Builder(UploadPicturesActivity.this)
						.setTitle("提示")
						.setMessage("上传失败，请重试。")
						.setNegativeButton("确定", null)
						.show();
					}
				} else {
					// Any result that is neither an Exception nor a String is treated as a
					// failure.
					new AlertDialog.Builder(UploadPicturesActivity.this)
					.setTitle("提示")
					.setMessage("上传失败，请重试。")
					.setNegativeButton("确定", null)
					.show();
				}
			}
		}
	}

	/**
	 * Request codes 1 (camera) and 2 (gallery) must match the cases in onActivityResult.
	 */
	private void showOptions() {
		new AlertDialog.Builder(this)
	       .setItems(new String[]{"拍照", "从手机相册选择"}, new DialogInterface.OnClickListener() {
	    	   @Override
	    	   public void onClick(DialogInterface dialog, int which) {
	    		   switch (which) {
				case 0:
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera saves the full photo to the temp file instead
					// of returning a small thumbnail in the result Intent.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(imageTempPath));
					startActivityForResult(cameraIntent, 1);
					break;
				case 1:
					Intent sdCardIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(sdCardIntent, 2);
					break;
				default:
					break;
				}
	    	   }
	       })
	       .setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
		   .show();
	}

	/**
	 * index is captured when the dialog opens; removing it shifts later images down, and
	 * reloadViews rebinds the slots so they stay aligned with the list.
	 */
	private void showDelete(final int index) {
		new AlertDialog.Builder(this)
	       .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
	    	   @Override
	    	   public void onClick(DialogInterface dialog, int which) {
	    		   switch (which) {
				case 0:
					images.remove(index);
					reloadViews();
					break;
				default:
					break;
				}
	    	   }
	       })
	       .setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
		   .show();
	}

	private void showDetail(int index) {
		// The picture is passed as JPEG bytes under the key imageBytes rather than as a Bitmap.
		Intent intent = new Intent(this, PictureDetailActivity.class);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        images.get(index).compress(Bitmap.CompressFormat.JPEG, 100, baos);
        intent.putExtra("imageBytes", baos.toByteArray());
        startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored and the list stays unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap b;
			switch (requestCode) {
			case 1:
				b = null;
				try {
					//通过Uri和目录下查看返回的图片文件
			        b = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageTempPath));
				} catch (Exception e) {
					// If decoding fails, b stays null and nothing is added.
					e.printStackTrace();
				}
				if (b != null) {
					// Caps width at 640 while keeping the aspect ratio, e.g. 3264x2448 gives scale
					// 640/3264 ≈ 0.196, which yields about 640x480.
					if (b.getWidth() > 640) {
						float scale = 640f / b.getWidth();
						b = rescaleBitmap(b, scale);
					}
					// undo the camera's rotation stored in the photo's EXIF data
					int degree = readPictureDegree(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg");
					// The angle comes from the file on disk, so scaling first does not affect it;
					// rotating 90 or 270 swaps the dimensions, e.g. 640x480 becomes 480x640.
					if (degree != 0) {
						b = rotateBitmap(b, degree);
					}
					images.add(b);
					reloadViews();
				}
				break;
			case 2:
				b = null;
				try {
			        b = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (b != null) {
					// Gallery images are only scaled; no EXIF rotation is applied on this path.
					if (b.getWidth() > 640) {
						float scale = 640f / b.getWidth();
						b = rescaleBitmap(b, scale);
					}
					images.add(b);
					reloadViews();
				}
				break;
			default:
				break;
			}
		}
	}

	private Bitmap rescaleBitmap(Bitmap b, float scale) {
		Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The filter flag smooths the downscaled pixels; a new bitmap is returned and the original
        // is not reused.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

	private Bitmap rotateBitmap(Bitmap b, int degree) {
		Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

	/**
	 * The switch sets visibility and listeners for the current count, and the loop below assigns
	 * the bitmaps. At three images no add slot is offered, so the interface cannot grow the list
	 * past three.
	 */
	private void reloadViews() {
		switch (images.size()) {
		case 0:
			submit.setVisibility(View.GONE);
			iv1.setVisibility(View.VISIBLE);
			// Resetting to add_btn clears any bitmap left in this slot after a deletion.
			iv1.setImageResource(R.drawable.add_btn);
			iv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showOptions();
				}
			});
			// Clears the long press so an add slot cannot open a delete dialog for an index that
			// no longer exists.
			iv1.setOnLongClickListener(null);
			// INVISIBLE rather than GONE keeps the hidden slots' space, so the visible slots do
			// not shift.
			iv2.setVisibility(View.INVISIBLE);
			iv2.setOnLongClickListener(null);
			iv3.setVisibility(View.INVISIBLE);
			iv3.setOnLongClickListener(null);
			break;
		case 1:
			submit.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.VISIBLE);
			iv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(0);
				}
			});
			iv1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(0);
					return true;
				}
			});
			iv2.setVisibility(View.VISIBLE);
			iv2.setImageResource(R.drawable.add_btn);
			iv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showOptions();
				}
			});
			iv2.setOnLongClickListener(null);
			iv3.setVisibility(View.INVISIBLE);
			iv3.setOnLongClickListener(null);
			break;
		case 2:
			submit.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.VISIBLE);
			iv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(0);
				}
			});
			iv1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(0);
					return true;
				}
			});
			iv2.setVisibility(View.VISIBLE);
			iv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(1);
				}
			});
			iv2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(1);
					return true;
				}
			});
			iv3.setVisibility(View.VISIBLE);
			iv3.setImageResource(R.drawable.add_btn);
			iv3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showOptions();
				}
			});
			iv3.setOnLongClickListener(null);
			break;
		case 3:
			submit.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.VISIBLE);
			iv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(0);
				}
			});
			iv1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(0);
					return true;
				}
			});
			iv2.setVisibility(View.VISIBLE);
			iv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(1);
				}
			});
			iv2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(1);
					return true;
				}
			});
			iv3.setVisibility(View.VISIBLE);
			iv3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(2);
				}
			});
			iv3.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(2);
					return true;
				}
			});
			break;
		}
		for (int index = 0; index < images.size(); index++) {
			Bitmap b = images.get(index);
			// resize this bitmap to fit the view
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iv1.getWidth(), iv1.getWidth());
			switch (index) {
			case 0:
				iv1.setLayoutParams(lp);
				iv1.setImageBitmap(b);
				break;
			case 1:
				iv2.setLayoutParams(lp);
				iv2.setImageBitmap(b);
				break;
			case 2:
				iv3.setLayoutParams(lp);
				iv3.setImageBitmap(b);
				break;
			}
		}
	}

	/*
	 * 读取照片的旋转角度
	 */
	private int readPictureDegree(String path) {
		// Stays 0 when the file cannot be read, the tag is missing (UNDEFINED default), or the
		// orientation is a flip or is normal, so the image is left unrotated.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

}
