/*
 * Part of the server replacement (see AppServer): the shop. Goods with their specs and stock, and
 * the users' carts, checkout selections, orders and addresses.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers with the AppServer for the shop's actions and two HTML pages, each reading or
 * changing the shared JSON store s.data (goods, carts, selections, orders, addresses, payments,
 * expresses and regions), with per-user entries matched or keyed by the request's UserID. Buying
 * runs in order: cart_goods_add and cart_goods_buy check each line with refuse against the goods'
 * specs and stock, cart_goods_buy keeps the lines as the user's selection, LoadSubmitOrderView
 * prices that selection and fills in the user's first address, and order_save turns it into an
 * UNPAID order, removes the matching cart lines and drops the selection. A line is priced from the
 * goods' spec whose Goods_id matches the line's goods_id, else from the goods itself, while an
 * order keeps the price each line had when it was saved. Orders are listed by state ten to a page,
 * and order_cancel or order_Complet moves an UNPAID or SENT order to HISTORY.
 */
public class Shop {
	/** Order states; a cancelled or received order is history. */
	static final int UNPAID = 1, UNSENT = 2, SENT = 3, HISTORY = 4;
	static final String[] ORDER_LISTS = { "GetOrder_readypay", "GetOrder_readySend", "GetOrder_readyRecive", "GetOrder_history" };
	private final AppServer s;

	Shop(AppServer s) {
		this.s = s;
	}

	static void register(AppServer s) {
		Shop h = new Shop(s);
		s.action("StoreHomeDataJson", h::home);
		for (String kind : new String[] { "jiyou", "luntai", "meirong" }) {
			s.action("Goodslist_" + kind, r -> h.list(r, g -> g.getString("Kind").equals(kind)));
		}
		s.action("FoundList_meiyuetehui", r -> h.list(r, g -> g.optBoolean("MeiYue")));
		s.action("GoodsInfo", h::info);
		s.action("get_article_goods_info", h::spec);
		s.action("CheckGoodsItem", h::check);
		s.action("cart_goods_add", h::add);
		s.action("GetGoodsCarList", h::cart);
		s.action("GetSelectSum", h::sum);
		s.action("cart_goods_delete", h::delete);
		s.action("cart_goods_buy", h::buy);
		s.action("LoadSubmitOrderView", h::checkout);
		s.action("Loadpayment", r -> s.data.getJSONArray("payments"));
		s.action("Loadexpress", r -> s.data.getJSONArray("expresses"));
		s.action("order_save", h::save);
		for (int i = 0; i < ORDER_LISTS.length; i++) {
			int state = i + 1;
			s.action(ORDER_LISTS[i], r -> h.orders(r, state));
		}
		s.action("order_cancel", r -> h.move(r, UNPAID, "订单已取消！", "该订单不能取消。"));
		s.action("order_Complet", r -> h.move(r, SENT, "已确认收货！", "该订单不能确认收货。"));
		s.action("GetReciveAddressList", h::addresses);
		s.action("GetOneReciveAddress", h::address);
		s.action("EditReciveAddress", h::editAddress);
		s.action("DeleteReciveAddress", h::deleteAddress);
		s.action("GetProvince", r -> h.regions(s.data.getJSONArray("regions")));
		s.action("GetCity", r -> {
			JSONObject p = h.region(s.data.getJSONArray("regions"), r.num("pid"));
			return p == null ? new JSONArray() : h.regions(p.getJSONArray("cities"));
		});
		s.action("GetDistrict", r -> {
			for (JSONObject p : h.each(s.data.getJSONArray("regions"))) {
				JSONObject c = h.region(p.getJSONArray("cities"), r.num("cid"));
				if (c != null) {
					return h.regions(c.getJSONArray("districts"));
				}
			}
			return new JSONArray();
		});
		s.page("/tools/GoodsShow/goodsContent.aspx", r -> {
			JSONObject g = s.find("goods", "ID", r.num("OID"));
			return g == null ? AppServer.html("商品不存在") : AppServer.html(g.getString("Title"), g.getString("Content"));
		});
		s.page("/tools/GoodsShow/goodsComment.aspx", r -> {
			JSONObject g = s.find("goods", "ID", r.num("OID"));
			List<String> lines = new ArrayList<String>();
			for (int i = 0; g != null && i < list(g, "Comments").length(); i++) {
				lines.add(list(g, "Comments").getString(i));
			}
			return AppServer.html("商品评论", lines.isEmpty() ? new String[] { "暂无评论" } : lines.toArray(new String[0]));
		});
	}

	interface Filter {
		boolean keep(JSONObject goods) throws Exception;
	}

	/** A goods' array that it may leave out. */
	static JSONArray list(JSONObject goods, String key) {
		JSONArray a = goods.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	List<JSONObject> each(JSONArray a) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	static String money(double amount) {
		return String.format("%.2f", amount);
	}

	static JSONObject status(int status, String msg) throws Exception {
		return AppServer.obj("status", status, "msg", msg);
	}

	private Object home(AppServer.Req r) throws Exception {
		JSONArray rows = new JSONArray();
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject g : each(s.data.getJSONArray("goods"))) {
			if (g.optBoolean("Recommend")) {
				shown.add(g);
			}
		}
		// A row holds two goods.
		for (int i = 0; i + 1 < shown.size(); i += 2) {
			JSONObject row = new JSONObject();
			for (int k = 0; k < 2; k++) {
				JSONObject g = shown.get(i + k);
				String n = k == 0 ? "" : "2";
				row.put("OID" + n, String.valueOf(g.getInt("ID"))).put("Title" + n, g.getString("Title"))
						.put("ImgSrc" + n, r.url(g.getString("Img"))).put("OldPrice" + n, money(g.getDouble("Market_price")))
						.put("SellPrice" + n, money(g.getDouble("Sell_price"))).put("SellCount" + n, String.valueOf(g.getInt("SellCount")));
			}
			rows.put(row);
		}
		return AppServer.obj("List_AdJson", AppServer.withUrls(r, s.data.getJSONArray("shopAds"), "ImgSrc", "LinkUrl"),
				"List_Kind", AppServer.withUrls(r, s.data.getJSONArray("shopKinds"), "ImgUrl"),
				"List_section", new JSONArray().put(AppServer.obj("SectionName", "推荐商品", "List_row", rows)));
	}

	/** One page of goods: those below lastID, newest first, five a page. */
	private Object list(AppServer.Req r, Filter filter) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : each(s.data.getJSONArray("goods"))) {
			if (filter.keep(g)) {
				found.add(g);
			}
		}
		JSONArray page = new JSONArray();
		for (JSONObject g : AppServer.newestBelow(found, r.num("lastID"), Home.PAGE)) {
			page.put(AppServer.obj("Goods_id", String.valueOf(g.getInt("ID")), "Goods_no", g.getString("Goods_no"),
					"Goods_title", g.getString("Title"), "Img_url", r.url(g.getString("Img")),
					"Goods_price", money(g.getDouble("Market_price")), "Real_price", money(g.getDouble("Sell_price")),
					"SellCount", String.valueOf(g.getInt("SellCount")), "zhaiyao", g.getString("Zhaiyao")));
		}
		return page;
	}

	private JSONObject goods(int id) {
		return s.find("goods", "ID", id);
	}

	private Object info(AppServer.Req r) throws Exception {
		JSONObject g = goods(r.num("ID"));
		if (g == null) {
			return AppServer.obj("Err", "商品不存在。");
		}
		JSONArray images = new JSONArray();
		for (int i = 0; i < g.getJSONArray("Imgs").length(); i++) {
			images.put(AppServer.obj("ImgSrc", r.url(g.getJSONArray("Imgs").getString(i))));
		}
		StringBuilder kinds = new StringBuilder();
		for (JSONObject st : each(list(g, "Standards"))) {
			kinds.append(kinds.length() == 0 ? "请选择 " : " ").append(st.getString("Name"));
		}
		return AppServer.obj("Title", g.getString("Title"), "Zhaiyao", g.getString("Zhaiyao"),
				"Market_price", money(g.getDouble("Market_price")), "Sell_price", money(g.getDouble("Sell_price")),
				"SellCount", String.valueOf(g.getInt("SellCount")), "Stock_quantity", String.valueOf(g.getInt("Stock")),
				"Sell_price_stand", money(g.getDouble("Sell_price")), "Sell_stroecount_stand", String.valueOf(g.getInt("Stock")),
				"SelectKind", kinds.toString(), "Img_urls", images, "List_standard", list(g, "Standards"));
	}

	/** The spec of the goods that the property ids choose, one from each standard; null if not all are chosen. */
	private JSONObject chosen(JSONObject g, String ids) throws Exception {
		Set<Integer> picked = new HashSet<Integer>();
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				picked.add(Integer.parseInt(id.trim()));
			}
		}
		for (JSONObject spec : each(list(g, "Specs"))) {
			Set<Integer> wanted = new HashSet<Integer>();
			for (int i = 0; i < spec.getJSONArray("ids").length(); i++) {
				wanted.add(spec.getJSONArray("ids").getInt(i));
			}
			if (wanted.equals(picked)) {
				return spec;
			}
		}
		return null;
	}

	private String specText(JSONObject g, JSONObject spec) throws Exception {
		StringBuilder text = new StringBuilder();
		for (JSONObject st : each(list(g, "Standards"))) {
			for (JSONObject p : each(st.getJSONArray("List_Property"))) {
				for (int i = 0; spec != null && i < spec.getJSONArray("ids").length(); i++) {
					if (spec.getJSONArray("ids").getInt(i) == p.getInt("PropertyId")) {
						text.append(text.length() == 0 ? "" : ",").append(st.getString("Name")).append(':').append(p.getString("PropertyName"));
					}
				}
			}
		}
		return text.toString();
	}

	private Object spec(AppServer.Req r) throws Exception {
		JSONObject g = goods(r.num("article_id"));
		JSONObject spec = g == null ? null : chosen(g, r.get("ids"));
		if (spec == null) {
			return AppServer.obj("Status", 0, "Msg", "请选择完整的商品规格。");
		}
		return AppServer.obj("Status", 1, "Sell_price_txt", money(spec.getDouble("Sell_price")),
				"Stock_quantity_txt", String.valueOf(spec.getInt("Stock")), "Spec_text", specText(g, spec),
				"Goods_id", spec.getInt("Goods_id"));
	}

	/** The goods and spec of a line: goods_id 0 is goods without specs. */
	private JSONObject spec(JSONObject g, int goodsId) throws Exception {
		for (JSONObject spec : each(list(g, "Specs"))) {
			if (spec.getInt("Goods_id") == goodsId) {
				return spec;
			}
		}
		return null;
	}

	/** Null if the line can be bought, else why not. */
	private String refuse(JSONObject g, JSONObject spec, int quantity) throws Exception {
		if (g == null) {
			return "商品不存在。";
		}
		if (list(g, "Specs").length() > 0 && spec == null) {
			return "请选择商品规格！";
		}
		return quantity < 1 ? "购买数量不正确。" : quantity > (spec == null ? g : spec).getInt("Stock") ? "库存不足！" : null;
	}

	private Object check(AppServer.Req r) throws Exception {
		JSONObject g = goods(r.num("article_id"));
		String err = refuse(g, g == null ? null : chosen(g, r.get("ids")), r.num("quantity"));
		return err == null ? status(1, "") : status(0, err);
	}

	private JSONArray userArray(String name, AppServer.Req r) throws Exception {
		JSONObject all = s.data.getJSONObject(name);
		String user = String.valueOf(r.num("UserID"));
		if (!all.has(user)) {
			all.put(user, new JSONArray());
		}
		return all.getJSONArray(user);
	}

	private Object add(AppServer.Req r) throws Exception {
		if (s.user(r) == null) {
			return status(0, "请先登录！");
		}
		JSONObject g = goods(r.num("article_id"));
		int goodsId = r.num("goods_id");
		String err = refuse(g, g == null ? null : spec(g, goodsId), r.num("quantity"));
		if (err != null) {
			return status(0, err);
		}
		JSONArray cart = userArray("carts", r);
		for (JSONObject line : each(cart)) {
			if (line.getInt("article_id") == g.getInt("ID") && line.getInt("goods_id") == goodsId) {
				line.put("quantity", line.getInt("quantity") + r.num("quantity"));
				return status(1, "已加入购物车！");
			}
		}
		cart.put(AppServer.obj("article_id", g.getInt("ID"), "goods_id", goodsId, "quantity", r.num("quantity")));
		return status(1, "已加入购物车！");
	}

	/** A cart line as the app reads it, with its price and the goods' details. */
	private JSONObject line(AppServer.Req r, int articleId, int goodsId, int quantity) throws Exception {
		JSONObject g = goods(articleId), spec = spec(g, goodsId);
		JSONObject priced = spec == null ? g : spec;
		return AppServer.obj("article_id", String.valueOf(articleId), "goods_id", String.valueOf(goodsId),
				"goods_no", priced.getString("Goods_no"), "img_url", r.url(g.getString("Img")),
				"point", String.valueOf((int) (priced.getDouble("Sell_price") / 10)), "quantity", String.valueOf(quantity),
				"user_price", money(g.getDouble("Market_price")), "sell_price", money(priced.getDouble("Sell_price")),
				"spec_text", specText(g, spec), "stock_quantity", String.valueOf(priced.getInt("Stock")), "title", g.getString("Title"),
				"price", priced.getDouble("Sell_price"));
	}

	private Object cart(AppServer.Req r) throws Exception {
		JSONArray lines = new JSONArray();
		for (JSONObject l : each(userArray("carts", r))) {
			lines.put(line(r, l.getInt("article_id"), l.getInt("goods_id"), l.getInt("quantity")));
		}
		return lines;
	}

	/** The lines of a jsondata field, read whether its values are numbers or text. */
	private List<JSONObject> lines(AppServer.Req r) throws Exception {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (JSONObject l : each(new JSONArray(r.get("jsondata").isEmpty() ? "[]" : r.get("jsondata")))) {
			lines.add(line(r, l.getInt("article_id"), l.getInt("goods_id"), l.getInt("quantity")));
		}
		return lines;
	}

	private Object sum(AppServer.Req r) throws Exception {
		int quantity = 0, points = 0;
		double amount = 0;
		List<JSONObject> lines = lines(r);
		for (JSONObject l : lines) {
			quantity += l.getInt("quantity");
			points += l.getInt("point") * l.getInt("quantity");
			amount += l.getDouble("price") * l.getInt("quantity");
		}
		return AppServer.obj("status", 1, "total_num", String.valueOf(lines.size()), "total_quantity", String.valueOf(quantity),
				"payable_amount", money(amount), "real_amount", money(amount), "total_point", String.valueOf(points));
	}

	private Object delete(AppServer.Req r) throws Exception {
		JSONArray cart = userArray("carts", r);
		if (r.num("clear") == 1) {
			s.data.getJSONObject("carts").put(String.valueOf(r.num("UserID")), new JSONArray());
			return status(1, "购物车已清空！");
		}
		for (int i = 0; i < cart.length(); i++) {
			JSONObject l = cart.getJSONObject(i);
			if (l.getInt("article_id") == r.num("article_id") && l.getInt("goods_id") == r.num("goods_id")) {
				cart.remove(i);
				return status(1, "删除成功！");
			}
		}
		return status(0, "购物车中没有该商品。");
	}

	/** Keeps the lines to check out for the user's next LoadSubmitOrderView and order_save. */
	private Object buy(AppServer.Req r) throws Exception {
		if (s.user(r) == null) {
			return status(0, "请先登录！");
		}
		JSONArray selection = new JSONArray();
		for (JSONObject l : each(new JSONArray(r.get("jsondata").isEmpty() ? "[]" : r.get("jsondata")))) {
			JSONObject g = goods(l.getInt("article_id"));
			String err = refuse(g, g == null ? null : spec(g, l.getInt("goods_id")), l.getInt("quantity"));
			if (err != null) {
				return status(0, err);
			}
			selection.put(AppServer.obj("article_id", l.getInt("article_id"), "goods_id", l.getInt("goods_id"), "quantity", l.getInt("quantity")));
		}
		if (selection.length() == 0) {
			return status(0, "请选择要结算的商品！");
		}
		s.data.getJSONObject("selections").put(String.valueOf(r.num("UserID")), selection);
		return status(1, "");
	}

	/**
	 * The List_goods of lines {article_id, goods_id, quantity}, priced at the line's price if it
	 * has one (an order's), else at today's.
	 */
	private JSONArray listGoods(AppServer.Req r, JSONArray lines) throws Exception {
		JSONArray goods = new JSONArray();
		for (JSONObject l : each(lines)) {
			JSONObject line = line(r, l.getInt("article_id"), l.getInt("goods_id"), l.getInt("quantity"));
			double price = l.optDouble("price", line.getDouble("price"));
			goods.put(AppServer.obj("Goods_id", l.getInt("goods_id"), "Goods_no", line.getString("goods_no"),
					"Goods_title", line.getString("title"), "Goods_price", line.getString("user_price"),
					"Img_url", line.getString("img_url"), "Quantity", line.getString("quantity"),
					"Real_price", money(price), "article_id", l.getInt("article_id"), "price", price));
		}
		return goods;
	}

	private static double total(JSONArray goods) throws Exception {
		double total = 0;
		for (int i = 0; i < goods.length(); i++) {
			total += goods.getJSONObject(i).getDouble("price") * goods.getJSONObject(i).getInt("Quantity");
		}
		return total;
	}

	private Object checkout(AppServer.Req r) throws Exception {
		JSONArray goods = listGoods(r, userArray("selections", r));
		JSONObject o = AppServer.obj("Addr_book_id", 0, "Payable_amount", money(total(goods)), "List_goods", goods);
		List<JSONObject> mine = mine("addresses", r);
		if (!mine.isEmpty()) {
			JSONObject a = address(mine.get(0));
			o.put("Addr_book_id", a.getInt("ID")).put("Accept_name", a.getString("AcceptName")).put("Telphone", a.getString("PhoneNum"))
					.put("Address", a.getString("Address")).put("Area", a.getString("Area"));
		}
		return o;
	}

	private Object save(AppServer.Req r) throws Exception {
		JSONArray goods = listGoods(r, userArray("selections", r));
		JSONObject book = s.find("addresses", "ID", r.num("book_id"));
		JSONObject pay = s.find("payments", "id", r.get("payment_id")), express = s.find("expresses", "id", r.get("express_id"));
		String err = s.user(r) == null ? "请先登录！" : goods.length() == 0 ? "没有要结算的商品！"
				: book == null || book.getInt("UserID") != r.num("UserID") ? "请选择收货地址！"
				: pay == null ? "请选择支付方式！" : express == null ? "请选择配送方式！" : null;
		if (err != null) {
			return status(0, err);
		}
		JSONObject a = address(book);
		int id = s.nextId("orders", "ID");
		double amount = total(goods) + express.getDouble("express_fee");
		s.data.getJSONArray("orders").put(AppServer.obj("ID", id, "UserID", r.num("UserID"), "Status", UNPAID,
				"Add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "Addr_book_id", book.getInt("ID"),
				"Accept_name", a.getString("AcceptName"), "Telphone", a.getString("PhoneNum"), "Area", a.getString("Area"),
				"Address", a.getString("Address"), "Payment_id", pay.getInt("id"), "Express_id", express.getInt("id"),
				"Express_fee", express.getDouble("express_fee"), "Remark", r.get("message"), "Invoice_title", r.get("invoice_title"),
				"Goods", bought(goods)));
		JSONArray cart = userArray("carts", r);
		for (int i = cart.length() - 1; i >= 0; i--) {
			for (JSONObject bought : each(goods)) {
				if (cart.getJSONObject(i).getInt("article_id") == bought.getInt("article_id")
						&& cart.getJSONObject(i).getInt("goods_id") == bought.getInt("Goods_id")) {
					cart.remove(i);
					break;
				}
			}
		}
		s.data.getJSONObject("selections").remove(String.valueOf(r.num("UserID")));
		String subject = goods.getJSONObject(0).getString("Goods_title") + (goods.length() > 1 ? "等" : "");
		return AppServer.obj("status", 1, "ordernum", orderNo(id), "amount", amount, "paymentTitle", pay.getString("title"),
				"paymentOtherName", pay.getString("code"), "Ordersubject", subject, "Orderdis", "共" + goods.length() + "种商品",
				"Partner", "", "Seller", "", "thekey", "", "Notyfyurl", "");
	}

	/** The lines of an order: what was bought, how many, and at what price. */
	private JSONArray bought(JSONArray goods) throws Exception {
		JSONArray lines = new JSONArray();
		for (JSONObject g : each(goods)) {
			lines.put(AppServer.obj("article_id", g.getInt("article_id"), "goods_id", g.getInt("Goods_id"),
					"quantity", g.getInt("Quantity"), "price", g.getDouble("price")));
		}
		return lines;
	}

	static String orderNo(int id) {
		return String.format("SO%08d", id);
	}

	/** The user's orders of a state below lastID, newest first, ten a page. */
	private Object orders(AppServer.Req r, int state) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : mine("orders", r)) {
			if (o.getInt("Status") == state) {
				found.add(o);
			}
		}
		JSONArray page = new JSONArray();
		for (JSONObject o : AppServer.newestBelow(found, r.num("lastID"), 10)) {
			JSONArray goods = listGoods(r, o.getJSONArray("Goods"));
			JSONObject pay = s.find("payments", "id", o.getInt("Payment_id"));
			page.put(AppServer.obj("ID", o.getInt("ID"), "Order_no", orderNo(o.getInt("ID")), "Trade_no", "",
					"Add_time", o.getString("Add_time"), "Accept_name", o.getString("Accept_name"),
					"Payment_id", o.getInt("Payment_id"), "Payment_Name", pay.getString("title"),
					"Telphone", o.getString("Telphone"), "Mobile", o.getString("Telphone"), "Area", o.getString("Area"),
					"Address", o.getString("Address"), "Addr_book_id", o.getInt("Addr_book_id"), "Express_id", o.getInt("Express_id"),
					"Express_fee", money(o.getDouble("Express_fee")), "Hongbao", "", "Point", String.valueOf((int) (total(goods) / 10)),
					"Remark", o.getString("Remark"), "Invoice_title", o.getString("Invoice_title"), "Invoice_taxes", "0.00",
					"Payable_amount", money(total(goods)), "Order_amount", money(total(goods) + o.getDouble("Express_fee")),
					"List_goods", goods));
		}
		return page;
	}

	/** Moves the user's order from one state to history. */
	private Object move(AppServer.Req r, int from, String done, String refused) throws Exception {
		for (JSONObject o : mine("orders", r)) {
			if (orderNo(o.getInt("ID")).equals(r.get("order_no")) && o.getInt("Status") == from) {
				o.put("Status", HISTORY);
				return status(1, done);
			}
		}
		return status(0, refused);
	}

	/** The user's entries of the named array. */
	private List<JSONObject> mine(String array, AppServer.Req r) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : each(s.data.getJSONArray(array))) {
			if (o.getInt("UserID") == r.num("UserID")) {
				mine.add(o);
			}
		}
		return mine;
	}

	/** An address as the app reads it; its area named from its region ids. */
	private JSONObject address(JSONObject a) throws Exception {
		JSONObject p = region(s.data.getJSONArray("regions"), a.getInt("Pid"));
		JSONObject c = region(p.getJSONArray("cities"), a.getInt("Cid"));
		JSONObject d = region(c.getJSONArray("districts"), a.getInt("Did"));
		return AppServer.obj("AcceptName", a.getString("AcceptName"), "Address", a.getString("Address"),
				"Area", p.getString("Name") + "," + c.getString("Name") + "," + d.getString("Name"), "ID", a.getInt("ID"),
				"PhoneNum", a.getString("PhoneNum"), "Post_code", a.getString("Post_code"));
	}

	private Object addresses(AppServer.Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : mine("addresses", r)) {
			list.put(address(a));
		}
		return list;
	}

	private JSONObject myAddress(AppServer.Req r, int id) throws Exception {
		for (JSONObject a : mine("addresses", r)) {
			if (a.getInt("ID") == id) {
				return a;
			}
		}
		return null;
	}

	private Object address(AppServer.Req r) throws Exception {
		JSONObject a = myAddress(r, r.num("OID"));
		return a == null ? AppServer.obj("status", 0)
				: address(a).put("status", 1).put("Pid", a.getInt("Pid")).put("Cid", a.getInt("Cid")).put("Did", a.getInt("Did"));
	}

	/**
	 * Adds (addid 0) or updates an address; a name, phone, street and region are needed.
	 */
	private Object editAddress(AppServer.Req r) throws Exception {
		JSONObject a = r.num("addid") == 0 ? null : myAddress(r, r.num("addid"));
		JSONObject p = region(s.data.getJSONArray("regions"), r.num("pid"));
		JSONObject c = p == null ? null : region(p.getJSONArray("cities"), r.num("cid"));
		JSONObject d = c == null ? null : region(c.getJSONArray("districts"), r.num("did"));
		String name = r.text("acceptname"), street = r.text("address");
		String err = s.user(r) == null ? "请先登录！" : r.num("addid") != 0 && a == null ? "地址不存在！"
				: name.isEmpty() || street.isEmpty() ? "请填写收货人和详细地址！" : !r.get("phonenum").matches("1\\d{10}") ? "手机号码不正确！"
				: d == null ? "请选择所在地区！" : null;
		if (err != null) {
			return status(0, err);
		}
		if (a == null) {
			a = AppServer.obj("ID", s.nextId("addresses", "ID"), "UserID", r.num("UserID"));
			s.data.getJSONArray("addresses").put(a);
		}
		a.put("AcceptName", name).put("PhoneNum", r.get("phonenum")).put("Address", street).put("Post_code", r.get("zipcode"));
		a.put("Pid", p.getInt("Id")).put("Cid", c.getInt("Id")).put("Did", d.getInt("Id"));
		return status(1, "保存成功！");
	}

	private Object deleteAddress(AppServer.Req r) throws Exception {
		JSONArray all = s.data.getJSONArray("addresses");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("ID") == r.num("addid") && all.getJSONObject(i).getInt("UserID") == r.num("UserID")) {
				all.remove(i);
				return status(1, "删除成功！");
			}
		}
		return status(0, "地址不存在！");
	}

	JSONObject region(JSONArray list, int id) throws Exception {
		for (JSONObject o : each(list)) {
			if (o.getInt("Id") == id) {
				return o;
			}
		}
		return null;
	}

	private JSONArray regions(JSONArray list) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : each(list)) {
			out.put(AppServer.obj("Id", o.getInt("Id"), "Name", o.getString("Name")));
		}
		return out;
	}
}
