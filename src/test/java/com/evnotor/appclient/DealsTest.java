/*
 * Covers the buy-back screen with its ad pager and lead form, the paged discover lists, and the
 * group-deal flow: grid, detail, order form, pay screen and my goods. The last test posts deal
 * orders straight to the server to check its price, existence and login rules. Web links are
 * fetched with page to show they lead to real pages on the server.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import billing.Billing;

/** Buy-back, discover and group deals. */
public class DealsTest extends AppTest {

	@After
	public void unpaid() {
		// Billing keeps its answer in static state across tests. Each test therefore ends with the
		// answer set back to unpaid, which the other pay checks expect.
		Billing.answerPaid(false);
	}

	@Test
	public void buyBackAdsAndLead() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tabItem1);
		HuigoucheActivity a = start(HuigoucheActivity.class, next(main));
		ViewPager ads = (ViewPager) a.findViewById(R.id.advertisement);
		waitFor(() -> ads.getAdapter() != null);
		// The server sends two ads. Clicking the first child opens a web screen carrying that ad's
		// title and link.
		assertEquals(2, ads.getAdapter().getCount());
		assertTrue(ads.getChildAt(0).performClick());
		Intent link = next(a);
		assertEquals("车主答谢会", link.getStringExtra("title"));
		// Fetching the link as the web view would shows that it leads to a real page on the
		// server.
		assertTrue(page(link.getStringExtra("url"), null).contains("到店保养送精美礼品"));

		type(a, R.id.username, "");
		click(a, R.id.tijiao);
		// An empty name is reported on the name field itself.
		assertEquals("请填写姓名。", ((android.widget.EditText) a.findViewById(R.id.username)).getError().toString());
		type(a, R.id.username, "李四");
		type(a, R.id.telphone, "13912345678");
		// The & checks that the car field survives form encoding into the stored lead.
		type(a, R.id.CarCheXing, "途观 & 朗逸");
		type(a, R.id.shanghudiqu, "重庆");
		click(a, R.id.tijiao);
		waitFor(() -> a.isFinishing());
		assertEquals("请稍等，24小时内与你联系！", toast());
		JSONObject lead = server.data.getJSONArray("leads").getJSONObject(0);
		assertEquals("李四", lead.getString("UserName"));
		assertEquals("途观 & 朗逸", lead.getString("CarKind"));
	}

	@Test
	public void discoverListsACategoryPageAfterPage() throws Exception {
		FaXianActivity f = start(FaXianActivity.class);
		click(f, R.id.button_zijiayou);
		Intent started = next(f);
		// The self-drive button passes type 3 to the list screen, which shows the matching
		// heading.
		assertEquals("3", started.getStringExtra("type"));
		FaXianMxActivity a = start(FaXianMxActivity.class, started);
		assertEquals("自驾游", text(a, R.id.textView1));
		ListView list = (ListView) a.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
		// Selecting row 4 of the first five loads the next page. The count must become exactly 7,
		// with the first page's first title at row 0 and the new page's last title at row 6.
		list.setSelection(4);
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("合川钓鱼城", text(list.getAdapter().getView(0, null, list), R.id.textBiaoTi));
		assertEquals("武隆两日游", text(list.getAdapter().getView(6, null, list), R.id.textBiaoTi));

		// Clicking the built row opens the article in the web screen with its title and a link
		// served by the server.
		assertTrue(list.getAdapter().getView(6, null, list).performClick());
		Intent article = next(a);
		assertEquals("武隆两日游", article.getStringExtra("title"));
		assertTrue(page(article.getStringExtra("url"), null).contains("喀斯特地貌"));
	}

	@Test
	public void groupDealOrderedThenPaid() throws Exception {
		loggedIn();
		JuHuaSuanActivity a = start(JuHuaSuanActivity.class, new Intent().putExtra("type", "1").putExtra("title", "聚划算"));
		GridView grid = (GridView) a.findViewById(R.id.gridview_jhs);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(grid.getAdapter().getView(0, null, grid).performClick());
		JuHuaSuanMXActivity mx = start(JuHuaSuanMXActivity.class, next(a));
		assertEquals("全合成机油套餐", text(mx, R.id.jhs_name));
		assertEquals("299.00", text(mx, R.id.nowmoney));
		// Logged in, so buying opens the order form rather than login;
		// buyingWithoutLoginOpensLogin covers the other case.
		click(mx, R.id.button1);
		JuHuaSuanOrderActivity order = start(JuHuaSuanOrderActivity.class, next(mx));
		// The phone field is prefilled from the stored UserName.
		assertEquals("13800000001", text(order, R.id.telphone));
		type(order, R.id.username, "张三");
		type(order, R.id.address, "渝中区民族路1号");
		type(order, R.id.zipcode, "400010");
		click(order, R.id.tijiao);
		waitFor(() -> order.isFinishing());
		// A second form started with the same intent shows the first form's address and zip code,
		// so the form keeps the last entries.
		JuHuaSuanOrderActivity second = start(JuHuaSuanOrderActivity.class, order.getIntent());
		assertEquals("渝中区民族路1号", text(second, R.id.address));
		assertEquals("400010", text(second, R.id.zipcode));
		// next(order) is the pay intent the first form fired when it finished.
		Pay_JuHuaSuan pay = start(Pay_JuHuaSuan.class, next(order));
		assertEquals("299.00元", text(pay, R.id.product_price));
		assertEquals("全合成机油套餐", text(pay, R.id.textName));
		JSONArray orders = server.data.getJSONArray("dealOrders");
		JSONObject made = orders.getJSONObject(orders.length() - 1);
		// The stored order names deal 1 and the entered address.
		assertEquals(1, made.getInt("jhsId"));
		assertEquals("渝中区民族路1号", made.getString("Address"));
		click(pay, R.id.pay);
		assertEquals("订单未支付。", dialog());

		// Back on the deals screen, my goods lists the user's own deals; the server holds one of
		// them for user 1.
		click(a, R.id.mybaobei);
		JuHuaSuanMyActivity my = start(JuHuaSuanMyActivity.class, next(a));
		GridView mine = (GridView) my.findViewById(R.id.gridview_myGoods);
		waitFor(() -> mine.getAdapter() != null);
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals("四轮定位", text(mine.getAdapter().getView(0, null, mine), R.id.jhs_name));
	}

	@Test
	public void paidAnswerIsShown() throws Exception {
		Billing.answerPaid(true);
		// The pay screen can be started straight from extras; money 150.0 is shown as 150.00元.
		Pay_JuHuaSuan pay = start(Pay_JuHuaSuan.class, new Intent().putExtra("UserID", 1).putExtra("DeviceID", "")
				.putExtra("OrderID", 2).putExtra("username", "张三 13800000001").putExtra("textname", "精致洗车十次卡")
				.putExtra("money", "150.0"));
		assertEquals("150.00元", text(pay, R.id.product_price));
		click(pay, R.id.pay);
		// With Billing set to paid, the dialog reports success.
		assertEquals("支付成功！", dialog());
	}

	@Test
	public void buyingWithoutLoginOpensLogin() throws Exception {
		// No one is logged in, so the buy button opens LoginActivity instead of the order form.
		JuHuaSuanMXActivity mx = start(JuHuaSuanMXActivity.class, new Intent().putExtra("Id", 1).putExtra("jhs_name", "x")
				.putExtra("imageUrl", "").putExtra("nowmoney", "1.00").putExtra("oldmoney", "2.00")
				.putExtra("jhs_number", "已售出1件").putExtra("Imagelongurl", "").putExtra("Title", "")
				.putExtra("ButtonGone", "0"));
		click(mx, R.id.button1);
		assertEquals(LoginActivity.class.getName(), next(mx).getComponent().getClassName());
	}

	@Test
	public void dealOrderRulesOfTheServer() throws Exception {
		loggedIn();
		// A full order except for jhsPrice, which each post adds. Overrides of jhsId and UserID
		// are appended as a second copy of the key, so these checks rely on the server reading the
		// last copy.
		String[] base = { "ACTION", "JHS_AddGoodsOrder", "UserID", "1", "jhsId", "1", "jhsNum", "1",
				"shrName", "张三", "shrTel", "13800000001", "shrAddres", "渝中区" };
		// A price other than the deal's 299.00 is refused as changed.
		assertEquals("价格已变动，请重新下单。", post(with(base, "jhsPrice", "1.00")).getString("Err"));
		assertEquals("该宝贝不存在。", post(with(with(base, "jhsPrice", "299.00"), "jhsId", "99")).getString("Err"));
		assertEquals("请先登录。", post(with(with(base, "jhsPrice", "299.00"), "UserID", "0")).getString("Err"));
		// Only the complete order with the right price succeeds, with ResultID 1.
		assertEquals(1, post(with(base, "jhsPrice", "299.00")).getInt("ResultID"));
	}

	private static String[] with(String[] fields, String key, String value) {
		// copyOf pads the copy with two nulls, which are then set to the key and value. The input
		// array is left as it was, so base can be reused.
		String[] out = java.util.Arrays.copyOf(fields, fields.length + 2);
		out[fields.length] = key;
		out[fields.length + 1] = value;
		return out;
	}
}
