/*
 * Drives the two photo screens in Robolectric against the server replacement. pick fakes the
 * gallery round trip with a generated JPEG served through the shadow content resolver.
 * pickPreviewDeleteUpload picks two photos, previews one, deletes the other by long press,
 * submits, and checks the record the server kept in server.data. Each test logs in first, except
 * the refusal case.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Accident photos and photos for the manager: pick, preview, delete, upload. */
public class UploadTest extends AppTest {

	/** Picks a photo from the device's gallery, as the user does in the screen's dialog. */
	private static void pick(Activity a, int slot, int width) throws Exception {
		// Reset so that getLatestAlertDialog below gives the dialog opened by this click, not one
		// left from an earlier step.
		ShadowAlertDialog.reset();
		click(a, slot);
		// Item 1 must be the gallery choice; the ACTION_PICK assertion below fails otherwise.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The width makes each photo's URI distinct, e.g. .../media/40 and .../media/50, so two
		// picks register two separate streams.
		Uri photo = Uri.parse("content://media/external/images/media/" + width);
		// The supplier builds a fresh stream on every open, so the app can read the same photo
		// more than once.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
	}

	private void pickPreviewDeleteUpload(Class<? extends Activity> screen, String action) throws Exception {
		Activity a = start(screen);
		// Submit stays hidden until a photo is picked.
		assertEquals(View.GONE, a.findViewById(R.id.submit).getVisibility());
		pick(a, R.id.image1, 40);
		pick(a, R.id.image2, 50);
		// Filling two slots makes the third slot visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.image3).getVisibility());

		click(a, R.id.image1);
		PictureDetailActivity detail = start(PictureDetailActivity.class, next(a));
		assertNotNull(((ImageView) detail.findViewById(R.id.imageView1)).getDrawable());

		ShadowAlertDialog.reset();
		// Cleared so that next(a) sees only an activity started by the long press.
		shadowOf(a).clearNextStartedActivities();
		longPress(a.findViewById(R.id.image2), 5, 5);
		// Runs what the long press posted to the main looper before anything is checked.
		ShadowLooper.idleMainLooper();
		assertNull(next(a)); // the press opens no preview
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Deleting the second photo hides the third slot again, as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.image3).getVisibility());

		ShadowAlertDialog.reset();
		click(a, R.id.submit);
		assertEquals("上传成功。", dialog());
		// Exactly one upload record reaches the server after two picks and one deletion.
		assertEquals(1, server.data.getJSONArray("uploads").length());
		JSONObject upload = server.data.getJSONArray("uploads").getJSONObject(0);
		assertEquals(action, upload.getString("ACTION"));
		assertEquals(1, upload.getInt("UserID"));
		byte[] image = Base64.getDecoder().decode(upload.getString("image"));
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the base64 field carries the JPEG bytes
		// themselves.
		assertEquals((byte) 0xFF, image[0]);
		assertEquals((byte) 0xD8, image[1]);
	}

	@Test
	public void accidentPhotos() throws Exception {
		loggedIn();
		pickPreviewDeleteUpload(UploadPicturesActivity.class, "UploadFiles_SGCL");
	}

	@Test
	public void photosForTheManager() throws Exception {
		loggedIn();
		pickPreviewDeleteUpload(UplodaPicturesActivity2.class, "CustomerUploadPhoto");
	}

	@Test
	public void uploadWithoutLoginIsRefused() throws Exception {
		// With no loggedIn call, the submit is refused and the uploads array stays empty.
		UploadPicturesActivity a = start(UploadPicturesActivity.class);
		pick(a, R.id.image1, 40);
		ShadowAlertDialog.reset();
		click(a, R.id.submit);
		assertEquals("请先登录。", dialog());
		assertEquals(0, server.data.getJSONArray("uploads").length());
	}
}
