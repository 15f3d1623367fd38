/*
 * Callback that receives the map of collected geo parameters once a request finishes.
 */
package com.dianping.locate.geo;

import java.util.Map;

public interface GeoListener {
    public void onRequestGeoParamsFinish(Map<String, String> params);
}
