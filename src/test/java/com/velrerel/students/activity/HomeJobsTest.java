/*
 * Tests the map home screen: a location fix brings up markers, the drawer switches subject and
 * opens other screens, a site marker opens a popup listing its coaches, and a coach marker opens
 * either the apply window or the call and booking window. openHome sets the shared controller,
 * home and map fields, so it must run before locate, titles, marker or text, and calling it again
 * replaces them. As the assertions show, site markers are titled like "1|0" and coach markers by
 * coach id, like "3". The @After hook resets the static apply status and the payment flag, which
 * would otherwise leak into the next test.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.velrerel.students.AppConfig;
import com.velrerel.students.AppTest;
import com.velrerel.students.R;
import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import billing.PaymentService;

/**
 * 首页地图：定位后显示场地/教练，抽屉菜单，场地→教练列表，教练→详情
 */
public class HomeJobsTest extends AppTest {

	/**
	 * Kept so a test can drive the activity through pause, stop, restart and resume.
	 */
	ActivityController<HomeActivity> controller;
	HomeActivity home;
	AMap map;

	@After
	public void notApplied() {
		// AppConfig fields are static, so a status left by the apply test would change the drawer
		// and coach windows of later tests.
		AppConfig.applyStatus = 0;
		PaymentService.setPaid(false);
	}

	void openHome(int subject) {
		Context app = RuntimeEnvironment.getApplication();
		// The map screen works for user id 1, the seeded account that the marker and popup
		// assertions are written against.
		AppUtils.saveUserId("1", app);
		AppConfig.coachId = 0; // 还没有自己的教练：显示全部教练
		openHome(new Intent(app, HomeActivity.class).putExtra("subject", subject));
	}

	void openHome(Intent intent) {
		// Both location permissions are granted before the activity is built, so they are already
		// held when the screen starts asking for a position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		home = controller.get();
		map = ((MapView) home.findViewById(R.id.map)).getMap();
	}

	/**
	 * Feeds one network fix through the shadow LocationManager of the current home screen, stamped
	 * with the current time, so it needs openHome first.
	 */
	void locate(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/**
	 * Collects the titles in the map's own order; tests compare the list's toString, for example
	 * "[1|0, 2|1]".
	 */
	List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMapScreenMarkers())
			titles.add(m.getTitle());
		return titles;
	}

	/**
	 * Returns the first marker with that exact title and fails the test with the missing title
	 * instead of returning null.
	 */
	Marker marker(String title) {
		for (Marker m : map.getMapScreenMarkers())
			if (m.getTitle().equals(title))
				return m;
		throw new AssertionError("no marker " + title);
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void fixShowsSitesThenDrawerSwitchesToCoaches() {
		openHome(2);
		// No markers are shown before the first fix on subject two.
		assertTrue(titles().isEmpty());
		locate(30.55, 114.33);
		waitFor(() -> titles().size() == 2);
		assertEquals("[1|0, 2|1]", titles().toString()); // 两个训练场
		assertEquals("科目二", text(R.id.ac_home_menu_title));

		// Switching to subject three through the drawer replaces the two site markers with coach
		// markers titled by coach id.
		home.findViewById(R.id.home_menu_subject3).performClick();
		waitFor(() -> titles().contains("3"));
		assertEquals("[3, 4]", titles().toString()); // 科目三的两位教练
		assertEquals("科目三", text(R.id.ac_home_menu_title));
	}

	@Test
	public void siteTappedBeforeAnyFix() {
		openHome(3);
		home.findViewById(R.id.home_menu_subject2).performClick(); // 还没定位就从菜单换到科目二
		// The site markers appear even though no fix has been simulated yet.
		waitFor(() -> titles().size() == 2);
		map.clickMarker(marker("1|0"));
		waitFor(() -> popup() != null);
		assertEquals("东湖训练场", ((TextView) popup().getContentView().findViewById(R.id.popup_coach_list_tv_title)).getText().toString());
	}

	@Test
	public void locationResumesAfterLeavingTheScreen() {
		openHome(3);
		locate(30.55, 114.33);
		// The map message is expected to include the fixed longitude.
		waitFor(() -> text(R.id.map_message).contains("114.33"));
		// After pause, stop, restart and resume, a second fix must still reach the screen; 114.40
		// prints as the double "114.4", which is why the wait checks for "114.4".
		controller.pause().stop();
		controller.restart().resume();
		locate(30.60, 114.40);
		waitFor(() -> text(R.id.map_message).contains("114.4"));
	}

	@Test
	public void drawerOpensItsScreens() {
		openHome(2);
		// items[i] must open screens[i]; the last item, subject four, also finishes the home
		// screen, which is checked after the loop.
		int[] items = {R.id.ac_home_my_information, R.id.home_menu_record, R.id.home_menu_coupon, R.id.home_menu_message,
				R.id.home_menu_dataset, R.id.home_menu_set, R.id.home_menu_aboult, R.id.home_menu_apply, R.id.home_menu_subject4};
		Class<?>[] screens = {MyInformationActivity.class, MyOrderActivity.class, FavorableActivity.class, MessageActivity.class,
				UpdateInformationActivity.class, SetActivity.class, ProductAcitvity.class, ApplyActivity.class, ExamActivity.class};
		for (int i = 0; i < items.length; i++) {
			home.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(home.isFinishing()); // 科目四：换到考试首页
	}

	@Test
	public void siteListsItsCoachesAndOneIsBooked() {
		openHome(2);
		locate(30.55, 114.33);
		waitFor(() -> titles().size() == 2);
		map.clickMarker(marker("1|0")); // 东湖训练场
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("东湖训练场", ((TextView) popup.getContentView().findViewById(R.id.popup_coach_list_tv_title)).getText().toString());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_coach_list_lv_content);
		assertEquals(1, list.getCount()); // 科目二的王建国
		// Clicks row 0 with the adapter's own view; the started booking intent carries the coach
		// as a CoachMess under "bean" together with subject 2.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderCoachActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, ((CoachMess) started.getSerializableExtra("bean")).CoachId);
		assertEquals(2, started.getIntExtra("subject", 0));
	}

	// 还没报名的新学员登录：科目三教练的窗口是报名，报名页带着这位教练，付款后他成了自己的教练；
	// 重新启动后抽屉里没有报名，只显示自己的教练，窗口里可以打电话、预约
	@Test
	public void applyFromCoachWindowThenCallAndBookAfterRestart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String phone = "13811113333";
		// A fresh account that has not applied yet, so a coach marker opens the apply window
		// instead of the booking window.
		newStudent(phone);
		logIn(phone, "123456");
		openHome(new Intent(app, HomeActivity.class).putExtra("subject", 3));
		locate(30.55, 114.33);
		waitFor(() -> titles().contains("4"));
		map.clickMarker(marker("4"));
		// The view is null-checked first because the window's views are not in the hierarchy until
		// the marker click has been handled.
		waitFor(() -> home.findViewById(R.id.popup_apply_tv_name) != null && text(R.id.popup_apply_tv_name).equals("赵敏"));
		home.findViewById(R.id.popup_apply_tv_apply).performClick();
		// The apply screen is built from the recorded intent, so it starts with the coach chosen
		// on the map.
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, apply.findViewById(R.id.ac_ayyly_coach_message_ll).getVisibility());
		assertEquals("赵敏", text(apply, R.id.ac_apply_coach_name));
		ListView packages = (ListView) apply.findViewById(R.id.ac_appyl_ways_listview);
		// The package list must be loaded before fillInAndConfirm picks package 0.
		waitFor(() -> packages.getAdapter() != null);
		// With the payment flag set, tapping the Alipay option completes payment, which finishes
		// the apply screen and stores CoachID 4 on the server.
		PaymentService.setPaid(true);
		ApplyJobsTest.fillInAndConfirm(apply, 0);
		waitFor(() -> popup() != null);
		popup().getContentView().findViewById(R.id.popup_package_select_alipay).performClick();
		waitFor(() -> apply.isFinishing());
		assertEquals(4, server.userRecord(phone).get("CoachID").getAsInt());

		AppConfig.applyStatus = 0; // 重新启动：AppConfig 清零，启动页从服务器载入
		AppConfig.coachId = 0;
		server.setDriveProgress(phone, 3);
		// The "guide" preference is written before StartActivity is built; the intent it starts
		// next is then used to open the home screen again.
		app.getSharedPreferences("userInfo", 0).edit().putString("guide", "guide").commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A one-element array lets the lambda store the intent, since lambdas can only capture
		// effectively final locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		openHome(next[0]);
		assertEquals(View.GONE, home.findViewById(R.id.home_menu_apply).getVisibility());
		locate(30.55, 114.33);
		waitFor(() -> titles().contains("4"));
		// After applying, only the learner's own coach is shown on the map.
		assertEquals("[4]", titles().toString());
		map.clickMarker(marker("4"));
		waitFor(() -> home.findViewById(R.id.dialog_order_coach_name) != null && text(R.id.dialog_order_coach_name).equals("赵敏"));
		home.findViewById(R.id.dialog_order_coach_phone).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		// The call button starts an ACTION_CALL intent with a tel: URI for the coach's phone.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000004", call.getDataString());

		// The booking check starts from a new marker click; the booking intent must carry coach 4
		// and subject 3.
		map.clickMarker(marker("4"));
		waitFor(() -> home.findViewById(R.id.dialog_order_coach_roder_rl) != null);
		home.findViewById(R.id.dialog_order_coach_roder_rl).performClick();
		Intent book = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderCoachActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(4, ((CoachMess) book.getSerializableExtra("bean")).CoachId);
		assertEquals(3, book.getIntExtra("subject", 0));
	}
}
