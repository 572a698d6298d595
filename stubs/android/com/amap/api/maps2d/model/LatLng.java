// Stand-in for AMap 2D's LatLng (a point on the map); the real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
