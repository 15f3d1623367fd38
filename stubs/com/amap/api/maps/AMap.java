/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: a camera (centre and zoom), markers shown as tappable pins, one info window
 * at a time, and the my-location dot fed by the LocationSource.
 */
public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final MapView view;
	LatLng target = new LatLng(29.5630, 106.5516);
	float zoom = 10;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener markerClick;
	private OnMapClickListener mapClick;
	private OnMapLongClickListener mapLongClick;
	private InfoWindowAdapter adapter;
	private LocationSource source;
	private boolean myLocationEnabled, located;
	private int myLocationType;
	private View dot, window;

	private final LocationSource.OnLocationChangedListener fixes = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
			if (dot == null) {
				dot = view.pin(0xFF1E88E5);
				dot.setContentDescription("我的位置");
				view.addView(dot);
			}
			dot.setTag(here);
			if (!located && myLocationType == LOCATION_TYPE_LOCATE) {
				located = true;
				target = here;
			}
			view.requestLayout();
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClick = l;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l) {
		mapLongClick = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClick = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter a) {
		adapter = a;
	}

	public void setLocationSource(LocationSource s) {
		source = s;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/** Enabling activates the location source, disabling deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (enabled && source != null) {
			source.activate(fixes);
		} else if (source != null) {
			source.deactivate();
		}
	}

	void resume() {
		if (myLocationEnabled && source != null) {
			source.activate(fixes);
		}
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		view.requestLayout();
	}

	/**
	 * Moves the camera at once, like moveCamera; the AMap SDK animates the change instead.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** Centres on the points and zooms so that all of them are in view; for the overlays. */
	public void zoomToSpan(List<LatLng> points) {
		if (points.isEmpty()) {
			return;
		}
		double n = -90, s = 90, e = -180, w = 180;
		for (LatLng p : points) {
			n = Math.max(n, p.latitude);
			s = Math.min(s, p.latitude);
			e = Math.max(e, p.longitude);
			w = Math.min(w, p.longitude);
		}
		target = new LatLng((n + s) / 2, (e + w) / 2);
		double span = Math.max(AMapUtils.calculateLineDistance(new LatLng(n, w), new LatLng(s, w)),
				AMapUtils.calculateLineDistance(new LatLng(n, w), new LatLng(n, e)));
		zoom = span < 100 ? 17 : (float) Math.max(3, Math.min(17, Math.log(view.metresAtZoomZero() / (span * 1.5)) / Math.log(2)));
		view.requestLayout();
	}

	public Marker addMarker(MarkerOptions options) {
		View pin = view.pin(0xFFE53935);
		final Marker marker = new Marker(this, options, pin);
		pin.setTag(marker.getPosition());
		pin.setContentDescription(marker.getTitle());
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClick == null || !markerClick.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
			}
		});
		view.addView(pin);
		markers.add(marker);
		return marker;
	}

	/** For Marker.remove(). */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
		view.removeView(marker.view);
		if (window != null && window.getTag() == marker) {
			hideInfoWindow();
		}
	}

	/** Markers and the info window go; the my-location dot stays. */
	public void clear() {
		for (Marker m : new ArrayList<Marker>(markers)) {
			removeMarker(m);
		}
		hideInfoWindow();
	}

	/** For Marker.showInfoWindow(): the adapter's view, built anew each time, above the marker. */
	public void showInfoWindow(Marker marker) {
		hideInfoWindow();
		View w = adapter == null ? null : adapter.getInfoWindow(marker);
		if (w == null && adapter != null) {
			// This view is shown bare here, while the AMap SDK puts getInfoContents' view inside
			// its default window frame.
			w = adapter.getInfoContents(marker);
		}
		// The fallback shows only the title, on white; the AMap SDK's default info window also
		// shows the marker's snippet.
		if (w == null) {
			TextView title = new TextView(view.getContext());
			title.setText(marker.getTitle());
			title.setBackgroundColor(0xFFFFFFFF);
			title.setTextColor(0xFF212121);
			w = title;
		}
		w.setTag(marker);
		window = w;
		view.addView(w);
	}

	private void hideInfoWindow() {
		if (window != null) {
			view.removeView(window);
			window = null;
		}
	}

	void click(LatLng point) {
		hideInfoWindow();
		if (mapClick != null) {
			mapClick.onMapClick(point);
		}
	}

	boolean longClick(LatLng point) {
		if (mapLongClick == null) {
			return false;
		}
		mapLongClick.onMapLongClick(point);
		return true;
	}
}
