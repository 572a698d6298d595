/*
 * Covers three entry points that open content screens: the promotions page leading to the coupon
 * list, the product hub whose rows open MyWebActivity or MapPlaceActivity with a "type" extra, and
 * the welcome page's place tiles. Each screen is reached through an intent captured by a
 * Robolectric shadow and then built by hand from that intent. Data comes from the `server` fixture
 * inherited from AppTest, so lists and map markers are awaited with waitFor. markers is the shared
 * step that turns a captured map intent into the titles of the markers drawn on screen.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.velrerel.students.AppTest;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * 优惠券、产品介绍页、地点地图
 */
public class ProductJobsTest extends AppTest {

	@Test
	public void promotionsToMyCoupons() {
		// The coupon list is loaded for the saved user id, so the id must be stored before the
		// activity is built.
		AppUtils.saveUserId("1", RuntimeEnvironment.getApplication());
		FavorableActivity favorable = Robolectric.buildActivity(FavorableActivity.class).setup().get();
		favorable.findViewById(R.id.ac_favorable_rl_coupon).performClick();
		Intent coupons = shadowOf(favorable).getNextStartedActivity();
		assertEquals(MyCouponActivity.class.getName(), coupons.getComponent().getClassName());

		MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class, coupons).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.ac_coupon_listview);
		// The adapter is set only after the asynchronous load, and waiting for exactly one child
		// row guarantees that getChildAt(0) in text is populated.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
		assertEquals("30", text(list, R.id.listview_mycoupon_number));
		assertEquals("2024/01/01", text(list, R.id.listview_mycoupon_begingtime));
		assertEquals("2099/12/31", text(list, R.id.listview_mycoupon_endtime));
	}

	/**
	 * Reads a view inside the first list row only, so callers must make sure the list already has
	 * at least one child.
	 */
	static String text(ListView list, int id) {
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void productHubOpensPagesAndPlaces() throws IOException {
		ProductAcitvity hub = Robolectric.buildActivity(ProductAcitvity.class).setup().get();
		ShadowActivity shadow = shadowOf(hub);
		// rows, screens and types are parallel arrays: row i must open screens[i] with a type
		// extra of types[i]; for example the place row at index 3 opens MapPlaceActivity with type
		// 1.
		int[] rows = { R.id.ac_product_rl_meal, R.id.ac_product_rl_apply, R.id.ac_product_rl_about,
				R.id.ac_product_rl_place, R.id.ac_product_rl_hospital };
		Class<?>[] screens = { MyWebActivity.class, MyWebActivity.class, MyWebActivity.class, MapPlaceActivity.class, MapPlaceActivity.class };
		int[] types = { 1, 2, 3, 1, 2 };
		List<Intent> opened = new ArrayList<Intent>();
		// Each click is followed by getNextStartedActivity, which consumes one intent, so opened
		// holds the intents in click order for the checks below.
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			Intent intent = shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra("type", 0));
			opened.add(intent);
		}

		// 套餐介绍：网页从服务器加载
		MyWebActivity web = Robolectric.buildActivity(MyWebActivity.class, opened.get(0)).setup().get();
		assertEquals("套餐介绍", ((TextView) web.findViewById(R.id.ac_my_web_tv_title)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.ac_my_web_webview)).getLastLoadedUrl();
		// The page number in the URL matches the type extra 1 of the first row.
		assertEquals(server.url() + "/Content/Page/1", url);
		// Fetching the URL from the test proves the server really serves the page content, not
		// just that the WebView was pointed at it.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("套餐介绍"));

		// 报名点：服务器上的两处报名点标在地图上
		assertEquals(Arrays.asList("城东报名点", "城西报名点"), markers(opened.get(3)));
	}

	/**
	 * Builds the map screen from a captured intent and waits for at least one marker; the returned
	 * titles follow the order getMapScreenMarkers reports.
	 */
	List<String> markers(Intent intent) {
		MapPlaceActivity places = Robolectric.buildActivity(MapPlaceActivity.class, intent).setup().get();
		MapView map = (MapView) places.findViewById(R.id.ac_map_place_map);
		// Markers are added after the places arrive, so an empty list only means they are not
		// loaded yet.
		waitFor(() -> !map.getMap().getMapScreenMarkers().isEmpty());
		List<String> names = new ArrayList<String>();
		for (Marker m : map.getMap().getMapScreenMarkers())
			names.add(m.getTitle());
		return names;
	}

	@Test
	public void placesOfEachTypeFromWelcome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		int[] tiles = { R.id.ac_welcome_site, R.id.ac_welcome_hospytal, R.id.ac_welcome_kaochang };
		List<List<String>> names = new ArrayList<List<String>>();
		// Each tile's intent is consumed right after its click, so names.get(i) belongs to
		// tiles[i].
		for (int tile : tiles) {
			welcome.findViewById(tile).performClick();
			names.add(markers(shadowOf(welcome).getNextStartedActivity()));
		}
		assertEquals(Arrays.asList("城东报名点", "城西报名点"), names.get(0));
		assertEquals(Arrays.asList("市第三医院体检中心"), names.get(1));
		assertEquals(Arrays.asList("车管所科目一考场", "科目二考场"), names.get(2));
	}
}
