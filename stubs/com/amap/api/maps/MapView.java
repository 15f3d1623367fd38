/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * A plain map: no tiles are drawn. Pins and the info window are child views placed by the camera's
 * projection; a tap goes to the map-click listener and a long press to the long-click listener,
 * each with the point under the finger.
 */
public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private float lastX, lastY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(0xFFE8EEDC);
		setClickable(true);
		setLongClickable(true);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Does nothing in this stub, unlike the SDK's MapView, whose onCreate builds the map and must
	 * be called before the map works; here the map exists from construction.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	/** My-location, if enabled, is activated again. */
	public void onResume() {
		map.resume();
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Only turns off my-location here, whereas the SDK's onDestroy also releases the map and its
	 * resources.
	 */
	public void onDestroy() {
		map.setMyLocationEnabled(false);
	}

	View pin(int color) {
		View pin = new View(getContext());
		pin.setBackgroundColor(color);
		int size = Math.round(16 * getResources().getDisplayMetrics().density);
		pin.setLayoutParams(new LayoutParams(size, size));
		return pin;
	}

	/** Ground metres across the view at zoom 0, at the camera's latitude. */
	double metresAtZoomZero() {
		return 156543.03392 * Math.cos(Math.toRadians(map.target.latitude)) * Math.max(getWidth(), 256);
	}

	private double metresPerPixel() {
		return 156543.03392 * Math.cos(Math.toRadians(map.target.latitude)) / Math.pow(2, map.zoom);
	}

	LatLng fromScreen(float x, float y) {
		double m = metresPerPixel();
		return new LatLng(map.target.latitude - (y - getHeight() / 2f) * m / 110574,
				map.target.longitude + (x - getWidth() / 2f) * m / (111320 * Math.cos(Math.toRadians(map.target.latitude))));
	}

	private int[] toScreen(LatLng p) {
		double m = metresPerPixel();
		return new int[] {
				(int) Math.round(getWidth() / 2f + (p.longitude - map.target.longitude) * 111320 * Math.cos(Math.toRadians(map.target.latitude)) / m),
				(int) Math.round(getHeight() / 2f - (p.latitude - map.target.latitude) * 110574 / m) };
	}

	/** Pins stand on their point; an info window stands on its marker's pin. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			Object tag = c.getTag();
			int lift = 0;
			if (tag instanceof Marker) {
				lift = ((Marker) tag).view.getHeight();
				tag = ((Marker) tag).getPosition();
			}
			if (tag instanceof LatLng) {
				int[] p = toScreen((LatLng) tag);
				int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
				c.layout(p[0] - w / 2, p[1] - lift - h, p[0] - w / 2 + w, p[1] - lift);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		map.click(fromScreen(lastX, lastY));
		return true;
	}

	@Override
	public boolean performLongClick() {
		return map.longClick(fromScreen(lastX, lastY)) || super.performLongClick();
	}
}
