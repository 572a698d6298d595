/*
 * Tests the bill list against data built by eleven recharges plus one older signup record. It
 * loads the first page of 10, loads the rest from the list footer, then pulls down to refresh back
 * to one page.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.velrerel.students.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 我的账单：每页10笔，按天分组，下拉刷新、点列表尾加载更多
 */
public class BillJobsTest extends LoggedInTest {

	static String rowText(BillActivity bills, int position, int id) {
		// The adapter position is one past the bill index, so bill 0 is read from view 1.
		View row = bills.listView.getAdapter().getView(position + 1, null, bills.listView);
		return text(row.findViewById(id));
	}

	@Test
	public void pagesRefreshAndLoadMore() throws Exception {
		for (int money = 10; money <= 20; money++)
			recharge(money); // 今天11笔，另有2024-03-01报名的一笔
		BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
		waitFor(() -> !bills.bills.isEmpty());
		// The first page holds 10 bills under one title row for today, 11 entries in all, newest
		// first, so the 20.00 recharge comes first.
		assertEquals(11, bills.bills.size()); // 今天的标题行和10笔
		assertEquals(LocalDate.now().toString(), rowText(bills, 0, R.id.item_bill_title_tv_time));
		assertEquals("账户充值", rowText(bills, 1, R.id.item_bill_tv_description));
		assertEquals("￥20.00元", rowText(bills, 1, R.id.item_bill_tv_amount));

		ListAdapter adapter = bills.listView.getAdapter();
		// Clicking the last adapter item loads the next page: the 10.00 recharge, then a title row
		// and the signup bill, giving 14 entries.
		adapter.getView(adapter.getCount() - 1, null, bills.listView).performClick();
		waitFor(() -> bills.bills.size() == 14);
		assertEquals("￥10.00元", rowText(bills, 11, R.id.item_bill_tv_amount));
		assertEquals("2024-03-01", rowText(bills, 12, R.id.item_bill_title_tv_time));
		assertEquals("报名 普通班", rowText(bills, 13, R.id.item_bill_tv_description));
		assertEquals("￥-3800.00元", rowText(bills, 13, R.id.item_bill_tv_amount));

		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 300 over 100 ms counts as a pull-down.
		bills.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		bills.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		// The refresh keeps only the first page again (11 entries) and leaves pageIndex at 2.
		waitFor(() -> bills.bills.size() == 11);
		assertEquals(2, bills.pageIndex);
	}
}
