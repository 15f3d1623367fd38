/*
 * Part of the server replacement (see AppServer): buy-back leads, discover articles, group deals
 * and photo uploads.
 */
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home {
	/** Articles a page of a discover list holds. */
	static final int PAGE = 5;
	private final AppServer s;

	Home(AppServer s) {
		this.s = s;
	}

	static void register(AppServer s) {
		Home h = new Home(s);
		s.action("OutPutAdJsonhgc", r -> AppServer.withUrls(r, s.data.getJSONArray("hgcAds"), "ImgSrc", "LinkUrl"));
		s.action("AddShoppingCar", h::lead);
		for (String kind : new String[] { "kehuhuodong", "zijiayou", "aicheketang", "huiyuanri", "lejihua", "pingcezuoye" }) {
			s.action("FoundList_" + kind, r -> h.articles(r, kind));
		}
		s.page("/tools/articleShow/articleContentShow.aspx", h::article);
		s.action("JHS_ReadJuHuSuanInfo", r -> AppServer.withUrls(r, s.data.getJSONArray("deals"), "Imageurl", "Imagelongurl"));
		s.action("JHS_ReadGoodsOrderOK", h::paidDeals);
		s.action("JHS_AddGoodsOrder", h::dealOrder);
		s.action("UploadFiles_SGCL", h::upload);
		s.action("CustomerUploadPhoto", h::upload);
	}

	/** A buy-back lead: name, phone, wanted model and area are required. */
	private Object lead(AppServer.Req r) throws Exception {
		String name = r.text("UserName"), phone = r.get("PhoneNum"), kind = r.text("CarKind"), area = r.text("DiQu");
		String err = name.isEmpty() || kind.isEmpty() || area.isEmpty() ? "请填写完整信息。"
				: !phone.matches("1\\d{10}") ? "手机号码不正确。" : null;
		if (err != null) {
			return AppServer.obj("ResultID", 0, "Err", err);
		}
		s.data.getJSONArray("leads").put(AppServer.obj("UserID", r.num("UserID"), "UserName", name, "PhoneNum", phone,
				"CarKind", kind, "DiQu", area, "Lng", r.get("Lng"), "Lat", r.get("Lat")));
		return AppServer.obj("ResultID", 1, "Err", "");
	}

	/** One page of a category: the articles below lastID, newest first. */
	private Object articles(AppServer.Req r, String kind) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = s.data.getJSONArray("articles");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("Kind").equals(kind)) {
				found.add(all.getJSONObject(i));
			}
		}
		JSONArray page = new JSONArray();
		for (JSONObject a : AppServer.newestBelow(found, r.num("lastID"), PAGE)) {
			page.put(AppServer.obj("ID", a.getInt("ID"), "Title", a.getString("Title"), "Dis", a.getString("Dis"),
					"ImgPath", r.url(a.getString("ImgPath")), "DateStr", a.getString("DateStr")));
		}
		return page;
	}

	private Object article(AppServer.Req r) throws Exception {
		JSONObject a = s.find("articles", "ID", r.num("OID"));
		return a == null ? AppServer.html("文章不存在") : AppServer.html(a.getString("Title"), a.getString("DateStr"), a.getString("Content"));
	}

	/** The deals of the user's paid orders, each once. */
	private Object paidDeals(AppServer.Req r) throws Exception {
		JSONArray orders = s.data.getJSONArray("dealOrders"), deals = new JSONArray();
		List<Integer> seen = new ArrayList<Integer>();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getInt("UserID") == r.num("UserID") && o.getBoolean("Paid") && !seen.contains(o.getInt("jhsId"))) {
				seen.add(o.getInt("jhsId"));
				deals.put(s.find("deals", "Id", o.getInt("jhsId")));
			}
		}
		return AppServer.withUrls(r, deals, "Imageurl", "Imagelongurl");
	}

	/** An unpaid order of a deal, at the deal's price, for a known user with a full address. */
	private Object dealOrder(AppServer.Req r) throws Exception {
		JSONObject deal = s.find("deals", "Id", r.num("jhsId"));
		String name = r.text("shrName"), tel = r.text("shrTel"), address = r.text("shrAddres");
		String err = s.user(r) == null ? "请先登录。" : deal == null ? "该宝贝不存在。"
				: name.isEmpty() || tel.isEmpty() || address.isEmpty() ? "请填写完整的收货信息。"
				: r.num("jhsNum") < 1 ? "数量不正确。"
				: Math.abs(deal.getDouble("Nowmongy") - parse(r.get("jhsPrice"))) > 0.005 ? "价格已变动，请重新下单。" : null;
		if (err != null) {
			return AppServer.obj("ResultID", 0, "ExtInt", 0, "Err", err);
		}
		int id = s.nextId("dealOrders", "OrderID");
		s.data.getJSONArray("dealOrders").put(AppServer.obj("OrderID", id, "UserID", r.num("UserID"), "jhsId", deal.getInt("Id"),
				"Num", r.num("jhsNum"), "Price", deal.getDouble("Nowmongy"), "Name", name, "Tel", tel,
				"Zip", r.text("shrYoubian"), "Address", address, "Paid", false));
		return AppServer.obj("ResultID", 1, "ExtInt", id, "Err", "");
	}

	private static double parse(String number) {
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** One picture of a known user, kept under its ACTION. */
	private Object upload(AppServer.Req r) throws Exception {
		byte[] image = r.files.get("image");
		String err = s.user(r) == null ? "请先登录。" : image == null || image.length == 0 ? "没有收到图片。" : null;
		if (err != null) {
			return AppServer.obj("result", 0, "msg", err);
		}
		s.data.getJSONArray("uploads").put(AppServer.obj("UserID", r.num("UserID"), "ACTION", r.get("ACTION"),
				"image", Base64.getEncoder().encodeToString(image)));
		return AppServer.obj("result", 1, "msg", "上传成功");
	}
}
