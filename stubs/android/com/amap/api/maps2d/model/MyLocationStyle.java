// Stand-in for AMap 2D's MyLocationStyle (how the own position would be drawn; nothing is drawn);
// the real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
	BitmapDescriptor icon;
	int strokeColor;
	int radiusFillColor;
	float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		this.radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
