package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.velrerel.students.R;
import com.velrerel.students.bean.DriveQuestion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SubjectOneJobsTest extends QuestionBankTest {

	// 科目一普通测试：按顺序出题，答错显示标准答案和题解，答对进入下一题，图片题可看大图，题号表跳题，再进来从保存的题号开始
	@Test
	public void practice() {
		SubjectOneActivity a = open(SubjectOneActivity.class, exam(0)).get();
		assertEquals("普通测试", text(a, R.id.ac_subject_one_tv_title));
		assertEquals("1、驾驶机动车上路时，驾驶人应当随身携带哪种证件？", text(a, R.id.ac_subject_one_tv_content));
		assertEquals("1/7", text(a, R.id.ac_subject_one_tv_number));

		click(a, R.id.ac_subject_one_rb_answer2);
		assertEquals("你答错了！标准答案：A", text(a, R.id.ac_subject_one_tv_answer));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ac_subject_one_ll_explain).getVisibility());

		click(a, R.id.ac_subject_one_tv_next);
		waitFor(() -> text(a, R.id.ac_subject_one_tv_content).startsWith("2、"));
		click(a, R.id.ac_subject_one_rb_answer2);
		waitFor(() -> text(a, R.id.ac_subject_one_tv_content).startsWith("3、"));

		// 第3题带图片：从服务器下载后显示，点图片弹出大图，点一下关闭
		View picture = a.findViewById(R.id.ac_subject_one_img_picture);
		waitFor(() -> picture.getVisibility() == View.VISIBLE);
		picture.performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		big.findViewById(R.id.dialog_show_bigmap_img_colse).performClick();
		assertFalse(big.isShowing());

		// 题号表：第1题答错标红，点第1题跳回去
		click(a, R.id.ac_subject_one_tv_number);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = popup.getContentView().findViewById(R.id.popup_subject_one_gv_number);
		assertEquals(7, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertFalse(popup.isShowing());
		assertTrue(text(a, R.id.ac_subject_one_tv_content).startsWith("1、"));
		assertEquals("你答错了！标准答案：A", text(a, R.id.ac_subject_one_tv_answer));

		// 再进普通测试，从上次做到的第3题开始
		click(a, R.id.ac_subject_one_img_back);
		assertTrue(a.isFinishing());
		SubjectOneActivity again = open(SubjectOneActivity.class, exam(0)).get();
		assertTrue(text(again, R.id.ac_subject_one_tv_content).startsWith("3、"));
	}

	// 科目一模拟考试：随机出题、45分钟倒计时，交卷进成绩页；寻找错题只看答错的题，再考一次重新开始
	@Test
	public void mockExamResultAndReview() {
		ActivityController<SubjectOneActivity> controller = open(SubjectOneActivity.class, exam(1));
		SubjectOneActivity a = controller.get();
		assertEquals("模拟考试", text(a, R.id.ac_subject_one_tv_title));
		// 倒计时走到还剩44分整
		for (int s = 0; s < 62 && !text(a, R.id.ac_subject_one_tv_time).equals("44:0"); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("44:0", text(a, R.id.ac_subject_one_tv_time));

		// 第一题答错，其余答对
		int wrongId = a.currentQuestion.id;
		for (int i = 0; i < 7; i++) {
			answer(a, a.currentQuestion, i > 0);
			if (i < 6) {
				String next = (i + 2) + "、";
				waitFor(() -> text(a, R.id.ac_subject_one_tv_content).startsWith(next));
			}
		}
		click(a, R.id.ac_subject_one_tv_submit);
		Intent result = shadowOf(a).getNextStartedActivity();
		assertOpened(ExaminationResultActivity.class, result);
		assertEquals(6, result.getIntExtra("score", -1));
		assertEquals("01:00", result.getStringExtra("time"));
		assertEquals(new ArrayList<Integer>(Arrays.asList(wrongId)), result.getSerializableExtra("error"));
		assertTrue(a.isFinishing());
		// 交卷后计时停止，45分钟后不会再交一次
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
		assertNull(shadowOf(a).getNextStartedActivity());

		ExaminationResultActivity r = open(ExaminationResultActivity.class, result).get();
		assertEquals("6", text(r, R.id.ac_examination_score_tv));
		assertEquals("01", text(r, R.id.ac_examination_minute_tv));
		assertEquals("00", text(r, R.id.ac_examination_s_tv));
		assertEquals("您没有通过科目一考试，加油哦！", text(r, R.id.ac_examination_icon_tv));

		click(r, R.id.ac_examination_find_error_ll);
		Intent review = shadowOf(r).getNextStartedActivity();
		assertOpened(SubjectOneActivity.class, review);
		assertEquals(2, review.getIntExtra("type", -1));
		SubjectOneActivity b = open(SubjectOneActivity.class, review).get();
		assertEquals("错题回顾", text(b, R.id.ac_subject_one_tv_title));
		assertEquals("1/1", text(b, R.id.ac_subject_one_tv_number));
		assertEquals(wrongId, b.currentQuestion.id);

		click(r, R.id.ac_examination_try_again_ll);
		Intent again = shadowOf(r).getNextStartedActivity();
		assertOpened(SubjectOneActivity.class, again);
		assertEquals(1, again.getIntExtra("type", -1));
		assertTrue(r.isFinishing());
	}

	// 点第一个对（或错）的选项
	static void answer(SubjectOneActivity a, DriveQuestion q, boolean right) {
		String[] texts = {q.Answer1, q.Answer2, q.Answer3, q.Answer4};
		int[] ids = {R.id.ac_subject_one_rb_answer1, R.id.ac_subject_one_rb_answer2, R.id.ac_subject_one_rb_answer3, R.id.ac_subject_one_rb_answer4};
		for (int k = 0; k < 4; k++) {
			if (texts[k].equals(q.CorrectAnswer) == right) {
				click(a, ids[k]);
				return;
			}
		}
	}

	static Intent exam(int type) {
		return new Intent(RuntimeEnvironment.getApplication(), SubjectOneActivity.class).putExtra("type", type);
	}
}
