/*
 * Tests the order detail screen reached from the order list: open books one lesson tomorrow at
 * 08:00, sets its server status, then reopen builds the list, clicks the first order and builds
 * the detail screen from the recorded for-result intent. back hands the detail's result code to
 * the list, so reopen must have run first to set the list and opened fields. As the assertions
 * show, status 0 is unpaid, 1 cancelled, 2 paid, 3 refunded, 4 learning and 5 finished. Pay,
 * refund, start-early, assess and complain paths are each checked against the server status and
 * the toast shown.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.velrerel.students.R;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import billing.PaymentService;

/**
 * 订单详情：从学车记录点一行进入，按状态支付、取消、退款、提前学车（计时）、评价、投诉
 */
public class OrderDetailJobsTest extends LoggedInTest {

	/**
	 * Set by reopen and read by back; each reopen replaces both.
	 */
	MyOrderActivity list;
	IntentForResult opened;

	/** 在学车记录里点第一单 */
	OrderDetailAcitvity open(int status) throws Exception {
		int id = book(1, "08:00");
		server.setOrderStatus(id, status);
		return reopen();
	}

	OrderDetailAcitvity reopen() throws Exception {
		list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor(() -> !list.mList.isEmpty());
		// Position 2 is the first order: position 0 is the list header and position 1 the date
		// title row.
		list.listView.performItemClick(null, 2, 2);
		// Taken as a for-result intent so back can later deliver the detail's result to this list.
		opened = shadowOf(list).getNextStartedActivityForResult();
		OrderDetailAcitvity detail = Robolectric.buildActivity(OrderDetailAcitvity.class, opened.intent).setup().get();
		// The coach name appearing shows the detail data has loaded.
		waitFor(() -> "王建国".equals(text(detail, R.id.ac_order_detail_tv_name)));
		return detail;
	}

	/** 详情页关闭后，把结果交回学车记录 */
	void back(OrderDetailAcitvity detail) {
		assertTrue(detail.isFinishing());
		// Delivers only the result code, with no data intent.
		shadowOf(list).receiveResult(opened.intent, shadowOf(detail).getResultCode(), null);
	}

	@Test
	public void detailThenPay() throws Exception {
		OrderDetailAcitvity detail = open(0);
		assertEquals("立即支付", text(detail, R.id.ac_order_detail_tv_title));
		assertEquals(LocalDate.now().plusDays(1).toString(), text(detail, R.id.ac_order_detail_tv_date));
		// A lesson starting at 08:00 is shown ending at 8:45, 45 minutes later.
		assertEquals("预约时间:08:00~8:45", text(detail, R.id.ac_order_detail_tv_time));
		assertEquals("科目:科目二", text(detail, R.id.ac_order_detail_tv_subject));
		assertEquals("金额:90.00元", text(detail, R.id.ac_order_detail_tv_money));
		assertEquals("安达驾校", text(detail, R.id.ac_order_detail_tv_school));
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.ac_order_detail_rb_star)).getRating(), 0.01);
		detail.findViewById(R.id.ac_order_detail_ll_phone).performClick();
		assertEquals("tel:13900000001", shadowOf(detail).getNextStartedActivity().getDataString());

		// Set before confirming, so the Alipay tap completes the payment.
		PaymentService.setPaid(true);
		detail.findViewById(R.id.ac_order_detail_btn_sure).performClick();
		// The second button of the two-button dialog confirms the payment.
		confirm(R.id.dialog_two_button_btn_two);
		waitFor(() -> popupView(R.id.popup_package_select_alipay) != null);
		popupView(R.id.popup_package_select_alipay).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		back(detail);
		assertTrue(list.isFinishing()); // 结果码1：学车记录也关闭
		// Paying moves the order to status 2.
		assertEquals(2, server.orderStatus(server.orderIds(PHONE).get(0)));
	}

	@Test
	public void cancelFromDetail() throws Exception {
		OrderDetailAcitvity detail = open(0);
		// On an unpaid order the right-hand action cancels directly, without a confirm dialog.
		detail.findViewById(R.id.ac_order_detail_tv_right).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.orderStatus(server.orderIds(PHONE).get(0)));
	}

	@Test
	public void refundFromDetail() throws Exception {
		OrderDetailAcitvity detail = open(2);
		// A paid order offers a refund in the same right-hand slot.
		assertEquals("退款", text(detail, R.id.ac_order_detail_tv_right));
		detail.findViewById(R.id.ac_order_detail_tv_right).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.orderStatus(server.orderIds(PHONE).get(0)));
	}

	@Test
	public void startEarlyCountdownThenAssess() throws Exception {
		OrderDetailAcitvity detail = open(2);
		int id = server.orderIds(PHONE).get(0);
		detail.findViewById(R.id.ac_order_detail_btn_sure).performClick();
		confirm(R.id.dialog_two_button_btn_two);
		waitFor(() -> "学车开始".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ac_order_detail_rl_learn).getVisibility());
		assertEquals("44", text(detail, R.id.ac_order_detail_tv_minute)); // 一节课45分钟
		assertEquals(4, server.orderStatus(id));

		// 45分钟后：转到评价
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
		assertEquals("学车时间到了", ShadowToast.getTextOfLatestToast());
		assertEquals("评价", text(detail, R.id.ac_order_detail_tv_title));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ac_order_detail_ll_assess).getVisibility());
		server.setOrderStatus(id, 5); // 服务器那边的课也上完了（它的时钟不随测试快进）

		((RatingBar) detail.findViewById(R.id.ac_order_detail_rb_assess)).setRating(5);
		((EditText) detail.findViewById(R.id.ac_order_detail_edt_assess)).setText("耐心细致");
		detail.findViewById(R.id.ac_order_detail_btn_sure).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.orderStatus(id));

		// 再从学车记录打开：显示所评的星级和内容
		OrderDetailAcitvity assessed = reopen();
		assertEquals("详情", text(assessed, R.id.ac_order_detail_tv_title));
		assertEquals(View.VISIBLE, assessed.findViewById(R.id.ac_order_detail_ll_finish).getVisibility());
		assertEquals(5f, ((RatingBar) assessed.findViewById(R.id.ac_order_detail_rb_assess1)).getRating(), 0.01);
		assertEquals("评价内容：耐心细致", text(assessed, R.id.ac_order_detail_tv_assess));
	}

	@Test
	public void startEarlyRefreshesList() throws Exception {
		OrderDetailAcitvity detail = open(2);
		detail.findViewById(R.id.ac_order_detail_btn_sure).performClick();
		confirm(R.id.dialog_two_button_btn_two);
		waitFor(() -> "学车开始".equals(ShadowToast.getTextOfLatestToast()));
		// The detail is finished by hand, since starting early leaves it open.
		detail.finish();
		back(detail); // 结果码2：学车记录刷新
		// row(list, 1) renders the first order row, skipping the date title.
		waitFor(() -> "学车中".equals(text(OrderJobsTest.row(list, 1).findViewById(R.id.item_my_order_tv_top))));
	}

	@Test
	public void complainFromDetail() throws Exception {
		OrderDetailAcitvity detail = open(2);
		detail.findViewById(R.id.ac_order_detail_tv_left).performClick();
		((EditText) popupView(R.id.popup_complain_edt_complain)).setText("练车时一直打电话");
		popupView(R.id.popup_complain_submit).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		// Complaining finishes the detail with result code 1.
		assertEquals(1, shadowOf(detail).getResultCode());
	}
}
