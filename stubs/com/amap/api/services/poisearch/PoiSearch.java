/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Places whose name or kind holds the query, in the query's city and, with a bound, within its
 * radius, nearest first; one page of them is delivered later on the main thread.
 */
public class PoiSearch {

	public static class Query {
		private final String query, ctgr, city;
		private int pageSize = 20, pageNum;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the AMap SDK, which queries its online service, this stub filters its bundled place
	 * list on the calling thread and only posts the callback. It always reports rCode 0 and never
	 * a failure code.
	 */
	public void searchPOIAsyn() {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (Places.inCity(query.city)) {
			for (JSONObject p : Places.match(query.query.trim())) {
				if ((query.ctgr == null || query.ctgr.isEmpty() || query.ctgr.equals(p.optString("kind")))
						&& (bound == null || distance(p) <= bound.radius)) {
					found.add(p);
				}
			}
		}
		if (bound != null) {
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Float.compare(distance(a), distance(b));
				}
			});
		}
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
			PoiItem item = Places.item(found.get(i));
			if (bound != null) {
				item.setDistance(Math.round(distance(found.get(i))));
			}
			page.add(item);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(new PoiResult(query, page), 0);
			}
		});
	}

	private float distance(JSONObject p) {
		return Places.distance(p, bound.center.getLatitude(), bound.center.getLongitude());
	}
}
