/*
 * Tests StartActivity routing, the update download through DownloadService, the guide pager and
 * the welcome page. start builds a fresh StartActivity each time, and nextStarted from
 * ScreenFlowTest consumes the screen it routes to, so each start is paired with one nextStarted.
 * The "userInfo" preferences hold the "guide" flag, which decides whether the guide is shown, and
 * "star_path", the downloaded splash image. The saved user and AppConfig.deviceId decide whether a
 * login is restored. Server state is changed between starts with setDriveProgress,
 * setLatestVersion and stop to steer each route.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.bean.SoftInfo;
import com.velrerel.students.download.DownloadService;
import com.velrerel.students.download.Md5Util;
import com.velrerel.students.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动页、软件更新、引导页、欢迎页
 */
public class StartupJobsTest extends ScreenFlowTest {

	static final String PHONE = "13800000000";

	/**
	 * This is the preferences file the app reads for the guide flag and the splash path; mode 0 is
	 * private.
	 */
	SharedPreferences userInfo() {
		return app.getSharedPreferences("userInfo", 0);
	}

	StartActivity start() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	@Test
	public void startCopiesQuestionsAndRoutes() throws Exception {
		StartActivity start = start();
		// Start copies the question database into the app's database directory, and a non-empty
		// Drive_Question table proves the copy happened.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(AppConfig.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor count = db.rawQuery("select count(*) from Drive_Question", null);
		count.moveToFirst();
		assertTrue(count.getInt(0) > 0);
		count.close();
		db.close();
		nextStarted(GuideActivity.class); // 还没看过引导页
		assertTrue(start.isFinishing());

		// With the guide marked as seen and no saved user, start routes to the welcome page with
		// isLogin 0.
		userInfo().edit().putString("guide", "guide").commit();
		start();
		assertEquals(0, nextStarted(WelcomeActivity.class).getIntExtra("isLogin", -1));

		AppUtils.saveUsername(PHONE, app);
		AppUtils.saveUserId("1", app);
		// Progress 0 for this user should lead to the logged-in welcome page.
		server.setDriveProgress(PHONE, 0);
		StartActivity user = start();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The main looper runs one task at a time so the check inside the loop sees every
		// intermediate state; the loop fails after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !user.isFinishing(); Thread.sleep(5)) { // 对话框关了启动页才关闭
			assertTrue(System.currentTimeMillis() < end);
			if (!looper.isIdle())
				looper.runOneTask();
			assertFalse(user.isFinishing() && user.userInfoLoadingDialog.isShowing());
		}
		assertEquals(1, nextStarted(WelcomeActivity.class).getIntExtra("isLogin", -1));
		// Progress 1 routes to ExamActivity and progress 3 to HomeActivity, each with a subject
		// extra equal to the progress value.
		server.setDriveProgress(PHONE, 1);
		start();
		assertEquals(1, nextStarted(ExamActivity.class).getIntExtra("subject", 0));
		server.setDriveProgress(PHONE, 3);
		start();
		assertEquals(3, nextStarted(HomeActivity.class).getIntExtra("subject", 0));

		server.stop(); // 没有网络：打开未登录的欢迎页
		start();
		assertEquals(0, nextStarted(WelcomeActivity.class).getIntExtra("isLogin", -1));
		assertEquals("当前网络较慢、请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountLoggedInOnAnotherDeviceIsLoggedOutAtStart() {
		userInfo().edit().putString("guide", "guide").commit();
		// The login is made while the device id is phone-a.
		AppConfig.deviceId = "phone-a";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.popup_login_edt_username, PHONE);
		type(login, R.id.popup_login_edt_password, "123456");
		login.findViewById(R.id.popup_login_btn_login).performClick();
		nextStarted(HomeActivity.class);

		AppConfig.deviceId = "phone-b"; // 同一帐号换了设备
		start();
		assertEquals(0, nextStarted(WelcomeActivity.class).getIntExtra("isLogin", -1));
		// A login held on another device is dropped, and the saved username becomes an empty
		// string.
		assertEquals("", AppUtils.getUsername(app));
	}

	@Test
	public void updateDownloadsResumingAndChecksMd5() throws Exception {
		// Version code 2 makes start offer the update dialog.
		server.setLatestVersion(2, "2.0");
		userInfo().edit().putString("guide", "guide").commit();
		start();
		// Requiring the two-button view rules out any other dialog that may be the latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_btn_one) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到有新的软件版本，是否更新",
				((TextView) dialog.findViewById(R.id.dialog_two_button_tv_context)).getText().toString());
		dialog.findViewById(R.id.dialog_two_button_btn_one).performClick(); // 确定
		// Confirming the dialog starts DownloadService, with the SoftInfo and the target directory
		// as extras.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

		SoftInfo soft = (SoftInfo) download.getSerializableExtra("SoftInfo");
		byte[] whole = fetch(soft.Software_Path);
		// The file name is the md5 of the download URL plus .apk, so the partial file written here
		// is the one the service resumes.
		File apk = new File(download.getStringExtra("DownloadFileDir"), AppUtils.md5(soft.Software_Path) + ".apk");
		write(apk, Arrays.copyOf(whole, 50000)); // 上次下载了一半
		// The service is built and started by hand with the captured intent, using a different
		// start id on each run.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		waitFor(() -> ShadowToast.showedToast("md5校验完成"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The finished file has the full length, so the rest was appended to the partial file and
		// the md5 check passed.
		assertEquals(whole.length, apk.length());
		assertEquals("", userInfo().getString("guide", null)); // 新版本再显示引导页

		byte[] broken = Arrays.copyOf(whole, 50000);
		// Changing one byte in the kept part makes the md5 of the finished file mismatch, so the
		// service deletes the file.
		broken[100]++;
		write(apk, broken); // 已下载的部分损坏
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 2);
		waitFor(() -> ShadowToast.showedToast("md5校验错误，请重新下载"));
		assertFalse(apk.exists());

		write(apk, whole); // 算md5不留下打开的文件
		// Open descriptors are counted from /proc/self/fd before and after 20 md5 runs; leaving
		// one open per run would raise the count by 20.
		int fds = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			assertEquals(soft.Software_MD5, Md5Util.computeFileMd5(apk.getPath()));
		assertTrue(new File("/proc/self/fd").list().length < fds + 20);

		apk.delete();
		server.stop(); // 下载时断网：提示并停止服务
		// The service instance is kept so the test can check that it stops itself after the
		// network failure.
		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 3).get();
		waitFor(() -> ShadowToast.showedToast("下载失败,请检查网络"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void guideLeadsToWelcome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.ac_star_vp);
		// There are four guide pages, and the enter button sits on the last one, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// Idling the main looper lets the page change settle before the button on the last page is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.vp_star_intent_btn).performClick();
		// Entering stores "guide", the value start checks to skip the guide next time.
		assertEquals("guide", userInfo().getString("guide", ""));
		assertEquals(0, nextStarted(WelcomeActivity.class).getIntExtra("isLogin", -1));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void welcomeTilesAndStartImage() throws Exception {
		// Threads that exist before the welcome page is built are remembered, so the banner thread
		// can be found as the new thread whose class is nested in WelcomeActivity.
		Set<Thread> old = Thread.getAllStackTraces().keySet();
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(app, WelcomeActivity.class).putExtra("isLogin", 0)).setup();
		WelcomeActivity welcome = controller.get();
		Thread banner = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !old.contains(t) && t.getClass().getEnclosingClass() == WelcomeActivity.class).findFirst().get();
		assertEquals(3, ((ViewPager) welcome.findViewById(R.id.ac_welcome_viewpager)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) welcome.findViewById(R.id.ac_welcome_point)).getChildCount());
		// With isLogin 0 the user area and the settings entry are hidden.
		assertEquals(View.GONE, welcome.findViewById(R.id.ac_welcome_user_ll).getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.ac_welcome_set).getVisibility());

		welcome.findViewById(R.id.ac_welcome_login_image).performClick();
		nextStarted(LoginActivity.class);
		welcome.findViewById(R.id.ac_welcome_apply_image).performClick();
		// Applying requires login, so it shows a toast and starts no screen.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// tiles, screens and extras are parallel arrays; for example the product tile at index 5
		// opens MyWebActivity with type 5.
		int[] tiles = {R.id.ac_welcome_subject1_image, R.id.ac_welcome_subject4_image, R.id.ac_welcome_site,
				R.id.ac_welcome_hospytal, R.id.ac_welcome_kaochang, R.id.ac_welcome_chanpin, R.id.ac_welcome_taocan,
				R.id.ac_welcome_xuzhi};
		Class<?>[] screens = {ExamTwoActivity.class, ExamTwoActivity.class, MapPlaceActivity.class, MapPlaceActivity.class,
				MapPlaceActivity.class, MyWebActivity.class, MyWebActivity.class, MyWebActivity.class};
		int[] extras = {1, 4, 1, 2, 3, 5, 1, 2};
		for (int i = 0; i < tiles.length; i++) {
			welcome.findViewById(tiles[i]).performClick();
			Intent next = nextStarted(screens[i]);
			// The first two tiles carry the subject extra (1 and 4) and the rest carry type, hence
			// the key is chosen by index.
			assertEquals(extras[i], next.getIntExtra(i < 2 ? "subject" : "type", 0));
		}

		WelcomeActivity user = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(app, WelcomeActivity.class).putExtra("isLogin", 1)).setup().get();
		user.findViewById(R.id.ac_welcome_apply_image).performClick();
		nextStarted(ApplyActivity.class);
		user.findViewById(R.id.ac_welcome_user_ll).performClick();
		nextStarted(MyInformationActivity.class);
		assertEquals(View.VISIBLE, user.findViewById(R.id.ac_welcome_set).getVisibility());
		user.findViewById(R.id.ac_welcome_set).performClick();
		nextStarted(SetActivity.class);

		// 下载的启动图在下次启动时显示
		waitFor(() -> new File(userInfo().getString("star_path", "/none")).exists());
		userInfo().edit().putString("guide", "guide").commit();
		StartActivity start = start();
		// The splash background is decoded from the stored file and is 96 pixels wide.
		BitmapDrawable splash = (BitmapDrawable) start.findViewById(R.id.imageView1).getBackground();
		assertEquals(96, splash.getBitmap().getWidth());
		nextStarted(WelcomeActivity.class);

		controller.pause().stop().destroy(); // 关闭欢迎页后轮播线程结束
		// The banner loop must notice the destroy and end within 7 seconds.
		banner.join(7000);
		assertFalse(banner.isAlive());
	}

	static byte[] fetch(String url) throws Exception {
		// Reads the whole response; the loop stops when read returns -1 at end of stream, and also
		// on a zero-length read.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	static void write(File file, byte[] bytes) throws Exception {
		// Replaces the whole file, which lets the test set up a partial, a damaged or a complete
		// download.
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}
}
