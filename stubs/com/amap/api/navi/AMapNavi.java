/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Route requests: accepted when start and end are given, and answered later on the main thread, to
 * the listeners registered then: success when every point is a valid coordinate, else failure.
 */
public class AMapNavi {
	public static final int DrivingShortDistance = 2;
	/** Failure code of a route with a point off the globe. */
	public static final int ERROR_POINT = 3;
	private static AMapNavi instance;
	private final Context app;
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();

	private AMapNavi(Context app) {
		this.app = app;
	}

	/** One navigator for the application. */
	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new AMapNavi(context.getApplicationContext());
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/** Satellite positioning is the device's; nothing to start here. */
	public boolean startGPS() {
		return true;
	}

	public boolean stopGPS() {
		return true;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		List<NaviLatLng> all = new ArrayList<NaviLatLng>(from);
		all.addAll(to);
		if (wayPoints != null) {
			all.addAll(wayPoints);
		}
		answer(all);
		return true;
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		if (from == null || to == null) {
			return false;
		}
		answer(Arrays.asList(from, to));
		return true;
	}

	private void answer(List<NaviLatLng> points) {
		boolean valid = true;
		for (NaviLatLng p : points) {
			valid &= Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
		}
		final boolean success = valid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					if (success) {
						l.onCalculateRouteSuccess();
					} else {
						l.onCalculateRouteFailure(ERROR_POINT);
					}
				}
			}
		});
	}
}
