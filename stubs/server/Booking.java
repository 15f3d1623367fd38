/*
 * Part of the server replacement (see AppServer): maintenance bookings at the service units, and
 * the personal manager of each user.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Booking {
	private final AppServer s;

	Booking(AppServer s) {
		this.s = s;
	}

	static void register(AppServer s) {
		Booking b = new Booking(s);
		s.action("BookIng_ActiveInfo", b::offer);
		s.action("OutPutAdJsonbaoyang", r -> AppServer.withUrls(r, s.data.getJSONArray("byAds"), "ImgSrc", "LinkUrl"));
		s.action("BookIng_AddOrderInfo", b::book);
		s.action("BookIng_ALLOrderInfo", b::bookings);
		s.action("BookIng_CancelOrder", b::cancel);
		s.action("GetPrivateServiceList", b::managers);
		s.action("GetServerInfoByWorkNum", b::byWorkNum);
		s.action("BindPrivateService", b::bindWithCode);
		s.action("BindEmpByWorkNum", b::bindByWorkNum);
		s.action("GetServerInfo", b::myManager);
		s.action("GetNeedCommentCount", r -> AppServer.obj("result", 1, "count", b.unrated(r).length()));
		s.action("CallSevice", r -> b.contact(r, "call"));
		s.action("SendMsg", r -> b.contact(r, "sms"));
		s.page("/tools/PrivateService/PrivateServiceComment.aspx", b::ratePage);
	}

	/** The unit's price and offer, and what the form can take from the user's account. */
	private Object offer(AppServer.Req r) throws Exception {
		JSONObject unit = s.find("units", "UnitID", r.num("UnitID"));
		if (unit == null) {
			return AppServer.obj("status", 0, "msg", "该服务单位不存在。");
		}
		JSONObject u = s.user(r);
		return AppServer.obj("status", 1, "needPayPrice", unit.getDouble("Price"), "title", unit.getString("ActiveTitle"),
				"CarKind", u == null ? "" : u.getString("CarKind"), "CarCheXing", u == null ? "" : u.getString("CarKind"),
				"Plate", u == null ? "" : u.getString("Plat"), "TrueName", u == null ? "" : u.optString("TrueName"),
				"MyPhoneNum", u == null ? "" : u.getString("phone"), "id", unit.getInt("ActiveID"));
	}

	/**
	 * A booking of a known user at a unit, from tomorrow on; online payment (price other than 0)
	 * costs the unit's price, whatever the app sent.
	 */
	private Object book(AppServer.Req r) throws Exception {
		JSONObject unit = s.find("units", "UnitID", r.num("YuyueUnitID"));
		String date = r.text("YuyueDate"), name = r.text("UserName");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String err = s.user(r) == null ? "请先登录。" : unit == null ? "该服务单位不存在。"
				: name.isEmpty() || r.get("PhoneNum").isEmpty() ? "请填写联系人和手机号。"
				: !date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())) < 0
						? "预约日期不能早于明天。" : null;
		if (err != null) {
			return AppServer.obj("ResultID", 0, "ExtInt", 0, "Err", err);
		}
		int id = s.nextId("bookings", "OrderID");
		double price = r.get("price").equals("0") ? 0 : unit.getDouble("Price");
		s.data.getJSONArray("bookings").put(AppServer.obj("OrderID", id, "UserID", r.num("UserID"),
				"OrderNum", "BY" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
				"OrderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "YuyueDate", date,
				"YuyueUnitID", unit.getInt("UnitID"), "UnitName", unit.getString("UnitName"), "UserName", name,
				"PhoneNum", r.get("PhoneNum"), "CarNum", r.text("CarNum"), "CarKind", r.text("CarKind"), "Price", price,
				"PayState", false, "PayDate", "", "CancelOrder", false, "ShangMenQuChe", r.get("ShangMenQuChe").equals("1"),
				"Booking", r.text("booking")));
		return AppServer.obj("ResultID", 1, "ExtInt", id, "Err", "");
	}

	/** The user's bookings that are not cancelled. */
	private Object bookings(AppServer.Req r) throws Exception {
		JSONArray all = s.data.getJSONArray("bookings"), mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getInt("UserID") == r.num("UserID") && !b.getBoolean("CancelOrder")) {
				JSONObject o = new JSONObject(b.toString()).put("UnitID", 0).put("CustomID", r.num("UserID"))
						.put("OrderTitle", b.getString("UnitName") + " 保养预约").put("OrderDis", b.getString("Booking"));
				o.remove("UserID");
				mine.put(o);
			}
		}
		return mine;
	}

	private Object cancel(AppServer.Req r) throws Exception {
		JSONObject b = s.find("bookings", "OrderID", r.num("OrderID"));
		if (b == null || b.getInt("UserID") != r.num("UserID") || b.getBoolean("PayState") || b.getBoolean("CancelOrder")) {
			return AppServer.obj("ResultID", 0, "Err", "该订单不能取消。");
		}
		b.put("CancelOrder", true);
		return AppServer.obj("ResultID", 1, "Err", "");
	}

	private JSONObject manager(Object id, String key) {
		return s.find("managers", key, id);
	}

	private Object managers(AppServer.Req r) throws Exception {
		JSONArray all = s.data.getJSONArray("managers"), list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.getInt("UnitID") == r.num("UnitID")) {
				list.put(AppServer.withUrls(r, m, "PhotoImgSrc"));
			}
		}
		return list;
	}

	private Object byWorkNum(AppServer.Req r) throws Exception {
		JSONObject m = manager(r.get("WorkNum"), "WorkNum");
		if (m == null) {
			return AppServer.obj("ResultNum", 0, "Err", "没有该工号的客户经理。");
		}
		return AppServer.obj("ResultNum", 1, "ServerId", String.valueOf(m.getInt("ID")), "PhotoPath", r.url(m.getString("PhotoImgSrc")),
				"ServerTrueName", m.getString("TrueName"), "JobName", m.getString("JobName"), "Zhiyejingli", m.getString("serviceDis"),
				"Fuwuxuanyan", m.getString("serviceDis2"), "Age", String.valueOf(m.getInt("Age")), "Phone", m.getString("PhoneNum"));
	}

	/** Binds the manager to a known user; null, or why not. */
	private String bind(AppServer.Req r, JSONObject m) throws Exception {
		JSONObject u = s.user(r);
		if (u == null || m == null) {
			return u == null ? "请先登录。" : "没有该客户经理。";
		}
		u.put("ManagerID", m.getInt("ID"));
		return null;
	}

	/** The code must be the one SendRandNum sent to the user's phone. */
	private Object bindWithCode(AppServer.Req r) throws Exception {
		JSONObject u = s.user(r);
		String err = u == null ? "请先登录。" : s.account.useCode(u.getString("phone"), r.get("RandNum"));
		if (err == null) {
			err = bind(r, manager(r.num("empID"), "ID"));
		}
		return err == null ? AppServer.obj("ResultId", 1) : AppServer.obj("ResultId", 0, "ErrorMSG", err);
	}

	private Object bindByWorkNum(AppServer.Req r) throws Exception {
		String err = bind(r, manager(r.get("WorkNum"), "WorkNum"));
		return err == null ? AppServer.obj("ResultId", 1) : AppServer.obj("ResultId", 0, "ErrorMSG", err);
	}

	/** The user's services of the manager that are not rated yet. */
	JSONArray unrated(AppServer.Req r) throws Exception {
		JSONArray all = s.data.getJSONArray("services"), open = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject v = all.getJSONObject(i);
			if (v.getInt("UserID") == r.num("UserID") && v.getInt("Score") == 0) {
				open.put(v);
			}
		}
		return open;
	}

	private Object myManager(AppServer.Req r) throws Exception {
		JSONObject u = s.user(r);
		if (u == null) {
			return AppServer.obj("UserId", 0);
		}
		JSONObject m = manager(u.optInt("ManagerID"), "ID");
		return AppServer.obj("UserId", u.getInt("UserID"), "ServerId", m == null ? 0 : m.getInt("ID"),
				"ServerTrueName", m == null ? "" : m.getString("TrueName"), "NoticCount", 0, "CommentCount", unrated(r).length(),
				"MsgCount", 0, "PhotoPath", m == null ? "" : r.url(m.getString("PhotoImgSrc")),
				"Age", m == null ? "" : String.valueOf(m.getInt("Age")), "JobName", m == null ? "" : m.getString("JobName"),
				"Zhiyejingli", m == null ? "" : m.getString("serviceDis"), "Fuwuxuanyan", m == null ? "" : m.getString("serviceDis2"),
				"Phone", m == null ? "" : m.getString("PhoneNum"));
	}

	/** A call or message of a user to the manager, kept as a contact. */
	private Object contact(AppServer.Req r, String kind) throws Exception {
		JSONObject u = s.user(r);
		if (u == null || u.optInt("ManagerID") == 0) {
			return AppServer.obj("result", 0, "msg", "您还没有专属经理。");
		}
		s.data.getJSONArray("contacts").put(AppServer.obj("UserID", u.getInt("UserID"), "ManagerID", u.getInt("ManagerID"), "Kind", kind));
		return AppServer.obj("result", 1, "msg", "");
	}

	/** The user's services to rate; a posted OID and Score (1 to 5) rates one. */
	private Object ratePage(AppServer.Req r) throws Exception {
		JSONObject rated = s.find("services", "ID", r.num("OID"));
		if (rated != null && rated.getInt("UserID") == r.num("UserID") && r.num("Score") >= 1 && r.num("Score") <= 5) {
			rated.put("Score", r.num("Score"));
		}
		JSONArray open = unrated(r);
		String[] lines = new String[Math.max(1, open.length())];
		lines[0] = "没有待评价的服务。";
		for (int i = 0; i < open.length(); i++) {
			JSONObject v = open.getJSONObject(i);
			lines[i] = v.getString("Title") + "<form method=\"post\"><input type=\"hidden\" name=\"OID\" value=\"" + v.getInt("ID")
					+ "\"><select name=\"Score\"><option>5</option><option>4</option><option>3</option><option>2</option>"
					+ "<option>1</option></select><input type=\"submit\" value=\"评价\"></form>";
		}
		return AppServer.html("服务评价", lines);
	}
}
