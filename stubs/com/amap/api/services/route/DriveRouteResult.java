/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
	private final List<DrivePath> paths;
	private final LatLonPoint start, target;

	DriveRouteResult(List<DrivePath> paths, LatLonPoint start, LatLonPoint target) {
		this.paths = paths;
		this.start = start;
		this.target = target;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return start;
	}

	public LatLonPoint getTargetPos() {
		return target;
	}
}
