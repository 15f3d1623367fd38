/*
 * Exercises the map screens from one position fix set with fix(LAT, LON). The tests cover place
 * search tips and their markers, saving and deleting a home spot picked by a long press, routing
 * from a marker's window to NaviRouteActivity, the route screen's distance and time text, both SOS
 * screens sending the fix's address to the test server, and the nearby lists sorted by distance.
 * Saved spots are read straight from the app's SharedPreferences through slot, so each step is
 * checked both in storage and on the map.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.maps.MapView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Navigation, route, SOS and the nearby screens, from a position fix near 解放碑. */
public class MapsTest extends AppTest {

	/**
	 * One fix in degrees for every test; the route start extras and the sent rescue latitude are
	 * compared with it to within 1e-9.
	 */
	private static final double LAT = 29.5580, LON = 106.5760;

	/**
	 * Opens the named preferences file in mode 0, which is MODE_PRIVATE, the same file the screen
	 * writes under that name.
	 */
	private static SharedPreferences slot(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void navigateFromSearchSlotsAndLongPressToARoute() throws Exception {
		fix(LAT, LON);
		DaohangActivity a = start(DaohangActivity.class);
		MapView map = (MapView) a.findViewById(R.id.map2);

		// Search: a typed place gives tips, a tip gives its markers.
		click(a, R.id.imagesousuo);
		assertEquals(View.VISIBLE, a.findViewById(R.id.listlayout).getVisibility());
		type(a, R.id.keyWord, "观音桥");
		ListView tips = (ListView) a.findViewById(R.id.listView1);
		// The adapter is set only when tips come back, so the test waits for a non-empty one
		// before reading row 0.
		waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
		assertEquals("观音桥步行街", ((Map<?, ?>) tips.getAdapter().getItem(0)).get("name"));
		assertEquals("江北区", ((Map<?, ?>) tips.getAdapter().getItem(0)).get("district"));
		// Tapping the first tip must leave exactly one marker titled with its name and show the
		// result layout.
		shadowOf(tips).performItemClick(0);
		waitFor(() -> find(map, "观音桥步行街").size() == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout).getVisibility());

		// Save a long-pressed spot to the home slot, show it again, delete it.
		click(a, R.id.imagehome);
		// imagehome shows the txtzuobiao prompt; the next long press stores the address of the
		// pressed point under homename and hides the prompt.
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtzuobiao).getVisibility());
		longPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
		waitFor(() -> !slot("daohanghome").getString("homename", "").isEmpty());
		String name = slot("daohanghome").getString("homename", "");
		assertTrue(name, name.startsWith("重庆市江北区"));
		assertEquals(1, find(map, name).size());
		assertEquals(View.GONE, a.findViewById(R.id.txtzuobiao).getVisibility());
		// With a spot already saved, imagehome shows its marker again rather than the prompt, and
		// still exactly one, not a duplicate.
		click(a, R.id.imagehome);
		assertEquals(1, find(map, name).size());
		// delzuobiao writes an empty homename and removes the marker, so find returns nothing.
		click(a, R.id.delzuobiao);
		assertEquals("", slot("daohanghome").getString("homename", ""));
		assertEquals(0, find(map, name).size());

		// A marker's window routes from the fix to it.
		longPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
		waitFor(() -> find(map, name).size() == 1);
		assertTrue(find(map, name).get(0).performClick());
		assertTrue(a.findViewById(R.id.start_amap_app).performClick());
		waitFor(() -> a.isFinishing());
		Intent route = next(a);
		assertEquals(NaviRouteActivity.class.getName(), route.getComponent().getClassName());
		// start1 and start2 hold the fix as strings, so they are parsed before the comparison.
		assertEquals(LAT, Double.parseDouble(route.getStringExtra("start1")), 1e-9);
		assertEquals(LON, Double.parseDouble(route.getStringExtra("start2")), 1e-9);

		NaviRouteActivity r = start(NaviRouteActivity.class, route);
		// The regex requires whole digits, one decimal and the kilometre unit.
		assertTrue(text(r, R.id.navi_route_distance), text(r, R.id.navi_route_distance).matches("\\d+\\.\\d公里"));
		assertTrue(text(r, R.id.navi_route_time), text(r, R.id.navi_route_time).matches("\\d+分钟"));
		assertEquals(1, find(r.findViewById(R.id.routemap), "终点").size());
	}

	@Test
	public void routeScreenTakesTheNewRouteWhenBroughtToFront() {
		Intent far = new Intent().putExtra("start1", "29.5580").putExtra("start2", "106.5760")
				.putExtra("end1", "29.7190").putExtra("end2", "106.6420");
		NaviRouteActivity r = start(NaviRouteActivity.class, far);
		assertEquals("19.0公里", text(r, R.id.navi_route_distance));
		assertEquals("38分钟", text(r, R.id.navi_route_time));
		// onNewIntent on the running instance must replace the far route. The near trip moves
		// 0.001 degrees of latitude, about 111 m at roughly 111 km per degree, and is shown in
		// metres with no decimal.
		r.onNewIntent(new Intent().putExtra("start1", "29.5580").putExtra("start2", "106.5760")
				.putExtra("end1", "29.5590").putExtra("end2", "106.5760"));
		assertEquals("111米", text(r, R.id.navi_route_distance));
		assertEquals("1分钟", text(r, R.id.navi_route_time));
	}

	@Test
	public void sosSendsTheAddressOfTheFix() throws Exception {
		loggedIn();
		fix(LAT, LON);
		SOSActivity a = start(SOSActivity.class);
		// The address is filled in after the fix is geocoded, so it is read only once it starts
		// with the expected city.
		waitFor(() -> text(a, R.id.address).startsWith("重庆市"));
		String address = text(a, R.id.address);
		click(a, R.id.tabItem1);
		assertEquals("需要我们立即电话联系你吗？", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// reset clears the question dialog, so dialog() next returns the confirmation shown after
		// the send.
		ShadowAlertDialog.reset();
		assertEquals("您的位置已发送，我们会尽快电话联系您！", dialog());
		// The record is the first in the server's rescues array; with no send that array stays
		// empty, as the next test shows.
		JSONObject sent = server.data.getJSONArray("rescues").getJSONObject(0);
		assertEquals(address, sent.getString("Address"));
		assertEquals("1", sent.getString("IsNeedCall"));
		assertEquals(LAT, sent.getDouble("Lat"), 1e-9);

		click(a, R.id.tabItem2);
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008000003", call.getDataString());
	}

	@Test
	public void sosWithoutAFixOrAUser() throws Exception {
		// The first screen has no fix and shows the no-position dialog. The second gets a fix but
		// no user, asks for a login and sends nothing.
		SOSActivity a = start(SOSActivity.class);
		click(a, R.id.tabItem1);
		assertEquals("未获取到你的位置！", dialog());

		ShadowAlertDialog.reset();
		fix(LAT, LON);
		SOSActivity2 b = start(SOSActivity2.class);
		waitFor(() -> text(b, R.id.address).startsWith("重庆市"));
		click(b, R.id.tabItem1);
		assertEquals("请先登录。", dialog());
		assertEquals(0, server.data.getJSONArray("rescues").length());
	}

	@Test
	public void sos2SendsTheFix() throws Exception {
		loggedIn();
		fix(LAT, LON);
		SOSActivity2 a = start(SOSActivity2.class);
		waitFor(() -> text(a, R.id.address).startsWith("重庆市"));
		click(a, R.id.tabItem1);
		assertEquals("发送成功。", dialog());
		assertEquals(text(a, R.id.address), server.data.getJSONArray("rescues").getJSONObject(0).getString("Address"));
	}

	@Test
	public void eachNearbyRowListsItsPlacesNearestFirst() throws Exception {
		fix(LAT, LON);
		CarLifesActivity menu = start(CarLifesActivity.class);
		// rows and nearest are parallel arrays. Each row's screen class is loaded by name, and
		// asSubclass throws if a row opens something that is not a NearbyActivity.
		int[] rows = { R.id.item_fujinbescar, R.id.item_fujinjiayouzhan, R.id.item_fujintingchechang,
				R.id.item_fujindianyingyuan, R.id.item_fujinyinhang, R.id.item_fujinyaodian, R.id.item_fujinchaoshi,
				R.id.item_fujinjiudian, R.id.item_fujinktv };
		String[] nearest = { "解放碑服务站", "解放碑加油站", "解放碑地下停车场", "解放碑电影院", "解放碑银行网点",
				"解放碑大药房", "解放碑超市", "解放碑酒店", "解放碑KTV" };
		for (int i = 0; i < rows.length; i++) {
			click(menu, rows[i]);
			NearbyActivity screen = (NearbyActivity) start(Class.forName(next(menu).getComponent().getClassName())
					.asSubclass(NearbyActivity.class));
			ListView list = (ListView) screen.findViewById(R.id.listView1);
			waitFor(() -> list.getAdapter() != null);
			ListAdapter rowsShown = list.getAdapter();
			assertEquals(nearest[i], ((Map<?, ?>) rowsShown.getItem(0)).get("UName"));
			// Distances are strings in the row maps; each is parsed and must not be smaller than
			// the one before, so the list is nearest first.
			for (int r = 1; r < rowsShown.getCount(); r++) {
				assertTrue(Double.parseDouble((String) ((Map<?, ?>) rowsShown.getItem(r - 1)).get("distance"))
						<= Double.parseDouble((String) ((Map<?, ?>) rowsShown.getItem(r)).get("distance")));
			}
			// The nearest place must have exactly one marker on the map, and the loading view must
			// be hidden once the list is shown.
			assertEquals(1, find(screen.findViewById(R.id.map), nearest[i]).size());
			assertFalse(screen.findViewById(R.id.loading).isShown());
		}
	}
}
