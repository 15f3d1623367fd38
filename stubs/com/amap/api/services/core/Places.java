/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in's own place data (places.json), which tips, searches and addresses are made from. */
public class Places {
	public static final String CITY = "重庆市", CITY_CODE = "023";
	private static List<JSONObject> all;

	static synchronized List<JSONObject> all() {
		if (all == null) {
			try {
				InputStream in = Places.class.getResourceAsStream("places.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				JSONArray a = new JSONArray(out.toString("UTF-8"));
				all = new ArrayList<JSONObject>();
				for (int i = 0; i < a.length(); i++) {
					all.add(a.getJSONObject(i));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return all;
	}

	/** An empty city is the whole country. */
	public static boolean inCity(String city) {
		return city == null || city.isEmpty() || CITY.startsWith(city) || CITY_CODE.equals(city);
	}

	/** Places whose name or kind holds the keyword. */
	public static List<JSONObject> match(String keyword) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : all()) {
			if (p.optString("name").contains(keyword) || p.optString("kind").contains(keyword)) {
				found.add(p);
			}
		}
		return found;
	}

	public static float distance(JSONObject place, double lat, double lon) {
		return AMapUtils.calculateLineDistance(new LatLng(lat, lon),
				new LatLng(place.optDouble("lat"), place.optDouble("lon")));
	}

	/** The address of the nearest place: city, district and street. */
	public static String address(double lat, double lon) {
		JSONObject nearest = null;
		for (JSONObject p : all()) {
			if (nearest == null || distance(p, lat, lon) < distance(nearest, lat, lon)) {
				nearest = p;
			}
		}
		return CITY + nearest.optString("district") + nearest.optString("address");
	}

	public static PoiItem item(JSONObject p) {
		return new PoiItem(p.optString("name"), new LatLonPoint(p.optDouble("lat"), p.optDouble("lon")),
				p.optString("name"), p.optString("address"));
	}
}
