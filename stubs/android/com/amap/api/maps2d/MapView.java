// Stand-in for AMap 2D's MapView: a FrameLayout that draws no map; it holds its AMap and shows the
// info window view of the marker whose window is open (see AMap). Tests find it by its id and call
// getMap(). The real AMap SDK is not served by Maven Central.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AMap getMap() {
		if (map == null)
			map = new AMap(this);
		return map;
	}

	// 没有地图绘制，生命周期无事可做
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
