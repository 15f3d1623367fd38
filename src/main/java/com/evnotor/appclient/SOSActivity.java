/*
 * Shows the user's position on an AMap map and lets them send it for help or phone a stored
 * number. The activity is the map's LocationSource, so activate starts network location updates
 * and deactivate stops them. Each error-free fix goes to the map, appears as address text and is
 * kept as the address view's tag. tabItem1 takes that stored fix, asks whether a call back is
 * wanted and posts a signed SendLocation1 request with coordinates, the address and IsNeedCall.
 * tabItem2 dials the number saved as PhoneNum3. The map's lifecycle calls are forwarded from the
 * activity's own.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SOSActivity extends Activity implements LocationSource,AMapLocationListener {
	private MapView mapView;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private TextView address;
	private View loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);
		
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs onCreate with the saved state before getMap is used; the later lifecycle
		// methods forward to it in the same way.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		// Makes the map call activate and deactivate on this activity to start and stop location
		// updates.
		mapView.getMap().setLocationSource(this);
		mapView.getMap().setMyLocationEnabled(true);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
		
		mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);
		mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(18));
		// 定位模式
		mapView.getMap().setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		address = (TextView) findViewById(R.id.address);
		loading = findViewById(R.id.loading);
		
	}

	public void onTabItemClicked(View sender) {
		switch (sender.getId()) {
		case R.id.tabItem1:
			// The tag is null until the first good fix arrives, and sendLocation then shows the
			// "no location" dialog.
			sendLocation((AMapLocation) address.getTag());
			break;
		case R.id.tabItem2:
			// ACTION_CALL places the call directly; an unset PhoneNum3 gives just "tel:" with no
			// number.
			Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+this.getSharedPreferences("User", MODE_PRIVATE).getString("PhoneNum3", "")));
			startActivity(intent);
			break;
			
		}
	}

	private void sendLocation(final AMapLocation location) {
		if (location != null) {
			
			// The positive button carries the "no" label and sends 0, and the negative button
			// carries "yes" and sends 1, so IsNeedCall follows the label, not the button role.
			new AlertDialog.Builder(this).setTitle("请问").setMessage("需要我们立即电话联系你吗？").setPositiveButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					send(location,0);
				}
			}).setNegativeButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					send(location,1);
				}
			}).show();
		} else {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("未获取到你的位置！").setNegativeButton("确定", null).show();
		}

	}

	private void send(AMapLocation location,int IsNeedCall) {
		// Falls back to the raw address if encoding throws, for example on a null address. The
		// encoded value is form-encoded again by the entity, so after one decoding pass the server
		// still holds URL-encoded text.
		String address=location.getAddress();
		try {
			address=URLEncoder.encode(location.getAddress(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int userid = this.getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);
		String TokenId = this.getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");
		
		String TimeStamp = Tools.getTimeStamp();
		String Action = "SendLocation1";
		// The signature is built the same way as in the other signed requests, from user ID,
		// token, action, timestamp and a fixed key.
		String sign = Tools.getCheckSign(String.valueOf(userid), TokenId,Action,TimeStamp,"SIGN_KEY_PLACEHOLDER");
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ACTION", Action));
		params.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", TimeStamp));
		// Concatenating with "" gives Double.toString output, for example 31.2304.
		params.add(new BasicNameValuePair("Lat", location.getLatitude()
				+ ""));
		params.add(new BasicNameValuePair("Lon", location.getLongitude()
				+ ""));
		params.add(new BasicNameValuePair("Address", address));
		params.add(new BasicNameValuePair("IsNeedCall", String.valueOf(IsNeedCall)));
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(params); // 设置请求参数
			new SendLocation().setEntity(entity)
					.execute(Tools.getHttpWebUrlName() + "/tools/App_ajax.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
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
		// Stops and destroys the location manager while paused; activate creates a new one because
		// the field is reset to null.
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

	@Override
	public void onLocationChanged(Location arg0) {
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
			// An error code of 0 marks a usable fix. Other codes are only logged, and the tag
			// keeps the previous good fix.
			if (aLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(aLocation);
				address.setText(aLocation.getAddress());
				// The tag is the only place the last good fix is kept, and onTabItemClicked reads
				// it back from there.
				address.setTag(aLocation);
			} else {
				Log.e("Loc Error",
						aLocation.getAMapException().getErrorCode() + "");
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The null check stops a second registration while updates are already running. Updates
		// are requested from the network provider every 2000 ms or 10 m.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Cleared so that the next activate builds a fresh manager.
		mAMapLocationManager = null;
	}

	private class SendLocation extends PostData {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			if (result instanceof Exception) {
				new AlertDialog.Builder(SOSActivity.this).setTitle("提示")
						.setMessage("请检查网络。").setNegativeButton("确定", null).show();
				return;
			}
			if (result instanceof String) {
				try {
					JSONTokener tok = new JSONTokener((String) result);
					JSONObject obj = (JSONObject) tok.nextValue();
					// A ResultNum above 0 means the server accepted the location; otherwise its
					// "Err" text is shown.
					if (obj.getInt("ResultNum") > 0) {
						new AlertDialog.Builder(SOSActivity.this).setTitle("提示")
						.setMessage("您的位置已发送，我们会尽快电话联系您！").setNegativeButton("确定", null).show();
						return;
					} else {
						new AlertDialog.Builder(SOSActivity.this).setTitle("提示")
								.setMessage(obj.getString("Err")).setNegativeButton("确定", null).show();
						return;
					}
				} catch (Exception e) {
					// Any parse or cast failure lands here and falls through to the generic
					// failure dialog.
					e.printStackTrace();
				}
			}
			new AlertDialog.Builder(SOSActivity.this).setTitle("提示")
					.setMessage("发送失败。").setNegativeButton("确定", null).show();
		}
	}
}
