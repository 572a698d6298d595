// Stand-in for AMap 2D's CameraUpdate: a move of the camera to a point and/or a zoom level;
// the real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {
	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
