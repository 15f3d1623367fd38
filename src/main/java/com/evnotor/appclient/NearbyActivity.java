/*
 * Base class for the nearby screens: a subclass passes a layout containing map, loading and
 * listView1, plus a search keyword. The map uses this activity as its location source, so enabling
 * my-location calls activate, which starts AMap network location. Each valid fix goes to the map's
 * listener and then to search. The default search asks for up to 20 POIs matching the keyword
 * within RADIUS, and onPoiSearched passes them to show, which hides the loading view and fills the
 * markers and the list rows.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The places of one kind around the current fix, nearest first: markers on the map, and a list of
 * name, address and distance. One fix is taken when the screen opens.
 */
public abstract class NearbyActivity extends Activity implements LocationSource, AMapLocationListener,
		PoiSearch.OnPoiSearchListener {
	/** Places within this many metres of the fix are shown. */
	private static final int RADIUS = 5000;
	private final int layout;
	private final String keyword;
	private MapView mapView;
	private View loading;
	private LocationManagerProxy locationManager;
	private OnLocationChangedListener mapListener;

	protected NearbyActivity(int layout, String keyword) {
		this.layout = layout;
		this.keyword = keyword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		loading = findViewById(R.id.loading);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		AMap map = mapView.getMap();
		map.setLocationSource(this);
		map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		map.setMyLocationEnabled(true);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls this once my-location is enabled. The null check keeps a second activate
		// from starting a second location request.
		mapListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// Fixes come back to onLocationChanged(AMapLocation) on this activity.
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);
		}
	}

	@Override
	public void deactivate() {
		// Clearing the listener stops a late fix from reaching the map. The proxy is destroyed and
		// dropped so that a later activate starts afresh.
		mapListener = null;
		if (locationManager != null) {
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation fix) {
		// A fix with a nonzero error code is dropped without a search, so the loading view stays
		// until a valid fix arrives.
		if (fix.getAMapException().getErrorCode() != 0) {
			return;
		}
		if (mapListener != null) {
			mapListener.onLocationChanged(fix);
		}
		// Each valid fix that arrives starts a new search.
		search(fix);
	}

	/** Looks for the places of this screen's kind around the fix. */
	protected void search(AMapLocation fix) {
		// An empty category and city leave the query bounded only by the circle set below.
		PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
		query.setPageSize(20);
		PoiSearch search = new PoiSearch(this, query);
		search.setBound(new PoiSearch.SearchBound(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), RADIUS));
		search.setOnPoiSearchListener(this);
		search.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// A nonzero result code is treated as an empty list, which leads to the no-result toast.
		show(rCode == 0 ? result.getPois() : new ArrayList<PoiItem>());
	}

	/** The places, in the order given, with their distances from the fix in metres. */
	protected void show(List<PoiItem> places) {
		loading.setVisibility(View.GONE);
		// With no places, only the toast appears, and the map and list keep what they already had.
		if (places.isEmpty()) {
			Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
			return;
		}
		PoiOverlay overlay = new PoiOverlay(mapView.getMap(), places);
		overlay.addToMap();
		overlay.zoomToSpan();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (PoiItem p : places) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("UName", p.getTitle());
			row.put("Address", p.getSnippet());
			// The PoiItem distance is in metres and is shown in kilometres with two decimals, so
			// 1234 becomes 1.23.
			row.put("distance", String.format("%.2f", p.getDistance() / 1000.0));
			row.put("danwei", "KM");
			rows.add(row);
		}
		((ListView) findViewById(R.id.listView1)).setAdapter(new SimpleAdapter(this, rows, R.layout.company_list,
				new String[] { "UName", "Address", "distance", "danwei" },
				new int[] { R.id.UName, R.id.Address, R.id.distance, R.id.danwei }));
	}

	/**
	 * The interfaces require these callbacks, but these events need no handling here.
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive each lifecycle call of the activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
