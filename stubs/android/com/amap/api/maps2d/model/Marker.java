// Stand-in for AMap 2D's Marker: a point kept by its AMap (nothing is drawn). showInfoWindow puts
// the view of the map's InfoWindowAdapter into the MapView, hideInfoWindow takes it out again.
// The real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {
	private final AMap map;
	private final MarkerOptions options;

	/** 由AMap.addMarker创建 */
	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public void remove() {
		map.removeMarker(this);
	}

	public void destroy() {
		remove();
	}
}
