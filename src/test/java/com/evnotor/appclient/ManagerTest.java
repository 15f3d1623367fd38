/*
 * Tests ConsultantActivity and the flows that change the user's manager. They cover showing the
 * bound manager with photo and badge, the call and SMS intents, the rating page and the server's
 * count of pending comments, binding by work number when ManagerID is 0, and changing the manager
 * by unit or by work number behind an SMS code. confirmWithCode is shared by both change paths: it
 * asks for a code, reads it from server.account.codes as the user would read the message, and
 * returns the screen that follows. Two tests hold the server object's monitor so a reply arrives
 * only after a chosen step, which puts the race between a reply and a closing screen into a fixed
 * order.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The personal manager: see, call, message, rate, and change by unit or work number. */
public class ManagerTest extends AppTest {

	@Test
	public void myManagerCallMessageAndRate() throws Exception {
		loggedIn();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.item8);
		ConsultantActivity a = start(ConsultantActivity.class, next(main));
		// Name and job title come from the server reply, so the test waits for the name before
		// checking anything else on the screen.
		waitFor(() -> text(a, R.id.textView1).equals("王经理"));
		assertEquals("服务顾问", text(a, R.id.JobName));
		// With a manager bound, layout1 (the work number form used when none is bound) is GONE.
		assertEquals(View.GONE, a.findViewById(R.id.layout1).getVisibility());
		ImageView photo = (ImageView) a.findViewById(R.id.imageView1);
		// The badge is found by position, as the second child of the photo's parent, so a change
		// to that layout's child order breaks this lookup.
		TextView badge = (TextView) ((ViewGroup) photo.getParent()).getChildAt(1);
		waitFor(() -> photo.getDrawable() != null && badge.isShown());
		assertEquals("2", badge.getText().toString());

		click(a, R.id.imageButton1);
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600000001", call.getDataString());
		click(a, R.id.imageButton2);
		Intent sms = next(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13600000001", sms.getDataString());

		// page(rate, null) fetches the rating page; posting OID=1&Score=4 rates one order. The
		// page then still lists another item and the server's pending count is 1, down from the 2
		// on the badge.
		click(a, R.id.imageView1);
		String rate = next(a).getStringExtra("url");
		assertTrue(page(rate, null).contains("常规保养"));
		assertTrue(page(rate, "OID=1&Score=4").contains("车险续保"));
		assertEquals(1, post("ACTION", "GetNeedCommentCount", "UserID", "1").getInt("count"));

		click(a, R.id.imageButton3);
		assertEquals(UplodaPicturesActivity2.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.imageButton4);
		assertEquals(SOSActivity2.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void withNoneBoundBindByWorkNumber() throws Exception {
		loggedIn();
		// Setting ManagerID to 0 in the server's user row makes the screen show the bind form
		// instead of a manager.
		server.find("users", "UserID", 1).put("ManagerID", 0);
		ConsultantActivity a = start(ConsultantActivity.class);
		waitFor(() -> a.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
		type(a, R.id.editText1, "X999");
		click(a, R.id.button1);
		// An unknown work number only shows a dialog and keeps the screen; a known one makes the
		// screen start ConsultantActivity again, and the test runs that new instance to see the
		// bound manager.
		assertEquals("没有该客户经理。", dialog());
		type(a, R.id.editText1, "B001");
		click(a, R.id.button1);
		// The next screen starts only after the server answers, so the test waits with peek, which
		// leaves the Intent in place for next() to take.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		ConsultantActivity again = start(ConsultantActivity.class, next(a));
		waitFor(() -> text(again, R.id.textView1).equals("陈经理"));
		click(again, R.id.textKeHuJingLi);
		assertEquals(ChangeSelect.class.getName(), next(again).getComponent().getClassName());
	}

	/** The SMS code that the confirm screen asks for, as the user reads it. */
	private String confirmWithCode(ChangeUserActivity confirm) throws Exception {
		click(confirm, R.id.button1);
		// A code exists only after button1 has asked for one; it is stored under the user's phone
		// number.
		waitFor(() -> server.account.codes.containsKey("13800000001"));
		type(confirm, R.id.yanzhengma, server.account.codes.get("13800000001"));
		click(confirm, R.id.button2);
		waitFor(() -> confirm.isFinishing());
		// Returns the class of the screen started after a correct code, which the callers expect
		// to be ConsultantActivity.
		return next(confirm).getComponent().getClassName();
	}

	@Test
	public void changeManagerByUnit() throws Exception {
		loggedIn();
		// The fix is set before the screen starts, so the unit list is built around that point;
		// the expected unit is the row at position 2 of five.
		fix(29.5580, 106.5760);
		ChangeSelect select = start(ChangeSelect.class);
		click(select, R.id.danweixuanze);
		ChangeUnitActivity units = start(ChangeUnitActivity.class, next(select));
		AbsListView list = rows(units, R.id.listView1, 5);
		// getView builds the row from the adapter, so it works whether or not the list has laid
		// that row out.
		View nearest = list.getAdapter().getView(2, null, list);
		assertEquals("解放碑服务站", text(nearest, R.id.textDanWeiName));
		// performClick returns true only when a listener is set, so this also shows the row's
		// button is wired.
		assertTrue(nearest.findViewById(R.id.layout_button).performClick());
		ChangeUserListActivity managers = start(ChangeUserListActivity.class, next(units));
		AbsListView people = rows(managers, R.id.listView1, 2);
		View liu = people.getAdapter().getView(1, null, people);
		assertEquals("刘经理", text(liu, R.id.textUserName));
		assertTrue(liu.findViewById(R.id.layout_button).performClick());
		ChangeUserActivity confirm = start(ChangeUserActivity.class, next(managers));
		assertEquals("刘经理", text(confirm, R.id.textUserName));
		assertNotNull(confirm);

		// A wrong code keeps the confirm screen open with a dialog, which lets confirmWithCode go
		// on with the same instance.
		type(confirm, R.id.yanzhengma, "000000");
		click(confirm, R.id.button2);
		assertEquals("验证码错误。", dialog());
		assertEquals(ConsultantActivity.class.getName(), confirmWithCode(confirm));
		// The unit path binds ManagerID 2 on the server; the work number path further down binds
		// 3.
		assertEquals(2, server.find("users", "UserID", 1).getInt("ManagerID"));
	}

	/** The device's first fix comes after the server's unit list. */
	@Test
	public void unitsToChangeWaitForTheFirstFix() throws Exception {
		// Starts with no fix, lets the server's unit list arrive and the main looper run, and only
		// then sets a fix; the same row order is still expected afterwards.
		ChangeUnitActivity units = start(ChangeUnitActivity.class);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		fix(29.5580, 106.5760);
		assertEquals("解放碑服务站", text(row(rows(units, R.id.listView1, 5), 2), R.id.textDanWeiName));
	}

	@Test
	public void managersLeftBeforeABadReplyShowNoDialog() throws Exception {
		// Removing Age from manager 2 makes the server's reply for unit 1 incomplete.
		server.find("managers", "ID", 2).remove("Age");
		synchronized (server) { // the reply comes after back
			ChangeUserListActivity managers = start(ChangeUserListActivity.class, new Intent().putExtra("UnitID", "1"));
			managers.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// The reply is handled after the back key, and the screen that already left must not show
		// an error dialog for it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void changeManagerByWorkNumber() throws Exception {
		loggedIn();
		ChangeSelect select = start(ChangeSelect.class);
		click(select, R.id.gonghaoxuanze);
		ChangeUserGongHaoActivity find = start(ChangeUserGongHaoActivity.class, next(select));
		type(find, R.id.editText1, "B001");
		// button_queding sends the typed work number; the confirm screen then shows the manager
		// found for it.
		click(find, R.id.button_queding);
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		ChangeUserActivity confirm = start(ChangeUserActivity.class, next(find));
		assertEquals("陈经理", text(confirm, R.id.textUserName));
		assertEquals(ConsultantActivity.class.getName(), confirmWithCode(confirm));
		assertEquals(3, server.find("users", "UserID", 1).getInt("ManagerID"));
	}
}
