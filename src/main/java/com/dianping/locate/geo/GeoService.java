/*
 * Contract for a service that collects cell, Wi-Fi and coordinate data on request, reports it to
 * registered listeners, and exposes the scanned cell and Wi-Fi lists.
 */
package com.dianping.locate.geo;

import com.dianping.locate.model.CellModel;
import com.dianping.locate.model.WifiModel;

import java.util.List;

public interface GeoService {
    public boolean addListener(GeoListener geoListener);
    public boolean addListener(GeoListener geoListener, boolean immediateRequest);
    public boolean removeListener(GeoListener geoListener);

    public void requestGeoParams();
    public void cancelRequest();

    public List<CellModel> getCellList();
    public List<WifiModel> getWifiList();
}
