/*
 * Runs the maintenance-booking flow from a simulated GPS fix: the unit list with distances,
 * dialing and routing from a row, and the booking form with its price, checks and pay screen. It
 * also covers the user's own bookings with pay and cancel. Every fix uses the same coordinates, so
 * the 0.12KM distance of row 2 stays constant.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Book maintenance at a unit, and my bookings. */
public class BookingTest extends AppTest {

	@Test
	public void bookAtTheNearestUnitThenPay() throws Exception {
		loggedIn();
		// The fix comes before the screen starts, so a location is already known when the unit
		// list loads.
		fix(29.5580, 106.5760);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.item9);
		ReservationEvnotorActivity units = start(ReservationEvnotorActivity.class, next(main));
		// Waits for all five units; at this fix, row 2 is the nearest unit and row 4 lies further
		// away.
		AbsListView list = rows(units, R.id.listView1, 5);
		View nearest = row(list, 2);
		assertEquals("解放碑服务站", text(nearest, R.id.textDanWeiName));
		assertEquals("0.12KM", text(nearest, R.id.textJuLi));
		assertEquals("杨家坪服务站", text(row(list, 4), R.id.textDanWeiName));

		assertTrue(nearest.findViewById(R.id.button_dianhua).performClick());
		Intent dial = next(units);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone button opens the dialer with the unit's number rather than calling directly.
		assertEquals("tel:02363000001", dial.getDataString());

		assertTrue(nearest.findViewById(R.id.button_yuyue).performClick());
		ReservationMaintenanceActivity form = start(ReservationMaintenanceActivity.class, next(units));
		// The discount text arrives from the server, so the test waits until it is set.
		waitFor(() -> text(form, R.id.textView6).length() > 0);
		assertEquals("(保养工时八折)", text(form, R.id.textView6));
		EditText money = (EditText) form.findViewById(R.id.textMoney);
		money.requestFocus();
		// A key press in the price field leaves 128.50 in place, so the server's price cannot be
		// typed over.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
		assertEquals("128.50", money.getText().toString());
		assertEquals("朗逸 1.6L 自动", text(form, R.id.CarCheXing));
		assertEquals("渝A12345", text(form, R.id.CarNumber));
		assertEquals("张三", text(form, R.id.username));

		// Today is refused because the date must come after today; the error is set on the date
		// field.
		type(form, R.id.yuyueDate, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		click(form, R.id.tijiao);
		assertEquals("预约日期必须大于今天。", ((EditText) form.findViewById(R.id.yuyueDate)).getError().toString());
		type(form, R.id.yuyueDate, "2099-01-01");
		type(form, R.id.username, "");
		click(form, R.id.tijiao);
		assertEquals("姓名不能为空。", ((EditText) form.findViewById(R.id.username)).getError().toString());
		type(form, R.id.username, "张三");
		click(form, R.id.tijiao);
		// Peeking leaves the intent in the queue, so next below still returns it.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent payIntent = next(form);
		Pay_Main pay = start(Pay_Main.class, payIntent);
		assertEquals("128.50元", text(pay, R.id.product_price));
		click(pay, R.id.pay);
		// Billing answers unpaid here, so the dialog reports that the order is unpaid while the
		// booking is already stored.
		assertEquals("订单未支付。", dialog());
		JSONArray bookings = server.data.getJSONArray("bookings");
		JSONObject made = bookings.getJSONObject(bookings.length() - 1);
		// The server stored the price as the number 128.5; the 0.001 delta covers floating point.
		assertEquals(128.5, made.getDouble("Price"), 0.001);
		assertEquals("2099-01-01", made.getString("YuyueDate"));
		// The pay screen's OrderID must be the ID the server gave the new booking.
		assertEquals(made.getInt("OrderID"), payIntent.getIntExtra("OrderID", 0));
	}

	/** Distances and the price keep their decimal point where the device writes a comma. */
	@Test
	@Config(qualifiers = "de")
	public void unitsAndPriceWhereTheDecimalMarkIsAComma() throws Exception {
		// The de qualifier makes German the default locale, where default number formatting writes
		// 0,12. The screens must still show a point in both the distance and the price.
		fix(29.5580, 106.5760);
		ReservationEvnotorActivity units = start(ReservationEvnotorActivity.class);
		View nearest = row(rows(units, R.id.listView1, 5), 2);
		assertEquals("0.12KM", text(nearest, R.id.textJuLi));
		assertTrue(nearest.findViewById(R.id.button_yuyue).performClick());
		ReservationMaintenanceActivity form = start(ReservationMaintenanceActivity.class, next(units));
		waitFor(() -> text(form, R.id.textMoney).length() > 0);
		assertEquals("128.50", text(form, R.id.textMoney));
	}

	@Test
	public void noOnlineBookingWithoutAPrice() throws Exception {
		loggedIn();
		// Unit 99 is absent on the server, so the form gets no price.
		Intent unknownUnit = new Intent().putExtra("UnitID", "99").putExtra("DanWeiName", "无此单位");
		ReservationMaintenanceActivity form = start(ReservationMaintenanceActivity.class, unknownUnit);
		assertEquals("该服务单位不存在。", dialog());
		type(form, R.id.yuyueDate, "2099-01-01");
		type(form, R.id.username, "张三");
		int bookings = server.data.getJSONArray("bookings").length();
		click(form, R.id.tijiao);
		// With no price, the form refuses to submit: the error sits on the price field, no pay
		// screen starts, and the server's booking count stays the same.
		assertEquals("支付金额读取失败，请重试！", ((EditText) form.findViewById(R.id.textMoney)).getError().toString());
		assertNull(next(form));
		assertEquals(bookings, server.data.getJSONArray("bookings").length());
	}

	@Test
	public void routeToAUnit() throws Exception {
		fix(29.5580, 106.5760);
		ReservationEvnotorActivity units = start(ReservationEvnotorActivity.class);
		AbsListView list = rows(units, R.id.listView1, 5);
		// The route button of row 4 finishes the list and opens route planning, passing that
		// unit's latitude as the end1 string.
		assertTrue(row(list, 4).findViewById(R.id.button_daohang).performClick());
		waitFor(() -> units.isFinishing());
		Intent route = next(units);
		assertEquals(NaviRouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("29.5035", route.getStringExtra("end1"));
	}

	@Test
	public void myBookingsCancelAndPay() throws Exception {
		loggedIn();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tabItem5);
		// The me tab builds its layout after the click, so the test waits for the booking entry to
		// exist.
		waitFor(() -> main.findViewById(R.id.layout_YuYueBaoYang) != null);
		click(main, R.id.layout_YuYueBaoYang);
		ReservationListActivity a = start(ReservationListActivity.class, next(main));
		AbsListView list = rows(a, R.id.listView1, 2);
		View paid = row(list, 0), unpaid = row(list, 1);
		assertEquals("已支付", text(paid, R.id.txt_PayState));
		// A paid booking hides its pay button, while the unpaid one keeps it.
		assertEquals(View.GONE, paid.findViewById(R.id.button_zhifu).getVisibility());
		assertEquals("未付款", text(unpaid, R.id.txt_PayState));

		assertTrue(unpaid.findViewById(R.id.button_zhifu).performClick());
		Intent pay = next(a);
		assertEquals(Pay_Main.class.getName(), pay.getComponent().getClassName());
		// The unpaid row's pay button passes its booking's OrderID, 2, to Pay_Main.
		assertEquals(2, pay.getIntExtra("OrderID", 0));

		ReservationListActivity again = start(ReservationListActivity.class);
		assertTrue(row(rows(again, R.id.listView1, 2), 1).findViewById(R.id.button_quxiao).performClick());
		waitFor(() -> again.isFinishing());
		// Cancelling finishes the list and starts it again; the reloaded list has one row left,
		// and the server marks booking 2 cancelled.
		ReservationListActivity reloaded = start(ReservationListActivity.class, next(again));
		ListView left = (ListView) rows(reloaded, R.id.listView1, 1);
		assertEquals(1, left.getAdapter().getCount());
		assertTrue(server.find("bookings", "OrderID", 2).getBoolean("CancelOrder"));
	}

	/** The device's first fix comes after the server's unit list, as it usually does. */
	@Test
	public void unitsWaitForTheFirstFix() throws Exception {
		ReservationEvnotorActivity units = start(ReservationEvnotorActivity.class);
		// Half a second lets the unit reply arrive and be handled while no fix exists yet. The
		// distances must then fill in once the later fix comes.
		Thread.sleep(500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		fix(29.5580, 106.5760);
		AbsListView list = rows(units, R.id.listView1, 5);
		assertEquals("0.12KM", text(row(list, 2), R.id.textJuLi));
	}
}
