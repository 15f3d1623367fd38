/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Result type of a forward search, which nothing asks for. */
public class GeocodeAddress {
	private final String formatAddress;
	private final LatLonPoint point;

	GeocodeAddress(String formatAddress, LatLonPoint point) {
		this.formatAddress = formatAddress;
		this.point = point;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
