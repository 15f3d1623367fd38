/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/** One marker per place: its name as title, its address as snippet. */
public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	public void addToMap() {
		for (PoiItem p : pois) {
			markers.add(map.addMarker(new MarkerOptions()
					.position(new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()))
					.title(p.getTitle()).snippet(p.getSnippet())));
		}
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (PoiItem p : pois) {
			points.add(new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()));
		}
		map.zoomToSpan(points);
	}
}
