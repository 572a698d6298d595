/*
 * Shows a map of places of one kind, chosen by the intent extra "type" (default 1), which picks
 * the title and is sent to the server. onCreate sets up the map view, then loadPlaces posts the
 * user id, device id and type to GetPlaceList. On success the parsed list is stored in places, and
 * showPlaces adds one marker per place and centres on the first. The lifecycle overrides pass each
 * event on to the MapView, which needs them to render and release its resources.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.bean.MapPlace;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

/**
 * 地点地图：type 1 报名点，2 体检点，3 考场，每个地点一个标注，标题为地点名称
 */
public class MapPlaceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index 0 is empty so that type values 1 to 3 index the array directly, and type must lie in
	 * 0..3 for the lookup.
	 */
	private static final String[] TITLES = { "", "报名点", "体检点", "考场" };

	private RelativeLayout backLayout;
	private TextView titleText;
	private MapView mapView;
	AMap aMap;
	int type;
	List<MapPlace> places;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_map_place);
		type = getIntent().getIntExtra("type", 1);
		backLayout = (RelativeLayout) findViewById(R.id.ac_map_place_rl_back);
		titleText = (TextView) findViewById(R.id.ac_map_place_tv_title);
		mapView = (MapView) findViewById(R.id.ac_map_place_map);
		backLayout.setOnClickListener(this);
		titleText.setText(TITLES[type]);
		// The MapView gets its onCreate call with the saved state before its map is taken and
		// used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		loadPlaces();
	}

	private void loadPlaces() {
		// Both callbacks dismiss the dialog, so it stays up exactly as long as the request runs.
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		// Sent as a string, for example type 2 becomes "2".
		params.addBodyParameter("Type", "" + type);
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/User/GetPlaceList", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						AppUtils.showToast(MapPlaceActivity.this, "当前网络较慢、请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						// On success the cast below requires Tag to hold the list of MapPlace.
						ReturnBean bean = JsonParser.parseNamedPlaceList(responseInfo.result);
						if (bean.IsSuccess) {
							places = (List<MapPlace>) bean.Tag;
							showPlaces();
						} else {
							// When the call fails, the server's ErrorMsg is shown and no markers
							// are added.
							AppUtils.showToast(MapPlaceActivity.this, bean.ErrorMsg);
						}
					}
				});
	}

	/** 在地图上为每个地点加标注 */
	final void showPlaces() {
		// Runs from onSuccess on the UI thread, after places has just been assigned.
		for (MapPlace place : places) {
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(place.Latitude, place.Longitude));
			options.title(place.SiteName);
			options.snippet(place.SiteAddress);
			options.draggable(false);
			aMap.addMarker(options);
		}
		// Centres on the first place only. With an empty list the camera keeps its position and
		// only the zoom changes.
		if (places.size() > 0) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(places.get(0).Latitude, places.get(0).Longitude)));
		}
		// The zoom is applied after centring, so it keeps the new centre.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
		aMap.invalidate();
	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Destroys the map view before the activity's own teardown.
		mapView.onDestroy();
		super.onDestroy();
	}
}
