/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.location;

public class LocationProviderProxy {
	/** Network and, when enabled, satellite fixes together. */
	public static final String AMapNetwork = "lbs";
}
