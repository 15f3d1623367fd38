/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A drive route as its start and end markers. */
public class DrivingRouteOverlay {
	private final AMap map;
	private final List<LatLng> ends;
	private final List<Marker> markers = new ArrayList<Marker>();

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint target) {
		this.map = map;
		ends = Arrays.asList(new LatLng(start.getLatitude(), start.getLongitude()),
				new LatLng(target.getLatitude(), target.getLongitude()));
	}

	public void addToMap() {
		markers.add(map.addMarker(new MarkerOptions().position(ends.get(0)).title("起点")));
		markers.add(map.addMarker(new MarkerOptions().position(ends.get(1)).title("终点")));
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	public void zoomToSpan() {
		map.zoomToSpan(ends);
	}
}
