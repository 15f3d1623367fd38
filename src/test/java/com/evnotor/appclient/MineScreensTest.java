/*
 * Checks AboutActivity's version text and its update check against the server's app record,
 * MyCarActivity's car fields, its signed page links and its QR code, and the parking photo
 * screen's camera round trip. No camera runs. The test takes the output Uri from the capture
 * Intent the screen sent, writes a JPEG there and hands back RESULT_OK; MediaScanner is registered
 * under MediaStore.AUTHORITY for the one provider call the screen makes.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evnotor.utility.Tools;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** About, my car and the parking photos. */
public class MineScreensTest extends AppTest {

	@Test
	public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
		AboutActivity a = start(AboutActivity.class);
		assertEquals("当前版本:1.0", text(a, R.id.version));
		click(a, R.id.cell3);
		assertEquals("您已经是最新版本了。", dialog());

		ShadowAlertDialog.reset();
		// With Code raised to 2 and Version 1.1, the same tap shows News as the message and the
		// version in the title.
		server.data.getJSONObject("app").put("Code", 2).put("Version", "1.1").put("News", "修复问题");
		click(a, R.id.cell3);
		assertEquals("修复问题", dialog());
		assertEquals("发现新版本:1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		click(a, R.id.cell1);
		Intent page = next(a);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		WebActivity web = start(WebActivity.class, page);
		assertEquals("企业简介", text(web, R.id.title));
		// WebActivity loads exactly the url extra and titles the page from the cell.
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		click(a, R.id.cell2);
		assertEquals("示例门店", next(a).getStringExtra("title"));
	}

	@Test
	public void myCarShowsTheUsersCarAndItsPages() throws Exception {
		loggedIn();
		MyCarActivity a = start(MyCarActivity.class);
		// The points text and the QR image both come from server replies, so the test waits for
		// both.
		waitFor(() -> text(a, R.id.text_jifen).length() > 0
				&& ((ImageView) a.findViewById(R.id.image_erweima)).getDrawable() != null);
		assertEquals("朗逸 1.6L 自动", text(a, R.id.text_chexingname));
		assertEquals("渝A12345", text(a, R.id.text_chepaihaoname));
		assertEquals("LSVAB4BR5EN123456", text(a, R.id.text_chejiahaoname));
		assertEquals("会员: 13800000001", text(a, R.id.text_telnumber));
		assertEquals("注册日期: 2014-03-01", text(a, R.id.text_date));
		assertEquals("2015-06-01", text(a, R.id.text_xiacibaoyang));
		assertEquals("1次", text(a, R.id.text_weizhangchaxun));
		assertEquals("2015-09-30", text(a, R.id.text_shangyexian));
		assertEquals("2015-09-30", text(a, R.id.text_jiaoqiangxian));
		assertEquals("2016-03-01", text(a, R.id.text_xiacinianshen));
		assertEquals("2014-09-01", text(a, R.id.text_shoubaoshijian));
		assertEquals("1200", text(a, R.id.text_jifen));

		// cells and shown are parallel arrays: each cell's page must contain the plate and the
		// value shown for that cell.
		int[] cells = { R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5, R.id.cell_baoyang, R.id.cell_weizhang };
		String[] shown = { "2015-09-30", "2015-09-30", "2016-03-01", "2015-06-01", "1200", "2015-06-01", "1次" };
		for (int i = 0; i < cells.length; i++) {
			click(a, cells[i]);
			Intent page = next(a);
			assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
			String url = page.getStringExtra("url");
			Uri u = Uri.parse(url);
			// The sign is recomputed from UserID "1", the stored DeviceID, the url's ACTION and
			// timestamp and the same key string, so a change to any part or its order fails here.
			assertEquals(Tools.getCheckSign("1", user().getString("DeviceID", ""), u.getQueryParameter("ACTION"),
					u.getQueryParameter("timestamp"), "evnotor"), u.getQueryParameter("sign"));
			String html = page(url, null);
			assertTrue(html, html.contains("渝A12345") && html.contains(shown[i]));
		}

		// The drawable's pixels go through ZXing's RGBLuminanceSource and HybridBinarizer, and
		// QRCodeReader must decode the member's phone number.
		Bitmap code = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_erweima)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		assertEquals("13800000001", new QRCodeReader().decode(read).getText());
		// The server has no record for UserID 99 and answers with HTTP 404.
		HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/tools/MyCar/MenberQRcode.aspx?ACTION=GetMyCarInfo&UserID=99").openConnection();
		assertEquals(404, unknown.getResponseCode());
	}

	/** The device's media scanner, as far as a camera intent asks it for its output file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any method with a Bundle whose EXTRA_STREAM is a file Uri built from the path
		 * argument; every other method returns null or 0, so this call is the only one that yields
		 * anything.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void parkingPhotosAreTakenShownAndDeleted() throws Exception {
		// External storage is set to mounted and the provider is registered before the screen
		// starts, so both are in place when the screen asks for them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ShiShiTingCheWeiAiCheWeiZhiActivity a = start(ShiShiTingCheWeiAiCheWeiZhiActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		// The grid starts empty, with no photos yet.
		assertEquals(0, grid.getAdapter().getCount());

		click(a, R.id.textView1);
		// get (not peek) takes the request off the queue; the same Intent is passed to
		// receiveResult so the request code matches.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes its photo where it was asked to.
		FileOutputStream photo = new FileOutputStream(new File(out.getPath()));
		// A 40 by 30 bitmap is compressed as JPEG at quality 90; the stream is closed before the
		// result is delivered, so the file is complete when the screen reads it.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

		// The grid is looked up again after each result rather than reusing the earlier reference.
		grid = (GridView) a.findViewById(R.id.gridView1);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(out.getPath(), grid.getAdapter().getItem(0));
		assertNotNull(grid.getAdapter().getView(0, null, grid));
		ImageView preview = (ImageView) a.findViewById(R.id.imageView1);
		// After a photo the preview no longer shows the tingchewei placeholder; button1 empties
		// the grid and brings the placeholder back.
		assertNotEquals(R.drawable.tingchewei, shadowOf(preview.getDrawable()).getCreatedFromResId());

		click(a, R.id.button1);
		grid = (GridView) a.findViewById(R.id.gridView1);
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(R.drawable.tingchewei, shadowOf(preview.getDrawable()).getCreatedFromResId());
	}
}
