/*
 * Shows a map that follows the device's network-based location and sends the last good fix to the
 * server as an emergency message. Location updates start in activate, which is reached through the
 * LocationSource set on the map, and they stop in deactivate, which onPause calls. Each good fix
 * moves the blue dot and goes into the address TextView: the address string as its text and the
 * AMapLocation object as its tag. The first tab reads that tag and posts latitude, longitude,
 * encoded address, user id and a signed timestamp through SendLocation, which shows a loading view
 * and then an alert. The second tab dials the number stored as PhoneNum3 in the "User"
 * preferences.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SOSActivity2 extends Activity implements LocationSource, AMapLocationListener {

	private MapView mapView;
	/**
	 * Set in activate and cleared in deactivate, so a fix that arrives after deactivate fails the
	 * null check in onLocationChanged and is dropped.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created only when null, so a second activate does not register a second listener; deactivate
	 * destroys it and nulls it so the next activate builds a new one.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private TextView address;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sosactivity2);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		mapView.getMap().setLocationSource(this);// 设置定位监听
		mapView.getMap().setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
		mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);

		// Zoom level 18 is a close street-level view on the AMap zoom scale.
		mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(18f));
		// 设置定位的类型为定位模式
		mapView.getMap().setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		
		address = (TextView) findViewById(R.id.address);
		loading = findViewById(R.id.loading);
	}

	public void onTabItemClicked(View sender) {
		switch (sender.getId()) {
			case R.id.tabItem1:
				// Until the first successful fix the tag is null, and sendLocation then returns
				// without sending or showing anything.
				sendLocation((AMapLocation) address.getTag());
				break;
			case R.id.tabItem2:
				SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
				String PhoneNum3 = preferences.getString("PhoneNum3", "");
				// ACTION_CALL dials at once without a confirmation step; if PhoneNum3 was never
				// stored, the URI is just "tel:".
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneNum3)));
				break;
		}
	}

	private void sendLocation(AMapLocation location) {
		if (location != null) {
			String address = location.getAddress();
			try {
				// If encoding throws, address keeps the raw text read just above.
				address = URLEncoder.encode(location.getAddress(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A missing ID gives 0 and a missing DeviceID gives an empty string, and the request
			// is still sent with those values.
			int UserID = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
			String TokenId = getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
			String ACTION = "SendLocation";
			String TimeStamp = Tools.getTimeStamp();
			// The sign covers user id, device id, action and timestamp but not the coordinates or
			// address, and TokenId goes into the sign only, never into the posted fields.
			String sign = Tools.getCheckSign(String.valueOf(UserID), TokenId, ACTION, TimeStamp, "SIGN_KEY_PLACEHOLDER");
			ArrayList<BasicNameValuePair> al = new ArrayList<BasicNameValuePair>();
			al.add(new BasicNameValuePair("Lat", location.getLatitude() + ""));
			al.add(new BasicNameValuePair("Lon", location.getLongitude() + ""));
			al.add(new BasicNameValuePair("Address", address));
			al.add(new BasicNameValuePair("UserID", String.valueOf(UserID)));
			al.add(new BasicNameValuePair("sign", sign));
			al.add(new BasicNameValuePair("timestamp", TimeStamp));
			al.add(new BasicNameValuePair("Action", ACTION));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(al);
				new SendLocation().setEntity(entity).execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping updates here keeps location work off while the screen is hidden; onResume does
		// not call activate itself.
		deactivate();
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

	/**
	 * Empty callbacks that the listener interfaces require; all the work happens in the
	 * AMapLocation overload below.
	 */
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

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			// Error code 0 means a usable fix; any other code is only logged, and the previous
			// address and tag stay in place.
			if (aLocation.getAMapException().getErrorCode() == 0) {
				// 显示系统小蓝点
				mListener.onLocationChanged(aLocation);
				address.setText(aLocation.getAddress());
				address.setTag(aLocation);
			} else {
				Log.e("Loc Error", aLocation.getAMapException().getErrorCode() + "");
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Cleared even when it was already null, so activate always sees a clean state.
		mAMapLocationManager = null;
	}

	/**
	 * Takes the POST result as either an Exception or the response body as a String, and turns it
	 * into one alert.
	 */
	private class SendLocation extends PostData {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			if (result instanceof Exception) {
				new AlertDialog.Builder(SOSActivity2.this).setTitle("提示").setMessage("发送失败。").setNegativeButton("确定", null).show();
				return;
			}
			if (result instanceof String) {
				try {
					JSONTokener jsonTokener = new JSONTokener((String) result);
					JSONObject jo = (JSONObject) jsonTokener.nextValue();
					// For example, {"result":1} shows the success alert and {"result":0,"msg":"x"}
					// shows x. A body that is not a JSON object, or lacks either key, throws and
					// falls through to the generic failure alert.
					if (jo.getInt("result") > 0) {
						new AlertDialog.Builder(SOSActivity2.this).setTitle("提示").setMessage("发送成功。").setNegativeButton("确定", null).show();
						return;
					}
					new AlertDialog.Builder(SOSActivity2.this).setTitle("提示").setMessage(jo.getString("msg")).setNegativeButton("确定", null).show();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			new AlertDialog.Builder(SOSActivity2.this).setTitle("提示").setMessage("发送失败。").setNegativeButton("确定", null).show();
		}
	}
}
