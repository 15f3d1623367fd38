/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

/** A point on the map, shown as a small pin view that can be tapped. */
public class Marker {
	private final AMap map;
	private final MarkerOptions options;
	public final View view;

	public Marker(AMap map, MarkerOptions options, View view) {
		this.map = map;
		this.options = options;
		this.view = view;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void remove() {
		map.removeMarker(this);
	}
}
