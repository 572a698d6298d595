package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * 注册、登录、找回密码、修改登录/支付密码、设置
 */
public class AccountJobsTest extends ScreenFlowTest {

	static final String PHONE = "13800000000"; // 数据中的学员，密码 123456，科目二

	LoginActivity loginForm() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Stores the seeded student's phone and id "1" as the saved account, so settings screens act
	 * as that student without going through the login form.
	 */
	void saveUser() {
		AppUtils.saveUsername(PHONE, app);
		AppUtils.saveUserId("1", app);
	}

	@Test
	public void registerWithSmsCode() {
		loginForm().findViewById(R.id.popup_login_tv_register).performClick();
		RegisterActivity register = open(RegisterActivity.class);
		// A seven-digit number is rejected before any request is sent, so the toast can be read
		// without waiting.
		type(register, R.id.popup_register_edt_username, "1391234");
		register.findViewById(R.id.popup_register_btn_message).performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());

		String phone = "13912345678";
		type(register, R.id.popup_register_edt_username, phone);
		register.findViewById(R.id.popup_register_btn_message).performClick();
		// Waiting is needed because the button label changes only after the code request
		// completes.
		waitFor(() -> text(register, R.id.popup_register_btn_message).equals("60s后重新获取"));
		// Advancing the clock 1 s gives 59, and 59 s more (60 in total) brings back the original
		// label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59s后重新获取", text(register, R.id.popup_register_btn_message));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("获取短信", text(register, R.id.popup_register_btn_message));

		// A three-character password fails the length check before any request. "abc123" (six
		// characters) gets past it.
		type(register, R.id.popup_register_edt_password, "123");
		register.findViewById(R.id.popup_register_btn_register).performClick();
		assertEquals("密码必须大于6位数", ShadowToast.getTextOfLatestToast());
		type(register, R.id.popup_register_edt_password, "abc123");
		// The code is read from the server's record rather than from a message.
		type(register, R.id.popup_register_edt_code, server.smsCode(phone));
		register.findViewById(R.id.popup_register_btn_register).performClick();
		waitFor(() -> register.isFinishing()); // 回到登录页
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());

		LoginActivity login = loginForm(); // 新学员登录，DriveProgress 0 → 欢迎页
		type(login, R.id.popup_login_edt_username, phone);
		type(login, R.id.popup_login_edt_password, "abc123");
		login.findViewById(R.id.popup_login_btn_login).performClick();
		assertEquals(1, nextStarted(WelcomeActivity.class).getIntExtra("isLogin", -1));
	}

	@Test
	public void loginRoutesByProgressAndLogsInAgainByItself() {
		LoginActivity login = loginForm();
		// An empty form fails the username check at once.
		login.findViewById(R.id.popup_login_btn_login).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.popup_login_edt_username, PHONE);
		type(login, R.id.popup_login_edt_password, "wrong1");
		login.findViewById(R.id.popup_login_btn_login).performClick();
		// A wrong password is reported by the server, so the test waits for that toast.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.popup_login_edt_password, "123456");
		login.findViewById(R.id.popup_login_btn_login).performClick();
		// The seeded student's progress sends the login to the home page with subject 2.
		assertEquals(2, nextStarted(HomeActivity.class).getIntExtra("subject", 0));
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertEquals(PHONE, AppUtils.getUsername(app));
		assertEquals("1", AppUtils.getUserId(app));
		assertEquals("陈学员", AppConfig.realName);
		// The alias toast arrives after a further asynchronous step, so it is waited for
		// separately.
		waitFor(() -> ShadowToast.showedToast("别名设置成功")); // 推送别名=手机号
		assertTrue(login.isFinishing());

		// With progress 0 on the server and the account saved at login, a fresh login form logs in
		// on its own and routes to the welcome page.
		server.setDriveProgress(PHONE, 0);
		loginForm(); // 已保存账号：自动登录
		assertEquals(1, nextStarted(WelcomeActivity.class).getIntExtra("isLogin", -1));
	}

	@Test
	public void forgottenPasswordIsResetBySms() {
		LoginActivity login = loginForm();
		// The same login form is reused after the reset screen closes, so the new password is
		// checked on it.
		login.findViewById(R.id.popup_login_tv_forget).performClick();
		ForgetActivity forget = open(ForgetActivity.class);
		type(forget, R.id.ac_forget_edt_username, PHONE);
		forget.findViewById(R.id.ac_forget_btn_message).performClick();
		waitFor(() -> text(forget, R.id.ac_forget_btn_message).equals("60s后重新获取"));
		type(forget, R.id.ac_forget_edt_code, server.smsCode(PHONE));
		type(forget, R.id.ac_forget_edt_password, "newpass");
		forget.findViewById(R.id.ac_forget_btn_sure).performClick();
		waitFor(() -> forget.isFinishing());
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.popup_login_edt_username, PHONE);
		type(login, R.id.popup_login_edt_password, "newpass");
		login.findViewById(R.id.popup_login_btn_login).performClick();
		nextStarted(HomeActivity.class);
		assertTrue(ShadowToast.showedToast("登录成功"));
	}

	@Test
	public void settingsChangeLoginAndPayPasswords() {
		saveUser();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.ac_set_tv_update_pwd).performClick();
		UpdatePwdActivity updatePwd = open(UpdatePwdActivity.class);
		type(updatePwd, R.id.ac_update_pwd_old_pwd_edt, "123456");
		type(updatePwd, R.id.ac_update_pwd_new_pwd_edt, "abcdef");
		updatePwd.findViewById(R.id.ac_update_pwd_btn_sure).performClick();
		waitFor(() -> updatePwd.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The server record confirms that the change was sent, not just accepted on screen.
		assertEquals("abcdef", server.userRecord(PHONE).get("Password").getAsString());

		// The flag starts at 0 so the final check shows that the payment password screen set it to
		// 1.
		AppConfig.isBoolPaypwd = 0;
		set.findViewById(R.id.ac_set_tv_pay_pwd).performClick();
		PayPasswordActivity payPwd = open(PayPasswordActivity.class);
		payPwd.findViewById(R.id.ac_pay_password_btn_message).performClick();
		waitFor(() -> text(payPwd, R.id.ac_pay_password_btn_message).equals("60s后重新获取"));
		type(payPwd, R.id.ac_pay_password_edt_username, "112233");
		type(payPwd, R.id.ac_pay_password_edt_code, server.smsCode(PHONE));
		payPwd.findViewById(R.id.ac_pay_password_btn_sure).performClick();
		waitFor(() -> payPwd.isFinishing());
		assertEquals(1, AppConfig.isBoolPaypwd);
		assertEquals("112233", server.userRecord(PHONE).get("PayPwd").getAsString());
	}

	@Test
	public void settingsShowAboutAndLogOut() {
		saveUser();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(app, WelcomeActivity.class).putExtra("isLogin", 1)).setup().get();
		welcome.findViewById(R.id.ac_welcome_set).performClick();
		SetActivity set = open(SetActivity.class);
		set.findViewById(R.id.ac_set_tv_about).performClick();
		AboutActivity about = open(AboutActivity.class);
		waitFor(() -> text(about, R.id.ac_about_tv_content).contains("客服电话"));

		// Logout opens a welcome page with isLogin 0, clears the saved username and finishes the
		// settings, welcome and about screens.
		set.findViewById(R.id.ac_set_tv_logout).performClick();
		assertEquals(0, nextStarted(WelcomeActivity.class).getIntExtra("isLogin", -1));
		assertEquals("", AppUtils.getUsername(app));
		assertTrue(set.isFinishing());
		assertTrue(welcome.isFinishing());
		assertTrue(about.isFinishing());
	}
}
