/* Stand-in for the AMap SDK (maps, location, search, navigation), which no registry serves for Android; see README. */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
