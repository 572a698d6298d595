/*
 * Checks the learning-progress screen. Progress records for user 1 are fetched from the `server`
 * fixture and listed with a title row before each subject's records. Afterwards the back control
 * must close the screen. text reads a TextView from a row view that the adapter produces directly.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrerel.students.AppTest;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProgressJobsTest extends AppTest {

	// 学车进度：从服务器取进度，按科目分组，每组前有标题行
	@Test
	public void progressGroupedBySubject() {
		AppUtils.saveUserId("1", RuntimeEnvironment.getApplication());
		ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		ListView list = (ListView) progress.findViewById(R.id.ac_progress_lv_content);
		// getAdapter() is called without a null check, so the adapter must exist from creation;
		// the wait is only for its rows.
		waitFor(() -> list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		// Two subjects with one record each give 4 rows in the order title, record, title, record.
		assertEquals(4, adapter.getCount());
		assertEquals("报名", text(adapter.getView(0, null, list), R.id.item_progress_title_tv_type));
		View pay = adapter.getView(1, null, list);
		assertEquals("缴费", text(pay, R.id.item_progress_content_tv_type));
		assertEquals("2024-03-01", text(pay, R.id.item_progress_content_tv_date));
		// Amounts are shown negative with two decimals, so the 3800 fee appears as -3800.00.
		assertEquals("-3800.00", text(pay, R.id.item_progress_content_tv_money));
		assertEquals("科目一", text(adapter.getView(2, null, list), R.id.item_progress_title_tv_type));
		View exam = adapter.getView(3, null, list);
		assertEquals("科目一考试", text(exam, R.id.item_progress_content_tv_type));
		assertEquals("2024-04-10", text(exam, R.id.item_progress_content_tv_date));
		assertEquals("-50.00", text(exam, R.id.item_progress_content_tv_money));

		progress.findViewById(R.id.ac_progress_rl_back).performClick();
		assertTrue(progress.isFinishing());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
