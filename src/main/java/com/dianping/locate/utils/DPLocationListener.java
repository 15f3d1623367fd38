/*
 * Callback through which DPLocationClient delivers each parsed location on the main thread.
 */
package com.dianping.locate.utils;

public interface DPLocationListener {

	public void onReceiveLocation(DPLocation location);
}
