/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.Places;

/** A fix of Android's location service, with its address from reverse geocoding. */
public class AMapLocation extends Location {
	private final String address;

	public AMapLocation(Location fix) {
		super(fix);
		address = Places.address(fix.getLatitude(), fix.getLongitude());
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		// Always code 0 here; the AMap SDK reports a failed fix with a nonzero code.
		return new AMapLocException(0);
	}
}
