/*
 * Tests the order list: page loading, pull-to-refresh, load-more, and the action each row offers
 * for its order status. open builds a list and waits until mList holds entries; row renders a
 * fresh view through the adapter, offset by one for the list header. Actions that finish the list
 * are verified by opening a new list and reading the same row. The tests read the activity's
 * mList, listView and pageIndex fields directly.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.velrerel.students.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import billing.PaymentService;

/**
 * 我的订单（学车记录）：分页、刷新、加载更多，以及每行按状态的操作
 */
public class OrderJobsTest extends LoggedInTest {

	/**
	 * Needs at least one booked order, since it waits for a non-empty mList.
	 */
	MyOrderActivity open() {
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor(() -> !list.mList.isEmpty());
		return list;
	}

	/** 列表第position行（不算列表头）的view */
	static View row(MyOrderActivity list, int position) {
		// position + 1 skips the header; passing a null convertView inflates a new view from
		// current data, even for rows that are not on screen.
		return list.listView.getAdapter().getView(position + 1, null, list.listView);
	}

	static String rowText(MyOrderActivity list, int position, int id) {
		return text(row(list, position).findViewById(id));
	}

	@Test
	public void pagesRefreshAndLoadMore() throws Exception {
		// Four orders two days ahead plus three tomorrow, seven in all.
		for (String hm : new String[] {"08:00", "08:50", "09:40", "10:30"})
			book(2, hm);
		for (String hm : new String[] {"08:00", "08:50", "09:40"})
			book(1, hm);
		MyOrderActivity list = open();
		// 第一页5单：后天4单、明天1单，各有日期标题行
		assertEquals(7, list.mList.size());
		assertEquals(LocalDate.now().plusDays(2).toString(), rowText(list, 0, R.id.item_my_order_title_tv_time));
		assertEquals("科目二", rowText(list, 1, R.id.item_my_order_tv_subject));
		assertEquals("￥120.00元", rowText(list, 1, R.id.item_my_order_tv_money));
		assertEquals("立即支付", rowText(list, 1, R.id.item_my_order_tv_top));
		assertEquals("￥90.00元", rowText(list, 4, R.id.item_my_order_tv_money)); // 第一单用了30元优惠券
		assertEquals(LocalDate.now().plusDays(1).toString(), rowText(list, 5, R.id.item_my_order_title_tv_time));

		// 点列表尾加载第二页：明天的另2单接在同一日期下
		ListAdapter adapter = list.listView.getAdapter();
		// The last adapter view is the footer; clicking it loads page two.
		adapter.getView(adapter.getCount() - 1, null, list.listView).performClick();
		// 7 + 2 = 9: the two remaining orders for tomorrow add no new date header.
		waitFor(() -> list.mList.size() == 9);
		assertEquals("科目二", rowText(list, 8, R.id.item_my_order_tv_subject));

		// 在列表顶部下拉松开：重新加载第一页
		long t = SystemClock.uptimeMillis();
		list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		waitFor(() -> list.mList.size() == 7);
		assertEquals(2, list.pageIndex);
	}

	@Test
	public void payFromList() throws Exception {
		int id = book(1, "08:00");
		MyOrderActivity list = open();
		// On an unpaid order the top action starts payment.
		row(list, 1).findViewById(R.id.item_my_order_tv_top).performClick();
		confirm(R.id.dialog_new_two_two);
		waitFor(() -> popupView(R.id.popup_package_select_alipay) != null);
		popupView(R.id.popup_package_select_alipay).performClick();
		// Without the payment flag set the payment does not complete: the status stays 0 and the
		// list stays open.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		assertEquals(0, server.orderStatus(id));

		PaymentService.setPaid(true);
		row(list, 1).findViewById(R.id.item_my_order_tv_top).performClick();
		confirm(R.id.dialog_new_two_two);
		waitFor(() -> popupView(R.id.popup_package_select_alipay) != null);
		popupView(R.id.popup_package_select_alipay).performClick();
		waitFor(() -> list.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.orderStatus(id));
		// A paid order now offers starting early in the same slot.
		assertEquals("提前学车", rowText(open(), 1, R.id.item_my_order_tv_top));
	}

	@Test
	public void cancelFromList() throws Exception {
		int id = book(1, "08:00");
		MyOrderActivity list = open();
		// The bottom action cancels an unpaid order.
		row(list, 1).findViewById(R.id.item_my_order_tv_bottom).performClick();
		confirm(R.id.dialog_new_two_two);
		waitFor(() -> list.isFinishing());
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.orderStatus(id));
		assertEquals("已取消", rowText(open(), 1, R.id.item_my_order_tv_bottom));
	}

	@Test
	public void refundFromList() throws Exception {
		int id = book(1, "08:00");
		// The status is set straight on the server, so the order shows as paid without going
		// through payment.
		server.setOrderStatus(id, 2);
		MyOrderActivity list = open();
		assertEquals("退款", rowText(list, 1, R.id.item_my_order_tv_right));
		row(list, 1).findViewById(R.id.item_my_order_tv_right).performClick();
		waitFor(() -> list.isFinishing());
		assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.orderStatus(id));
		assertEquals(190, server.balance(PHONE), 0.001); // 100元余额加上退回的90元（用了30元优惠券）
		assertEquals("已退款", rowText(open(), 1, R.id.item_my_order_tv_bottom));
	}

	@Test
	public void startEarlyFromList() throws Exception {
		int id = book(1, "08:00");
		server.setOrderStatus(id, 2);
		MyOrderActivity list = open();
		row(list, 1).findViewById(R.id.item_my_order_tv_top).performClick();
		confirm(R.id.dialog_new_two_two);
		waitFor(() -> list.isFinishing());
		assertEquals("学车开始", ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.orderStatus(id));
		assertEquals("学车中", rowText(open(), 1, R.id.item_my_order_tv_top));
	}

	@Test
	public void assessFromListReloadsFirstPage() throws Exception {
		int id = book(1, "08:00");
		server.setOrderStatus(id, 5);
		MyOrderActivity list = open();
		// A finished order offers an assessment on the right.
		assertEquals("评价", rowText(list, 1, R.id.item_my_order_tv_right));
		row(list, 1).findViewById(R.id.item_my_order_tv_right).performClick();
		((RatingBar) popupView(R.id.popup_assess_rb_assess)).setRating(5);
		((EditText) popupView(R.id.popup_assess_edt_assess)).setText("教得很好");
		popupView(R.id.popup_assess_submit).performClick();
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// Submitting closes the assessment popup.
		assertEquals(null, popupView(R.id.popup_assess_submit));
		assertEquals(5, server.orderStatus(id));
		// 列表收到"updateAdapter"后从第一页重新加载，显示已评价
		waitFor(() -> list.mList.size() == 2 && "已评价".equals(rowText(list, 1, R.id.item_my_order_tv_bottom)));
		assertFalse(list.isFinishing());
	}

	@Test
	public void complainFromList() throws Exception {
		int id = book(1, "08:00");
		server.setOrderStatus(id, 2);
		MyOrderActivity list = open();
		row(list, 1).findViewById(R.id.item_my_order_tv_left).performClick();
		((EditText) popupView(R.id.popup_complain_edt_complain)).setText("迟到了二十分钟");
		popupView(R.id.popup_complain_submit).performClick();
		waitFor(() -> list.isFinishing());
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		// The text is built from the real name and coach name that LoggedInTest copies into
		// AppConfig, with the entered complaint appended.
		assertEquals("学员陈学员投诉了教练王建国，投诉内容：迟到了二十分钟", server.lastComplaint());
		assertTrue(popupView(R.id.popup_complain_submit) == null);
	}

	@Test
	public void reusedRowShowsAssessedOrder() throws Exception {
		book(1, "08:00");
		int id = book(1, "08:50");
		server.setOrderStatus(id, 5);
		post("/api/Order/OrderPj", "UserID=1&DeviceID=&OrderID=" + id + "&Fenshu=5");
		// The learner assesses through the API and the coach through the server helper, so the
		// order carries both assessments.
		server.coachAssess(id);
		MyOrderActivity list = open();
		// 待支付那行的view拿来显示学员和教练都已评价的订单
		View reused = list.listView.getAdapter().getView(2, row(list, 2), list.listView);
		assertEquals("已完成", text(reused.findViewById(R.id.item_my_order_tv_top)));
		assertEquals("已评价", text(reused.findViewById(R.id.item_my_order_tv_bottom)));
	}

	@Test
	public void closingListUnregistersReceiver() throws Exception {
		book(1, "08:00");
		// The controller is kept so the activity can be driven through to destroy.
		ActivityController<MyOrderActivity> page = Robolectric.buildActivity(MyOrderActivity.class).setup();
		waitFor(() -> !page.get().mList.isEmpty());
		Intent update = new Intent("updateAdapter");
		// While the list is open, a receiver for "updateAdapter" is registered; after destroy none
		// remains.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
		page.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
	}
}
