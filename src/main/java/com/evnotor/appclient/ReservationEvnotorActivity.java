/*
 * Shows a map, gets one location fix, and lists service units fetched from the server with each
 * unit's straight-line distance from that fix; choosing a destination computes a driving route and
 * opens NaviRouteActivity. onCreate sends a signed form POST through GetDanWei, and the response
 * and the first good fix can arrive in either order. A response that comes first is held in
 * unitsBeforeFix and replayed once mLocationListener sets StartPoint. calculateRoute fills
 * mEndPoints and asks AMapNavi for a route, and the cached navi listener's success callback hands
 * both coordinates to the navigation screen and finishes this one. Lifecycle methods forward to
 * the MapView and register or unregister that listener.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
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
import com.evnotor.adapter.DanWeiListViewAdapter;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own LocationSource, so enabling the location layer in initView makes the map
 * call activate, which starts updates, and later deactivate, which stops them.
 */
public class ReservationEvnotorActivity extends Activity implements AMapLocationListener,LocationSource,AMap.OnMapClickListener, 
AMap.InfoWindowAdapter{
	/**
	 * Route origin for AMapNavi, holding at most one point, replaced on each fix by clear then
	 * add.
	 */
	private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	/**
	 * Never filled here, so routes are computed with no via points.
	 */
	private List<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();
	/**
	 * Holds the single destination set by calculateRoute; onCalculateRouteSuccess reads index 0 of
	 * this list and of mStartPoints.
	 */
	private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private NaviLatLng mStartPoint = new NaviLatLng();
	private ProgressDialog progDialog = null;// 搜索时进度条
	/**
	 * Result codes of calculateDriverRoute, which returns only CALCULATEERROR or CALCULATESUCCESS;
	 * calculateRoute also compares against GPSNO.
	 */
	private static final int GPSNO = 0;
	private static final int CALCULATEERROR = 1;
	private static final int CALCULATESUCCESS = 2;
	private AMapNavi mAmapNavi;
	private AMapNaviListener mAmapNaviListener;
	private AMap mAmap;
	/**
	 * Non-null only between activate and deactivate, and both fix callbacks ignore updates while
	 * it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private ProgressDialog mGPSProgressDialog;
	private MapView mMapView;
	
	/** The unit list when it comes before the first fix. */
	private Object unitsBeforeFix;
	/**
	 * Null until the first successful fix in mLocationListener; GetDanWei checks it to decide
	 * whether distances can be computed yet.
	 */
	private LatLng StartPoint;
	
	private ListView listView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_evnotor);
		initView(savedInstanceState);
		
		listView1 = (ListView)this.findViewById(R.id.listView1);
		
		// Both values come from the "User" preferences; missing entries give user 0 and an empty
		// token, which are still signed and sent.
		int userid = getSharedPreferences("User", Context.MODE_PRIVATE).getInt(
				"ID", 0);
		String TokenId = getSharedPreferences("User", Context.MODE_PRIVATE)
				.getString("DeviceID", "");
		
		String TimeStamp = Tools.getTimeStamp();
		String Action = "BookIng_UnitListByGroup";
		// The timestamp sent below must be the same string signed here.
		String sign = Tools.getCheckSign(String.valueOf(userid),
				TokenId, Action, TimeStamp, "evnotor");
		 
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ACTION", Action));
		params.add(new BasicNameValuePair("UserID", String
				.valueOf(userid)));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", TimeStamp));
		 
		try {
			// If the no-charset constructor throws, the request is never sent and the list stays
			// empty, with only a stack trace.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			new GetDanWei().setEntity(entity).execute(Tools.getHttpWebUrlName()
					+ "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Its onPostExecute runs from the request, or again by hand from mLocationListener when the
	 * fix comes second.
	 */
	private class GetDanWei extends PostData {
		@Override
		protected void onPreExecute() {

		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			if (StartPoint == null) { // distances need the first fix, which shows the list
				unitsBeforeFix = result;
				return;
			}
			// A stashed Exception also ends here, so the network alert may appear only after the
			// fix.
			if (result instanceof Exception) {
				new AlertDialog.Builder(ReservationEvnotorActivity.this)
						.setTitle("提示")
						.setMessage("请检查网络，重新进入。")
						.setNegativeButton("确定",
								null).show();
				
			} else {
				if (result instanceof String) {
					try {
						 List<PoiItem> poiItems = new ArrayList<PoiItem>();
						 // dwlist1 takes the recommended section in server order; dwlist collects
						 // the nearby section so it can be sorted before being appended.
						 List<Map<String, Object>> dwlist1 = new ArrayList<Map<String, Object>>();
				          List<Map<String, Object>> dwlist = new ArrayList<Map<String, Object>>();
						 String jsonStr = (String) result;
						 JSONArray root = new JSONArray(jsonStr);
						 for (int i = 0; i < root.length(); i++) {
							JSONObject person = root.getJSONObject(i);
							// Sections are matched by trimmed title and any other title is
							// skipped; each List_unit value is itself a JSON string that is parsed
							// again.
							if (person.getString("SectionTitle").trim().equals("为您推荐")) {
								JSONArray ListUnit = new JSONArray(person.getString("List_unit"));
								for (int c = 0; c < ListUnit.length(); c++) {
									JSONObject dwobj = ListUnit.getJSONObject(c);
									Map<String, Object> unit = new HashMap<String, Object>();
									// A missing key or wrong type throws JSONException, which
									// drops to the catch below and shows the failure dialog
									// instead of a partial list.
									unit.put("UnitID", dwobj.getInt("UnitID"));
									unit.put("DanWeiName", dwobj.getString("UnitName"));
									unit.put("DanWeiAddress", dwobj.getString("Address"));
									unit.put("PhoneNum", dwobj.getString("PhoneNum"));
									unit.put("ActiveTag", dwobj.getString("ActiveTag"));
									unit.put("ActiveTitle", dwobj.getString("ActiveTitle"));
									unit.put("Latitude", dwobj.getDouble("Latitude"));
									unit.put("Longitude", dwobj.getDouble("Longitude"));
									unit.put("ZhanTingImage",dwobj.getString("ZhanTingImage"));
									
									// Needs StartPoint from the first successful location fix.
									unit.put("start1",String.valueOf(StartPoint.latitude));
									unit.put("start2",String.valueOf(StartPoint.longitude));
									// The unit coordinates as strings, in the form calculateRoute
									// parses back with Double.valueOf.
									unit.put("end1",String.valueOf(dwobj.getDouble("Latitude")));
									unit.put("end2",String.valueOf(dwobj.getDouble("Longitude")));
									LatLng unitPoint = new LatLng(dwobj.getDouble("Latitude"), 
											dwobj.getDouble("Longitude"));
								    float metres = AMapUtils.calculateLineDistance(StartPoint, unitPoint);
								    // Locale.US fixes a dot as decimal separator so the comparator
								    // can parse the text back; with a comma Double.valueOf would
								    // throw and the whole list would fail.
								    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
									// Straight-line metres as kilometres with two decimals: 2500
									// metres gives "2.50", 800 metres gives "0.80".
									unit.put("distance", df.format(metres/1000));
									
									dwlist1.add(unit);
									
								}
							}
				               
							// Built like the recommended units but collected separately so they
							// can be sorted.
							if (person.getString("SectionTitle").trim().equals("附近的百事达")) {
				            	JSONArray ListUnit = new JSONArray(person.getString("List_unit"));
								for (int c = 0; c < ListUnit.length(); c++) {
									JSONObject dwobj = ListUnit.getJSONObject(c);
									Map<String, Object> unit = new HashMap<String, Object>();
									unit.put("UnitID", dwobj.getInt("UnitID"));
									unit.put("DanWeiName", dwobj.getString("UnitName"));
									unit.put("DanWeiAddress", dwobj.getString("Address"));
									unit.put("PhoneNum", dwobj.getString("PhoneNum"));
									unit.put("ActiveTag", dwobj.getString("ActiveTag"));
									unit.put("ActiveTitle", dwobj.getString("ActiveTitle"));
									unit.put("Latitude", dwobj.getDouble("Latitude"));
									unit.put("Longitude", dwobj.getDouble("Longitude"));
									unit.put("ZhanTingImage",dwobj.getString("ZhanTingImage"));
									unit.put("start1",String.valueOf(StartPoint.latitude));
									unit.put("start2",String.valueOf(StartPoint.longitude));
									unit.put("end1",String.valueOf(dwobj.getDouble("Latitude")));
									unit.put("end2",String.valueOf(dwobj.getDouble("Longitude")));
									LatLng unitPoint = new LatLng(dwobj.getDouble("Latitude"), 
											dwobj.getDouble("Longitude"));
								    float metres = AMapUtils.calculateLineDistance(StartPoint, unitPoint);
								    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
									unit.put("distance", df.format(metres/1000));
									dwlist.add(unit);
								}
				            }

						 }
						 
						 PoiOverlay poiOverlay = new PoiOverlay(mAmap, poiItems);
						 poiOverlay.removeFromMap();
						 poiOverlay.addToMap();
						 poiOverlay.zoomToSpan();
						 
						 // 附近的单位按距离由近到远排序
						 Collections.sort(dwlist, new Comparator<Map<String, Object>>() {
				 	            // Compares the rounded text, so units in the same hundredth of a
				 	            // kilometre tie and, since Collections.sort is stable, keep server
				 	            // order.
				 	            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				 	               Double distance1 = Double.valueOf(o1.get("distance").toString());
				 	               Double distance2 = Double.valueOf(o2.get("distance").toString());
				 	               return distance1.compareTo(distance2);
				 	            }
				 	        });
						 
						 // Recommended units come first, then nearby units nearest first.
						 for (int i = 0; i < dwlist.size(); i++) {
							 dwlist1.add(dwlist.get(i));
						}
						 
						 DanWeiListViewAdapter adapter = new DanWeiListViewAdapter(ReservationEvnotorActivity.this,dwlist1);
				    	 listView1.setAdapter(adapter);
						 // Returning here skips the failure dialog; a parse error, or a result
						 // that is neither String nor Exception, falls through to it.
						 return;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				new AlertDialog.Builder(ReservationEvnotorActivity.this)
				.setTitle("提示")
				.setMessage("获取单位列表失败，重新进入。")
				.setNegativeButton("确定",
						null).show();
			}
			
		}

	}
	
	
	private void initView(Bundle savedInstanceState) {
		TTSController ttsManager = TTSController.getInstance(this);// 初始化语音模块
		ttsManager.init();
		mMapView = (MapView) findViewById(R.id.map);
		// The zoom is set through getMap before mMapView.onCreate; the later lifecycle methods
		// forward to the MapView.
		mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(17));

		mMapView.onCreate(savedInstanceState);

		mAmap = mMapView.getMap();
		mAmap.setOnMapClickListener(this);
		//设置地图的定位监听
		mAmap.setLocationSource(this);
		//设置定位按钮，是否可见，默认为false
		mAmap.getUiSettings().setMyLocationButtonEnabled(true);
		//显示定位层
		mAmap.setMyLocationEnabled(true);
		//设置定位类型
		mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mAmap.setInfoWindowAdapter(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);// 使用导航的声音通道
		// The same singleton that onResume and onPause fetch again with AMapNavi.getInstance.
		mAmapNavi = AMapNavi.getInstance(this);// 初始化导航引擎
	}
	
	/**
	*激活定位
	*/
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Stored before updates start, because the fix callback drops updates while mListener is
		// null.
		mListener = listener;
		// The manager is created once per activation and deactivate nulls it, so a later activate
		// builds a new one; updates go to mLocationListener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, mLocationListener);
			mAMapLocationManager.setGpsEnable(true);
		}
	}
	
	/**
	*停止定位
	*/
	
	@Override
	public void deactivate() {
		// Nulling the listener makes any late callback in mLocationListener a no-op.
		mListener = null;
		if(mAMapLocationManager != null){
			mAMapLocationManager.removeUpdates(this);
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
	public void onLocationChanged(Location arg0) {
		
	}
	@Override
	public void onProviderDisabled(String arg0) {
		
	}
	@Override
	public void onProviderEnabled(String arg0) {
		
	}
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	@Override
	public void onMapClick(LatLng arg0) {
		
	}
	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Forwards a fix with error code 0 to the map and logs any other code.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			} else {
				String errText = "Location ERR:" + amapLocation.getAMapException().getErrorCode();
				Log.e("AmapErr",errText);
			}
		}
		// The origin is replaced with this location after the check, whether or not the error code
		// was zero.
		mStartPoint=new NaviLatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
		mStartPoints.clear();
		mStartPoints.add(mStartPoint);
	}
	
	/**
	 *	显示GPS进度对话框
	 */
	private void showGPSProgressDialog() {
		// The dialog is reused across calls, with its settings reapplied each time; unlike the
		// search dialog it can be cancelled.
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
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// Created on first use; onCalculateRouteSuccess dismisses it without a null check, so it
		// relies on calculateRoute having shown it.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索中");
		progDialog.show();
	}
	
	/**
	 * Receives the updates requested in activate; only the AMapLocation callback acts.
	 */
	private AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onLocationChanged(Location location) {}
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (mListener != null && amapLocation != null) {
				// Error code 0 means a usable fix; other codes are logged and updates continue.
				if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
					//取出经纬度
					mStartPoint=new NaviLatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
					StartPoint=new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
					// Replays a response that arrived before the fix, now that StartPoint lets
					// distances be computed; a later response takes the normal path.
					if (unitsBeforeFix != null) new GetDanWei().onPostExecute(unitsBeforeFix);
					mStartPoints.clear();
					mStartPoints.add(mStartPoint);
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
					// Stopping after the first good fix keeps StartPoint, and every distance built
					// from it, fixed for the life of this screen.
					deactivate();
				} else {
					String errText = "Location ERR:" + amapLocation.getAMapException().getErrorCode();
					Log.e("AmapErr",errText);
				}
			}
		};
		
	};
	
	/**
	 * 路线计算
	 */
	public void calculateRoute(String end1,String end2) {
		// end1 is latitude and end2 longitude; text Double.valueOf cannot parse throws
		// NumberFormatException before any dialog shows.
		NaviLatLng mEndPoint = new NaviLatLng(Double.valueOf(end1).doubleValue(), Double.valueOf(end2).doubleValue());
		mEndPoints.clear();
		mEndPoints.add(mEndPoint);
		// The route result arrives later through the navi listener, which on success dismisses the
		// dialogs opened here.
		showGPSProgressDialog();
		int driverIndex = calculateDriverRoute();
		// On error only the GPS dialog is open to dismiss; on success the search dialog is shown
		// as well.
		if(driverIndex==CALCULATEERROR){
			mGPSProgressDialog.dismiss();
			Toast.makeText(this, "导航路线计算失败！", Toast.LENGTH_LONG).show();
		}else if(driverIndex!=GPSNO){
			showProgressDialog();
		}
	}
	
	private int calculateDriverRoute() {
		// Starting as error makes an empty destination list return CALCULATEERROR without calling
		// the navigator.
		int code=CALCULATEERROR;
		int driveMode=getDriveMode();
		if(mEndPoints.size()>0){
			// True means the request was accepted; whether a route exists is reported later
			// through the listener's route callbacks.
			if(mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, mWayPoints, driveMode)){
				code=CALCULATESUCCESS;
			}else{
				code=CALCULATEERROR;
			}
		}
		return code;
	}
	
	/**
	 * 获取引导路线策略
	 */
	private int getDriveMode(){
		return AMapNavi.DrivingShortDistance;
	}
	
	/**
	 * activity的生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// getAMapNaviListener returns one cached object, so the removal in onPause unregisters
		// exactly the listener added here.
		AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
		mAmapNavi.startGPS();
		TTSController.getInstance(this).startSpeaking();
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
		AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
		mAmapNavi.stopGPS(); // started again in onResume
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	private AMapNaviListener getAMapNaviListener() {
		// Built lazily once and cached; a new instance per call would leave onPause unable to
		// remove the registered one.
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {
				
				@Override
				public void onTrafficStatusUpdate() {
					
				}
				
				@Override
				public void onStartNavi(int arg0) {
					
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
					Bundle bundle = new Bundle();
					// Coordinates travel as strings under start1, start2, end1 and end2, taken
					// from the only point in each list.
					bundle.putString("start1",String.valueOf(mStartPoints.get(0).getLatitude()));
					bundle.putString("start2",String.valueOf(mStartPoints.get(0).getLongitude()));
					bundle.putString("end1",String.valueOf(mEndPoints.get(0).getLatitude()));
					bundle.putString("end2",String.valueOf(mEndPoints.get(0).getLongitude()));
					Intent intent = new Intent(ReservationEvnotorActivity.this,NaviRouteActivity.class);
					// REORDER_TO_FRONT brings an existing NaviRouteActivity forward instead of
					// stacking another.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtras(bundle);
					startActivity(intent);
					// Both dialogs opened by calculateRoute are closed before this activity
					// finishes.
					mGPSProgressDialog.dismiss();
					progDialog.dismiss();
					// Finishing removes the list screen, so going back from navigation does not
					// return to it.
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
				public void onNaviInfoUpdate(NaviInfo arg0) {
					
				}
				@Override
				public void onNaviInfoUpdated(AMapNaviInfo arg0) {
					
				}
				@Override
				public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {
					
				}
				@Override
				public void showCross(AMapNaviCross arg0) {
					
				}
				@Override
				public void hideCross() {
					
				}
				@Override
				public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {
					
				}
				@Override
				public void hideLaneInfo() {
					
				};
				
				
			};
		}
		return mAmapNaviListener;
	}
	
}
