/*
 * Tests the message inbox: messages are grouped under date header rows, a left swipe reveals a
 * delete button, deleting the only message of a day also drops that day's header, and deletions
 * persist on the server. The xhdpi qualifier fixes the screen density, so the pixel coordinates in
 * swipe and the 150-pixel check are measured at a known scale.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrerel.students.AppTest;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 消息：按天分组，左滑删除
 */
@Config(qualifiers = "xhdpi")
public class MessageJobsTest extends AppTest {

	/** 左滑一行再松手，返回滑开的距离 */
	int swipe(View row) {
		// Builds one gesture: down at x=400, moves in 20-pixel steps from 380 to 100 at times t+20
		// through t+300, then up at t+400, a 300-pixel leftward drag in total.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
		for (int x = 380; x >= 100; x -= 20)
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 20, 0));
		// Idling one second lets any settle animation finish before scrollX is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ((HorizontalScrollView) row.findViewById(R.id.item_message_content_hs)).getScrollX();
	}

	/**
	 * getChildAt indexes the visible children, not adapter positions, which works here because
	 * every row fits on screen.
	 */
	String messageAt(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.item_message_content_tv_message)).getText().toString();
	}

	@Test
	public void groupedByDayThenSwipeAndDelete() throws Exception {
		// 今天再来两条消息：约考一条，充值到账一条（库里原有一条 2024-04-10 的）
		post("/api/User/BookingExamination_Insert", "UserID=1&BookSubject=2&BookTime=2099-01-01+09%3A00");
		post("/api/User/UserRecharge", "UserID=1&PayMoney=50");
		// Confirming the trade completes the recharge, which gives the second message for today.
		server.confirmPayment(server.lastTradeNo());

		// User id 1 must be saved before the inbox loads its messages.
		AppUtils.saveUserId("1", RuntimeEnvironment.getApplication());
		MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.ac_message_lv_content);
		waitFor(() -> list.getChildCount() == 5);
		// 今天的标题、两条消息，2024-04-10 的标题、一条消息
		assertEquals("2024-04-10", ((TextView) list.getChildAt(3).findViewById(R.id.item_message_title_tv_date)).getText().toString());
		assertEquals("科目一考试已通过，请预约科目二训练。", messageAt(list, 4));

		// 左滑露出删除，删掉那天唯一的消息：那天的标题也去掉
		assertTrue(swipe(list.getChildAt(4)) >= 150);
		list.getChildAt(4).findViewById(R.id.item_message_content_delete_btn).performClick();
		// Three children remain: today's header and its two messages.
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 3);

		// 删掉今天的一条：今天还有一条，标题留着
		String other = messageAt(list, 2);
		assertTrue(swipe(list.getChildAt(1)) >= 150);
		// Resetting the toast keeps the wait from matching the earlier identical success toast.
		ShadowToast.reset();
		list.getChildAt(1).findViewById(R.id.item_message_content_delete_btn).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 2);
		assertEquals(other, messageAt(list, 1));

		// 服务器上也删了：重新打开只剩这一条
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.ac_message_lv_content);
		waitFor(() -> list2.getChildCount() == 2);
		assertEquals(other, messageAt(list2, 1));
	}
}
