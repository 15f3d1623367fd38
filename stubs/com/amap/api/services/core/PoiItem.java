/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.services.core;

/** A place: its point, name (title), address (snippet) and, from a bounded search, its distance. */
public class PoiItem {
	private final LatLonPoint point;
	private final String title, snippet;
	private int distance = -1;

	/**
	 * The id is ignored here, unlike the SDK's PoiItem, which keeps it.
	 */
	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Metres from the centre of the search bound, or -1. */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
