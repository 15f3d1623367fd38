/*
 * Walks the shop screens against the test server's carts, orders and addresses. The tests cover
 * the shop home and product lists, the picture carousel threads ending with their screens, spec
 * choice with stock and price, cart totals, selection and deletes, checkout through picker screens
 * to payment, address add, edit and delete, order list actions and paging, and the server's own
 * checks. Picker screens are run by hand: choose starts the screen from the caller's recorded
 * request, taps a row and hands the result back with receiveResult. Other tests hold the server's
 * monitor or point evnotor.server at port 1 for a while to force a late or failed reply.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The shop: home, product, cart, checkout, addresses, orders. */
public class ShopTest extends AppTest {

	/**
	 * Taps a row of a list whose screen answers with a result (or the row's view of tapId), and
	 * hands the result to the caller.
	 */
	private static void choose(Activity caller, int id, int position, int tapId) throws Exception {
		// get (not peek) takes the request, so each call must follow exactly one
		// startActivityForResult by the caller.
		Intent picker = shadowOf(caller).getNextStartedActivityForResult().intent;
		// The picker is started with the caller's own Intent, so it sees the extras the caller
		// sent.
		Activity p = start(Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker);
		// rows is asked for position + 1 rows, so the row to tap is loaded; position 0 needs one
		// row.
		AdapterView<?> list = (AdapterView<?>) rows(p, id, position + 1);
		// With tapId 0 the row is tapped as a list item; otherwise the view tapId inside the row
		// is clicked, as for the address grid's layout_edit.
		if (tapId == 0) {
			list.performItemClick(null, position, 0);
		} else {
			row((AbsListView) list, position).findViewById(tapId).performClick();
		}
		// The picker must finish on the tap; its result code and Intent go back with the original
		// request Intent so the request code matches.
		assertTrue(p.isFinishing());
		shadowOf(caller).receiveResult(picker, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void homeTilesAndProducts() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.item10);
		ShopListMenuActivity home = start(ShopListMenuActivity.class, next(main));
		// The home grid shows four tiles and the advertisement pager two pages.
		GridView grid = (GridView) rows(home, R.id.gridView1, 4);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(2, ((ViewPager) home.findViewById(R.id.advertisement)).getAdapter().getCount());
		assertEquals("推荐商品", text(home, R.id.textView1));
		// The tile gets its listener only after data arrives; a click before that would start
		// nothing.
		waitFor(() -> home.findViewById(R.id.imageView1).hasOnClickListeners());
		click(home, R.id.imageView1);
		Intent list = next(home);
		// The ACTION extra tells the product list which goods to load.
		assertEquals("Goodslist_jiyou", list.getStringExtra("ACTION"));
		ShopListActivity products = start(ShopListActivity.class, list);
		AbsListView goods = rows(products, R.id.gridview_jhs, 5);
		assertEquals("防冻液", text(row(goods, 0), R.id.jhs_name));
		assertTrue(row(goods, 0).performClick());
		// The first product row opens Id 7; the first home grid tile opens Id 1.
		assertEquals(7, next(products).getIntExtra("Id", 0));

		assertTrue(row(grid, 0).performClick());
		assertEquals(1, next(home).getIntExtra("Id", 0));
	}

	/** The threads that turn the shop home's and a product's pictures. */
	private static Set<Thread> carousels() {
		// Finds threads whose current stack has a run frame in a nested class of either screen;
		// the regex matches the $ in nested class names.
		return Thread.getAllStackTraces().entrySet().stream().filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("run")
				&& f.getClassName().matches(".*\\.(ShopListMenuActivity|ShopListMXActivity)\\$.*"))).map(Map.Entry::getKey).collect(Collectors.toSet());
	}

	@Test
	public void carouselsEndWithTheirScreens() throws Exception {
		// before is taken first so threads left by other tests are excluded; ours only grows, so a
		// thread seen on one poll is kept even if a later poll misses it.
		Set<Thread> before = carousels(), ours = new HashSet<Thread>();
		ActivityController<ShopListMenuActivity> home = Robolectric.buildActivity(ShopListMenuActivity.class).setup();
		ActivityController<ShopListMXActivity> product = Robolectric.buildActivity(ShopListMXActivity.class,
				new Intent().putExtra("Id", 1)).setup();
		waitFor(() -> {
			ours.addAll(carousels());
			ours.removeAll(before);
			return ours.size() == 2;
		});
		// Both screens are destroyed through the controllers, and every carousel thread found must
		// then stop.
		home.pause().stop().destroy();
		product.pause().stop().destroy(); // left through the cart icon, not the back key
		waitFor(() -> ours.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void productSpecStockAndCart() throws Exception {
		loggedIn();
		ShopListMXActivity a = start(ShopListMXActivity.class, new Intent().putExtra("Id", 1));
		waitFor(() -> text(a, R.id.jhs_name).length() > 0);
		// Price and stock are shown before any spec is chosen.
		assertEquals("399.00", text(a, R.id.nowmoney));
		assertEquals("50", text(a, R.id.jhs_KuCunnumber));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.advertisement2)).getAdapter().getCount());
		waitFor(() -> ((ImageView) a.findViewById(R.id.imageShopSm)).getDrawable() != null);

		click(a, R.id.button_gouwuche);
		click(a, R.id.button_shopgoumai);
		// Buying with no spec chosen only shows a toast.
		waitFor(() -> "请选择商品规格！".equals(toast()));

		GridView specs = (GridView) a.findViewById(R.id.gridview_shopmx);
		GridView size = (GridView) row(specs, 0).findViewById(R.id.gridview_shopmx2);
		GridView grade = (GridView) row(specs, 1).findViewById(R.id.gridview_shopmx2);
		// Spec row 0 is the size and row 1 the grade; the first size with the second grade gives
		// 429.00 with stock 2.
		size.performItemClick(null, 0, 0);
		grade.performItemClick(null, 1, 1);
		waitFor(() -> text(a, R.id.shoptext_money).equals("429.00"));
		assertEquals("2", text(a, R.id.shoptext_kucun));
		assertEquals("容量:4L,粘度:0W-20", text(a, R.id.shoptext_xuanze));

		// Starting from one, two increments make three, more than the stock of 2, so the buy is
		// refused; one decrement brings it to two and the goods go into the cart.
		click(a, R.id.button_numberjia);
		click(a, R.id.button_numberjia);
		click(a, R.id.button_shopgoumai);
		waitFor(() -> "库存不足！".equals(toast()));
		click(a, R.id.button_numberjian);
		click(a, R.id.button_shopgoumai);
		waitFor(() -> "已加入购物车！".equals(toast()));
		assertEquals(View.GONE, a.findViewById(R.id.Layout_yinchang).getVisibility());
		// Carts are keyed by user id "1"; the new line is the third, after the two lines the cart
		// already holds.
		JSONObject line = server.data.getJSONObject("carts").getJSONArray("1").getJSONObject(2);
		assertEquals(12, line.getInt("goods_id"));
		assertEquals(2, line.getInt("quantity"));
	}

	@Test
	public void cartSelectsChangesAndDeletes() throws Exception {
		loggedIn();
		ShopGouWuCheListActivity a = start(ShopGouWuCheListActivity.class);
		ListView lines = (ListView) rows(a, R.id.listView_gouwuche, 2);
		assertEquals("半合成机油", text(row(lines, 0), R.id.text_title));
		a.findViewById(R.id.checkBox_all).performClick();
		// Select all gives 1337.00. Unchecking the first line leaves 1138.00, so that line is
		// 199.00. One more of the second line gives 1707.00, so 1707 - 1138 = 569 per unit and
		// 1138 / 569 = 2 units.
		waitFor(() -> text(a, R.id.text_money).equals("1337.00"));

		((CheckBox) lines.getChildAt(0).findViewById(R.id.checkBox1)).setChecked(false);
		waitFor(() -> text(a, R.id.text_money).equals("1138.00"));
		assertFalse(((CheckBox) a.findViewById(R.id.checkBox_all)).isChecked());
		assertTrue(((CheckBox) lines.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());

		assertTrue(lines.getChildAt(1).findViewById(R.id.button_numberjia).performClick());
		waitFor(() -> text(a, R.id.text_money).equals("1707.00"));

		// Deleting the first line leaves one on the server; qingkong empties both the list and the
		// server cart.
		assertTrue(lines.getChildAt(0).findViewById(R.id.button_del).performClick());
		waitFor(() -> lines.getAdapter().getCount() == 1);
		assertEquals(1, server.data.getJSONObject("carts").getJSONArray("1").length());

		click(a, R.id.text_qingkong);
		waitFor(() -> lines.getAdapter().getCount() == 0);
		assertEquals(0, server.data.getJSONObject("carts").getJSONArray("1").length());
	}

	/** Between a row's delete and the cart's reload, no stale row is left to tap. */
	@Test
	public void aDeletedCartRowLeavesNoStaleRows() throws Exception {
		loggedIn();
		ShopGouWuCheListActivity a = start(ShopGouWuCheListActivity.class);
		ListView lines = (ListView) rows(a, R.id.listView_gouwuche, 2);
		assertEquals(2, lines.getChildCount());
		assertTrue(lines.getChildAt(0).findViewById(R.id.button_del).performClick());
		// Polls until the server shows the delete, then holds its monitor so the reload cannot be
		// answered.
		while (server.data.getJSONObject("carts").getJSONArray("1").length() == 2) {
			Thread.sleep(10);
		}
		synchronized (server) { // the reload waits
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
			// While the reload waits, the list must already show no rows, so no stale row can be
			// tapped.
			assertEquals(0, lines.getChildCount());
		}
		waitFor(() -> lines.getAdapter().getCount() == 1);
	}

	@Test
	public void checkoutMakesAnOrderFromTheSelection() throws Exception {
		loggedIn();
		ShopGouWuCheListActivity cart = start(ShopGouWuCheListActivity.class);
		// Both lines must be loaded before select all, or the total would miss one.
		rows(cart, R.id.listView_gouwuche, 2);
		cart.findViewById(R.id.checkBox_all).performClick();
		click(cart, R.id.button_jiesuan);
		waitFor(() -> cart.isFinishing());
		ShopLoadDingDanActivity a = start(ShopLoadDingDanActivity.class, next(cart));
		rows(a, R.id.listview1, 2);
		assertEquals("张三", text(a, R.id.text_user_name));
		assertEquals("1337.00", text(a, R.id.text_money_zong));

		click(a, R.id.layout_address1);
		// The address grid row is picked through its layout_edit view; the order screen then shows
		// its region.
		choose(a, R.id.gridView1, 0, R.id.layout_edit);
		assertEquals("重庆市,重庆市,渝中区", text(a, R.id.text_user_address));
		click(a, R.id.layout_zhifufangshi);
		choose(a, R.id.listView1, 0, 0);
		assertEquals("支付宝", text(a, R.id.text_PayName));
		click(a, R.id.layout_peisongfangshi);
		choose(a, R.id.listView1, 0, 0);
		// The delivery fee of 10.00 is added: 1337.00 + 10.00 = 1347.00.
		assertEquals("10.00", text(a, R.id.text_money_yunfei));
		assertEquals("1347.00", text(a, R.id.text_money_zong));
		click(a, R.id.layout_beizhu);
		// peek leaves the request queued; after the note is saved, get takes the same Intent for
		// receiveResult.
		ShopDingDanBeiZhuActivity note = start(ShopDingDanBeiZhuActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent);
		type(note, R.id.editText1, "请工作日送达");
		click(note, R.id.button1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
		click(a, R.id.layout_fapiaoxinxi);
		ShopDingDanFaPiaoActivity invoice = start(ShopDingDanFaPiaoActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent);
		type(invoice, R.id.editText1, "重庆某公司");
		click(invoice, R.id.button1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(invoice).getResultIntent());
		assertEquals("重庆某公司", text(a, R.id.text_fapiaoName));

		click(a, R.id.button_tijiaodingdan);
		waitFor(() -> a.isFinishing());
		ShopDingDanPayActivity pay = start(ShopDingDanPayActivity.class, next(a));
		// The pay screen shows the total with the yuan sign and the chosen payment; yes without a
		// paid result gives the unpaid dialog.
		assertEquals("1347.00元", text(pay, R.id.txt_money));
		assertEquals("支付宝", text(pay, R.id.txt_pay));
		click(pay, R.id.button_yes);
		assertEquals("订单未支付。", dialog());

		JSONArray orders = server.data.getJSONArray("orders");
		// The new order is the last in the array and carries the remark, the invoice title and
		// both goods; the cart is empty afterwards.
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		assertEquals("请工作日送达", order.getString("Remark"));
		assertEquals("重庆某公司", order.getString("Invoice_title"));
		assertEquals(2, order.getJSONArray("Goods").length());
		assertEquals(0, server.data.getJSONObject("carts").getJSONArray("1").length());
	}

	@Test
	public void addressesAddEditDelete() throws Exception {
		loggedIn();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tabItem5);
		waitFor(() -> main.findViewById(R.id.shouhuodizhi) != null);
		click(main, R.id.shouhuodizhi);
		Intent started = next(main);
		// getBooleanExtra defaults to true, so this passes only if Mine sends false explicitly.
		assertFalse(started.getBooleanExtra("type", true));
		ShopAddressListActivity list = start(ShopAddressListActivity.class, started);
		AbsListView book = rows(list, R.id.gridView1, 1);

		click(list, R.id.image_add);
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		ShopAddressEditActivity edit = start(ShopAddressEditActivity.class, add);
		type(edit, R.id.acceptname, "李四");
		type(edit, R.id.phonenum, "13912345678");
		type(edit, R.id.address, "建新北路8号");
		click(edit, R.id.layout_area);
		Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
		ShopAddressSelectItemsActivity area = start(ShopAddressSelectItemsActivity.class, picker);
		((AdapterView<?>) rows(area, R.id.gridView1, 2)).performItemClick(null, 0, 0);
		((AdapterView<?>) rows(area, R.id.gridView2, 1)).performItemClick(null, 0, 0);
		((AdapterView<?>) rows(area, R.id.gridView3, 3)).performItemClick(null, 1, 0);
		assertTrue(area.isFinishing());
		shadowOf(edit).receiveResult(picker, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("重庆市,重庆市,江北区", text(edit, R.id.text_area));
		click(edit, R.id.button_tijiao);
		waitFor(() -> edit.isFinishing());
		// The list gets the edit screen's result against the add request and reloads to two rows.
		shadowOf(list).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> book.getAdapter().getCount() == 2);
		assertEquals("重庆市,重庆市,江北区", text(row(book, 1), R.id.text_Area));

		assertTrue(row(book, 1).findViewById(R.id.button_edit).performClick());
		Intent change = shadowOf(list).getNextStartedActivityForResult().intent;
		ShopAddressEditActivity again = start(ShopAddressEditActivity.class, change);
		waitFor(() -> text(again, R.id.acceptname).equals("李四"));
		type(again, R.id.acceptname, "李四四");
		// The address is saved without picking a region again, and the server keeps the stored Did
		// checked below.
		click(again, R.id.button_tijiao); // the stored region goes with it, not picked again
		waitFor(() -> again.isFinishing());
		JSONObject saved = server.find("addresses", "ID", 2);
		assertEquals("李四四", saved.getString("AcceptName"));
		assertEquals(500105, saved.getInt("Did"));

		shadowOf(list).receiveResult(change, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		waitFor(() -> book.getAdapter().getCount() == 2);
		assertTrue(row(book, 0).findViewById(R.id.button_del).performClick());
		waitFor(() -> book.getAdapter().getCount() == 1);
		// After the delete, the server's find returns null for ID 1.
		assertEquals(null, server.find("addresses", "ID", 1));
	}

	@Test
	public void ordersListCancelPayAndConfirm() throws Exception {
		loggedIn();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tabItem5);
		waitFor(() -> main.findViewById(R.id.layout_allDingdan) != null);
		click(main, R.id.layout_allDingdan);
		ShopDingDanMenuActivity menu = start(ShopDingDanMenuActivity.class, next(main));

		click(menu, R.id.daifukuan);
		// The unpaid list shows two orders, newest first; cancelling it sets Status 4 on the
		// server and leaves one row, whose pay button opens the pay screen.
		ShopDingDanListActivity unpaid = start(ShopDingDanListActivity.class, next(menu));
		AbsListView list = rows(unpaid, R.id.listView1, 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("SO00000002", text(row(list, 0), R.id.text_number));
		assertTrue(row(list, 0).findViewById(R.id.button_esc).performClick());
		waitFor(() -> ((AbsListView) unpaid.findViewById(R.id.listView1)).getAdapter().getCount() == 1);
		assertEquals(4, server.find("orders", "ID", 2).getInt("Status"));
		AbsListView left = (AbsListView) unpaid.findViewById(R.id.listView1);
		assertTrue(row(left, 0).findViewById(R.id.button_yes).performClick());
		ShopPayMainActivity pay = start(ShopPayMainActivity.class, next(unpaid));
		assertEquals("SO00000001", text(pay, R.id.textMiaoShu));
		// This screen shows the amount with one decimal, not two.
		assertEquals("209.0元", text(pay, R.id.product_price));
		click(pay, R.id.pay);
		assertEquals("订单未支付。", dialog());

		click(menu, R.id.daiqueren);
		ShopDingDanListActivity sent = start(ShopDingDanListActivity.class, next(menu));
		AbsListView received = rows(sent, R.id.listView1, 1);
		assertEquals(View.VISIBLE, row(received, 0).findViewById(R.id.button_queren).getVisibility());
		assertTrue(row(received, 0).findViewById(R.id.button_queren).performClick());
		// Confirming receipt removes the order from the waiting list.
		waitFor(() -> ((AbsListView) sent.findViewById(R.id.listView1)).getAdapter().getCount() == 0);

		click(menu, R.id.lishidingdan);
		ShopDingDanListActivity history = start(ShopDingDanListActivity.class, next(menu));
		// History first loads 10 rows; selecting row 9 reaches the end and loads the next page,
		// for 13 in all.
		ListView old = (ListView) rows(history, R.id.listView1, 10);
		old.setSelection(9);
		waitFor(() -> old.getAdapter().getCount() == 13);
	}

	@Test
	public void cancelTwoOrdersAtOnce() throws Exception {
		loggedIn();
		// type 1 opens the unpaid list directly; both rows are cancelled before either reply has
		// been handled.
		ShopDingDanListActivity unpaid = start(ShopDingDanListActivity.class, new Intent().putExtra("type", 1));
		AbsListView list = rows(unpaid, R.id.listView1, 2);
		assertTrue(row(list, 0).findViewById(R.id.button_esc).performClick());
		assertTrue(row(list, 1).findViewById(R.id.button_esc).performClick());
		// the first reload empties the list while the second cancel may still be on its way
		waitFor(() -> server.find("orders", "ID", 1).getInt("Status") == 4
				&& ((AbsListView) unpaid.findViewById(R.id.listView1)).getAdapter().getCount() == 0);
		assertEquals("订单已取消！", toast());
		assertEquals(4, server.find("orders", "ID", 1).getInt("Status"));
	}

	@Test
	public void aFailedOrderPageIsAskedForAgain() throws Exception {
		loggedIn();
		ShopDingDanListActivity history = start(ShopDingDanListActivity.class, new Intent().putExtra("type", 4));
		ListView old = (ListView) rows(history, R.id.listView1, 10);
		String up = System.getProperty("evnotor.server");
		// Only the page request sent during this idle goes to port 1; the old server is restored
		// at once, and the scrolling below must load the page again.
		System.setProperty("evnotor.server", "http://127.0.0.1:1");
		old.setSelection(9);
		ShadowLooper.idleMainLooper();
		System.setProperty("evnotor.server", up);
		waitFor(() -> { // the user scrolls up and down again
			old.setSelection(0);
			ShadowLooper.idleMainLooper();
			old.setSelection(9);
			return old.getAdapter().getCount() == 11;
		});
	}

	@Test
	public void monthlyDealsFromDiscover() throws Exception {
		FaXianActivity f = start(FaXianActivity.class);
		click(f, R.id.button_meiyuetehui);
		ShopListActivity deals = start(ShopListActivity.class, next(f));
		// Discover's monthly deals open a product list of three, titled with the list name.
		AbsListView list = rows(deals, R.id.gridview_jhs, 3);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("精洗打蜡", text(row(list, 0), R.id.jhs_name));
		assertEquals("每月特惠", text(deals, R.id.textTitle));
	}

	/** The server's checks before an order or an address is kept. */
	@Test
	public void orderAndAddressRulesOfTheServer() throws Exception {
		// With an empty cart the order is refused before anything else is checked; a goods line is
		// then added so the payment and address checks can be reached.
		assertEquals("没有要结算的商品！", post("ACTION", "order_save", "UserID", "1", "book_id", "1", "payment_id", "1",
				"express_id", "1").getString("msg"));
		post("ACTION", "cart_goods_buy", "UserID", "1", "jsondata", "[{\"article_id\":\"2\",\"goods_id\":\"0\",\"quantity\":\"1\"}]");
		assertEquals("请选择支付方式！", post("ACTION", "order_save", "UserID", "1", "book_id", "1", "payment_id", "",
				"express_id", "1").getString("msg"));
		assertEquals("请选择收货地址！", post("ACTION", "order_save", "UserID", "1", "book_id", "0", "payment_id", "1",
				"express_id", "1").getString("msg"));
		// Quantity 3 of goods 12 is more than its stock of 2, so the server refuses it.
		assertEquals("库存不足！", post("ACTION", "cart_goods_buy", "UserID", "1",
				"jsondata", "[{\"article_id\":\"1\",\"goods_id\":\"12\",\"quantity\":\"3\"}]").getString("msg"));
		assertEquals("请选择所在地区！", post("ACTION", "EditReciveAddress", "UserID", "1", "addid", "0", "acceptname", "王五",
				"phonenum", "13900000001", "address", "x").getString("msg"));
		// An address sent without a region is refused, and the server still holds just one.
		assertEquals(1, server.data.getJSONArray("addresses").length());
	}
}
