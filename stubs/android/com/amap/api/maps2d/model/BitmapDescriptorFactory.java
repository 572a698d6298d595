// Stand-in for AMap 2D's BitmapDescriptorFactory; the real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
