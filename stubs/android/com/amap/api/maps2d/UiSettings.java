// Stand-in for AMap 2D's UiSettings (the map's own buttons; none are drawn here);
// the real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d;

public class UiSettings {
	boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
