/*
 * Base for startup and account screen tests that follow the app from one screen to the next
 * through intents recorded on the application. nextStarted polls for the next started activity and
 * checks its class. open then builds that screen from the same intent so its extras are delivered.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.velrerel.students.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动与账号页面测试共用：等待下一个被打开的页面，并像系统一样把它打开
 */
abstract class ScreenFlowTest extends AppTest {

	final Application app = RuntimeEnvironment.getApplication();

	Intent nextStarted(Class<?> screen) {
		// A one-element array lets the lambda keep the intent it polled, because locals captured
		// by a lambda must be effectively final.
		final Intent[] next = new Intent[1];
		// Each poll consumes one intent, so an intent for a different screen fails the assertion
		// instead of being skipped.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	<T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
