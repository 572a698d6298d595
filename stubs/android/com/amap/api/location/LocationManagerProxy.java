// Stand-in for AMap's LocationManagerProxy: hands requests on to Android's LocationManager (updates on
// the main looper), and each platform Location that arrives reaches the AMapLocationListener as an
// AMapLocation. The provider "lbs" (AMap's network location) is LocationManager.NETWORK_PROVIDER,
// "network"; other names are passed as they are. In a test, give a location with
// shadowOf(locationManager).simulateLocation(location) where location's provider is "network".
// The real AMap location SDK is not served by Maven Central.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener platformListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		removeUpdates(listener);
		listeners.put(listener, platformListener);
		locationManager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
				minTime, minDistance, platformListener, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null)
			locationManager.removeUpdates(platformListener);
	}

	public void destroy() {
		for (LocationListener platformListener : listeners.values())
			locationManager.removeUpdates(platformListener);
		listeners.clear();
	}
}
