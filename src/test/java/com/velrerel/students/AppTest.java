/*
 * Base class for Robolectric tests. Before each test it starts a StandInServer on port 0 and
 * builds the JVM-wide default HTTPS socket factory from the server's key store. It then rewrites
 * AppConfig.HOST and HOST_1 to point at the server, and stops the server after the test. Helpers
 * send form posts straight to the server, register a new student, fill in the real login screen,
 * read view text and the showing popup, and pump the main looper until a condition holds.
 */
package com.velrerel.students;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrerel.students.activity.LoginActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * 测试基类：启动替身服务器（HTTPS，信任其自签证书），并把 AppConfig 的两个地址指向它（协议仍用应用自己的）
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(StandInServer.keyStore());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// Setting the default applies to every HttpsURLConnection in the JVM, so the app's own
		// requests reach the server's certificate through this factory too.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		String address = server.url().substring("https:".length());
		AppConfig.HOST = AppConfig.HOST.replaceFirst("//.*", address);
		AppConfig.HOST_1 = AppConfig.HOST_1.replaceFirst("//.*", address);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		// Writing to the output stream of an HttpURLConnection with output enabled sends the
		// request as POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes next() return the whole body as one token. An empty body
			// makes it throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	/** 在服务器上注册一个还没报名的新学员（密码 123456），返回其ID */
	protected String newStudent(String phone) throws Exception {
		// Asks the server for an SMS code, then registers with the code read back from the server.
		post("/api/user/YanZhengMa", "Phone=" + phone + "&type=1");
		String reply = post("/api/user/Register", "UserPhone=" + phone + "&UserPassword=123456&yzm=" + server.smsCode(phone));
		// Keeps only the digits of the "Tag" field. If the pattern doesn't match, the reply comes
		// back unchanged.
		return reply.replaceAll(".*\"Tag\":\"(\\d+)\".*", "$1");
	}

	/** 像用户那样在登录页登录（学员资料由服务器载入 AppConfig），返回登录后打开的页面 */
	protected Intent logIn(String phone, String password) {
		// setup() runs the create, start and resume lifecycle, so the screen's views exist before
		// they are filled in.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.popup_login_edt_username)).setText(phone);
		((TextView) login.findViewById(R.id.popup_login_edt_password)).setText(password);
		login.findViewById(R.id.popup_login_btn_login).performClick();
		// A one-element array lets the lambda store the Intent, since a lambda can't assign to a
		// local variable.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 正显示的弹出窗口（没有时为null） */
	protected static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only the most recently created popup is checked, and a dismissed one counts as absent.
		return popup != null && popup.isShowing() ? popup : null;
	}

	// 让主线程处理消息，直到条件成立（HTTP 回调都投递到主线程）
	protected void waitFor(BooleanSupplier condition) {
		// Each pass runs all posted main-thread work, then checks the condition. The test fails
		// with "timed out" after 10 seconds, and the loop sleeps 20 ms between passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

}
