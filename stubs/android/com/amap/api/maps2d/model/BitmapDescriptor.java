// Stand-in for AMap 2D's BitmapDescriptor: names the drawable of a marker or location icon;
// nothing is drawn. The real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
