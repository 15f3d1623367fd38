/*
 * Lets the user collect up to three photos from the camera or the gallery, shows them in three
 * image slots, and uploads them one at a time as multipart posts. Each picked bitmap is scaled to
 * at most 640 pixels wide, turned by its EXIF orientation and appended to the shared images list.
 * Every change to that list is followed by reloadViews, which rebinds each slot's click and
 * long-click actions to the list's current size. submit sends image 0, and each successful reply
 * makes UploadImage send the next index until the last one. After the last one, a success dialog
 * closes the activity; any failure stops the chain with a dialog.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class UplodaPicturesActivity2 extends Activity {

	private ImageView iv1, iv2, iv3;
	private TextView submit;
	private View loading;

	/**
	 * Order matters: the bitmap at index i is shown in slot i + 1, is the one opened or deleted
	 * from that slot, and is the i-th image uploaded.
	 */
	private ArrayList<Bitmap> images = new ArrayList<Bitmap>();

	/**
	 * The camera is asked to write its full-size photo to this URI, and request 1 in
	 * onActivityResult reads the photo back from the same URI.
	 */
	private final String imageTempPath = "file:///sdcard/temp.jpg";

	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_uploda_pictures_activity2);

		iv1 = (ImageView) findViewById(R.id.image1);
		iv2 = (ImageView) findViewById(R.id.image2);
		iv3 = (ImageView) findViewById(R.id.image3);
		submit = (TextView) findViewById(R.id.submit);
		loading = findViewById(R.id.loading);

		// The list is empty at this point, so slot 1 becomes the add button and submit is hidden.
		reloadViews();
	}

	/**
	 * Starts the upload chain at index 0; the remaining images are sent from
	 * UploadImage.onPostExecute, so only one request is in flight at a time. Nothing happens when
	 * no image has been added.
	 */
	public void submit(View sender) throws UnsupportedEncodingException {
		if (images.size() <= 0)
			return;

		MultipartEntity multipartEntity = new MultipartEntity();
		// If the preferences hold no ID, 0 is sent; if they hold no DeviceID, an empty string is
		// sent.
		multipartEntity
				.addPart(
						"UserID",
						new StringBody(
								getSharedPreferences("User", Context.MODE_PRIVATE)
										.getInt("ID", 0) + ""));
		multipartEntity
				.addPart(
						"DeviceID",
						new StringBody(
								getSharedPreferences("User", Context.MODE_PRIVATE)
										.getString("DeviceID", "")));
		multipartEntity
				.addPart("ACTION", new StringBody("CustomerUploadPhoto"));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap in memory is re-encoded as JPEG at quality 100, so what is uploaded is the
		// scaled and rotated copy, not the source file.
		images.get(0).compress(CompressFormat.JPEG, 100, baos);
		multipartEntity.addPart("image", new ByteArrayBody(baos.toByteArray(),
				"image/*", "image.jpg"));

		new UploadImage(0)
				.setEntity(multipartEntity)
				.execute(Tools.getHttpWebUrlName()
						+ "/DataProvide/getdate.aspx");
	}

	/**
	 * Item 0 starts the camera with request code 1 and item 1 starts the gallery picker with
	 * request code 2; onActivityResult switches on those same codes.
	 */
	private void showOptions() {
		new AlertDialog.Builder(UplodaPicturesActivity2.this).setItems(
				new String[] { "拍照", "从手机相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// With EXTRA_OUTPUT set, the camera writes the image to that file
							// instead of returning it in the result intent, which is why request 1
							// never reads data.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.parse(imageTempPath));
							startActivityForResult(intent, 1);
							break;
						}
						case 1: {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 2);
							break;
						}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * index is captured when the dialog is built. Removing it shifts later images down one place,
	 * so reloadViews must run right after to rebind every slot to its new index.
	 */
	private void showDelete(final int index) {
		new AlertDialog.Builder(UplodaPicturesActivity2.this).setItems(
				new String[] { "删除" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
							images.remove(index);
							reloadViews();
							break;
						}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The image is handed over as JPEG bytes in the "imageBytes" extra rather than as the Bitmap
	 * object.
	 */
	private void showDetail(int index) {
		Intent intent = new Intent(UplodaPicturesActivity2.this,
				PictureDetailActivity.class);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		images.get(index).compress(CompressFormat.JPEG, 100, baos);
		intent.putExtra("imageBytes", baos.toByteArray());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker result leaves the list and the slots unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap b;
			switch (requestCode) {
			case 1:
				b = null;
				try {
					b = MediaStore.Images.Media.getBitmap(getContentResolver(),
							Uri.parse(imageTempPath));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "读取图片失败。", Toast.LENGTH_SHORT).show();
				}
				if (b != null) {
					int width = b.getWidth();
					// Scaling is checked before rotation, on the stored width. Example: a
					// 4000×3000 photo tagged ROTATE_90 gets scale 640/4000 = 0.16, becomes
					// 640×480, then 480×640 after rotating. Images 640 pixels wide or less keep
					// their size.
					if (width > 640) {
						float scale = 640F / width;
						b = rescaleBitmap(b, scale);
					}
					String tempImagePath = Environment
							.getExternalStorageDirectory().getPath()
							+ "/temp.jpg";
					// The rotation is read from the EXIF data of the photo the camera wrote. A
					// missing or unreadable file gives 0, so no rotation is applied.
					int degree = readPictureDegree(tempImagePath);
					if (degree != 0)
						b = rotateBitmap(b, degree);
					images.add(b);
					reloadViews();
				}
				break;
			case 2:
				b = null;
				try {
					// For the picker, data.getData() is the content URI of the chosen image.
					b = MediaStore.Images.Media.getBitmap(getContentResolver(),
							data.getData());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "读取图片失败。", Toast.LENGTH_SHORT).show();
				}
				if (b != null) {
					int width = b.getWidth();
					if (width > 640) {
						float scale = 640F / width;
						b = rescaleBitmap(b, scale);
					}
					// The rotation is read from the picked image's own file, as the gallery records it.
					String tempImagePath = "";
					// Only the first row's file-path column is read, and the cursor is closed
					// whether or not a path was found.
					Cursor cursor = getContentResolver().query(data.getData(),
							new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst() && cursor.getString(0) != null)
							tempImagePath = cursor.getString(0);
						cursor.close();
					}
					int degree = readPictureDegree(tempImagePath);
					if (degree != 0)
						b = rotateBitmap(b, degree);
					images.add(b);
					reloadViews();
				}
				break;
			}
		}
	}

	/**
	 * The same factor on both axes keeps the aspect ratio, and filtering is on to smooth the
	 * downscale; a new bitmap is returned.
	 */
	private Bitmap rescaleBitmap(Bitmap b, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
				matrix, true);
	}

	/**
	 * For 90 or 270 degrees the returned bitmap has its width and height swapped.
	 */
	private Bitmap rotateBitmap(Bitmap b, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
				matrix, true);
	}

	/**
	 * With n images, slots 1..n show them (tap opens the detail view, long press offers delete),
	 * slot n + 1 becomes the add button if n < 3, and later slots are INVISIBLE so they keep their
	 * space. submit is shown whenever n > 0.
	 */
	private void reloadViews() {
		switch (images.size()) {
		case 0: {
			submit.setVisibility(View.GONE);
			iv1.setVisibility(View.VISIBLE);
			iv1.setImageResource(R.drawable.add_btn);
			iv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showOptions();
				}
			});
			// Long-click listeners are cleared on add and hidden slots so a slot that used to hold
			// an image no longer offers to delete an index that is gone.
			iv1.setOnLongClickListener(null);
			iv2.setVisibility(View.INVISIBLE);
			iv2.setOnLongClickListener(null);
			iv3.setVisibility(View.INVISIBLE);
			iv3.setOnLongClickListener(null);
			break;
		}
		case 1: {
			submit.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.VISIBLE);
			iv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(0);
				}
			});
			iv1.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(0);
					return true;
				}
			});
			iv2.setVisibility(View.VISIBLE);
			iv2.setImageResource(R.drawable.add_btn);
			iv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showOptions();
				}
			});
			iv2.setOnLongClickListener(null);
			iv3.setVisibility(View.INVISIBLE);
			iv3.setOnLongClickListener(null);
			break;
		}
		case 2: {
			submit.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.VISIBLE);
			iv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(0);
				}
			});
			iv1.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(0);
					return true;
				}
			});
			iv2.setVisibility(View.VISIBLE);
			iv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(1);
				}
			});
			iv2.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(1);
					return true;
				}
			});
			iv3.setVisibility(View.VISIBLE);
			iv3.setImageResource(R.drawable.add_btn);
			iv3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showOptions();
				}
			});
			iv3.setOnLongClickListener(null);
			break;
		}
		case 3: {
			submit.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.VISIBLE);
			iv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(0);
				}
			});
			iv1.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(0);
					return true;
				}
			});
			iv2.setVisibility(View.VISIBLE);
			iv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(1);
				}
			});
			iv2.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(1);
					return true;
				}
			});
			iv3.setVisibility(View.VISIBLE);
			iv3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDetail(2);
				}
			});
			iv3.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(2);
					return true;
				}
			});
			break;
		}
		}

		// Second pass: each filled slot gets its bitmap and a square size equal to slot 1's
		// current width, so all filled slots match.
		for (int i = 0; i < images.size(); i++) {
			Bitmap b = images.get(i);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					iv1.getWidth(), iv1.getWidth());
			switch (i) {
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

	// 读取照片旋转角度
	private int readPictureDegree(String path) {
		// Only ROTATE_90, ROTATE_180 and ROTATE_270 give a nonzero angle; normal, undefined,
		// flipped or transposed tags all give 0. If the file cannot be read, the IOException is
		// logged and 0 is returned.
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

	private class UploadImage extends PostData {

		/**
		 * The position in images that this request carries; the follow-up request is built for
		 * index + 1.
		 */
		private int index;

		public UploadImage(int index) {
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			// Each request in the chain shows the loading view again, and each onPostExecute hides
			// it.
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {

			loading.setVisibility(View.GONE);

			// An Exception result goes straight to the failure dialog. A String result is parsed
			// as a JSON object whose int "result" greater than 0 means success. Any other result
			// type, or a parse error, falls through to the failure dialog at the end.
			if (result instanceof Exception) {
				new AlertDialog.Builder(UplodaPicturesActivity2.this).setTitle(
						"提示").setMessage("上传失败，请重试。")
						.setNegativeButton("确定", null).show();
			} else {
				if (result instanceof String) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) result);

						JSONObject o = (JSONObject) jsonParser.nextValue();
						int code = o.getInt("result");
						if (code > 0) {
							// Example with 3 images: replies for indexes 0 and 1 satisfy index < 2
							// and send 1 and then 2; the reply for 2 fails the test and shows the
							// success dialog. Starting again through submit begins once more at
							// index 0.
							if (index < (images.size() - 1)) {
								index++;

								MultipartEntity multipartEntity = new MultipartEntity();
								multipartEntity
										.addPart(
												"UserID",
												new StringBody(
														getSharedPreferences(
																"User",
																Context.MODE_PRIVATE)
																.getInt("ID", 0)
																+ ""));
								multipartEntity
										.addPart(
												"DeviceID",
												new StringBody(
														getSharedPreferences(
																"User",
																Context.MODE_PRIVATE)
																.getString(
																		"DeviceID",
																		"")));
								multipartEntity
										.addPart(
												"ACTION",
												new StringBody(
														"CustomerUploadPhoto"));
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								images.get(index).compress(CompressFormat.JPEG,
										100, baos);
								multipartEntity.addPart("image",
										new ByteArrayBody(
												baos.toByteArray(),
												"image/*", "image.jpg"));

								// index has already been incremented, so this request carries the
								// next image.
								new UploadImage(index)
										.setEntity(multipartEntity)
										.execute(Tools.getHttpWebUrlName()
												+ "/DataProvide/getdate.aspx");
							} else {
								new AlertDialog.Builder(
										UplodaPicturesActivity2.this).setTitle(
										"提示").setMessage("上传成功。")
										.setNegativeButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														// The activity closes only when the user confirms
														// the dialog.
														finish();
													}
												}).show();
							}
						} else {
							// A missing "msg" throws inside the try, so the generic failure dialog
							// is shown instead.
							new AlertDialog.Builder(
									UplodaPicturesActivity2.this).setTitle("提示")
									.setMessage(o.getString("msg"))
									.setNegativeButton("确定", null).show();
						}

						// Skips the fallback failure dialog once a reply has been parsed and
						// handled.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				new AlertDialog.Builder(UplodaPicturesActivity2.this).setTitle(
						"提示").setMessage("上传失败，请重试。")
						.setNegativeButton("确定", null).show();
			}
		}
	}

}
