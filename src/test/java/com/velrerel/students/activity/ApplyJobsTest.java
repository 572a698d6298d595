package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppTest;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.DialogHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.PaymentService;

/**
 * 报名套餐；邀请码
 */
public class ApplyJobsTest extends AppTest {

	static final String PHONE = "13811112222";

	@After
	public void unpaid() {
		// These are static fields the tests change, so they keep their values into later tests
		// unless reset.
		PaymentService.setPaid(false);
		AppConfig.useMoney = 0;
		AppConfig.applyStatus = 0;
	}

	void tap(ApplyActivity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void applyForPackage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		newStudent(PHONE);
		// The student logs in so the app holds their data. The new account has no package and no
		// balance, so no password dialog appears.
		logIn(PHONE, "123456"); // 还没报名，没有余额
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, new Intent(app, ApplyActivity.class)).setup().get();
		ListView list = (ListView) apply.findViewById(R.id.ac_appyl_ways_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());

		tap(apply, R.id.ac_appyl_btn_sure);
		assertEquals("请同意学车吧学车协议！", ShadowToast.getTextOfLatestToast());
		tap(apply, R.id.ac_apply_tv_read);
		// The agreement link opens the web page with type 4.
		Intent agreement = shadowOf(apply).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals(4, agreement.getIntExtra("type", 0));
		// Tapping the image marks the agreement as accepted, which clears the first check.
		tap(apply, R.id.ac_apply_img_read);

		((EditText) apply.findViewById(R.id.ac_appyl_name_edt)).setText("刘学员");
		((EditText) apply.findViewById(R.id.ac_appyl_idcar_edt)).setText("42010019900101123");
		// With 17 digits the ID check fails, and 18 digits get past it below.
		tap(apply, R.id.ac_appyl_btn_sure);
		assertEquals("身份证格式不正确 ", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.ac_appyl_idcar_edt)).setText("420100199001011234");
		tap(apply, R.id.ac_appyl_btn_sure);
		assertEquals("请选择套餐 ", ShadowToast.getTextOfLatestToast());

		// Clicking the adapter's view for row 1 selects the second package. The choice is kept in
		// a static field on ApplyActivity.
		list.getAdapter().getView(1, null, list).performClick(); // VIP班
		assertEquals(1, ApplyActivity.selectedIndex);
		tap(apply, R.id.ac_appyl_btn_sure);
		waitFor(() -> popup() != null);
		popup().getContentView().findViewById(R.id.popup_package_select_alipay).performClick();
		// A failed payment only shows the toast, and the server still records PackID 0.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.userRecord(PHONE).get("PackID").getAsInt());

		PaymentService.setPaid(true);
		tap(apply, R.id.ac_appyl_btn_sure);
		waitFor(() -> popup() != null);
		popup().getContentView().findViewById(R.id.popup_package_select_alipay).performClick();
		waitFor(() -> apply.isFinishing());
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// After a successful payment the server records PackID 2 for the second package, and the
		// app sets applyStatus to 1.
		assertEquals(2, server.userRecord(PHONE).get("PackID").getAsInt());
		assertEquals(1, AppConfig.applyStatus);

		// Clearing the flag imitates a restart, so the next assertion shows that login reloads it
		// from the server.
		AppConfig.applyStatus = 0; // 重新启动App后再登录：报名状态从服务器载入，菜单里不再有报名
		Intent exam = logIn(PHONE, "123456");
		assertEquals(1, AppConfig.applyStatus);
		ExamActivity next = Robolectric.buildActivity(ExamActivity.class, exam).setup().get();
		assertEquals(View.GONE, next.findViewById(R.id.home_menu_apply).getVisibility());
	}

	/** 同意协议，填好姓名和身份证号，选第index个套餐（列表已载入），点确定 */
	static void fillInAndConfirm(ApplyActivity apply, int index) {
		// The list must already be loaded, otherwise getAdapter returns nothing to click.
		apply.findViewById(R.id.ac_apply_img_read).performClick();
		((EditText) apply.findViewById(R.id.ac_appyl_name_edt)).setText("刘学员");
		((EditText) apply.findViewById(R.id.ac_appyl_idcar_edt)).setText("420100199001011234");
		ListView list = (ListView) apply.findViewById(R.id.ac_appyl_ways_listview);
		list.getAdapter().getView(index, null, list).performClick();
		apply.findViewById(R.id.ac_appyl_btn_sure).performClick();
	}

	@Test
	public void balanceAsksPayPassword() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Only the user id is saved, with no login, so the screen's requests act as this new
		// student.
		AppUtils.saveUserId(newStudent(PHONE), app);
		AppConfig.useMoney = 50; // 有余额：先问支付密码，交给服务器核对（这位学员还没设支付密码）
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, new Intent(app, ApplyActivity.class)).setup().get();
		ListView list = (ListView) apply.findViewById(R.id.ac_appyl_ways_listview);
		waitFor(() -> list.getAdapter() != null);
		fillInAndConfirm(apply, 0);
		// The password field is a static field on DialogHelper, which lets the test type into the
		// dialog the screen opened.
		DialogHelper.pwdInput.setText("111111");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pwd_OK).performClick();
		waitFor(() -> "请先设置支付密码".equals(ShadowToast.getTextOfLatestToast()));

		// 再进报名页时网络不通、套餐没载入：上次选的套餐不算
		AppConfig.HOST = "https://127.0.0.1:1";
		ApplyActivity again = Robolectric.buildActivity(ApplyActivity.class, new Intent(app, ApplyActivity.class)).setup().get();
		waitFor(() -> "当前网络较慢、请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		again.findViewById(R.id.ac_apply_img_read).performClick();
		((EditText) again.findViewById(R.id.ac_appyl_name_edt)).setText("刘学员");
		((EditText) again.findViewById(R.id.ac_appyl_idcar_edt)).setText("420100199001011234");
		again.findViewById(R.id.ac_appyl_btn_sure).performClick();
		// The package chosen on the earlier screen is still held statically, yet the order is
		// refused without a loaded list.
		assertEquals("请选择套餐 ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteShowsOwnCode() {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the code first shows that the value checked next comes from login.
		AppConfig.promotionCode = "";
		logIn("13800000000", "123456");
		assertEquals("YQ100001", AppConfig.promotionCode);

		FavorableActivity favorable = Robolectric.buildActivity(FavorableActivity.class, new Intent(app, FavorableActivity.class)).setup().get();
		favorable.findViewById(R.id.ac_favorable_rl_invite).performClick();
		Intent intent = shadowOf(favorable).getNextStartedActivity();
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		assertEquals("我的邀请码是：YQ100001", ((TextView) invite.findViewById(R.id.ac_invite_tv_content)).getText().toString());
	}
}
