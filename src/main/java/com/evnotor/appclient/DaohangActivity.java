/*
 * Shows an AMap map where the user picks a destination and starts route planning toward it. A
 * destination appears as a marker from a POI search, from a long-press reverse geocode, or from
 * one of four saved places kept in SharedPreferences files. Opening a marker's info window makes
 * that marker's position the end point. The window's button runs calculateRoute, which first gets
 * one location reading as the start and then, from the location callback, asks AMapNavi for a
 * driving route. On success, start and end coordinates go to NaviRouteActivity and this screen
 * closes; daohangNumber ties the slot buttons, the delete control and the long-press save
 * together.
 */
package com.evnotor.appclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Inputtips.InputtipsListener;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.evnotor.amap.MainApplication;
import com.evnotor.amap.TTSController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the map's location source, map click and long-press listener, and info
 * window adapter. It also watches the search field's text and receives the geocode, POI and route
 * search callbacks; several of these callbacks have empty bodies.
 */
public class DaohangActivity extends Activity implements
		OnClickListener,LocationSource,
		OnCheckedChangeListener, AMap.OnMapClickListener, AMapLocationListener,
		TextWatcher, OnMarkerClickListener,
		PoiSearch.OnPoiSearchListener, InfoWindowAdapter,
		OnRouteSearchListener ,AMap.OnMapLongClickListener,OnGeocodeSearchListener{

	
	/**
	 * The map calls this once initListener enables the location layer. It keeps the map's listener
	 * so each reading can move the my-location dot, and creates the location manager only when
	 * none exists; a later call with a live manager only swaps the listener. The request uses the
	 * network provider with a 15 m distance filter and mLocationListener, and setGpsEnable(true)
	 * adds GPS to the mixed positioning.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数是定位时间间隔，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 * setGpsEnable设置true表示混合定位中包含gps定位，false表示纯网络定位
			 */
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, -1, 15, mLocationListener);
			mAMapLocationManager.setGpsEnable(true);
		}
	}

	@Override
	public void deactivate() {
		// Clearing the map listener also makes mLocationListener ignore any later readings,
		// because it only acts while mListener is non-null.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Nulled so the next activate or calculateRoute builds a fresh manager instead of reusing
		// a destroyed one.
		mAMapLocationManager = null;
	}
	
	
	
	// 当前选中的常用地点：1家，2单位，3常用一，4常用二
	private int daohangNumber = 0;
	//存储
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Formatted address from the latest geocode or reverse geocode. onRegeocodeSearched stores it
	 * as the saved place's name under the key homename, and each long-press resets it to empty
	 * before the new lookup.
	 */
	private String addressName = "";
	/**
	 * Delete control, made visible only while a stored slot's marker is on screen; its click
	 * erases the slot named by daohangNumber.
	 */
	private TextView delzuobiao;
	private ImageView imagehome;
	private ImageView imageoffice;
	private ImageView imageoften1;
	private ImageView imageoften2;
	/**
	 * Hint shown while an empty slot is selected and waits for a long-press to fill it; hidden
	 * once a save succeeds or the same slot button is tapped again.
	 */
	private TextView txtzuobiao;
	private TextView textfanhui;
	private AutoCompleteTextView searchText;
	private ImageView imagesousuo;
	/**
	 * layout holds the map-side controls and listlayout the suggestion list; the search icon and
	 * the back text swap them so exactly one is visible.
	 */
	private View layout;
	private View listlayout;
	private ListView listView1;

	/**
	 * Rebuilt from mData on every successful input-tips response.
	 */
	private SimpleAdapter listAdapter;
	
	/**
	 * Reverse geocoding service for long-presses; its answers arrive in onRegeocodeSearched.
	 */
	private GeocodeSearch  geocoderSearch;
	/**
	 * Spinner shown while AMapNavi plans a route; onPoiSearched also dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Spinner shown while calculateRoute waits for a location reading; mLocationListener dismisses
	 * it on success and on error.
	 */
	private ProgressDialog mGPSProgressDialog;
	// 高德地图
	private AMap mAmap;
	/**
	 * AMapNavi instance set in initMapAndNavi; route calculations report to the listener
	 * registered in onResume.
	 */
	private AMapNavi mAmapNavi;
	/**
	 * Cached so onPause removes the same object that onResume registered.
	 */
	private AMapNaviListener mAmapNaviListener;
	private MapView mMapView;
	/**
	 * Created lazily by activate or calculateRoute, destroyed and nulled by deactivate.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Non-null only between activate and deactivate.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	// 搜索API
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	/**
	 * Latest POI result that matched the current query.
	 */
	private PoiResult poiResult; // poi返回的结果
	/**
	 * editCity is the area argument for input tips and editCity2 the city for POI search; both are
	 * fixed here.
	 */
	private String editCity = "023";
	private String editCity2 = "重庆市";
	/**
	 * Stays 0: each new query starts at the first page and no later page is requested.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	// 路线规划API
	private int drivingMode = RouteSearch.DrivingDefault;
	/**
	 * Latest result of searchRouteResult, drawn by onDriveRouteSearched.
	 */
	private DriveRouteResult driveRouteResult;// 驾车模式查询结果
	/**
	 * Asynchronous route search service used only by searchRouteResult.
	 */
	private RouteSearch routeSearch;
	// 导航API
	private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	/**
	 * Stays empty; passed as the via-point list to the driving calculation.
	 */
	private List<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();
	/**
	 * Holds at most one point, the position of the marker whose info window was built last;
	 * calculateDriverRoute refuses to run while it is empty.
	 */
	private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	/**
	 * Replaced by each good location reading in mLocationListener; the walking calculation uses
	 * this single point, while driving uses mStartPoints.
	 */
	private NaviLatLng mStartPoint = new NaviLatLng();
	/**
	 * Set together with mEndPoints in getInfoWindow.
	 */
	private NaviLatLng mEndPoint = new NaviLatLng();

	// 判断是否正在获得GPS 标记位
	private boolean mIsGetGPS = false;

	// 点击地图的作用模式
	private int mMapClickMode = MAP_CLICK_NO;
	// 没有点击地图
	private static final int MAP_CLICK_NO = 0;

	// 出行方式
		 // 出行方式是驾车
		 private int mTravelMethod = 0;
		 // 驾车导航
		 private static final int DRIVER_NAVI_METHOD = 0x000;
		 // 步行导航
		 private static final int WALK_NAVI_METHOD = 0x001;
		// 起点选择，0表示默认，GPS定位，1表示手动选点
		 
		 private int mStartPointMethod = 0;
		 // 起点是GPS定位
		 private static final int BY_MY_POSITION = 0x000;
	// 路线计算失败标志位
	private static final int CALCULATEERROR = 1;
	// 路线计算成功标志位
	private static final int CALCULATESUCCESS = 2;


	// GPS开关标记
	private static final int GPSNO = 0x000;

	/**
	 * Single-reading listener shared by the map's location layer and by calculateRoute. Every
	 * callback ends by removing this listener, so each request yields at most one reading.
	 */
	private AMapLocationListener mLocationListener = new AMapLocationListener() {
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
		public void onLocationChanged(Location amapLocation) {
			// This plain Location callback carries nothing used here; it only stops updates.
			mAMapLocationManager.removeUpdates(this);
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Does nothing while the map's location layer is inactive (mListener null), though
			// updates still stop below.
			if (mListener != null && amapLocation != null) {
				if (amapLocation != null
						&& amapLocation.getAMapException().getErrorCode() == 0) {
					// Marks the start as known, so the calculateRoute call just below plans the
					// route instead of requesting another reading.
					mIsGetGPS = true;
					mStartPoint = new NaviLatLng(amapLocation.getLatitude(),
							amapLocation.getLongitude());
					// The start list always holds exactly the newest reading.
					mStartPoints.clear();
					mStartPoints.add(mStartPoint);
					dissmissGPSProgressDialog();
					// Second pass of calculateRoute, which also clears mIsGetGPS so the next
					// request fetches a new reading. A reading delivered to the map layer at
					// startup lands here too; with no end point yet, calculateDriverRoute returns
					// CALCULATEERROR and calculateRoute returns quietly.
					calculateRoute();
					mListener.onLocationChanged(amapLocation);
				} else {
					// A nonzero error code is logged, the waiting spinner closes, and the code is
					// shown appended to the generic error text.
					Log.e("AmapErr", "Location ERR:"
							+ amapLocation.getAMapException().getErrorCode());
					dissmissGPSProgressDialog();
					Toast.makeText(DaohangActivity.this, getString(R.string.error_other)
							+ amapLocation.getAMapException().getErrorCode(), Toast.LENGTH_LONG).show();
				}
			}
			// Stops updates after any reading, successful or not.
			mAMapLocationManager.removeUpdates(this);
		}

	};
	
	
	/**
	 * Order matters: initView creates the map and views that initListener wires to mAmap,
	 * initMapAndNavi sets mAmapNavi for route calculation and onResume, and SelectImage needs the
	 * four slot image views from initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daohang);
		initView(savedInstanceState);
		initListener();
		initMapAndNavi();
		
		
		
		SelectImage();
		// Passes this activity to the application's addActivity.
		MainApplication.getInstance().addActivity(this);
	}
	
	
	/**
	 * Two-pass route start. In GPS start mode (the only mode set here) with no reading yet, it
	 * requests one and returns; mLocationListener then sets the start and calls back in. Example:
	 * tapping an info window button shows the locating spinner, a reading arrives and fills
	 * mStartPoints, the driving request with the single end point goes to AMapNavi, and the
	 * planning spinner opens.
	 */
	private void calculateRoute() {
		if (mStartPointMethod == BY_MY_POSITION && !mIsGetGPS) {
			// A fresh manager is fetched because deactivate may have nulled the field.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 先定位获取起点，定位成功后再计算路线
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, -1, 15, mLocationListener);
			showGPSProgressDialog();
		} else {
			mIsGetGPS = false;
			switch (mTravelMethod) {
			case DRIVER_NAVI_METHOD:
				// Errors return before the planning spinner, so nothing is shown when there is no
				// end point or AMapNavi rejects the request.
				int result = calculateDriverRoute();
				if (result == CALCULATEERROR || result == GPSNO) {
					return;
				}
				break;

			case WALK_NAVI_METHOD:
				int result2 = calculateWalkRoute();
				if (result2 == CALCULATEERROR) {
					showToast("路线计算失败,检查参数情况");
					return;
				} else if (result2 == GPSNO) {
					return;
				}
			}
			// Reached only when AMapNavi accepted the request; the answer comes to the navi
			// listener's onCalculateRouteSuccess or onCalculateRouteFailure.
			showProgressDialog();
		}
	}

	/**
	 * Returns CALCULATEERROR when there is no end point or AMapNavi refuses the request, else
	 * CALCULATESUCCESS. Success only means the request started; the route itself arrives through
	 * the navi listener.
	 */
	private int calculateDriverRoute() {
		boolean isSuccess = false;
		int strategy = getDriveMode();
		if (mEndPoints.size() > 0) {
			isSuccess = mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints,
					mWayPoints, strategy);
		} else {
			return CALCULATEERROR;
		}
		if (!isSuccess) {
			return CALCULATEERROR;
		} else {
			return CALCULATESUCCESS;
		}
	}

	/**
	 * Uses the single start and end points, not the lists.
	 */
	private int calculateWalkRoute() {
		boolean isSuccess = mAmapNavi.calculateWalkRoute(mStartPoint, mEndPoint);
		if (!isSuccess) {
			return CALCULATEERROR;
		} else {
			return CALCULATESUCCESS;
		}
	}

	/**
	 * Always the shortest-distance strategy, whatever drivingMode holds.
	 */
	private int getDriveMode() {
		return AMapNavi.DrivingShortDistance;
	}
	
	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 * @return void
	 */
	@SuppressLint("NewApi")
	private void initView(Bundle savedInstanceState){
		// MapView needs onCreate with the saved state before getMap is used.
		mMapView = (MapView) findViewById(R.id.map2);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		if (mAmap == null) {
			mAmap = mMapView.getMap();
		}
		// Starts at zoom level 15.
		mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));
		layout = findViewById(R.id.layout);
		// Map panel visible and suggestion panel hidden at start.
		layout.setVisibility(View.VISIBLE);
		listlayout = findViewById(R.id.listlayout);
		listlayout.setVisibility(View.GONE);
		listView1=(ListView)findViewById(R.id.listView1);
	
		searchText = (AutoCompleteTextView) findViewById(R.id.keyWord);// 输入搜索关键字
		// Each keystroke goes to onTextChanged, which requests input tips.
		searchText.addTextChangedListener(this);// 添加文本输入框监听事件
		
		imagesousuo = (ImageView) findViewById(R.id.imagesousuo);
		imagesousuo.setFocusable(true);
		// Opens the suggestion panel with the cursor after the current text. Resetting
		// daohangNumber and hiding the hint and delete control unselects any slot, so a place
		// chosen by search is not saved into a slot.
		imagesousuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				layout.setVisibility(View.GONE);
				listlayout.setVisibility(View.VISIBLE);
				searchText.setSelected(true);
				searchText.requestFocus();
				searchText.setSelection(searchText.getText().length()); 
				
				txtzuobiao.setVisibility(View.GONE);
				delzuobiao.setVisibility(View.GONE);
				daohangNumber=0;
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	            // toggleSoftInput flips the keyboard's state, so it appears here when it was
	            // hidden.
	            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	            
			}
		});
		
		textfanhui = (TextView) findViewById(R.id.textfanhui);
		// Returns to the map panel and hides the keyboard; peekDecorView returns null before the
		// window has a decor view, hence the check.
		textfanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listlayout.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				
				View v = getWindow().peekDecorView();
				if(null != v){
					InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
		
		txtzuobiao= (TextView) findViewById(R.id.txtzuobiao);
		txtzuobiao.setVisibility(View.GONE);
		
		
		delzuobiao= (TextView) findViewById(R.id.delzuobiao);
		delzuobiao.setVisibility(View.GONE);
		// Erases the three keys of the slot named by daohangNumber. Afterwards getString falls
		// back to the empty default, so the slot counts as empty and SelectImage shows its unset
		// icon. With daohangNumber 0 no preferences change, but the map is still cleared.
		delzuobiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(daohangNumber==1){
					SharedPreferences  slot = getSharedPreferences("daohanghome", MODE_PRIVATE);  
	                SharedPreferences.Editor editor = slot.edit();// 取得编辑器 
	                editor.remove("latitude"); 
	                editor.remove("longitude"); 
	                editor.remove("homename"); 
	                // commit writes synchronously, so SelectImage below already sees the removal.
	                editor.commit();// 提交修改 
				}else if(daohangNumber==2){
					SharedPreferences  slot = getSharedPreferences("daohangoffice", MODE_PRIVATE);  
	                SharedPreferences.Editor editor = slot.edit();// 取得编辑器 
	                editor.remove("latitude"); 
	                editor.remove("longitude"); 
	                editor.remove("homename"); 
	                editor.commit();// 提交修改 
				}else if(daohangNumber==3){
					SharedPreferences  slot = getSharedPreferences("daohangoften1", MODE_PRIVATE);  
	                SharedPreferences.Editor editor = slot.edit();// 取得编辑器 
	                editor.remove("latitude"); 
	                editor.remove("longitude"); 
	                editor.remove("homename"); 
	                editor.commit();// 提交修改 
				}else if(daohangNumber==4){
					SharedPreferences  slot = getSharedPreferences("daohangoften2", MODE_PRIVATE);  
	                SharedPreferences.Editor editor = slot.edit();// 取得编辑器 
	                editor.remove("latitude"); 
	                editor.remove("longitude"); 
	                editor.remove("homename"); 
	                editor.commit();// 提交修改 
				}
				
				mAmap.clear();
				
				daohangNumber=0;
				delzuobiao.setVisibility(View.GONE);
				SelectImage();
			}
		});
		
		
		imagehome = (ImageView) findViewById(R.id.imagehome);
		// Pattern shared by all four slot buttons, here slot 1 in the daohanghome file. A slot
		// counts as stored only when latitude, longitude and name are all non-blank; then its
		// marker is shown, the slot is selected and the delete control appears. Otherwise tapping
		// toggles selection: the first tap sets daohangNumber to 1 and shows the hint, and a
		// second tap on the same button sets it back to 0. Example: tap empty home, then empty
		// office, and daohangNumber goes 1 then 2 while the hint stays shown.
		imagehome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtzuobiao.setVisibility(View.GONE);
				delzuobiao.setVisibility(View.GONE);
				// Removes every marker and overlay, search results included, before showing this
				// slot.
				mAmap.clear();
				SharedPreferences  slot = getSharedPreferences("daohanghome", MODE_PRIVATE);  
                
				String latitude=slot.getString("latitude", "");
				String longitude=slot.getString("longitude", "");
				String homename=slot.getString("homename", "");
				if(!latitude.trim().equals("") && !longitude.trim().equals("") && !homename.trim().equals("")){
					// Coordinates are stored as String.valueOf of a double, so Double.valueOf
					// reads them back; a non-numeric value would throw NumberFormatException.
					LatLng latlong= new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
					MarkerOptions mark = new MarkerOptions(); 
					mark.position(latlong);
	            	mark.title(homename); 
	            	mark.draggable(true); 								
					mAmap.addMarker(mark);
			    	// Replaces whatever marker click listener was set before; the map keeps only
			    	// one.
			    	mAmap.setOnMarkerClickListener(new OnMarkerClickListener() {
						// marker 对象被点击时回调的接口
						// 返回 true 则表示接口已响应事件，否则返回false
						@Override
						public boolean onMarkerClick(Marker marker) {
							marker.showInfoWindow();
							return false;
						}
					});	
					mAmap.animateCamera(CameraUpdateFactory.changeLatLng(latlong));	
					// Selected with a stored place; a long-press now resets the selection in
					// onMapLongClick, so the shown place is not overwritten.
					daohangNumber=1;
					delzuobiao.setVisibility(View.VISIBLE);
				}else{
					if(daohangNumber==1){
						daohangNumber=0;
						txtzuobiao.setVisibility(View.GONE);
					}else{
						daohangNumber=1;
						txtzuobiao.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		imageoffice = (ImageView) findViewById(R.id.imageoffice);
		// Same flow as the home button, for slot 2 in the daohangoffice file.
		imageoffice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtzuobiao.setVisibility(View.GONE);
				delzuobiao.setVisibility(View.GONE);
				mAmap.clear();
				SharedPreferences  slot = getSharedPreferences("daohangoffice", MODE_PRIVATE);  
                
				String latitude=slot.getString("latitude", "");
				String longitude=slot.getString("longitude", "");
				String homename=slot.getString("homename", "");
				if(!latitude.trim().equals("") && !longitude.trim().equals("") && !homename.trim().equals("")){
					LatLng latlong= new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
					MarkerOptions mark = new MarkerOptions(); 
					mark.position(latlong);
	            	mark.title(homename); 
	            	mark.draggable(true); 								
					mAmap.addMarker(mark);
			    	mAmap.setOnMarkerClickListener(new OnMarkerClickListener() {
						// marker 对象被点击时回调的接口
						// 返回 true 则表示接口已响应事件，否则返回false
						@Override
						public boolean onMarkerClick(Marker marker) {
							marker.showInfoWindow();
							return false;
						}
					});	
					mAmap.animateCamera(CameraUpdateFactory.changeLatLng(latlong));	
					daohangNumber=2;
					delzuobiao.setVisibility(View.VISIBLE);
				}else{
					if(daohangNumber==2){
						daohangNumber=0;
						txtzuobiao.setVisibility(View.GONE);
					}else{
						daohangNumber=2;
						txtzuobiao.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		imageoften1 = (ImageView) findViewById(R.id.imageoften1);
		// Same flow as the home button, for slot 3 in the daohangoften1 file.
		imageoften1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtzuobiao.setVisibility(View.GONE);
				delzuobiao.setVisibility(View.GONE);
				mAmap.clear();
				SharedPreferences  slot = getSharedPreferences("daohangoften1", MODE_PRIVATE);  
                
				String latitude=slot.getString("latitude", "");
				String longitude=slot.getString("longitude", "");
				String homename=slot.getString("homename", "");
				if(!latitude.trim().equals("") && !longitude.trim().equals("") && !homename.trim().equals("")){
					LatLng latlong= new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
					MarkerOptions mark = new MarkerOptions(); 
					mark.position(latlong);
	            	mark.title(homename); 
	            	mark.draggable(true); 								
					mAmap.addMarker(mark);
			    	mAmap.setOnMarkerClickListener(new OnMarkerClickListener() {
						// marker 对象被点击时回调的接口
						// 返回 true 则表示接口已响应事件，否则返回false
						@Override
						public boolean onMarkerClick(Marker marker) {
							marker.showInfoWindow();
							return false;
						}
					});	
					mAmap.animateCamera(CameraUpdateFactory.changeLatLng(latlong));	
					daohangNumber=3;
					delzuobiao.setVisibility(View.VISIBLE);
				}else{
					if(daohangNumber==3){
						daohangNumber=0;
						txtzuobiao.setVisibility(View.GONE);
					}else{
						daohangNumber=3;
						txtzuobiao.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		imageoften2 = (ImageView) findViewById(R.id.imageoften2);
		// Same flow as the home button, for slot 4 in the daohangoften2 file.
		imageoften2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtzuobiao.setVisibility(View.GONE);
				delzuobiao.setVisibility(View.GONE);
				mAmap.clear();
				SharedPreferences  slot = getSharedPreferences("daohangoften2", MODE_PRIVATE);  
                
				String latitude=slot.getString("latitude", "");
				String longitude=slot.getString("longitude", "");
				String homename=slot.getString("homename", "");
				if(!latitude.trim().equals("") && !longitude.trim().equals("") && !homename.trim().equals("")){
					LatLng latlong= new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
					MarkerOptions mark = new MarkerOptions(); 
					mark.position(latlong);
	            	mark.title(homename); 
	            	mark.draggable(true); 								
					mAmap.addMarker(mark);
			    	mAmap.setOnMarkerClickListener(new OnMarkerClickListener() {
						// marker 对象被点击时回调的接口
						// 返回 true 则表示接口已响应事件，否则返回false
						@Override
						public boolean onMarkerClick(Marker marker) {
							marker.showInfoWindow();
							return false;
						}
					});	
					mAmap.animateCamera(CameraUpdateFactory.changeLatLng(latlong));	
					daohangNumber=4;
					delzuobiao.setVisibility(View.VISIBLE);
				}else{
					if(daohangNumber==4){
						daohangNumber=0;
						txtzuobiao.setVisibility(View.GONE);
					}else{
						daohangNumber=4;
						txtzuobiao.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void initListener() {
		// Forward and reverse geocode answers go to onGeocodeSearched and onRegeocodeSearched.
		geocoderSearch=new GeocodeSearch(this);  
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		mAmap.setOnMapLongClickListener(this);
		mAmap.setOnMapClickListener(this);
		
		// With this activity as the location source, the map calls activate once the location
		// layer is enabled below.
		mAmap.setLocationSource(this);
		mAmap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		mAmap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		mAmap.setInfoWindowAdapter(this);//显示信息窗快 适配器

		// Driving search answers go to onDriveRouteSearched.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

	}
	
	private void initMapAndNavi() {
		// Hardware volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mAmapNavi = AMapNavi.getInstance(this);
	}
	
	//获取图片
	@SuppressLint("NewApi")
	private void SelectImage(){
		//获取起点图片
		SharedPreferences  daohanghome = getSharedPreferences("daohanghome", MODE_PRIVATE);  
		// Each slot shows its set icon when its three keys are all non-blank, the same test the
		// slot buttons use, and its unset icon otherwise. It runs at start, after a delete and
		// after every successful reverse geocode.
		String homelatitude=daohanghome.getString("latitude", "");
		String homelongitude=daohanghome.getString("longitude", "");
		String homename=daohanghome.getString("homename", "");
		if(!homelatitude.trim().equals("") && !homelongitude.trim().equals("") && !homename.trim().equals("")){
			Resources res = this.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.daohang_home2);
			imagehome.setImageBitmap(bmp);
		}else{
			Resources res = this.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.daohang_home1);
			imagehome.setImageBitmap(bmp);
		}
		
		//获取单位图片
		SharedPreferences  daohangoffice = getSharedPreferences("daohangoffice", MODE_PRIVATE);  
		String officelatitude=daohangoffice.getString("latitude", "");
		String officelongitude=daohangoffice.getString("longitude", "");
		String officename=daohangoffice.getString("homename", "");
		if(!officelatitude.trim().equals("") && !officelongitude.trim().equals("") && !officename.trim().equals("")){
			Resources res = this.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.daohang_office2);
			imageoffice.setImageBitmap(bmp);
		}else{
			Resources res = this.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.daohang_office1);
			imageoffice.setImageBitmap(bmp);
		}
		
		//获取常用一图片
		SharedPreferences  daohangoften1 = getSharedPreferences("daohangoften1", MODE_PRIVATE);  
		String often1latitude=daohangoften1.getString("latitude", "");
		String often1longitude=daohangoften1.getString("longitude", "");
		String often1name=daohangoften1.getString("homename", "");
		if(!often1latitude.trim().equals("") && !often1longitude.trim().equals("") && !often1name.trim().equals("")){
			Resources res = this.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.daohang_often2);
			imageoften1.setImageBitmap(bmp);
		}else{
			Resources res = this.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.daohang_often1);
			imageoften1.setImageBitmap(bmp);
		}
		
		//获取常用二图片
		SharedPreferences  daohangoften2 = getSharedPreferences("daohangoften2", MODE_PRIVATE);  
		String often2latitude=daohangoften2.getString("latitude", "");
		String often2longitude=daohangoften2.getString("longitude", "");
		String often2name=daohangoften2.getString("homename", "");
		if(!often2latitude.trim().equals("") && !often2longitude.trim().equals("") && !often2name.trim().equals("")){
			Resources res = this.getResources();
			// The second frequent slot uses the often4 and often3 drawables.
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.daohang_often4);
			imageoften2.setImageBitmap(bmp);
		}else{
			Resources res = this.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.daohang_often3);
			imageoften2.setImageBitmap(bmp);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every choice maps to driving; only 0 is ever assigned to mTravelMethod in this class.
		mTravelMethod = 0;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (mMapClickMode == MAP_CLICK_NO) {
		}
	}
	
	/**
	 * Created once and cached so onPause removes the same object onResume registered. Only the two
	 * route result callbacks contain code.
	 */
	private AMapNaviListener getAMapNaviListener() {
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {
				@Override
				public void showCross(AMapNaviCross arg0) {
				}

				@Override
				public void hideCross() {
				}

				@Override
				public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1,
						byte[] arg2) {
				}

				@Override
				public void hideLaneInfo() {
				}

				@Override
				public void onCalculateRouteSuccess() {
					//发送信息
					Bundle bundle = new Bundle();
					// Reads the first start and end point. calculateDriverRoute asks for a route
					// only when mEndPoints is non-empty, and the start list is filled by the
					// reading that triggered planning. Coordinates travel as strings: start1 and
					// start2 hold latitude and longitude, end1 and end2 likewise.
					bundle.putString("start1", String.valueOf(mStartPoints.get(0).getLatitude()));
					bundle.putString("start2", String.valueOf(mStartPoints.get(0).getLongitude()));
					
					bundle.putString("end1", String.valueOf(mEndPoints.get(0).getLatitude()));
					bundle.putString("end2", String.valueOf(mEndPoints.get(0).getLongitude()));
					
					Intent intent = new Intent(DaohangActivity.this,NaviRouteActivity.class);
					intent.putExtras(bundle);
					// Brings an existing NaviRouteActivity to the front instead of stacking a new
					// one; this screen then finishes.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}

				@Override
				public void onCalculateRouteFailure(int arg0) {
					showToast("路径规划出错");
				}

				@Override
				public void onInitNaviFailure() {
				}

				@Override
				public void onInitNaviSuccess() {
				}

				@Override
				public void onLocationChange(AMapNaviLocation arg0) {
				}

				@Override
				public void onArriveDestination() {
				}

				@Override
				public void onArrivedWayPoint(int arg0) {
				}

				@Override
				public void onGetNavigationText(int arg0, String arg1) {
				}

				@Override
				public void onGpsOpenStatus(boolean arg0) {
				}

				@Override
				public void onNaviInfoUpdate(NaviInfo arg0) {
				}

				@Override
				public void onTrafficStatusUpdate() {
				}

				@Override
				public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {
				}

				@Override
				public void onReCalculateRouteForTrafficJam() {
				}

				@Override
				public void onReCalculateRouteForYaw() {
				}

				@Override
				public void onNaviInfoUpdated(AMapNaviInfo arg0) {
				}

				@Override
				public void onStartNavi(int arg0) {
				}

				@Override
				public void onEndEmulatorNavi() {
				}
			};
		}
		
		return mAmapNaviListener;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops location before finishing; the super call still runs for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//停止定位
			deactivate();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	} 
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLocationChanged(Location amapLocation) {
		// Ignores the reading and stops this listener's updates on the first callback.
		mAMapLocationManager.removeUpdates(this);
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
	public void onLocationChanged(AMapLocation amapLocation) {
		// Same as the Location overload: the reading is ignored and updates stop.
		mAMapLocationManager.removeUpdates(this);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		//注册导航监听
		AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
		mAmapNavi.startGPS();
		
		// Turns on speech output through TTSController.
		TTSController.getInstance(this).startSpeaking();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets MapView save its own state into the bundle.
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		//移除导航监听
		AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
		mAmapNavi.stopGPS(); // started again in onResume
		
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the MapView's resources.
		mMapView.onDestroy();
	}
	
	/**
	 * 点击搜索按钮开始Poi搜索
	 */
	protected void doSearchQuery() {
		
		
		// Blank text clears the map instead of searching.
		String newText = searchText.getText().toString().trim();
		if (!newText.equals("")) {
			currentPage = 0;
			// The query keeps the untrimmed text. It is also stored in the query field so
			// onPoiSearched can drop answers to older queries.
			query = new PoiSearch.Query(searchText.getText().toString(), "",editCity2);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
			// At most 10 results, from the first page only.
			query.setPageSize(10);// 设置每页最多返回多少条poiitem
			query.setPageNum(currentPage);// 设置查第一页
	
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// Results return asynchronously to onPoiSearched.
			poiSearch.searchPOIAsyn();
	
	
		}else{
			mAmap.clear();
		}
	}
	/**
	 * 输入提示文本
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Builds a new Inputtips request on every change; empty text is not sent.
		String newText = s.toString().trim();
		
		Inputtips inputTips = new Inputtips(DaohangActivity.this,
				new InputtipsListener() {
					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						if (rCode == 0) {// 正确返回
							
							// Replaces the previous suggestions. Each row maps name to UName and
							// district to Address in the sousuo_list layout.
							mData.clear();
				        	for (int i = 0; i < tipList.size(); i++) {
				        		Map<String, Object> map = new HashMap<String, Object>();
				                map.put("name", tipList.get(i).getName());
				                map.put("district", tipList.get(i).getDistrict());
				                mData.add(map);
				             }
				        	listAdapter = new SimpleAdapter(DaohangActivity.this, mData, R.layout.sousuo_list, new String[] {"name","district"}, new int[] {R.id.UName,R.id.Address});
				           	listView1.setAdapter(listAdapter);
				           	// Tapping a suggestion copies its name into the field, runs the POI
				           	// search for it and returns to the map panel. setText fires
				           	// onTextChanged again, so one more tips request goes out for the
				           	// chosen name.
				           	listView1.setOnItemClickListener(new OnItemClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
			
									searchText.setSelected(false);
									searchText.clearFocus();
									
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
						            
									searchText.setText(mData.get(position).get("name").toString());	
									doSearchQuery();
			
									listlayout.setVisibility(View.GONE);
									layout.setVisibility(View.VISIBLE);
								
								}
				        	});		
						}
					}
		});
		// requestInputtips can throw AMapException, which is only printed.
		try {
			// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
			if (!newText.equals("")) {
				inputTips.requestInputtips(newText, editCity);
			}
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * 得到应用程序的名字
	 * @return
	 */
	public String getApplicationName() {  
		  PackageManager packageManager = null;  
		  ApplicationInfo applicationInfo = null;  
		  try {  
		   // Reads this package's label from the package manager.
		   packageManager = getApplicationContext().getPackageManager();  
		   applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);  
		  } catch (NameNotFoundException e) {  
		   applicationInfo = null;  
		  }  
		  String applicationName =  
		   (String) packageManager.getApplicationLabel(applicationInfo);  
		  return applicationName;  
	}  
 


	@Override
	public View getInfoContents(Marker marker) {
		// Returning null is enough here because getInfoWindow supplies the whole window.
		return null;
	}

	/**
	 * The map builds this when a marker shows its info window, and building it has a side effect:
	 * the marker's position becomes the single end point, replacing any earlier one, and the
	 * camera centers on it. Example: opening a search marker and then a saved-place marker leaves
	 * only the saved place in mEndPoints.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		
		//赋值终点
		mEndPoint = new NaviLatLng(marker.getPosition().latitude,marker.getPosition().longitude);
		mEndPoints.clear();
		mEndPoints.add(mEndPoint);
		
		//地图移动到点击的地方
		LatLng latlong=new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);
		mAmap.animateCamera(CameraUpdateFactory.changeLatLng(latlong));				
        
        // Inflated with a null parent because the map places the view itself.
        View view = getLayoutInflater().inflate(R.layout.poikeywordsearch_uri,null);
        
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(marker.getTitle());

        TextView snippet = (TextView) view.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());

        ImageButton button = (ImageButton) view
                .findViewById(R.id.start_amap_app);
        // 计算到该点的路线
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Starts the two-pass planning toward the end point set above.
            	calculateRoute();
            }
        });

        return view;
	}

	/**
	 * Does nothing if the spinner was never created.
	 */
	private void dissmissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * 驾车路线规划
	 * @param startPoint
	 * @param endPoint
	 */
	public void searchRouteResult(LatLonPoint startPoint , LatLonPoint endPoint) {
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// No via points and no areas to avoid; drivingMode is the search API's default driving
		// mode.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// rCode 0 with at least one path draws only the first path after clearing the map; 27 and
		// 32 select the network and key error texts, and any other code the generic one.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				mAmap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(DaohangActivity.this, mAmap, drivePath, driveRouteResult.getStartPos(),driveRouteResult.getTargetPos());
				// removeFromMap before addToMap drops this overlay's own earlier items; zoomToSpan
				// then fits the route on screen.
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(this, R.string.error_key, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.error_other, Toast.LENGTH_LONG).show();
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Closes the shared route spinner, if shown, before handling the result.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Answers to an older query are ignored, so fast retyping cannot show stale
				// results.
				if (result.getQuery().equals(query)) {	// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems=poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					
					if (poiItems != null && poiItems.size() > 0) {
						mAmap.clear();
						// Clicked markers show their info window, and building that window sets
						// the destination in getInfoWindow.
						mAmap.setOnMarkerClickListener(new OnMarkerClickListener() {
							// marker 对象被点击时回调的接口
							// 返回 true 则表示接口已响应事件，否则返回false
							@Override
							public boolean onMarkerClick(Marker marker) {
								marker.showInfoWindow();
								return false;
							}
						});
						PoiOverlay poiOverlay = new PoiOverlay(mAmap, poiItems);
						poiOverlay.removeFromMap();//将之前被加到地图上的所有Marker移除
						poiOverlay.addToMap();
						poiOverlay.zoomToSpan();//移动至视野内。
					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						
					} else {
						Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(this, R.string.error_key, Toast.LENGTH_LONG).show();
		} else {
			// Unknown codes are appended to the generic error text.
			Toast.makeText(this, getString(R.string.error_other)
							+ rCode, Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		return false;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
		
	}
	
	
	/**
	 * One dialog instance is reused. It is cancelable, so the user can close it while waiting.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(false);	//false 设置确定进度显示，否则出现不确定进度条
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("线路规划中");
		mProgressDialog.show();
	}
	
	/**
	 * Same reuse as the route spinner, with a locating message.
	 */
	private void showGPSProgressDialog() {
		if (mGPSProgressDialog == null) {
			mGPSProgressDialog = new ProgressDialog(this);
		}
		mGPSProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mGPSProgressDialog.setIndeterminate(false);
		mGPSProgressDialog.setCancelable(true);
		mGPSProgressDialog.setMessage("定位中...");
		mGPSProgressDialog.show();
	}
	
	private void dissmissGPSProgressDialog() {
		if (mGPSProgressDialog != null) {
			mGPSProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onMapLongClick(LatLng latlong) {
		// Clears the previous name so a failed lookup leaves no stale title. The reverse geocode
		// searches 200 m around the pressed point in AMap coordinates, and onRegeocodeSearched
		// decides whether the point is also saved into a slot.
		addressName="";
		if (delzuobiao.getVisibility() == View.VISIBLE) { // a saved place was only shown: it stays
			daohangNumber = 0;
			delzuobiao.setVisibility(View.GONE);
		}
		LatLonPoint latLonPoint=new LatLonPoint(latlong.latitude,latlong.longitude);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);//第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);		
		
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Places a marker at the first address found, titled with its formatted address; nonzero
		// codes or an empty list change nothing.
		if (rCode == 0) {
			if (result != null&& result.getGeocodeAddressList() != null&& result.getGeocodeAddressList().size() > 0) {
				addressName="";
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				addressName=address.getFormatAddress();
				LatLng latlong= new LatLng(address.getLatLonPoint().getLatitude(),address.getLatLonPoint().getLongitude());
				
				mAmap.clear();
				MarkerOptions mark = new MarkerOptions(); 
				mark.position(latlong);
            	mark.title(addressName); 
            	mark.draggable(true); 								
				mAmap.addMarker(mark);
		    	mAmap.setOnMarkerClickListener(new OnMarkerClickListener() {
					// marker 对象被点击时回调的接口
					// 返回 true 则表示接口已响应事件，否则返回false
					@Override
					public boolean onMarkerClick(Marker marker) {
						marker.showInfoWindow();
						return false;
					}
				});	
				mAmap.animateCamera(CameraUpdateFactory.changeLatLng(latlong));					
			} 
		} 
		
	}

	
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only a successful lookup with a formatted address goes on; failures change neither the
		// map nor any slot.
		if (rCode == 0) {
			if (result != null&&result.getRegeocodeAddress()!=null&&result.getRegeocodeAddress().getFormatAddress()!= null) {
				addressName="";
				// Uses the pressed point from the query, not a point from the address, so the
				// marker and the saved coordinates match the long-press.
				LatLonPoint latlongPoint =result.getRegeocodeQuery().getPoint();
				RegeocodeAddress address=result.getRegeocodeAddress();
				addressName=address.getFormatAddress();
				LatLng latlong= new LatLng(latlongPoint.getLatitude(),latlongPoint.getLongitude());
				
				mAmap.clear();
				MarkerOptions mark = new MarkerOptions(); 
				mark.position(latlong);
            	mark.title(addressName); 
            	mark.draggable(true); 								
				mAmap.addMarker(mark);
		    	mAmap.setOnMarkerClickListener(new OnMarkerClickListener() {
					// marker 对象被点击时回调的接口
					// 返回 true 则表示接口已响应事件，否则返回false
					@Override
					public boolean onMarkerClick(Marker marker) {
						marker.showInfoWindow();
						return false;
					}
				});	
				mAmap.animateCamera(CameraUpdateFactory.changeLatLng(latlong));	
			    
				// daohangNumber 1 to 4 selects the home, office, first or second frequent slot.
				// While it is nonzero, the next successful long-press result overwrites that slot.
				// A long-press while a saved place is only shown sets it to 0 first. At 0 nothing
				// is stored.
				if(daohangNumber==1){
					SharedPreferences  slot = getSharedPreferences("daohanghome", MODE_PRIVATE);  
	                SharedPreferences.Editor editor = slot.edit();// 取得编辑器 
	                editor.putString("latitude", String.valueOf(latlong.latitude)); 
	                editor.putString("longitude", String.valueOf(latlong.longitude)); 
	                editor.putString("homename", addressName); 
	                editor.commit();// 提交修改 
	                daohangNumber=0;
	    			txtzuobiao.setVisibility(View.GONE);
				}else if(daohangNumber==2){
					SharedPreferences  slot = getSharedPreferences("daohangoffice", MODE_PRIVATE);  
	                SharedPreferences.Editor editor = slot.edit();// 取得编辑器 
	                editor.putString("latitude", String.valueOf(latlong.latitude)); 
	                editor.putString("longitude", String.valueOf(latlong.longitude)); 
	                editor.putString("homename", addressName); 
	                editor.commit();// 提交修改 
	                daohangNumber=0;
	    			txtzuobiao.setVisibility(View.GONE);
				}else if(daohangNumber==3){
					SharedPreferences  slot = getSharedPreferences("daohangoften1", MODE_PRIVATE);  
	                SharedPreferences.Editor editor = slot.edit();// 取得编辑器 
	                editor.putString("latitude", String.valueOf(latlong.latitude)); 
	                editor.putString("longitude", String.valueOf(latlong.longitude)); 
	                editor.putString("homename", addressName); 
	                editor.commit();// 提交修改 
	                daohangNumber=0;
	    			txtzuobiao.setVisibility(View.GONE);
				}else if(daohangNumber==4){
					SharedPreferences  slot = getSharedPreferences("daohangoften2", MODE_PRIVATE);  
	                SharedPreferences.Editor editor = slot.edit();// 取得编辑器 
	                editor.putString("latitude", String.valueOf(latlong.latitude)); 
	                editor.putString("longitude", String.valueOf(latlong.longitude)); 
	                editor.putString("homename", addressName); 
	                editor.commit();// 提交修改 
	                daohangNumber=0;
	    			txtzuobiao.setVisibility(View.GONE);
				}
				// Refreshes the slot icons so a just-saved slot shows its set icon.
				SelectImage();
			} 
		} 
		
	}



}
