package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppTest;
import com.velrerel.students.R;
import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.bean.OrderCoachTimesBean;
import com.velrerel.students.custom.MyNoSlideBarGridView;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import billing.PaymentService;

/**
 * 约教练：选三天里的时段，确认并支付
 */
public class BookingJobsTest extends AppTest {

	static final String PHONE = "13800000000";

	OrderCoachActivity booking;
	Intent started;

	/** 像系统那样在启动时把Intent打包保存：页面启动支付页后会清空交出去的列表 */
	Instrumentation.ActivityMonitor starts = new Instrumentation.ActivityMonitor() {
		@Override
		public Instrumentation.ActivityResult onStartActivity(Intent intent) {
			// Writing and reading back through a Parcel gives an independent copy, as the system
			// makes when starting an activity.
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			started = Intent.CREATOR.createFromParcel(parcel);
			// The class loader lets the serialized time beans be read from the copied extras.
			started.setExtrasClassLoader(OrderCoachTimesBean.class.getClassLoader());
			parcel.recycle();
			// Returning null lets the start go ahead normally while the copy is kept.
			return null;
		}
	};

	@After
	public void unpaid() {
		PaymentService.setPaid(false);
		AppConfig.useMoney = 0;
		// The monitor is added in openBooking, so it is removed after each test to keep it out of
		// later tests.
		ShadowInstrumentation.getInstrumentation().removeMonitor(starts);
	}

	/** 像首页的"预约教练"那样打开张志强（科目三）的空闲时间 */
	void openBooking() {
		Context app = RuntimeEnvironment.getApplication();
		AppUtils.saveUserId("1", app);
		ShadowInstrumentation.getInstrumentation().addMonitor(starts);
		CoachMess coach = new CoachMess();
		coach.CoachId = 3;
		booking = Robolectric.buildActivity(OrderCoachActivity.class,
				new Intent(app, OrderCoachActivity.class).putExtra("bean", coach).putExtra("subject", 3)).setup().get();
		// Waits until the pager shows at least one time slot, which means the schedule has loaded.
		waitFor(() -> !slots(booking.findViewById(R.id.ac_order_coach_vp), new ArrayList<TextView>()).isEmpty());
	}

	/** 已显示的页面里所有时段 */
	static List<TextView> slots(View v, List<TextView> found) {
		// Collects the slot text from each child of a grid without searching inside it further,
		// and searches other view groups recursively. Only children that currently exist are
		// found.
		if (v instanceof MyNoSlideBarGridView) {
			ViewGroup grid = (ViewGroup) v;
			for (int i = 0; i < grid.getChildCount(); i++)
				found.add((TextView) grid.getChildAt(i).findViewById(R.id.listview_order_coach_time_tv));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				slots(((ViewGroup) v).getChildAt(i), found);
		}
		return found;
	}

	/** 选第一个时段并点"预约"，返回打开支付页的Intent */
	Intent chooseAndOrder() {
		slots(booking.findViewById(R.id.ac_order_coach_vp), new ArrayList<TextView>()).get(0).performClick();
		booking.findViewById(R.id.ac_order_coach_order_btn).performClick();
		// Stays null when the click started nothing.
		return started;
	}

	OrderCoachPayActivity openPay(Intent intent) {
		OrderCoachPayActivity pay = Robolectric.buildActivity(OrderCoachPayActivity.class, intent).setup().get();
		// An empty total means the price has not loaded yet.
		waitFor(() -> !((TextView) pay.findViewById(R.id.ac_order_coach_all_money)).getText().toString().isEmpty());
		return pay;
	}

	@Test
	public void chooseTimesThenOrder() {
		openBooking();
		// Three pages, one each for today, tomorrow and the day after.
		assertEquals(3, ((ViewPager) booking.findViewById(R.id.ac_order_coach_vp)).getAdapter().getCount()); // 今天、明天、后天
		booking.findViewById(R.id.ac_order_coach_order_btn).performClick();
		assertEquals("您还没选择课室", ShadowToast.getTextOfLatestToast());
		// Without a selection nothing starts, so the captured Intent stays null.
		assertTrue(started == null);

		booking.findViewById(R.id.ac_order_coach_tm_rb).performClick(); // 明天
		Intent intent = chooseAndOrder();
		assertEquals(OrderCoachPayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("CoachID"));
		assertEquals(3, intent.getIntExtra("subject", 0));
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<OrderCoachTimesBean>> times = (ArrayList<ArrayList<OrderCoachTimesBean>>) intent.getSerializableExtra("paytimes");
		assertEquals(1, times.size());
		// Exactly one day holding one slot is handed to payment. That slot's FreeStatus reads 2
		// once chosen.
		assertEquals(1, times.get(0).size());
		assertEquals(2, times.get(0).get(0).FreeStatus);
	}

	@Test
	public void unpaidOrderStaysToPay() {
		// With no balance, the pay button goes straight to the payment popup without asking for a
		// password.
		AppConfig.useMoney = 0;
		openBooking();
		OrderCoachPayActivity pay = openPay(chooseAndOrder());
		assertEquals("￥120.0", text(pay, R.id.ac_order_coach_all_money));
		assertEquals("￥90.0", text(pay, R.id.ac_order_coach_all_money_used)); // 30元优惠券
		int before = server.orderIds(PHONE).size();

		pay.findViewById(R.id.ac_order_coach_pay_btn).performClick();
		waitFor(() -> popup() != null);
		popup().getContentView().findViewById(R.id.popup_package_select_alipay).performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		List<Integer> orders = server.orderIds(PHONE);
		assertEquals(before + 1, orders.size());
		// The failed payment still creates one new order on the server, left at status 0, and the
		// pay screen stays open.
		assertEquals(0, server.orderStatus(orders.get(orders.size() - 1))); // 待支付
	}

	@Test
	public void paidWithPasswordClosesBothScreens() {
		// A non-zero balance makes the pay button ask for the payment password before showing the
		// popup.
		AppConfig.useMoney = 100; // 有余额：先输支付密码
		openBooking();
		Intent intent = chooseAndOrder();
		OrderCoachPayActivity pay = openPay(intent);
		pay.findViewById(R.id.ac_order_coach_pay_btn).performClick();
		DialogHelper.pwdInput.setText("654321");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pwd_OK).performClick();
		waitFor(() -> popup() != null);

		PaymentService.setPaid(true);
		popup().getContentView().findViewById(R.id.popup_package_select_alipay).performClick();
		waitFor(() -> pay.isFinishing());
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(pay).getResultCode());
		// Passing result code 1 back to the booking screen makes it finish as well.
		shadowOf(booking).receiveResult(intent, 1, null);
		assertTrue(booking.isFinishing());
		List<Integer> orders = server.orderIds(PHONE);
		assertEquals(2, server.orderStatus(orders.get(orders.size() - 1))); // 已支付
		// The server balance ends at 10 after the 90 due is taken from it.
		assertEquals(10, server.balance(PHONE), 0.001); // 90元从余额里扣
	}
}
