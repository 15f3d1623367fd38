/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.navi.model;

/** Passed to listeners only; nothing reads it. */
public class AMapLaneInfo {
}
