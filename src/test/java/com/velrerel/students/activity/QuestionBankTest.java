/*
 * Shared setup and helpers for question-bank screen tests. Before each test the singletons are
 * reset, the bundled database is copied into place, and the media files are removed; they are
 * removed again after each test. Subclasses build screens with open and use shared, click and
 * assertOpened to follow the share chooser and navigation.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppTest;
import com.velrerel.students.R;
import com.velrerel.students.database.DatabaseHelper;
import com.velrerel.students.database.DriveQuestionManager;
import com.velrerel.students.util.BitmapUtils;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 题库页面测试的基类：像启动页那样把assets里的题库拷到应用的数据库目录，并丢掉上一个测试留下的数据库单例；
 * 题目的图片、视频缓存在/sdcard下，测试前后删掉，让每次都从替身服务器下载
 */
public abstract class QuestionBankTest extends AppTest {

	/**
	 * Both paths must match where the app stores these files, or removeMedia would leave cached
	 * copies that skip the download.
	 */
	static final String PICTURE = "/sdcard/velrerel/pic/light_red.png";
	static final String VIDEO = "/sdcard/drivetest/video/crossing.mp4";

	@Before
	public void installQuestionBank() throws Exception {
		// The static instance fields are cleared by reflection so the next access opens the
		// freshly copied database; both classes must declare a field named instance.
		for (Class<?> c : new Class<?>[] {DatabaseHelper.class, DriveQuestionManager.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Context app = RuntimeEnvironment.getApplication();
		// The target is the parent directory of the database path, with a trailing slash added.
		BitmapUtils.copyDatabase(app, app.getDatabasePath(AppConfig.DB_NAME).getParent() + "/", AppConfig.DB_NAME);
		// Calling removeMedia here too clears files left over from before the first test.
		removeMedia();
	}

	@After
	public void removeMedia() {
		for (String path : new String[] {PICTURE, VIDEO}) {
			// 删掉文件，再删掉空了的上级目录
			for (File f = new File(path); f != null && !f.getPath().equals("/"); f = f.getParentFile()) {
				f.delete();
			}
		}
	}

	/**
	 * Creates, starts and resumes the activity with the given intent, and returns the controller
	 * so tests can drive later lifecycle steps.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	// 成绩页点"分享"：打开系统的分享选择，返回分享的文字
	static String shared(Activity result) {
		click(result, R.id.ac_examination_share_ll);
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real share intent is wrapped inside the chooser under EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void assertOpened(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}
}
