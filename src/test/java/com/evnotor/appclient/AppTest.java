/*
 * Base class for the Robolectric tests. Before each test it starts a new AppServer, writes its
 * address into the evnotor.server property that Tools.getHttpWebUrlName reads, and grants the
 * runtime permissions the screens check. After each test it stops the server. The static helpers
 * start screens through their lifecycle, type and click as a user would, and read back dialogs,
 * toasts, started intents and list rows. Replies are handled off the main thread, so every check
 * of a reply goes through waitFor, which drains the main looper between polls.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.view.View;
import android.widget.TextView;

import com.evnotor.image.StreamTool;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Starts the server replacement on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 is asked for, so the real port is always read back through port().
		server = new AppServer(0);
		// Set before any screen starts, so the very first request already goes to this server.
		System.setProperty("evnotor.server", "http://127.0.0.1:" + server.port());
		// Granted at install on the device, as the manifest's target asks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
	}

	@After
	public void stopServer() {
		// One server per test keeps users, codes and bookings from carrying over into the next
		// test.
		server.stop();
	}

	/** Runs the main looper until the condition holds: replies come from background threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds at most; after that, the assert below fails the test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs the callbacks posted to the main thread, such as reply handlers,
			// before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives background threads time to deliver between polls.
			Thread.sleep(10);
		}
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, null);
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(screen)
				: Robolectric.buildActivity(screen, intent);
		// setup runs create, start, resume and the visible step, so the views exist and the
		// requests sent in onCreate are already on their way.
		return c.setup().get();
	}

	protected static SharedPreferences user() {
		// The same User preferences file the screens open; MODE_PRIVATE is 0.
		return RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
	}

	/** Signs in as the seeded user, as LoginActivity stores it. */
	protected static void loggedIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "123456");
		login.login(null);
		// The login screen finishing is what tells the tests that the user has been stored.
		waitFor(() -> login.isFinishing());
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when nothing handles the click, so clicking a dead view fails
		// the test.
		assertTrue(v.performClick());
	}

	protected static String text(Activity a, int id) {
		// Searches the whole window, so views inside fragments are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The message of the dialog shown last, once one is showing. */
	protected static String dialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read through the shadow, because AlertDialog has no public getter for it.
		return shadowOf(d).getMessage().toString();
	}

	protected static String toast() {
		// Only the latest toast is compared, so an earlier toast is lost once a later one appears.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns. A second call gives the following
		// intent or null, which is why tests that only check use peekNextStartedActivity.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The device's position fix, as its location service reports it. */
	protected static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		// The fix is reported through the shadow of the location service, just as a GPS update
		// would arrive, with a current time and 20 m accuracy.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	/** A finger held on the view at (x, y) past the long-press time. */
	protected static void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper is advanced 100 ms past the long-press timeout, so the pending long-press
		// callback fires before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The views of the container that show the text or carry it as content description. */
	protected static ArrayList<View> find(View container, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// With both flags, views that are labelled only by a content description are found as
		// well.
		container.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found;
	}

	/** Waits for the list or grid to have rows, and returns it. */
	protected static AbsListView rows(Activity a, int id, int count) throws Exception {
		AbsListView list = (AbsListView) a.findViewById(id);
		// Waits for at least count rows; more are allowed, so paged lists can be checked from
		// their first page.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
		return list;
	}

	protected static View row(AbsListView list, int position) {
		// Builds a new row through the adapter with no recycled view. The row is not attached to
		// the list, but its texts and buttons are the ones the adapter sets up.
		return list.getAdapter().getView(position, null, list);
	}

	/** A page of the server as the web view gets it; with a form, posted. */
	protected static String page(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			// Writing a body makes HttpURLConnection send a POST; with no form, the request stays
			// a GET.
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return new String(StreamTool.readInputStream(c.getInputStream()), "UTF-8");
	}

	/** Posts a form to the server replacement directly, for its own rules. */
	protected JSONObject post(String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments alternate key and value, and only the values are URL-encoded. An odd number of
		// arguments throws at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		// Goes straight to the server, bypassing the app, so the server's own checks can be
		// tested.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/tools/App_ajax.ashx").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return new JSONObject(new String(StreamTool.readInputStream(c.getInputStream()), "UTF-8"));
	}
}
