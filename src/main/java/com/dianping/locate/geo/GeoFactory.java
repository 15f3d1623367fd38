/*
 * Hands out the shared GeoServiceImpl instance as a GeoService.
 */
package com.dianping.locate.geo;

import android.content.Context;

public class GeoFactory {
    //获取定位接口
    public static GeoService createGeoService(Context context) {
        return GeoServiceImpl.getInstance(context);
    }
}
