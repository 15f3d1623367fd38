/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixes from Android's LocationManager, network and GPS providers together. The last known fix is
 * handed on first; a minTime of -1 asks for one fix only. Delivered on the main thread.
 */
public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> active = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gps = true;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gps = enable;
	}

	/**
	 * The provider argument is ignored. Every enabled provider except passive is used, and GPS
	 * only while it is enabled. The AMap SDK locates through the named provider.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final boolean once = minTime == -1;
		final LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location fix) {
				if (active.get(listener) != this) {
					return;
				}
				if (once) {
					removeUpdates(listener);
				}
				listener.onLocationChanged(new AMapLocation(fix));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String p) {
			}

			@Override
			public void onProviderDisabled(String p) {
			}
		};
		active.put(listener, forward);
		Location last = null;
		for (String p : manager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(p) || (!gps && LocationManager.GPS_PROVIDER.equals(p))) {
				continue;
			}
			Location l = manager.getLastKnownLocation(p);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
			manager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, forward, Looper.getMainLooper());
		}
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					forward.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = active.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	/** Stops every request of this proxy. */
	public void destroy() {
		for (LocationListener forward : active.values()) {
			manager.removeUpdates(forward);
		}
		active.clear();
	}
}
