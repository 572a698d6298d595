/*
 * Tests the exam hub screens: a guest reaching the subject-four hub from the welcome screen, a
 * logged-in learner's subject-one hub and its drawer, and the prompt shown when the server profile
 * lacks a real name and ID card. Each test builds an activity, clicks views through the inherited
 * helpers, and checks the class and extras of the next started intent rather than running the
 * target screen. The @Before hook stores a user id and username first, so every hub in this class
 * sees a logged-in user.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExamJobsTest extends QuestionBankTest {

	/**
	 * Application context from Robolectric, used both for the saved login and for building the hub
	 * intents.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		// User id 1 is the account whose profile the learner hub loads and whose name the test
		// then waits for.
		AppUtils.saveUserId("1", app);
		AppUtils.saveUsername("13800000000", app);
	}

	// 游客在欢迎页点科目四：进入科目四，模拟考试和普通测试打开科目四答题页，返回关闭
	@Test
	public void guestHub() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.ac_welcome_subject4_image);
		// The welcome screen only records the intent, so the hub is built from that recorded
		// intent.
		ExamTwoActivity hub = open(ExamTwoActivity.class, shadowOf(welcome).getNextStartedActivity()).get();
		assertEquals("科目四", text(hub, R.id.ac_exam_two_title_tv));
		// Type 1 marks the mock exam and type 0 the ordinary test; assertExam reads the extra with
		// a default of -1, so a missing extra fails.
		assertExam(hub, R.id.ac_exam_two_moni_rl, SubjectFourActivity.class, 1);
		assertExam(hub, R.id.ac_exam_two_putong_rl, SubjectFourActivity.class, 0);
		click(hub, R.id.ac_exam_two_bac);
		assertTrue(hub.isFinishing());
	}

	// 学员的科目一：资料齐全不提示；抽屉菜单打开各页面，科目四在原页切换，科目二回到地图页
	@Test
	public void learnerHub() {
		ExamActivity exam = open(ExamActivity.class, new Intent(app, ExamActivity.class).putExtra("subject", 1)).get();
		// Waiting until the fetched name arrives means the profile check has already run, so the
		// following assertNull cannot pass just because the dialog had not appeared yet.
		waitFor(() -> "陈学员".equals(AppConfig.realName));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("科目一", text(exam, R.id.ac_exam_title_tv));
		assertExam(exam, R.id.ac_exam_moni_rl, SubjectOneActivity.class, 1);
		assertExam(exam, R.id.ac_exam_putong_rl, SubjectOneActivity.class, 0);

		click(exam, R.id.ac_exam_bac);
		// menus[i] must open screens[i], so both arrays have to keep the same order and length.
		int[] menus = {R.id.ac_home_my_information, R.id.home_menu_record, R.id.home_menu_coupon, R.id.home_menu_message,
				R.id.home_menu_apply, R.id.home_menu_dataset, R.id.home_menu_set, R.id.home_menu_aboult};
		Class<?>[] screens = {MyInformationActivity.class, MyOrderActivity.class, FavorableActivity.class, MessageActivity.class,
				ApplyActivity.class, UpdateInformationActivity.class, SetActivity.class, ProductAcitvity.class};
		for (int i = 0; i < menus.length; i++) {
			click(exam, menus[i]);
			assertOpened(screens[i], shadowOf(exam).getNextStartedActivity());
		}

		// Subject four is switched inside the same activity, so the title and tile intents change
		// without a new screen starting.
		click(exam, R.id.home_menu_subject4);
		assertEquals("科目四", text(exam, R.id.ac_exam_title_tv));
		assertExam(exam, R.id.ac_exam_moni_rl, SubjectFourActivity.class, 1);

		// Subject two leaves for the map screen with subject extra 2 and finishes this one.
		click(exam, R.id.home_menu_subject2);
		Intent home = shadowOf(exam).getNextStartedActivity();
		assertOpened(HomeActivity.class, home);
		assertEquals(2, home.getIntExtra("subject", 0));
		assertTrue(exam.isFinishing());
	}

	// 资料不全的学员：提示完善资料，"马上就去"打开资料页
	@Test
	public void incompleteInfoPrompt() throws Exception {
		// Posting straight to the mock server blanks RealName and IdCard for user 1 before the
		// screen opens, which makes the profile incomplete.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/api/User/SetUserInfo").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write("UserID=1&DeviceID=&RealName=&IdCard=".getBytes("UTF-8"));
		}
		// Reading the response makes sure the update has finished before the activity asks for the
		// profile.
		conn.getInputStream().readAllBytes();

		ExamActivity exam = open(ExamActivity.class, new Intent(app, ExamActivity.class).putExtra("subject", 4)).get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的个人信息不完整，为了不影响您学车进度，请完善个人信息", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the button click, so the started intent
		// exists when it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertOpened(UpdateInformationActivity.class, shadowOf(exam).getNextStartedActivity());
	}

	// 点模拟考试或普通测试，打开对应的答题页和考试类型
	static void assertExam(android.app.Activity hub, int tile, Class<?> screen, int type) {
		click(hub, tile);
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertOpened(screen, intent);
		assertEquals(type, intent.getIntExtra("type", -1));
	}
}
