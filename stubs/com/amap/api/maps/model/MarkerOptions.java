/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title, snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/** Markers here are not dragged. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
