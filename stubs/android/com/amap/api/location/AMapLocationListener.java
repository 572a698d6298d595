// Stand-in for AMap's AMapLocationListener: a platform LocationListener that also takes AMapLocation;
// the real AMap location SDK is not served by Maven Central.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
