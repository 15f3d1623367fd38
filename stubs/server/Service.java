/*
 * Part of the server replacement (see AppServer): service units and rescue requests.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service {
	private final AppServer s;

	Service(AppServer s) {
		this.s = s;
	}

	static void register(AppServer s) {
		Service v = new Service(s);
		s.action("BookIng_UnitListByGroup", v::unitList);
		s.action("SendLocation1", r -> {
			String err = v.rescue(r, r.get("IsNeedCall"));
			return err == null ? AppServer.obj("ResultNum", 1, "Err", "") : AppServer.obj("ResultNum", 0, "Err", err);
		});
		s.action("SendLocation", r -> {
			String err = v.rescue(r, "");
			return err == null ? AppServer.obj("result", 1, "msg", "") : AppServer.obj("result", 0, "msg", err);
		});
	}

	/** Units with an offer are recommended; every unit is listed as nearby, for the app to sort. */
	private Object unitList(AppServer.Req r) throws Exception {
		JSONArray units = s.data.getJSONArray("units"), recommended = new JSONArray(), all = new JSONArray();
		for (int i = 0; i < units.length(); i++) {
			JSONObject u = AppServer.withUrls(r, units.getJSONObject(i), "ZhanTingImage");
			if (!u.getString("ActiveTitle").isEmpty()) {
				recommended.put(u);
			}
			all.put(u);
		}
		return new JSONArray().put(AppServer.obj("SectionTitle", "为您推荐", "List_unit", recommended))
				.put(AppServer.obj("SectionTitle", "附近的百事达", "List_unit", all));
	}

	/** Stores a rescue request of a known user at a position; null, or why it is refused. */
	private String rescue(AppServer.Req r, String callBack) throws Exception {
		if (s.user(r) == null) {
			return "请先登录。";
		}
		try {
			double lat = Double.parseDouble(r.get("Lat")), lon = Double.parseDouble(r.get("Lon"));
			s.data.getJSONArray("rescues").put(AppServer.obj("UserID", r.num("UserID"), "Lat", lat, "Lon", lon,
					"Address", r.text("Address"), "IsNeedCall", callBack));
			return null;
		} catch (NumberFormatException e) {
			return "未获取到您的位置。";
		}
	}
}
