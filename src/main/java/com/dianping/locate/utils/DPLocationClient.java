/*
 * Turns device radio and position readings into a location by posting them to a web API.
 * requestLocation registers this client with the GeoService and asks it for parameters. When
 * onRequestGeoParamsFinish delivers them, they are copied into mParams and a message moves the
 * work onto a background HandlerThread. There, dpLocate builds the request and stores the reply
 * text in mGeoInfo, then posts to the main-looper handler. On the main thread, updateMsg parses
 * the reply and hands a DPLocation to the registered listener. cancleLocation drops pending
 * messages and ends the worker thread; the next requestLocation starts a new one.
 */
package com.dianping.locate.utils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.dianping.locate.geo.GeoFactory;
import com.dianping.locate.geo.GeoListener;
import com.dianping.locate.geo.GeoService;
import com.dianping.locate.geo.GeoServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPLocationClient extends ContextThemeWrapper implements GeoListener {
	private HandlerThread mHandlerThread;
	private Handler mWorkHandler;
	private Handler mMainHandler;
	private static final int MSG_DP_LOCATE = 1001;
	private static final int MSG_UPDATE_UI = 2001;
	private Application mApplication;
	private GeoService mGeoService;
	/**
	 * Latest parameters from the geo service, replaced as a whole on each callback and read by
	 * dpLocate on the worker thread.
	 */
	private Map<String, String> mParams = new HashMap<String, String>();
	/**
	 * Reply text written by dpLocate on the worker thread and read afterwards by updateMsg on the
	 * main thread.
	 */
	private String mGeoInfo = "";
	private String appKey;
	private String secret;
	private String apiUrl;
	private DPLocationClientOption clientOption;
	private DPLocationListener listener;
	private Activity mActivity;

	public DPLocationClient(Activity activity) {
		this.mActivity = activity;
		this.mGeoService = GeoFactory.createGeoService(activity);
		this.init(activity);
	}

	public void init(Activity activity) {
		this.mApplication = activity.getApplication();
		try {
			// Key, secret and endpoint come from manifest meta-data; if the package lookup fails,
			// all three stay null and the later API call is made with them null.
			ApplicationInfo info = mApplication.getPackageManager().getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
			this.appKey = info.metaData.getString("com.dianping.APP_KEY");
			this.secret = info.metaData.getString("com.dianping.APP_SECRET");
			this.apiUrl = info.metaData.getString("com.dianping.API_URL");	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Bound to the main looper so that updateMsg and the listener callback run on the UI
		// thread.
		this.mMainHandler = new Handler(activity.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE_UI:
					updateMsg();
					break;
				default:
					break;
				}
			};
		};
		if (this.mHandlerThread != null) this.mHandlerThread.quit(); // init again: the old one ends
		this.mHandlerThread = new HandlerThread("work");
		this.mHandlerThread.start();
		// Runs the blocking network call off the main thread and signals the main handler only
		// after mGeoInfo has been written, so updateMsg reads the new reply.
		this.mWorkHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DP_LOCATE: {
					dpLocate();
					mMainHandler.sendEmptyMessage(MSG_UPDATE_UI);
				}
					break;
				}
			};
		};
	}

	/**
	 * Sets the same field as setListener; whichever is called last wins.
	 */
	public void registerLocationListener(DPLocationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onRequestGeoParamsFinish(Map<String, String> params) {
		this.mParams.clear();
		this.mParams.putAll(params);
		// The copy is taken before posting, so the worker reads this set of parameters unless
		// another callback replaces them first.
		this.mWorkHandler.sendEmptyMessage(MSG_DP_LOCATE);
	}

	public DPLocationClientOption getClientOption() {
		return clientOption;
	}

	public void setClientOption(DPLocationClientOption clientOption) {
		this.clientOption = clientOption;
	}

	public DPLocationListener getListener() {
		return listener;
	}

	public void setListener(DPLocationListener listener) {
		this.listener = listener;
	}

	public void requestLocation() {
		// init rebuilds both handlers and the worker thread and reloads the manifest values before
		// the new request.
		if (this.mHandlerThread == null) this.init(this.mActivity); // cancleLocation quit the last one
		this.mGeoService.addListener(this);
		this.mGeoService.requestGeoParams();
	}

	public void cancleLocation() {
		this.mGeoService.cancelRequest();
		this.mGeoService.removeListener(this);
		// Callbacks are stopped first, then the worker, then queued locate and UI messages are
		// dropped, so nothing queued from the cancelled request is processed.
		if (this.mHandlerThread != null) this.mHandlerThread.quit();
		this.mMainHandler.removeMessages(MSG_UPDATE_UI);
		this.mWorkHandler.removeMessages(MSG_DP_LOCATE);
		// Setting the field to null is what makes the next requestLocation call init.
		this.mHandlerThread = null;
	}

	/**
	 * Only non-empty readings are copied, so missing sources are left out rather than sent blank;
	 * format is always json, and offset_type is sent as its index only when an option with an
	 * offset type is set.
	 */
	private void dpLocate() {
		Map<String, String> paramMap = new HashMap<String, String>();
		String gsmInfo = this.mParams.get("");
		String cdmaInfo = this.mParams.get("");
		String wifiInfo = this.mParams.get(GeoServiceImpl.K_WIFI_INFO);
		String coordGps = this.mParams.get(GeoServiceImpl.K_COORD_GPS);
		String coordNetwork = this.mParams.get(GeoServiceImpl.K_COORD_NETWORK);
		if (!TextUtils.isEmpty(gsmInfo)) {
			paramMap.put("", gsmInfo);
		}
		if (!TextUtils.isEmpty(cdmaInfo)) {
			paramMap.put("", cdmaInfo);
		}
		if (!TextUtils.isEmpty(wifiInfo)) {
			paramMap.put("wifi_info", wifiInfo);
		}
		if (!TextUtils.isEmpty(coordGps)) {
			paramMap.put("gps_info", coordGps);
		}
		if (!TextUtils.isEmpty(coordNetwork)) {
			paramMap.put("network_info", coordNetwork);
		}
		paramMap.put("format", "json");
		if(this.clientOption!=null && this.clientOption.getOffset_type()!=null){
			paramMap.put("offset_type", String.valueOf(this.clientOption.getOffset_type().getIndex()));
		}
		// Blocking call on the worker thread; the text it returns is what updateMsg parses.
		mGeoInfo = DemoApiTool.requestApi(this.apiUrl, this.appKey, this.secret, paramMap);
	}

	/**
	 * Does nothing without a listener. Otherwise the status is always copied, and only for the one
	 * status value checked are the first coordinate's accuracy, offset type, latitude, longitude
	 * and city read. Any JSON or runtime failure replaces the result with a fresh DPLocation, so
	 * the listener is still called once.
	 */
	private void updateMsg() {
		if (listener != null) {
			DPLocation location = new DPLocation();
			try {
				JSONObject reply = new JSONObject(mGeoInfo);
				// A status that is not a string throws ClassCastException, which the
				// RuntimeException branch catches.
				String statusStr = (String) reply.get("status");
				location.setStatus(statusStr);
				if (statusStr.equals("")) {
					JSONArray coordinates = reply.getJSONArray("coordinates");
					if (coordinates != null && coordinates.getJSONObject(0) != null) {
						JSONObject coordinate = coordinates.getJSONObject(0);
						location.setAccuracy(coordinate.getInt("accuracy"));
						location.setOffset_type(coordinate.getInt("offset_type"));
						location.setLatitude((float) coordinate.getDouble("latitude"));
						location.setLongitude((float) coordinate.getDouble("longitude"));
						location.setCity(coordinate.getString("city"));
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				location = new DPLocation(); // told with no status: locating failed
			} catch (RuntimeException e) {
				e.printStackTrace();
				location = new DPLocation();
			}
			listener.onReceiveLocation(location);
		}
	}
}
