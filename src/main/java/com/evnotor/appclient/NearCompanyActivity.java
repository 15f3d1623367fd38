/*
 * Reuses NearbyActivity's location, map and list, but replaces the keyword search with a signed
 * request for the company's unit list. The units in the reply become PoiItems with straight-line
 * distances from the fix, are sorted nearest first and are handed to show. Two buttons switch
 * between the list view and the map view.
 */
package com.evnotor.appclient;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The company's service units near the current fix, nearest first, as a list or on the map.
 */
public class NearCompanyActivity extends NearbyActivity {

	public NearCompanyActivity() {
		// No keyword is needed, because search is overridden here and never builds a POI query.
		super(R.layout.activity_near_company, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View list = findViewById(R.id.listView1), map = findViewById(R.id.map);
		findViewById(R.id.buttonliebiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.setVisibility(View.VISIBLE);
				map.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.buttonditu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		});
	}

	/** The units come from the server; "附近的百事达" holds them all. */
	@Override
	protected void search(final AMapLocation fix) {
		// The user ID defaults to 0 and the token to its default when no one has signed in.
		int userid = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String token = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
		String timeStamp = Tools.getTimeStamp();
		String action = "BookIng_UnitListByGroup";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", action));
		params.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
		// The sign is built from the user ID, token, action and this timestamp, and the same
		// timestamp value is sent alongside it.
		params.add(new BasicNameValuePair("sign", Tools.getCheckSign(String.valueOf(userid), token, action, timeStamp, "evnotor")));
		params.add(new BasicNameValuePair("timestamp", timeStamp));
		try {
			new PostData() {
				@Override
				protected void onPostExecute(Object result) {
					try {
						// Any parse failure, including a missing field in one unit, goes to the
						// catch below: the loading view is hidden, a toast is shown and nothing is
						// listed.
						show(units(new JSONArray((String) result), new LatLng(fix.getLatitude(), fix.getLongitude())));
					} catch (Exception e) {
						findViewById(R.id.loading).setVisibility(View.GONE);
						Toast.makeText(NearCompanyActivity.this, "获取单位列表失败，重新进入。", Toast.LENGTH_LONG).show();
					}
				}
			}.setEntity(new UrlEncodedFormEntity(params)).execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (Exception e) {
			// Reached if building or starting the request throws; the loading view then stays
			// visible.
			e.printStackTrace();
		}
	}

	private static List<PoiItem> units(JSONArray sections, LatLng here) throws Exception {
		List<PoiItem> units = new ArrayList<PoiItem>();
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = sections.getJSONObject(i);
			// Only sections titled 附近的百事达 after trimming are read and all others are skipped; if
			// several sections match, their units are merged.
			if (!section.getString("SectionTitle").trim().equals("附近的百事达")) {
				continue;
			}
			// List_unit holds a JSON array encoded as a string, so it is parsed a second time.
			JSONArray list = new JSONArray(section.getString("List_unit"));
			for (int c = 0; c < list.length(); c++) {
				JSONObject u = list.getJSONObject(c);
				PoiItem unit = new PoiItem(u.getString("UnitID"), new LatLonPoint(u.getDouble("Latitude"),
						u.getDouble("Longitude")), u.getString("UnitName"), u.getString("Address"));
				// The distance is stored in whole metres, so 1234.6 becomes 1235.
				unit.setDistance(Math.round(AMapUtils.calculateLineDistance(here,
						new LatLng(u.getDouble("Latitude"), u.getDouble("Longitude")))));
				units.add(unit);
			}
		}
		Collections.sort(units, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				// Subtraction gives nearest first, because the distances are non-negative metres
				// well within int range.
				return a.getDistance() - b.getDistance();
			}
		});
		return units;
	}
}
