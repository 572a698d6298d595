/*
 * Walks the recharge flow from the profile screen into PayActivity and back under Robolectric. It
 * uses the logged-in user, the `server` balance and the `waitFor`, `text` and `popupView` helpers
 * inherited from LoggedInTest. payByAlipay is the shared payment step: it presses confirm, waits
 * for the payment-method popup and picks Alipay. PaymentService.setPaid stays false until the test
 * switches it, so the first attempt is expected to stay unfinished and leave the balance
 * untouched.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import billing.PaymentService;

/**
 * 充值：从个人资料的"充值"进入（带着资料页载入的余额），不少于10元，付款后资料页显示新余额
 */
public class PayJobsTest extends LoggedInTest {

	/** 确定充值，在弹出的支付方式里选支付宝 */
	void payByAlipay(PayActivity pay) throws Exception {
		pay.findViewById(R.id.ac_pay_sure).performClick();
		// The popup appears asynchronously, so polling until the Alipay view exists keeps the
		// click from landing on a null view.
		waitFor(() -> popupView(R.id.popup_package_select_alipay) != null);
		popupView(R.id.popup_package_select_alipay).performClick();
	}

	@Test
	public void rechargeFromProfile() throws Exception {
		// 100 at login plus 20 gives 120, so the profile showing 120 proves it reads the server
		// rather than the value cached at login.
		recharge(20); // 登录后余额在服务器上变了（如退款）：AppConfig.useMoney 还是登录时的100
		MyInformationActivity profile = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		waitFor(() -> "￥120.0".equals(text(profile.findViewById(R.id.ac_my_information_money))));
		profile.findViewById(R.id.ac_my_information_pay_btn).performClick();
		// The started intent is captured and the activity built from it by hand, so the balance it
		// carries reaches PayActivity.
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// The pay screen shows the carried balance without the currency sign that the profile
		// uses.
		assertEquals("120.0", text(pay.findViewById(R.id.ac_pay_user_mone_tv)));

		EditText amount = (EditText) pay.findViewById(R.id.ac_pay_pay_mone_edt);
		// 5 is below the 10 minimum, so validation rejects it before any payment popup is
		// involved.
		amount.setText("5");
		pay.findViewById(R.id.ac_pay_sure).performClick();
		assertEquals("最小充值金额为10.00元", ShadowToast.getTextOfLatestToast());
		amount.setText("."); // 只输了小数点
		pay.findViewById(R.id.ac_pay_sure).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

		amount.setText("50");
		payByAlipay(pay);
		// While payment is not marked paid, the screen stays open and the server balance remains
		// 120.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals(120, server.balance(PHONE), 0.001);

		// From here on every payment attempt reports success.
		PaymentService.setPaid(true);
		payByAlipay(pay);
		waitFor(() -> pay.isFinishing());
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// 120 + 50 = 170, checked on the server, in AppConfig.useMoney and on the still-open
		// profile, which must refresh without being rebuilt.
		assertEquals(170, server.balance(PHONE), 0.001);
		assertEquals(170, AppConfig.useMoney, 0.001);
		assertEquals("170.0", text(profile.findViewById(R.id.ac_my_information_money)));

		// 不离开资料页再充值一次：从资料页显示的余额开始
		profile.findViewById(R.id.ac_my_information_pay_btn).performClick();
		PayActivity again = Robolectric.buildActivity(PayActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		assertEquals("170.0", text(again.findViewById(R.id.ac_pay_user_mone_tv)));
		((EditText) again.findViewById(R.id.ac_pay_pay_mone_edt)).setText("20");
		payByAlipay(again);
		waitFor(() -> again.isFinishing());
		// 170 + 20 = 190, and the profile that was never left shows the new value.
		assertEquals(190, server.balance(PHONE), 0.001);
		assertEquals("190.0", text(profile.findViewById(R.id.ac_my_information_money)));
	}
}
