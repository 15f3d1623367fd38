/*
 * Drives MainActivity under Robolectric against the test server held in server, through the
 * helpers inherited from AppTest. The tests cover the start notice and the device token refresh,
 * the colours of the tab labels, the double back press that exits, the logout forced by a login on
 * another device, the screen behind every home tile and Mine cell, and changing the password with
 * a right old password, a wrong one and an unreachable server. Each test sets up its own state:
 * loggedIn() where a user is needed, start() for the screen, then next() to read the Intent that a
 * tap launched without running it.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** The start: MainActivity, its tabs, the home tiles and the Mine cells. */
public class HomeTest extends AppTest {

	/**
	 * Every tab keeps its label under the same child id R.id.text, so the label is looked up
	 * inside the tab's own view rather than across the whole activity.
	 */
	private static int textColor(MainActivity a, int tab) {
		return ((TextView) a.findViewById(tab).findViewById(R.id.text)).getCurrentTextColor();
	}

	@Test
	public void startsOnHomeWithTheServersNoticeAndToken() throws Exception {
		loggedIn();
		// The token is read before the screen starts so that the next checks can show it was
		// replaced, and that the new value equals the DeviceID in the server's users row for
		// UserID 1.
		String token = user().getString("DeviceID", "");
		MainActivity a = start(MainActivity.class);
		TextView notice = (TextView) a.findViewById(R.id.mainnotice);
		// The notice arrives with a server reply, so its text is only checked once the view has
		// become visible.
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals("会员日：保养工时半价", notice.getText().toString());
		assertFalse(token.equals(user().getString("DeviceID", "")));
		assertEquals(server.find("users", "UserID", 1).getString("DeviceID"), user().getString("DeviceID", ""));
		assertTrue(a.findViewById(R.id.item1).isShown());
		// Home is selected at start, so tab 3 has the blue label; after the switch to Mine the
		// blue moves to tab 5 and tab 3 turns grey 153,153,153.
		assertEquals(Color.rgb(0, 128, 255), textColor(a, R.id.tabItem3));

		click(a, R.id.tabItem5);
		waitFor(() -> a.findViewById(R.id.text_telphone) != null);
		assertEquals("13800000001", text(a, R.id.text_telphone));
		// Mine replaces the home content instead of stacking on it, so the home tile item1 is no
		// longer in the view tree.
		assertNull(a.findViewById(R.id.item1));
		assertEquals(Color.rgb(0, 128, 255), textColor(a, R.id.tabItem5));
		assertEquals(Color.rgb(153, 153, 153), textColor(a, R.id.tabItem3));

		click(a, R.id.tabItem4);
		// Tab 4 starts FaXianActivity instead of swapping content, and by then the notice is
		// INVISIBLE, which keeps its space in the layout.
		assertEquals(FaXianActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals(View.INVISIBLE, notice.getVisibility());

		// One event is sent twice: the first press only shows the toast and keeps the activity,
		// and only the second press finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLoginOnAnotherDeviceLogsThisOneOut() throws Exception {
		loggedIn();
		// A Login for the same account with another DeviceName makes the token that loggedIn()
		// stored out of date before MainActivity starts.
		post("action", "Login", "username", "13800000001", "pwd", "123456", "DeviceName", "另一台手机");
		MainActivity a = start(MainActivity.class);
		// When the server rejects the stale token, the app drops ID and DeviceID from the user
		// preferences but keeps UserName.
		waitFor(() -> !user().contains("ID"));
		assertEquals("您的账户可能在其它设备上登陆过，请重新登陆！", toast());
		assertFalse(user().contains("DeviceID"));
		assertEquals("13800000001", user().getString("UserName", ""));
	}

	@Test
	public void everyTileAndCellOpensItsScreen() throws Exception {
		// No loggedIn() here, so Mine shows the logged-out label and offers the login and register
		// cells.
		MainActivity a = start(MainActivity.class);
		// tiles and screens are parallel arrays, so entry i of one must match entry i of the
		// other; an entry added to one array needs its partner in the other.
		int[] tiles = { R.id.item1, R.id.item2, R.id.item3, R.id.item7, R.id.item_juhuasuan, R.id.item_tingchewei,
				R.id.item10, R.id.item9, R.id.item8 };
		Class<?>[] screens = { MyCarActivity.class, SOSActivity.class, DaohangActivity.class, UploadPicturesActivity.class,
				JuHuaSuanActivity.class, ShiShiTingCheWeiAiCheWeiZhiActivity.class, ShopListMenuActivity.class,
				ReservationEvnotorActivity.class, ConsultantActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(a, tiles[i]);
			Intent started = next(a);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Of all the tiles, only the item_juhuasuan tile is checked for an extra: a String
			// "type" of "1".
			if (tiles[i] == R.id.item_juhuasuan) {
				assertEquals("1", started.getStringExtra("type"));
			}
		}
		click(a, R.id.tabItem1);
		assertEquals(HuigoucheActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.tabItem2);
		assertEquals(CarLifesActivity.class.getName(), next(a).getComponent().getClassName());

		click(a, R.id.tabItem5);
		waitFor(() -> a.findViewById(R.id.loginCell) != null);
		assertEquals("未登录", text(a, R.id.text_telphone));
		int[] cells = { R.id.loginCell, R.id.registerCell, R.id.xiugaimima, R.id.toushujijianyi, R.id.guanyuwomen,
				R.id.layout_allDingdan, R.id.layout_DaiFuKuan, R.id.layout_DengDaiQueRen, R.id.shouhuodizhi,
				R.id.layout_YuYueBaoYang };
		Class<?>[] cellScreens = { LoginActivity.class, RegisterActivity.class, ChangePasswordActivity.class,
				YijianFankui.class, AboutActivity.class, ShopDingDanMenuActivity.class, ShopDingDanListActivity.class,
				ShopDingDanListActivity.class, ShopAddressListActivity.class, ReservationListActivity.class };
		// orderTypes is read with getIntExtra and a default of 0, so a cell that sends no extra
		// passes the same way as one that sends 0; only the two cells that open
		// ShopDingDanListActivity must send 1 and 3.
		int[] orderTypes = { 0, 0, 0, 0, 0, 0, 1, 3, 0, 0 };
		for (int i = 0; i < cells.length; i++) {
			click(a, cells[i]);
			Intent started = next(a);
			assertEquals(cellScreens[i].getName(), started.getComponent().getClassName());
			assertEquals(orderTypes[i], started.getIntExtra("type", 0));
		}
	}

	@Test
	public void changePasswordFromMineThenLogIn() throws Exception {
		loggedIn();
		MainActivity a = start(MainActivity.class);
		click(a, R.id.tabItem5);
		waitFor(() -> a.findViewById(R.id.xiugaimima) != null);
		click(a, R.id.xiugaimima);
		// The screen is started with the Intent that MainActivity recorded, so it runs with
		// exactly the extras the Mine cell gave it.
		ChangePasswordActivity c = start(ChangePasswordActivity.class, next(a));
		type(c, R.id.password, "000000");
		type(c, R.id.password2, "abc123");
		type(c, R.id.password3, "abc123");
		// The click handler is called directly with a null view. The wrong old password 000000
		// gets the error dialog and leaves the screen open, so the same instance is reused with
		// the right one.
		c.changepassword(null);
		assertEquals("原密码错误。", dialog());
		type(c, R.id.password, "123456");
		c.changepassword(null);
		waitFor(() -> c.isFinishing());
		assertEquals(MainActivity.class.getName(), next(c).getComponent().getClassName());

		// A login with abc123 that finishes the login screen shows that the server kept the new
		// password.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "abc123");
		login.login(null);
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void changePasswordWithTheServerDown() throws Exception {
		loggedIn();
		ChangePasswordActivity c = start(ChangePasswordActivity.class);
		type(c, R.id.password, "123456");
		type(c, R.id.password2, "abc123");
		type(c, R.id.password3, "abc123");
		// The property is changed only after the fields are filled, so just the changepassword
		// request goes to port 1, where nothing answers, and the failure dialog follows.
		System.setProperty("evnotor.server", "http://127.0.0.1:1");
		c.changepassword(null);
		assertEquals("操作失败。", dialog());
	}
}
