/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.location.core;

/** The error of a fix: code 0 is a good fix. */
public class AMapLocException {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
