// Stand-in for AMap 2D's AMap (the map controller); the real AMap SDK is not served by Maven Central.
// Nothing is drawn: it keeps the markers, the listeners, the camera target and zoom, and the position
// its LocationSource reports once setMyLocationEnabled(true) has activated it. OnMapLoadedListener is
// called once, on the main looper, after it is set.
// For tests (the real map is tapped on screen):
//   getMapScreenMarkers()  the markers on the map;
//   clickMarker(marker)    a tap on a marker: OnMarkerClickListener.onMarkerClick, and when that returns
//                          false (or there is no listener) the marker's info window is shown, as AMap does;
//   clickMap(latLng)       a tap on the map's background: OnMapClickListener.onMapClick;
//   marker.showInfoWindow() the view from InfoWindowAdapter.getInfoWindow(marker), or getInfoContents(marker)
//                          when that is null, replaces the previous one as a child of the MapView, so its
//                          buttons can be tapped; a tap on the view itself calls OnInfoWindowClickListener.
package com.amap.api.maps2d;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private Location myLocation;
	private LatLng target;
	private float zoom;
	private OnMarkerDragListener markerDragListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener mapClickListener;
	private Marker infoWindowMarker;
	private View infoWindowView;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null)
			return;
		if (enabled)
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		else
			locationSource.deactivate();
	}

	/**
	 * Markers cannot be dragged in this stub, so this listener is stored but never called, unlike
	 * AMap, which reports drag start, moves and end to it.
	 */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (update.zoom != null)
			zoom = update.zoom;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	// 没有绘制，无需重画
	public void invalidate() {
	}

	/** 地图上的全部标记 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** 测试用：点击标记 */
	public void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
			marker.showInfoWindow();
	}

	/** 测试用：点击地图空白处 */
	public void clickMap(LatLng latLng) {
		if (mapClickListener != null)
			mapClickListener.onMapClick(latLng);
	}

	/** 由Marker.showInfoWindow调用 */
	public void showInfoWindow(final Marker marker) {
		if (infoWindowView != null)
			mapView.removeView(infoWindowView);
		infoWindowMarker = null;
		infoWindowView = null;
		// With no adapter, or when both adapter methods give null, this stub shows no window,
		// unlike AMap, which shows its default window with the title and snippet.
		if (infoWindowAdapter == null)
			return;
		View view = infoWindowAdapter.getInfoWindow(marker);
		if (view == null)
			view = infoWindowAdapter.getInfoContents(marker);
		if (view == null)
			return;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		mapView.addView(view);
		infoWindowMarker = marker;
		infoWindowView = view;
	}

	/** 由Marker.hideInfoWindow调用 */
	public void hideInfoWindow(Marker marker) {
		if (marker != infoWindowMarker)
			return;
		mapView.removeView(infoWindowView);
		infoWindowMarker = null;
		infoWindowView = null;
	}

	/** 由Marker.remove调用 */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}
}
