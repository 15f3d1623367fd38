/*
 * Draws a driving route overlay between two points taken from the launching intent, then shows an
 * estimate: the straight-line distance and a time at 500 metres a minute. show runs in onCreate
 * and again for each new intent, removing the previous overlay first. Every lifecycle call of the
 * activity is forwarded to the MapView.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

/**
 * The planned route: start and end on the map, with the distance and the driving time. The
 * extras start1/end1 hold latitudes and start2/end2 longitudes, as text.
 */
public class NaviRouteActivity extends Activity {
	/** Average city driving speed: 30 km/h. */
	private static final double METRES_PER_MINUTE = 500;
	private MapView mapView;
	private DrivingRouteOverlay route;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		mapView = (MapView) findViewById(R.id.routemap);
		mapView.onCreate(savedInstanceState);
		show(getIntent());
	}

	/** Callers bring an existing screen to the front with a new route. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		show(intent);
	}

	private void show(Intent intent) {
		Bundle b = intent.getExtras();
		// All four extras must be present and numeric text; a missing or malformed one makes
		// parseDouble throw.
		LatLng start = new LatLng(Double.parseDouble(b.getString("start1")), Double.parseDouble(b.getString("start2")));
		LatLng end = new LatLng(Double.parseDouble(b.getString("end1")), Double.parseDouble(b.getString("end2")));
		if (route != null) {
			route.removeFromMap();
		}
		route = new DrivingRouteOverlay(this, mapView.getMap(), new DrivePath(),
				new LatLonPoint(start.latitude, start.longitude), new LatLonPoint(end.latitude, end.longitude));
		route.addToMap();
		route.zoomToSpan();
		// This is the straight-line distance, not the road distance. Under 1000 metres it shows
		// whole metres, otherwise kilometres to one decimal, so 2345.6 metres shows as 2.3公里.
		float metres = AMapUtils.calculateLineDistance(start, end);
		((TextView) findViewById(R.id.navi_route_distance)).setText(metres < 1000
				? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000));
		// The time is rounded and never less than one minute: 3200 metres gives 6.4, so 6 minutes;
		// 40000 metres gives 80, shown below as 1小时20分钟.
		long minutes = Math.max(1, Math.round(metres / METRES_PER_MINUTE));
		((TextView) findViewById(R.id.navi_route_time)).setText(minutes < 60
				? minutes + "分钟" : minutes / 60 + "小时" + minutes % 60 + "分钟");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
