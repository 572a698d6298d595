// Stand-in for AMap 2D's LocationSource: the app's own position provider; AMap activates it when
// setMyLocationEnabled(true). The real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
