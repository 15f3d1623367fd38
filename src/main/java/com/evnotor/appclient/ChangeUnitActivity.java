/*
 * Loads a list of units from the server and shows it with each unit's distance from the device's
 * first location fix, and can plan a shortest-distance driving route to one of them. onCreate
 * sends a signed POST whose reply reaches GetDanWei.onPostExecute. Because distances need
 * StartPoint, a reply that arrives before the first fix is parked in unitsBeforeFix and replayed
 * by mLocationListener once that fix arrives. After that fix, location updates stop.
 * calculateRoute asks AMapNavi for a route, and the navigation listener (attached in onResume,
 * removed in onPause) opens NaviRouteActivity when a route is found and then finishes this screen.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.evnotor.adapter.DanWeiListViewAdapter2;
import com.evnotor.amap.TTSController;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

//切换单位
public class ChangeUnitActivity extends Activity implements
		AMapLocationListener, LocationSource, AMap.OnMapClickListener,
		AMap.InfoWindowAdapter {
	private MapView mMapView;
	private AMap mAmap;
	/**
	 * Set by activate and cleared by deactivate; location callbacks only act while it is non-null,
	 * so nothing is handled after deactivate.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then destroyed and nulled in deactivate, so a later activate
	 * builds a fresh manager.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private static final int GPSNO = 0;// 未检测到GPS
	/**
	 * calculateDriverRoute returns one of these codes, and calculateRoute branches on them.
	 */
	private static final int CALCULATEERROR = 1;
	private static final int CALCULATESUCCESS = 2;// 算路成功
	private AMapNaviListener mAmapNaviListener;// 开启实时导航的监听
	/**
	 * Holds one point, replaced on each handled fix; onCalculateRouteSuccess reads index 0, so a
	 * route needs a fix first.
	 */
	private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();// 起点
	/**
	 * Nothing adds to this list, so routes are planned with no intermediate stops.
	 */
	private List<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();// 路过点
	private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();// 终点
	private NaviLatLng mStartPoint = new NaviLatLng();// 当前位置
	private ProgressDialog mGPSProgressDialog;// GPS检测框
	private AMapNavi mAmapNavi;// 导航对象
	/** The unit list when it comes before the first fix. */
	private Object unitsBeforeFix;
	/**
	 * Stays null until the first error-free fix; onPostExecute treats null as the signal to defer
	 * the list.
	 */
	private LatLng StartPoint;// 当前位置
	private ListView listView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_unit);

		initView(savedInstanceState);
		listView1 = (ListView) findViewById(R.id.listView1);
		SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
		// Falls back to 0 and an empty string when nothing is stored under these keys.
		final int UserID = sp.getInt("ID", 0);
		final String DeviceID = sp.getString("DeviceID", "");
		// 请求
		String TimeStamp = Tools.getTimeStamp();
		String Action = "BookIng_UnitListByGroup";
		// The same TimeStamp goes into both the sign and the "timestamp" field, so both must come
		// from this one call; DeviceID is part of the sign but is not sent as its own field.
		String sign = Tools.getCheckSign(UserID + "", DeviceID, Action,
				TimeStamp, "SIGN_KEY_PLACEHOLDER");

		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("ACTION", Action));
		postData.add(new BasicNameValuePair("UserID", UserID + ""));
		postData.add(new BasicNameValuePair("sign", sign));
		postData.add(new BasicNameValuePair("timestamp", TimeStamp));

		UrlEncodedFormEntity httppostData;
		// The entity constructor can throw UnsupportedEncodingException; in that case no request
		// is sent and the list stays empty.
		try {
			httppostData = new UrlEncodedFormEntity(postData);
			// The request runs asynchronously, so its reply may come before or after the first
			// location fix; onPostExecute handles both orders.
			new GetDanWei()
					.setEntity(httppostData)
					.execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * setLocationSource(this) together with setMyLocationEnabled(true) makes the map call
	 * activate, and activate starts the location requests.
	 */
	private void initView(Bundle savedInstanceState) {
		TTSController mTtsManager = TTSController
				.getInstance(ChangeUnitActivity.this);
		mTtsManager.init();
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(17));
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		mAmap = mMapView.getMap();
		mAmap.setOnMapClickListener(this);
		mAmap.setLocationSource(this);// 设置定位监听
		mAmap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		mAmap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式
		mAmap.setInfoWindowAdapter(this);// 设置自定义信息窗口
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The shared navigation instance that calculateDriverRoute uses.
		mAmapNavi = AMapNavi.getInstance(ChangeUnitActivity.this);
	}

	/**
	 * The activity's own provider callbacks do nothing, because activate registers
	 * mLocationListener instead of the activity.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 定位监听 通过服务获取当前位置
	 */
	private AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// After deactivate, mListener is null, so a late fix is ignored.
			if (mListener != null && amapLocation != null) {
				if (amapLocation != null
						&& amapLocation.getAMapException().getErrorCode() == 0) {
					mStartPoint = new NaviLatLng(amapLocation.getLatitude(),
							amapLocation.getLongitude());
					StartPoint = new LatLng(amapLocation.getLatitude(),
							amapLocation.getLongitude());
					// Calling onPostExecute directly on a new GetDanWei builds the deferred list
					// from the stored reply without sending the request again.
					if (unitsBeforeFix != null) new GetDanWei().onPostExecute(unitsBeforeFix);
					// Clearing first keeps mStartPoints at exactly one element.
					mStartPoints.clear();
					mStartPoints.add(mStartPoint);
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
					// Stops updates after the first good fix, so distances and the route start
					// stay fixed at that position.
					deactivate();
				} else {
					// A nonzero error code is only logged, and updates continue until a good fix
					// arrives.
					String errText = "Location ERR:"
							+ amapLocation.getAMapException().getErrorCode();
					Log.e("AmapErr", errText);
				}
			}
		}

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(ChangeUnitActivity.this);
			// 网络定位，距离间隔15米
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, mLocationListener);
			mAMapLocationManager.setGpsEnable(true);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			// Updates are removed before the manager is destroyed; the field is then nulled so
			// activate can create a new one.
			mAMapLocationManager.removeUpdates(mLocationListener);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reservation_evnotor, menu);
		return true;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onMapClick(LatLng point) {

	}

	/**
	 * Not registered in activate. If called, it forwards error-free fixes to the map and refreshes
	 * mStartPoints, but it never sets StartPoint, so it does not release a deferred list.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			} else {
				String errText = "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode();
				Log.e("AmapErr", errText);
			}
		}
		mStartPoint = new NaviLatLng(amapLocation.getLatitude(),
				amapLocation.getLongitude());
		mStartPoints.clear();
		mStartPoints.add(mStartPoint);
	}

	/**
	 * 显示进度框
	 */
	private void showGPSProgressDialog() {
		// The dialog is created once and reused by later calls.
		if (mGPSProgressDialog == null) {
			mGPSProgressDialog = new ProgressDialog(this);
		}
		mGPSProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mGPSProgressDialog.setIndeterminate(false);
		mGPSProgressDialog.setCancelable(true);
		mGPSProgressDialog.setMessage("定位中...");
		mGPSProgressDialog.show();
	}

	/**
	 * Created lazily and dismissed only in onCalculateRouteSuccess.
	 */
	private ProgressDialog progDialog = null;// 搜索时进度条

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Not cancelable, so the user cannot dismiss it while the route is being calculated.
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索中");
		progDialog.show();
	}

	/**
	 * 导航线路设置
	 */
	public void calculateRoute(String end1, String end2) {
		// 设置终点位置
		NaviLatLng mEndPoint = new NaviLatLng(Double.valueOf(end1),
				Double.valueOf(end2));
		// end1 is the latitude and end2 the longitude, as decimal strings like "31.23" and
		// "121.47"; Double.valueOf throws NumberFormatException on text that is not a number.
		mEndPoints.clear();
		mEndPoints.add(mEndPoint);
		// On CALCULATEERROR this dialog is dismissed at once; on success both dialogs stay open
		// until onCalculateRouteSuccess closes them.
		showGPSProgressDialog();// 显示GPS检测进度
		// 进行路线规划，只规划驾车模式
		int result = calculateDriverRoute();
		if (result == CALCULATEERROR) {
			mGPSProgressDialog.dismiss();
			Toast.makeText(ChangeUnitActivity.this, "导航路线计算失败！",
					Toast.LENGTH_LONG).show();
		} else if (result == GPSNO) {
			// 定位中~~
		} else {
			showProgressDialog();
		}
	}

	/**
	 * 多点路线计算
	 */
	private int calculateDriverRoute() {
		// Starts as CALCULATEERROR, so an empty mEndPoints returns an error without calling
		// AMapNavi.
		int code = CALCULATEERROR;
		int strategy = getDriveMode();
		if (mEndPoints.size() > 0) {
			// A true return only gives CALCULATESUCCESS; the move to the next screen happens
			// later, in onCalculateRouteSuccess.
			if (mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints,
					mWayPoints, strategy))// 驾车线路计算
			{
				code = CALCULATESUCCESS;
			} else {
				code = CALCULATEERROR;
			}
		}
		return code;
	}

	/**
	 * 设置线路模式
	 */
	private int getDriveMode() {
		// Always the shortest-distance strategy; no other mode is chosen here.
		return AMapNavi.DrivingShortDistance; // 驾车策略：最短路径
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Attached here and removed in onPause, so a route result is only handled while the
		// activity is in the foreground.
		AMapNavi.getInstance(ChangeUnitActivity.this).setAMapNaviListener(getAMapNaviListener());
		mAmapNavi.startGPS();
		TTSController.getInstance(ChangeUnitActivity.this).startSpeaking();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// This works because getAMapNaviListener returns the same cached object that onResume
		// attached.
		AMapNavi.getInstance(ChangeUnitActivity.this).removeAMapNaviListener(
				getAMapNaviListener());
		mAmapNavi.stopGPS(); // started again in onResume
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * 导航的监听类
	 * 
	 * @return
	 */
	private AMapNaviListener getAMapNaviListener() {
		// Created once and cached so that the add and remove calls always refer to the same
		// listener.
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {

				@Override
				public void onStartNavi(int arg0) {
				}

				@Override
				public void onTrafficStatusUpdate() {

				}

				@Override
				public void showCross(AMapNaviCross arg0) {

				}

				@Override
				public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1,
						byte[] arg2) {

				}

				@Override
				public void onReCalculateRouteForYaw() {

				}

				@Override
				public void onReCalculateRouteForTrafficJam() {

				}

				@Override
				public void onLocationChange(AMapNaviLocation location) {

				}

				@Override
				public void onInitNaviSuccess() {

				}

				@Override
				public void onInitNaviFailure() {

				}

				@Override
				public void onGetNavigationText(int arg0, String arg1) {

				}

				@Override
				public void onEndEmulatorNavi() {

				}

				@Override
				public void onCalculateRouteSuccess() {

					// Coordinates go in as strings under start1/start2/end1/end2, read from index
					// 0 of each list; both lists must be non-empty.
					Bundle bundle = new Bundle();
					bundle.putString("start1",
							String.valueOf(mStartPoints.get(0).getLatitude()));
					bundle.putString("start2",
							String.valueOf(mStartPoints.get(0).getLongitude()));
					bundle.putString("end1",
							String.valueOf(mEndPoints.get(0).getLatitude()));
					bundle.putString("end2",
							String.valueOf(mEndPoints.get(0).getLongitude()));
					Intent intent = new Intent(ChangeUnitActivity.this,
							NaviRouteActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 设置启动标记
					intent.putExtras(bundle);
					startActivity(intent);
					// Closes both dialogs shown by calculateRoute, then finishes so this screen is
					// removed from the back stack.
					mGPSProgressDialog.dismiss();
					progDialog.dismiss();
					finish();

				}

				@Override
				public void onCalculateRouteFailure(int arg0) {

				}

				@Override
				public void onArrivedWayPoint(int arg0) {

				}

				@Override
				public void onArriveDestination() {

				}

				@Override
				public void onGpsOpenStatus(boolean arg0) {

				}

				@Override
				public void onNaviInfoUpdated(AMapNaviInfo arg0) {

				}

				@Override
				public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

				}

				@Override
				public void hideLaneInfo() {

				}

				@Override
				public void hideCross() {

				}

				@Override
				public void onNaviInfoUpdate(NaviInfo arg0) {

				}
			};
		}
		return mAmapNaviListener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens ConsultantActivity and finishes this screen; all keys, back included,
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(ChangeUnitActivity.this, ConsultantActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	/** 获取单位列表 */
	private class GetDanWei extends PostData {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object msg) {
			// Without a fix, distances cannot be computed, so the reply is stored; the location
			// listener replays it through this method later.
			if (StartPoint == null) { // distances need the first fix, which shows the list
				unitsBeforeFix = msg;
				return;
			}
			/**** 网络问题 ****/
			if (msg instanceof Exception) {
				new AlertDialog.Builder(ChangeUnitActivity.this)
						.setTitle("提示").setMessage("请检查网络，重新进入。")
						.setNegativeButton("确定", null).show();
				return;
			}
			// The reply is expected to be a JSON array of sections, each with a SectionTitle and a
			// List_unit.
			if (msg instanceof String) {
				try {
					List<PoiItem> list = new ArrayList<PoiItem>();
					List<Map<String, Object>> datalist1 = new ArrayList<Map<String, Object>>();
					List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
					String str = (String) msg;
					JSONArray jsonArray = new JSONArray(str);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i); // 获得子对象也就是第i个对象
						// Trimming lets a title padded with whitespace still match; sections with
						// other titles are skipped.
						if (jsonData.getString("SectionTitle").trim()
								.equals("为您推荐")) {
							// List_unit is read as a string and parsed again, so it must hold JSON
							// array text.
							JSONArray jsonArraySection = new JSONArray(
									jsonData.getString("List_unit"));
							for (int j = 0; j < jsonArraySection.length(); j++) {
								JSONObject item = jsonArraySection
										.getJSONObject(j);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("UnitID", item.getInt("UnitID"));
								map.put("DanWeiName", item.getString("UnitName"));
								map.put("DanWeiAddress",
										item.getString("Address"));
								map.put("PhoneNum", item.getString("PhoneNum"));
								map.put("ActiveTag", item.getString("ActiveTag"));
								map.put("ActiveTitle",
										item.getString("ActiveTitle"));
								map.put("Latitude", item.getDouble("Latitude"));
								map.put("Longitude", item.getDouble("Longitude"));
								map.put("ZhanTingImage",
										item.getString("ZhanTingImage"));
								// Each row carries the route endpoints as strings under the same
								// keys that calculateRoute's arguments and the route bundle use.
								map.put("start1", String.valueOf(StartPoint.latitude));
								map.put("start2", String.valueOf(StartPoint.longitude));
								map.put("end1", String.valueOf(item.getDouble("Latitude")));
								map.put("end2", String.valueOf(item.getDouble("Longitude")));
								LatLng unitPoint = new LatLng(item.getDouble("Latitude"),item.getDouble("Longitude"));
								// Straight-line distance in metres, shown in kilometres: for
								// example, 2468 m becomes 2.468 and is formatted as "2.47".
								// Locale.US keeps the dot as the decimal separator, so the sort
								// below can parse the value back.
								float metres = AMapUtils.calculateLineDistance(StartPoint, unitPoint);
								DecimalFormat df=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
								map.put("distance", df.format(metres/1000));
								datalist1.add(map);
							}
						}

						// Rows in this section go into datalist and are sorted by distance; rows
						// in the first section keep the server's order.
						if (jsonData.getString("SectionTitle").trim()
								.equals("附近的百事达")) {
							JSONArray jsonArraySection = new JSONArray(
									jsonData.getString("List_unit"));
							for (int j = 0; j < jsonArraySection.length(); j++) {
								JSONObject item = jsonArraySection.getJSONObject(j);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("UnitID", item.getInt("UnitID"));
								map.put("DanWeiName", item.getString("UnitName"));
								map.put("DanWeiAddress",item.getString("Address"));
								map.put("PhoneNum", item.getString("PhoneNum"));
								map.put("ActiveTag", item.getString("ActiveTag"));
								map.put("ActiveTitle",item.getString("ActiveTitle"));
								map.put("Latitude", item.getDouble("Latitude"));
								map.put("Longitude", item.getDouble("Longitude"));
								map.put("ZhanTingImage",item.getString("ZhanTingImage"));
								map.put("start1", String.valueOf(StartPoint.latitude));
								map.put("start2", String.valueOf(StartPoint.longitude));
								map.put("end1", String.valueOf(item.getDouble("Latitude")));
								map.put("end2", String.valueOf(item.getDouble("Longitude")));
								LatLng unitPoint = new LatLng(item.getDouble("Latitude"),item.getDouble("Longitude"));
								float metres = AMapUtils.calculateLineDistance(StartPoint, unitPoint);
								DecimalFormat df=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
								map.put("distance", df.format(metres/1000));
								datalist.add(map);
							}
						}

					}
					PoiOverlay poiOverlay = new PoiOverlay(mAmap, list);
					poiOverlay.removeFromMap();
					poiOverlay.addToMap();
					poiOverlay.zoomToSpan();

					// 附近的单位按距离由近到远排序
					Collections.sort(datalist,new Comparator<Map<String, Object>>() {
						@Override
						public int compare(Map<String, Object> o1,
								Map<String, Object> o2) {
							return Double.valueOf(o1.get("distance").toString()).compareTo(Double.valueOf(o2.get("distance").toString()));
						}
						});
					// Nearby rows are appended after the recommended ones, so the recommended rows
					// come first in the list.
					for (int i = 0; i < datalist.size(); i++) {
						datalist1.add(datalist.get(i));
					}
					listView1.setAdapter(new DanWeiListViewAdapter2(
							ChangeUnitActivity.this, datalist1));
					// Returning here skips the failure dialog; a missing key or bad JSON throws
					// and falls through to it.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached after a parse failure, or when the reply is neither a String nor an
			// Exception.
			new AlertDialog.Builder(ChangeUnitActivity.this).setTitle("提示")
					.setMessage("获取单位列表失败，重新进入。").setNegativeButton("确定", null)
					.show();
		}
	}
}
