/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.services.route;

/** A path of a drive route; nothing reads into it. */
public class DrivePath {
}
