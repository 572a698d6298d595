/*
 * Runs the student home screen: a left drawer menu, a two-page pager whose first page holds the
 * map, and map content chosen by the current subject. onCreate inflates the views, requests the
 * user's profile and configures the map with this activity as its own location source. onResume
 * starts location updates with a 12-second timeout checked by run(). Each fix recenters the map
 * and then loads free practice sites (subject 2) or coaches with free times (subject 3), and
 * refreshMarkers turns the result into markers. A marker tap fetches coach details into the info
 * window built by getInfoContents (subject 3), or lists a site's coaches in a popup (subject 2);
 * subject, markers, places, mapCoachs, selectedMarker and routePoint are shared across these
 * steps.
 */
package com.velrerel.students.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.velrerel.students.AppConfig;
import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.adapter.ViewPagerAdapter;
import com.velrerel.students.bean.CoachInListResultBean;
import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.bean.MapCoachs;
import com.velrerel.students.bean.MapCoachsResultBean;
import com.velrerel.students.bean.MapPlace;
import com.velrerel.students.bean.MapPlacesResultBean;
import com.velrerel.students.bean.OrderCoachBean;
import com.velrerel.students.bean.OrderCoachResultBean;
import com.velrerel.students.bean.OrderCoachTimesBean;
import com.velrerel.students.bean.RoutePoint;
import com.velrerel.students.bean.UserInfo;
import com.velrerel.students.bean.UserInfoResultBean;
import com.velrerel.students.custom.CoachListPopup;
import com.velrerel.students.custom.CustomViewPager;
import com.velrerel.students.common.DateUtil;
import com.velrerel.students.common.ToastUtil;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.LoadingDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.meg7.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements OnClickListener,
		AMapLocationListener, InfoWindowAdapter, OnInfoWindowClickListener,
		OnMapClickListener, OnMapLoadedListener, OnMarkerClickListener,
		OnMarkerDragListener, LocationSource,Runnable {
	public static int status = 0;
	private RadioGroup assessRadioGroup;
	private RelativeLayout myInformationLayout;	// 个人信息条目
	private RelativeLayout menuImageLayout;	// 菜单按钮
	private RadioButton mapRadioButton;
	private RadioButton wayRadioButton;
	private ImageView iconImage;
	private LinearLayout recordMenuLayout;	// 记录
	private LinearLayout couponMenuLayout;	// 优惠
	private LinearLayout messageMenuLayout; // 消息
	private LinearLayout datasetMenuLayout;	// 资料
	private LinearLayout setMenuLayout;	    // 设置
	private LinearLayout aboutMenuLayout;	// 关于
	private CustomViewPager viewPager;
	private LinearLayout subject1MenuLayout;
	private LinearLayout subject2MenuLayout;
	private LinearLayout subject3MenuLayout;
	private LinearLayout subject4MenuLayout;
	private TextView titleText;
	/**
	 * Selects what the map shows: 2 loads free sites, 3 loads coaches with free times, and any
	 * other value loads nothing; it comes from the launching intent and is changed by the drawer
	 * items.
	 */
	public int subject=2;
	private SharedPreferences sharedPreferences;
	
	private DrawerLayout drawer = null;
	private LinearLayout leftMenu = null;
	
	private MapView mapView;
	public LinearLayout applyMenuLayout;
	private AMap aMap;
	/**
	 * Replaced on each successful subject-3 load, and each entry's FreeTime JSON is parsed into
	 * nested lists before markers are drawn.
	 */
	List<MapCoachs> mapCoachs=new ArrayList<MapCoachs>();	//教练集合
	/**
	 * Markers now on the map; refreshMarkers creates the list on first use and empties it before
	 * adding new ones.
	 */
	private List<Marker> markers;
	private ArrayList<View>pageViews;
	/**
	 * Supplied by the map through activate(); each location fix is forwarded to it so the map can
	 * draw the user's position.
	 */
	OnLocationChangedListener locationChangedListener;
	private TextView mapMessageText;
	
	/**
	 * 个人信息条目上控件
	 */
	public TextView userNameText;	// 名字
	public TextView userPhoneText;	// 电话
	
	private LocationManagerProxy locationManager;
	/**
	 * Stays null until the first fix arrives; run() checks it to decide whether the timeout should
	 * stop location updates.
	 */
	private AMapLocation lastLocation;
	/** * 地图上的详细信息布局中的控件 */
	CircleImageView headImage; 			//教练头像
	TextView coachSchoolText,coachNameText,coachPhoneText; //教练信息：驾校，姓名，电话
	RatingBar ratingBar; 				//教练评价星级
	TextView orderPhoneText,applyText;	//电话，报名按钮
	/**
	 * The start point is set from each location fix and the end point from the tapped marker.
	 */
	private RoutePoint routePoint = new RoutePoint();
	CoachMess coachMess;
	/**设置路径的对象*/
	private Bundle routeBundle = new Bundle();
	/**
	 * Posts this activity as a Runnable 12 seconds after location starts, which runs the timeout
	 * check.
	 */
	private Handler handler=new Handler();
	/**
	 * Latest user position; a marker at exactly this position is treated as the user's own and
	 * gets no custom info window or click handling.
	 */
	private LatLng currentLatLng;
	View rootView;
	/**
	 * Free sites from the last subject-2 load; marker titles store an index into this list, so
	 * refreshMarkers rebuilds the markers whenever it is replaced.
	 */
	List<MapPlace> places;
	/**
	 * Set whenever the map asks for info-window contents, used to hide that window after an
	 * action, and cleared on load failures.
	 */
	Marker selectedMarker;
	public LoadingDialog progressDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to subject 2 when the intent carries no "subject" extra.
		subject=getIntent().getIntExtra("subject",2);
		sharedPreferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		 // The root view is kept because CoachListPopup is shown anchored to it.
		 rootView = LayoutInflater.from(this).inflate(R.layout.ac_home, null);
		setContentView(rootView);
		initViews();
		// Must follow initViews, which assigns mapView from the inflated pager page, and precede
		// initMap, which reads the AMap from it.
		mapView.onCreate(savedInstanceState);
		progressDialog=new LoadingDialog(this);
		loadUserInfo();
		initMap();
	}

	/**
	 * 创建界面控件
	 * */
	private void initViews() {
		mapMessageText=(TextView) findViewById(R.id.map_message);
		drawer=(DrawerLayout) findViewById(R.id.drawer_layout);
		leftMenu=(LinearLayout) findViewById(R.id.left_root);
		menuImageLayout=(RelativeLayout) findViewById(R.id.ac_home_menu_image);
		assessRadioGroup=(RadioGroup) findViewById(R.id.ac_home_rg_assess);
		
		// These drawer items are looked up inside the left menu, while the subject 2 and 3 items
		// further down are looked up from the whole activity layout.
		recordMenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_record);
		couponMenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_coupon);
		messageMenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_message);
		applyMenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_apply);
		subject1MenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_subject1);
		subject4MenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_subject4);
		datasetMenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_dataset);
		setMenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_set);
		aboutMenuLayout=(LinearLayout) leftMenu.findViewById(R.id.home_menu_aboult);
		myInformationLayout=(RelativeLayout) leftMenu.findViewById(R.id.ac_home_my_information);
		iconImage=(ImageView) leftMenu.findViewById(R.id.ac_home_icon_image);
		userNameText=(TextView) leftMenu.findViewById(R.id.ac_home_name);
		userPhoneText=(TextView) leftMenu.findViewById(R.id.ac_home_phone);
		subject2MenuLayout=(LinearLayout) findViewById(R.id.home_menu_subject2);
		subject3MenuLayout=(LinearLayout) findViewById(R.id.home_menu_subject3);
		titleText=(TextView) findViewById(R.id.ac_home_menu_title);
		
		mapRadioButton=(RadioButton) findViewById(R.id.ac_home_map_rb);
		wayRadioButton=(RadioButton) findViewById(R.id.ac_home_way_rb);
		viewPager=(CustomViewPager) findViewById(R.id.ac_home_viewpager);
		
		// Must run before mapView is used, because this is where mapView gets assigned.
		initViewPager();
		userNameText.setText(AppConfig.realName);
		userPhoneText.setText(AppUtils.getUsername(this));
		// Any positive apply status hides the apply item; getInfoContents likewise shows the apply
		// popup only when the status is 0.
		if(AppConfig.applyStatus>0)
		{
			applyMenuLayout.setVisibility(View.GONE);
		}
		loadAvatar();
		// Every control shares this activity as its listener, and onClick tells them apart by
		// comparing references.
		menuImageLayout.setOnClickListener(this);
		recordMenuLayout.setOnClickListener(this);
		couponMenuLayout.setOnClickListener(this);
		messageMenuLayout.setOnClickListener(this);
		datasetMenuLayout.setOnClickListener(this);
		setMenuLayout.setOnClickListener(this);
		aboutMenuLayout.setOnClickListener(this);
		myInformationLayout.setOnClickListener(this);
		mapRadioButton.setOnClickListener(this);
		wayRadioButton.setOnClickListener(this);
		applyMenuLayout.setOnClickListener(this);
		subject1MenuLayout.setOnClickListener(this);
		subject2MenuLayout.setOnClickListener(this);
		subject3MenuLayout.setOnClickListener(this);
		subject4MenuLayout.setOnClickListener(this);
	}

	/**
	 * 初始化ViewPager
	 * */
	private void initViewPager() {
		pageViews=new ArrayList<View>();
		//地图
		LinearLayout mapLayout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.fg_search_coach_map, null);
		// The MapView lives in the pager's first page, not in the activity layout itself.
		mapView=(MapView) mapLayout.findViewById(R.id.map);
		//路线
		LinearLayout wayLayout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.fg_search_coach_ways, null);
		// Page index 0 is the map and 1 is the route page; the two radio buttons switch to these
		// indices in onClick.
		pageViews.add(mapLayout);
		pageViews.add(wayLayout);
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
	}

	/**
	 * 点击事件
	 * */
	@Override
	public void onClick(View v) {
		// Compares the clicked view by reference against each stored control, so at most one
		// branch runs per click.
		if(menuImageLayout==v)
		{
			drawer.openDrawer(Gravity.LEFT);
		}
		else if(myInformationLayout==v)
		{
			// Request code 1 is checked in onActivityResult, which reloads the avatar when the
			// result code is also 1.
			startActivityForResult(new Intent(this, MyInformationActivity.class), 1);
		}
		else if(v==datasetMenuLayout)
		{
			startActivity(new Intent(this, UpdateInformationActivity.class));
		}
		else if(setMenuLayout==v)
		{
			startActivity(new Intent(this, SetActivity.class));
		}
		else if(aboutMenuLayout==v)
		{
			AppUtils.openActivity(this, ProductAcitvity.class);
		}
		else if(couponMenuLayout==v)
		{
			AppUtils.openActivity(this, FavorableActivity.class);
		}
		else if(messageMenuLayout==v)
		{
			AppUtils.openActivity(this, MessageActivity.class);
		}
		else if(mapRadioButton==v)
		{
			viewPager.setCurrentItem(0);
		}
		else if(wayRadioButton==v)
		{
			viewPager.setCurrentItem(1);
		}
		else if(recordMenuLayout==v)
		{
			AppUtils.openActivity(this, MyOrderActivity.class);
		}
		else if(v==subject2MenuLayout)
		{
		// Switching to subject 2 hides any open info window, destroys the current markers and
		// requests free sites; the drawer closes right after the request is sent, before any reply
		// arrives.
		subject=2;
		titleText.setText("科目二");
		if(selectedMarker!=null)selectedMarker.hideInfoWindow();
			clearMarkers();
			loadFreeSites();
			drawer.closeDrawer(leftMenu);
		}
		else if(v==subject3MenuLayout)
		{
		// Same steps as subject 2, except that coaches and their free times are requested.
		subject=3;
		titleText.setText("科目三");
		if(selectedMarker!=null)selectedMarker.hideInfoWindow();
			clearMarkers();
			loadCoachFreeTime();
			drawer.closeDrawer(leftMenu);
		}
		else if(v==subject1MenuLayout)
		{
			//打开考试界面
			Intent intent = new Intent(this, ExamActivity.class);
			intent.putExtra("subject",1);
			this.startActivity(intent);
			// This activity is finished after starting the exam screen, so it is not kept
			// underneath it.
			this.finish();
		}
		else if(v==subject4MenuLayout)
		{
			//打开考试界面
			Intent intent = new Intent(this, ExamActivity.class);
			intent.putExtra("subject",4);
			this.startActivity(intent);
			this.finish();
		}
		else if(v==applyMenuLayout)
		{
			AppUtils.openActivity(this, ApplyActivity.class);
		}
	}
	/**
	 * Destroys every marker in the list and redraws the map; the list itself is not emptied here
	 * but by refreshMarkers.
	 */
	private void clearMarkers() {
		if(markers!=null&&markers.size()>0)
		{
			for(int i=0;i<markers.size();i++)
			{	
				markers.get(i).destroy();
			}
			aMap.invalidate();
		}
	}

	/**
	 * 关闭菜单栏
	 * */
	protected void onStop() {
		super.onStop();
		// Closing the drawer on stop means the menu is shut when the user comes back to this
		// screen.
		drawer.closeDrawer(leftMenu);
	}
	/**
	 * 创建地图控件
	 * */
	private void initMap() {
		// configureMap uses aMap, so getMap must come first.
		aMap=mapView.getMap();
		configureMap();
	}
	public void startLocation()
	{
		locationManager=LocationManagerProxy.getInstance(this);
		// Requests network ("lbs") fixes with a minimum of 200 × 1000 ms (200 seconds) and 10000
		// metres between updates, delivered to this activity's onLocationChanged.
		locationManager.requestLocationData("lbs",200 * 1000, 10000, this);
		// Schedules run() 12 seconds later as a timeout; stopLocation cancels it.
		handler.postDelayed(this, 12000);
	}
	private void stopLocation()
	{
		// Can be called repeatedly, since onPause and onDestroy both call it: the proxy is
		// released only when present and then set to null.
		if(locationManager!=null)
		{
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager=null;
		// Removes the pending timeout so run() does not fire after location has stopped.
		handler.removeCallbacks(this);
	}
	/**
	 * 设置地图控件
	 * */
	private void configureMap() {
		// The user position uses a custom icon with a black outline and a translucent blue
		// accuracy circle (alpha 100 of 255).
		MyLocationStyle locationStyle=new MyLocationStyle();
		locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		locationStyle.strokeColor(Color.BLACK);
		locationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		locationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(locationStyle);
		// Makes this activity the map's location source: the map hands over a listener in
		// activate, and onLocationChanged(AMapLocation) forwards fixes to it.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMapClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView lifecycle calls are forwarded from the activity; location stops while paused and
		// starts again in onResume.
		mapView.onPause();
		stopLocation();
	}

	@Override
	protected void onResume() {
		// Reapplies AppConfig.realName each time the screen returns, so a name edited in another
		// screen shows up.
		userNameText.setText(AppConfig.realName);
		super.onResume();
		mapView.onResume();
		// Each resume starts a new location request and a new 12-second timeout.
		startLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		stopLocation();
		super.onDestroy();
	}

	/**
	 * Only the AMapLocation overload below does any work; these plain location callbacks are
	 * empty.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Every fix triggers a new data load for the current subject, so markers are rebuilt on
		// each update.
		if (location != null) {
			lastLocation=location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			// cityCode and desc keep their defaults when the fix carries no extras bundle.
			String cityCode = "";
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			String locationText = ("定位成功:(" + geoLng + "," + geoLat + ")"
					+ "\n精    度    :" + location.getAccuracy() + "米"
					+ "\n定位方式:" + location.getProvider() + "\n定位时间:"
					+ DateUtil.format(location.getTime()) + "\n城市编码:" + cityCode
					+ "\n位置描述:" + desc + "\n省:" + location.getProvince()
					+ "\n市:" + location.getCity() + "\n区(县):"
					+ location.getDistrict() + "\n区域编码:" + location.getAdCode());
			// A new route point and bundle are built for each fix, which drops any end point
			// chosen by an earlier marker tap.
			routePoint = new RoutePoint();
			routeBundle = new Bundle();
			routePoint.startLatitude = geoLat;
			routePoint.startLongitude = geoLng;
			mapMessageText.setText(locationText);
			currentLatLng=new LatLng(geoLat, geoLng);
			// This only pans the camera; the zoom level is set once in onMapLoaded.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
			// Passes the fix to the listener received in activate() so that the map moves the
			// my-location marker.
			locationChangedListener.onLocationChanged(location);
			// For any subject other than 2 or 3, only the camera and status text are updated.
			if(subject==2)
			{
			titleText.setText("科目二");
			loadFreeSites();
			}
			else if(subject==3)
			{
				titleText.setText("科目三");
				loadCoachFreeTime();
			}
		}
	}

	@Override
	public void run() {
		// Runs from the handler 12 seconds after startLocation; if a fix has already arrived,
		// nothing happens and updates continue.
		if(lastLocation==null)
		{
			ToastUtil.show(this, "12秒内还没有定位成功，停止定位");
			stopLocation();
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// Stores the map's listener so that each later fix can be pushed to it.
		locationChangedListener=listener;
	}

	@Override
	public void deactivate() {
		
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		// Called when the map is about to show a marker's window; the marker is remembered so that
		// later actions can hide its window.
		selectedMarker=marker;
		View infoContent = null;
		// A marker exactly at the current position gets null, meaning no custom content.
		if(currentLatLng != null && currentLatLng.latitude == marker.getPosition().latitude && currentLatLng.longitude == marker.getPosition().longitude)
			return infoContent;
		// Users with apply status 0 get the apply layout whatever the subject; other users get the
		// coach order layout only in subject 3, and subject 2 returns null.
		if(AppConfig.applyStatus==0){
			 infoContent = LayoutInflater.from(this).inflate(R.layout.popup_apply, null);
			 // These fields are shared with loadCoachDetail, which fills them when its reply
			 // arrives, so they refer to the most recently inflated layout.
			 headImage=(CircleImageView)infoContent.findViewById(R.id.popup_apply_img_head);
			 coachSchoolText=(TextView) infoContent.findViewById(R.id.popup_apply_tv_school);
			 coachNameText=(TextView) infoContent.findViewById(R.id.popup_apply_tv_name);
			 coachPhoneText=(TextView) infoContent.findViewById(R.id.popup_apply_tv_phone);
			 ratingBar=(RatingBar) infoContent.findViewById(R.id.popup_apply_rb_star);
			 applyText=(TextView) infoContent.findViewById(R.id.popup_apply_tv_apply);
			 applyText.setOnClickListener(
					 new OnClickListener() {
					 	@Override
					 	public void onClick(View v) {
					 		// Sends the coachMess stored by the last successful loadCoachDetail;
					 		// it is still null if no detail load has succeeded.
					 		startActivity(new Intent(HomeActivity.this,ApplyActivity.class).putExtra("bean",coachMess));
					 		if(selectedMarker!=null)selectedMarker.hideInfoWindow();
					 	}
					 });
		} 
		else if(subject==3){ 
			//科目三地图上显示教练信息
			   infoContent = LayoutInflater.from(this).inflate(R.layout.dialog_order_croch, null);
			   // This uses the same view id as coachPhoneText below, so the call button dials the
			   // mobile number written by loadCoachDetail.
			   orderPhoneText=(TextView)infoContent.findViewById(R.id.dialog_order_coach_phone);
			   headImage= (CircleImageView) infoContent.findViewById(R.id.dialog_order_coach_icon);
			   coachSchoolText=(TextView)infoContent.findViewById(R.id.dialog_order_coach_school);
			   coachNameText=(TextView)infoContent.findViewById(R.id.dialog_order_coach_name);
			   coachPhoneText=(TextView)infoContent.findViewById(R.id.dialog_order_coach_phone);
			   ratingBar=(RatingBar) infoContent.findViewById(R.id.dialog_order_coach_rb_dao);
			   RelativeLayout orderLayout=(RelativeLayout) infoContent.findViewById(R.id.dialog_order_coach_roder_rl);	
			   orderPhoneText.setOnClickListener(
					   new OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call to the shown number directly rather than
							// opening the dialer.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+orderPhoneText.getText().toString().trim()));
							if(coachMess!=null)intent.putExtra("name", coachMess.getName());
							startActivity(intent);
							if(selectedMarker!=null)selectedMarker.hideInfoWindow();
						}
					});
			   orderLayout.setOnClickListener(
					   new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hands both coachMess and the current subject to the order screen.
							startActivity(new Intent(HomeActivity.this,OrderCoachActivity.class).putExtra("bean",coachMess).putExtra("subject",subject));
							if(selectedMarker!=null)selectedMarker.hideInfoWindow();
						}
					});
		   }
		else if(subject==2)
		{
			
		}
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame, with its body supplied by
		// getInfoContents.
		return null;
	}

	@Override
	public void onMapLoaded() {
		// Zoom level 12 is applied once, after the map has finished loading.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		/**判断用户位置*/
		if(currentLatLng != null && currentLatLng.latitude == marker.getPosition().latitude && currentLatLng.longitude == marker.getPosition().longitude)
			return false;
		
		// In subject 3 the marker title holds the coach ID, which is sent as CoachID, and the
		// marker position becomes the route end.
		if(subject==3)
		{
			loadCoachDetail(marker.getTitle());
			Log.e("终点-科目3",marker.getPosition().latitude+"");
			routePoint.endLatitude = marker.getPosition().latitude;
			routePoint.endLongitude = marker.getPosition().longitude;
			routeBundle.putSerializable("route", routePoint);
		}
		else if(subject==2)
		{

			// Subject 2 titles have the form "siteId|index" set in refreshMarkers; for example,
			// "17|3" gives site ID 17 and places.get(3) for the end coordinates.
			String[] title=marker.getTitle().split("\\|");
			Log.e("终点-科目2",places.get(Integer.parseInt(title[1])).Latitude+"");
			routePoint.endLatitude = places.get(Integer.parseInt(title[1])).Latitude;
			routePoint.endLongitude = places.get(Integer.parseInt(title[1])).Longitude;
			routeBundle.putSerializable("route", routePoint);
			// The snippet holds the site name, which is used in the popup and in the no-coach
			// message.
			loadCoachBySite(title[0].trim(), marker.getSnippet());
			if(selectedMarker!=null)selectedMarker.hideInfoWindow();
		}
		// Returning false keeps the map's default click handling, which goes on to show this
		// marker's window.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		/**点击地图背景时清除地图上的详细信息*/
		if(selectedMarker!=null)selectedMarker.hideInfoWindow();
	}
	
	/**刷新地图上的教练点或场地点*/
	final void  refreshMarkers() {
		// Each branch removes and destroys the old markers and empties the list (or creates it on
		// first use), then adds one marker per record for the current subject only.
		if(subject==3&&mapCoachs!=null)
		{
			if(markers!=null&&markers.size()>0)
			{
				for(Marker marker:markers)
				{
					marker.remove();
					marker.destroy();
				}
				markers.clear();
			}else
			{
				markers=new ArrayList<Marker>();
			}
			for(MapCoachs coach:mapCoachs)
			{
				LatLng latLng=new LatLng(coach.Latitude, coach.Longitude);
				MarkerOptions options=new MarkerOptions();
				options.position(latLng);
				// The title carries only the coach ID, which onMarkerClick sends back in the
				// detail request.
				options.title(coach.CoachID+"");
				options.draggable(false);
				
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_coach_icon));
				// When AppConfig.coachId is 0, every coach gets a marker; otherwise only coaches
				// whose CoachID equals it are added.
				if(AppConfig.coachId==0)
				{
					Marker marker=aMap.addMarker(options);
					markers.add(marker);
				}else
				{
					if(coach.CoachID==AppConfig.coachId)
					{
						Marker marker=aMap.addMarker(options);
						markers.add(marker);
					}
				}
			}
		}
		else if(subject==2&&places!=null)
		{
			if(markers!=null&&markers.size()>0)
			{
				for(Marker marker:markers)
				{
					marker.remove();
					marker.destroy();
				}
				markers.clear();
			}else
			{
				markers=new ArrayList<Marker>();
			}
			for(int i=0;i<places.size();i++)
			{
				MapPlace place=places.get(i);
				LatLng latLng=new LatLng(place.Latitude, place.Longitude);
				MarkerOptions options=new MarkerOptions();
				options.position(latLng);
				// The "ID|i" title stores the list index so onMarkerClick can look the place up in
				// places without searching.
				options.title(place.ID+"|"+i);
				options.snippet(place.SiteName);
				options.draggable(false);
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_place_place));
				Marker marker=aMap.addMarker(options);
				markers.add(marker);
			}
		}
		// The map is redrawn even when neither branch ran.
		aMap.invalidate();
	}
	/**加载教练详细信息*/
	private void loadCoachDetail(String coachId)
	{
		// The dialog is dismissed in both the failure and the success callback.
		progressDialog.show();
		RequestParams params=new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("CoachID", coachId);
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/Coach/GetCoach", params, 
				new RequestCallBack<String>() {
					public void onStart(){}
					public void onFailure(HttpException error, String msg)
					{
						progressDialog.dismiss();
						ToastUtil.show(HomeActivity.this, "教练详细信息加载失败");
					}
					public void onSuccess(ResponseInfo<String> response)
					{
						progressDialog.dismiss();
						try 
						{
							/**找到当前教练对象*/
							
							OrderCoachResultBean bean=new Gson().fromJson(response.result, OrderCoachResultBean.class);
							// Code 0 means success; the views filled below are the ones
							// getInfoContents inflated for the window now shown.
							if(bean!=null&&bean.Code==0)
							{
								Toast.makeText(HomeActivity.this, bean.Info, 1000).show();
								OrderCoachBean coach=bean.Data;
								if(coach!=null){
									coachMess=coach.getMess();
									coachSchoolText.setText(coachMess.getCoachSchoolName());
									coachNameText.setText(coachMess.getName());
									coachPhoneText.setText(coachMess.getMobile());
									// The bar is set to two stars and given half of the coach's
									// star value.
									ratingBar.setNumStars(2);
									ratingBar.setRating(coachMess.getStars()/2);
									// The image path is appended to AppConfig.HOST to form the
									// URL.
									AppContext.imageLoader.displayImage(AppConfig.HOST+coachMess.getImageURL(), 
										headImage, AppContext.imageOptions, AppContext.imageListener);
								}
							}else
							{
								ToastUtil.show(HomeActivity.this, bean.Info);
							}
							
						} catch (Exception e)
						{
							ToastUtil.show(HomeActivity.this, "教练详细信息加载错误");
						}
					}
		});
	}
	/**加载头像*/
	public void loadAvatar()
	{
		// Runs at startup and again when the profile screen returns result code 1, so a changed
		// head image is shown.
		AppContext.imageLoader.displayImage(AppConfig.HOST+AppConfig.headImagePath, 
				iconImage, AppContext.imageOptions, AppContext.imageListener);
	}

	/**加载科目三的教练及空闲时间*/
	private void loadCoachFreeTime()
	{
		// Sends coach ID "0" and subject "3" as form fields; the dialog is shown here and again in
		// onStart.
		progressDialog.show("");
		RequestParams params=new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID",AppConfig.deviceId);
		params.addBodyParameter("CoachID","0");
		params.addBodyParameter("subject", 3+"");
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/Coach/GetCoachFreeTime", params,
				new RequestCallBack<String>() {
					public void onStart() {progressDialog.show("");}
					public void onFailure(HttpException error, String msg)
					{
						progressDialog.dismiss();
						ToastUtil.show(HomeActivity.this, msg);
						// Each failure path clears selectedMarker.
						selectedMarker=null;
					}
					public void onSuccess(ResponseInfo<String> response){
						progressDialog.dismiss();
						try 
						{
							MapCoachsResultBean coachsResultBean=new Gson().fromJson
									(response.result, MapCoachsResultBean.class);
							if(coachsResultBean!=null&&coachsResultBean.code==0)
							{
								mapCoachs=coachsResultBean.data;
								for(MapCoachs coach:mapCoachs)
								{
									// Each coach's FreeTime is a separate JSON string, parsed with
									// the type token so Gson keeps the full nested list type.
									List<List<List<OrderCoachTimesBean>>> freeTimes=new Gson().fromJson(coach.FreeTime, new CoachFreeTimeTypeToken().getType());
									coach.setFreeTimes(freeTimes);
								}
								// Markers are redrawn only after every coach has been parsed; any
								// exception goes to the catch, which shows the raw response text.
								refreshMarkers();
							}
							else
							{
								ToastUtil.show(HomeActivity.this, coachsResultBean.info);
								selectedMarker=null;
							}
						} catch (Exception e)
						{
							ToastUtil.show(HomeActivity.this, response.result);
							selectedMarker=null;
						}
					}
			});
	}
	
	/**加载科目二的空闲场地*/
	private void loadFreeSites() {
		progressDialog.show();
		RequestParams params=new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/Coach/GetFreeSiteList", params,
			new RequestCallBack<String>() {
				public void onStart() {progressDialog.show();}
				public void onFailure(HttpException error, String msg)
				{
					progressDialog.dismiss();
					ToastUtil.show(HomeActivity.this, msg);
					selectedMarker=null;
				}
				public void onSuccess(ResponseInfo<String> response) 
				{
					progressDialog.dismiss();
					try 
					{
						MapPlacesResultBean bean=
								new Gson().fromJson(response.result, MapPlacesResultBean.class);
						if(bean!=null&&bean.code==0)
						{
							// places and the markers are replaced together, so each marker's title
							// index matches this list.
							places=bean.data.items;
							refreshMarkers();
						}
						else
						{
							ToastUtil.show(HomeActivity.this, bean.info);
							selectedMarker=null;
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						// On a parse error the raw server reply is shown as the toast.
						ToastUtil.show(HomeActivity.this, response.result);
						selectedMarker=null;
					}
				}
		});
	}
	
	/**按场地加载教练*/
	private void loadCoachBySite(String siteId,final String siteName) {
		progressDialog.show();
		RequestParams params=new RequestParams();
		params.addBodyParameter("UserID",AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID",AppConfig.deviceId);
		params.addBodyParameter("SiteID",siteId);
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/Coach/GetCoachBySiteID", params, 
				new RequestCallBack<String>() {
					public void onStart() {progressDialog.show();}
					public void onFailure(HttpException error, String msg)
					{
						progressDialog.dismiss();
						ToastUtil.show(HomeActivity.this, msg);
						selectedMarker=null;
					}
					public void onSuccess(ResponseInfo<String> response) 
					{
						progressDialog.dismiss();
						try 
						{
							CoachInListResultBean coachInListResultBean=new Gson().fromJson(response.result, CoachInListResultBean.class);
							if(coachInListResultBean!=null&&coachInListResultBean.code==0)
							{
								List<CoachMess> coaches=coachInListResultBean.data;
								// A missing or empty list shows a toast naming the site instead of
								// the popup.
								if(coaches==null||coaches.isEmpty())
								{
									ToastUtil.show(HomeActivity.this, siteName+"暂无空闲教练");
								}
								else new CoachListPopup(HomeActivity.this, coaches, siteName).show(rootView);
								// Markers are rebuilt after both the popup and the empty-list
								// outcomes.
								refreshMarkers();
							}
							else
							{
								ToastUtil.show(HomeActivity.this, coachInListResultBean.info);
								selectedMarker=null;
							}
						} catch (Exception e)
						{
							ToastUtil.show(HomeActivity.this, response.result);
							selectedMarker=null;
						}
					}
			});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the profile screen started with request code 1 leads here, and the avatar reloads
		// when it returns result code 1.
		if(requestCode==1&&resultCode==1)
		{
			loadAvatar();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**按返回键直接关闭页面**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press (repeat count 0) finishes the activity; false is returned for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			finish();
		}
		return false;
	}
	
	/**加载用户信息*/
	private void loadUserInfo()
	{
		// Runs once from onCreate without the loading dialog; a successful reply only matters when
		// the user is present and isNecessary() is false.
		RequestParams params=new RequestParams();
		params.addBodyParameter("ID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		new HttpUtils().send(HttpMethod.POST, AppConfig.HOST + "/api/User/GetUserInfo", params, 
				new RequestCallBack<String>() {
					public void onStart(){}
					public void onFailure(HttpException error, String msg)
					{
						ToastUtil.show(HomeActivity.this, "加载用户信息失败");
					}
					public void onSuccess(ResponseInfo<String> response)
					{
						try 
						{
							UserInfoResultBean bean=new Gson().fromJson(response.result, UserInfoResultBean.class);
							if(bean!=null&&bean.code==0)
							{
								UserInfo user=bean.data;
								if(user!=null)
								{
									if(user.isNecessary()==false)
									{
										showIncompleteInfoDialog();
									}
								}
							}
						} catch (Exception e)
						{
							ToastUtil.show(HomeActivity.this, "加载用户信息数据错误");
						}
					}
		});
	}
	
	/*
	 * 个人信息填写不完整提示提醒
	 */
	final void showIncompleteInfoDialog()
	{
		// The positive button starts the profile screen without a request code, so its return does
		// not reload the avatar; the negative button only dismisses.
		AlertDialog dialog=new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("您的个人信息不完整，为了不影响您学车进度，请完善个人信息")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton("马上就去", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					startActivity(new Intent(HomeActivity.this, MyInformationActivity.class));
				}
			}).setNegativeButton("稍后", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			}).create();
		// Touching outside the dialog also dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
