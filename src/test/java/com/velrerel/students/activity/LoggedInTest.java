/*
 * Abstract base for the order, recharge and bill tests: before each test it copies the seeded
 * learner's id, real name and balance from the mock server record into preferences and AppConfig
 * and sets the coach name, and after each test it clears the payment flag. book and recharge post
 * to the same endpoints the app uses and then read the results back from the server.
 */
package com.velrerel.students.activity;


import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrerel.students.AppConfig;
import com.velrerel.students.AppTest;
import com.velrerel.students.util.AppUtils;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import billing.PaymentService;

/**
 * 订单、充值、账单测试共用：陈学员已登录（像登录页那样记下用户ID、姓名和余额）
 */
abstract class LoggedInTest extends AppTest {

	/**
	 * Key for the learner's record on the mock server.
	 */
	static final String PHONE = "13800000000";

	@Before
	public void login() {
		JsonObject user = server.userRecord(PHONE);
		AppUtils.saveUserId(user.get("ID").getAsString(), RuntimeEnvironment.getApplication());
		AppConfig.realName = user.get("RealName").getAsString();
		AppConfig.useMoney = user.get("UseMoney").getAsDouble();
		AppConfig.coachName = "王建国"; // 他的教练（CoachID 1）
	}

	@After
	public void unpaid() {
		PaymentService.setPaid(false);
	}

	/** 像约教练页那样在服务器上预约王建国（科目二）days天后hm开始的一节课，返回订单号（待支付） */
	int book(int days, String hm) throws Exception {
		// For days 1 and "08:00" this gives tomorrow's ISO date followed by " 08:00:00".
		String time = LocalDate.now().plusDays(days) + " " + hm + ":00";
		post("/api/Order/OrderDriveInsert", "UserID=1&DeviceID=&CoachID=1&OrderType=2&PayPwd=-1&"
				+ (days == 1 ? "Tomorrom" : "Afterday") + "=" + URLEncoder.encode(time, "UTF-8"));
		List<Integer> ids = server.orderIds(PHONE);
		// Relies on orderIds listing the new order last.
		return ids.get(ids.size() - 1);
	}

	/** 充值并付款，在账单里记下一笔 */
	void recharge(int money) throws Exception {
		post("/api/User/UserRecharge", "UserID=1&DeviceID=&PayMoney=" + money);
		// Confirming the last trade number marks the recharge as paid.
		server.confirmPayment(server.lastTradeNo());
	}

	/** 点对话框的"确定" */
	static void confirm(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** 正显示的弹出窗口里的view */
	static View popupView(int id) {
		// Returns null when no popup is showing, so callers can wait on it.
		return popup() != null ? popup().getContentView().findViewById(id) : null;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
