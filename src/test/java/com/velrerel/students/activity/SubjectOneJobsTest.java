/*
 * Drives the subject-one activity in practice (type 0), mock exam (type 1) and review (type 2),
 * including picture questions. Picture downloads are checked against question changes so an image
 * never lands on the wrong question. The activity's currentQuestion is read so answer can pick a
 * right or a wrong option. takeExam answers 100 questions and returns the Intent that opens
 * ExaminationResultActivity; the mock-exam test then opens that result page and follows its review
 * and try-again buttons.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.bean.DriveQuestion;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SubjectOneJobsTest extends QuestionBankTest {

	// 科目一普通测试：按顺序出题，答错显示标准答案和题解，答对进入下一题，图片题可看大图，题号表跳题，再进来从保存的题号开始；
	// 换题时不留着别的题的图片
	@Test
	public void practice() throws Exception {
		// 第4题也带图片，服务器上没有这张图
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(AppConfig.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Pointing question 4 at an image the server lacks lets the last practice step see a
		// failed download; the database is closed before the activity opens it.
		db.execSQL("update Drive_Question set ImageUrl = 'no_entry.bmp' where ID = 4");
		db.close();
		SubjectOneActivity a = open(SubjectOneActivity.class, exam(0)).get();
		assertEquals("普通测试", text(a, R.id.ac_subject_one_tv_title));
		assertEquals("1、驾驶机动车上路时，驾驶人应当随身携带哪种证件？", text(a, R.id.ac_subject_one_tv_content));
		assertEquals("1/100", text(a, R.id.ac_subject_one_tv_number));

		// Option 2 is wrong for question 1, so the practice question stays put and shows the
		// answer.
		click(a, R.id.ac_subject_one_rb_answer2);
		assertEquals("你答错了！标准答案：A", text(a, R.id.ac_subject_one_tv_answer));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ac_subject_one_ll_explain).getVisibility());

		// A wrong practice answer does not advance, hence the explicit next click; the right
		// answer on question 2 moves on by itself.
		click(a, R.id.ac_subject_one_tv_next);
		waitFor(() -> text(a, R.id.ac_subject_one_tv_content).startsWith("2、"));
		click(a, R.id.ac_subject_one_rb_answer2);
		waitFor(() -> text(a, R.id.ac_subject_one_tv_content).startsWith("3、"));

		// 第3题带图片：从服务器下载后显示，点图片弹出大图，点一下关闭
		View picture = a.findViewById(R.id.ac_subject_one_img_picture);
		waitFor(() -> picture.getVisibility() == View.VISIBLE);
		picture.performClick();
		// The big picture is the most recent dialog; its close view dismisses it.
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		big.findViewById(R.id.dialog_show_bigmap_img_colse).performClick();
		assertFalse(big.isShowing());

		// 题号表：第1题答错标红，点第1题跳回去
		click(a, R.id.ac_subject_one_tv_number);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = popup.getContentView().findViewById(R.id.popup_subject_one_gv_number);
		assertEquals(100, grid.getAdapter().getCount());
		// Grid position 0 is question 1; the popup closes and the earlier wrong answer is still
		// shown.
		grid.performItemClick(null, 0, 0);
		assertFalse(popup.isShowing());
		assertTrue(text(a, R.id.ac_subject_one_tv_content).startsWith("1、"));
		assertEquals("你答错了！标准答案：A", text(a, R.id.ac_subject_one_tv_answer));

		// 再进普通测试，从上次做到的第3题开始
		click(a, R.id.ac_subject_one_img_back);
		assertTrue(a.isFinishing());
		SubjectOneActivity again = open(SubjectOneActivity.class, exam(0)).get();
		// The saved position is the question reached (3), not the one on screen when leaving (1).
		assertTrue(text(again, R.id.ac_subject_one_tv_content).startsWith("3、"));

		// 没有缓存时第3题的图片还没下载完就跳到第1题：下载完也不显示在第1题上
		removeMedia();
		click(again, R.id.ac_subject_one_tv_number);
		grid = popup().getContentView().findViewById(R.id.popup_subject_one_gv_number);
		// Position 2 starts the uncached download of question 3; jumping at once to position 0
		// leaves it running.
		grid.performItemClick(null, 2, 2);
		click(again, R.id.ac_subject_one_tv_number);
		grid.performItemClick(null, 0, 0);
		// The picture file having content means the download finished; the short sleep and looper
		// idle let any callback it posted run before the check.
		waitFor(() -> new File(PICTURE).length() > 0);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		View shown = again.findViewById(R.id.ac_subject_one_img_picture);
		assertEquals(View.GONE, shown.getVisibility());

		// 回到第3题显示图片，答对进入第4题：第4题的图片下载失败，也不留着第3题的图片
		click(again, R.id.ac_subject_one_tv_number);
		grid.performItemClick(null, 2, 2);
		// The picture is now cached, so it shows as soon as question 3 is selected.
		assertEquals(View.VISIBLE, shown.getVisibility());
		answer(again, again.currentQuestion, true);
		waitFor(() -> "图片下载失败,正在重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(again, R.id.ac_subject_one_tv_content).startsWith("4、"));
		// A failed download on question 4 still hides question 3's picture.
		assertEquals(View.GONE, shown.getVisibility());
	}

	// 科目一模拟考试：随机出100道题、45分钟倒计时，交卷进成绩页；答错3题得97分通过，寻找错题只看答错的题；
	// 再考一次重新开始，全部答对得满分100
	@Test
	public void mockExamResultAndReview() {
		// The controller is kept to drive the activity's lifecycle after submission.
		ActivityController<SubjectOneActivity> controller = open(SubjectOneActivity.class, exam(1));
		SubjectOneActivity a = controller.get();
		assertEquals("模拟考试", text(a, R.id.ac_subject_one_tv_title));
		// 倒计时走到还剩44分整
		for (int s = 0; s < 62 && !text(a, R.id.ac_subject_one_tv_time).equals("44:0"); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("44:0", text(a, R.id.ac_subject_one_tv_time));

		// 前三题答错，其余答对
		ArrayList<Integer> wrong = new ArrayList<Integer>();
		Intent result = takeExam(a, 3, wrong);
		assertEquals(3, wrong.size());
		// One point per correct answer: 100 minus 3 wrong gives 97.
		assertEquals(97, result.getIntExtra("score", -1));
		// 答100道题时测试机的时钟会多走几秒，用时只看分钟
		String time = result.getStringExtra("time");
		assertTrue(time, time.startsWith("01:"));
		assertEquals(wrong, result.getSerializableExtra("error"));
		assertTrue(a.isFinishing());
		// 交卷后计时停止，45分钟后不会再交一次
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
		// The earlier getNextStartedActivity already took the result Intent, so null means the
		// 45-minute timer started nothing after destroy.
		assertNull(shadowOf(a).getNextStartedActivity());

		ExaminationResultActivity r = open(ExaminationResultActivity.class, result).get();
		assertEquals("97", text(r, R.id.ac_examination_score_tv));
		assertEquals("01", text(r, R.id.ac_examination_minute_tv));
		// For a time of "01:07", substring(3) gives "07", the seconds view.
		assertEquals(time.substring(3), text(r, R.id.ac_examination_s_tv));
		assertEquals("恭喜您顺利通过科目一考试", text(r, R.id.ac_examination_icon_tv));
		// Below 100 the banner is ac_examination_banner_fail while the message says passed; only
		// 100 gets banner_full.
		assertEquals(R.drawable.ac_examination_banner_fail, banner(r));

		click(r, R.id.ac_examination_find_error_ll);
		Intent review = shadowOf(r).getNextStartedActivity();
		assertOpened(SubjectOneActivity.class, review);
		// Type 2 opens the review mode.
		assertEquals(2, review.getIntExtra("type", -1));
		SubjectOneActivity b = open(SubjectOneActivity.class, review).get();
		assertEquals("错题回顾", text(b, R.id.ac_subject_one_tv_title));
		assertEquals("1/3", text(b, R.id.ac_subject_one_tv_number));
		assertEquals((int) wrong.get(0), b.currentQuestion.id);

		click(r, R.id.ac_examination_try_again_ll);
		Intent again = shadowOf(r).getNextStartedActivity();
		assertOpened(SubjectOneActivity.class, again);
		assertEquals(1, again.getIntExtra("type", -1));
		assertTrue(r.isFinishing());

		// 再考一次全部答对：满分100，满分横幅，没有错题可找
		Intent full = takeExam(open(SubjectOneActivity.class, again).get(), 0, new ArrayList<Integer>());
		assertEquals(100, full.getIntExtra("score", -1));
		assertEquals(new ArrayList<Integer>(), full.getSerializableExtra("error"));
		ExaminationResultActivity f = open(ExaminationResultActivity.class, full).get();
		assertEquals("100", text(f, R.id.ac_examination_score_tv));
		assertEquals("恭喜您顺利通过科目一考试", text(f, R.id.ac_examination_icon_tv));
		assertEquals(R.drawable.ac_examination_banner_full, banner(f));
		assertEquals("我的科目一模拟考试成绩：100分，用时" + text(f, R.id.ac_examination_minute_tv) + "分" + text(f, R.id.ac_examination_s_tv) + "秒", shared(f));
		click(f, R.id.ac_examination_find_error_ll);
		// With no wrong answers the button shows a toast and starts nothing.
		assertEquals("此次考试没有错题！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	// 答完全部题目（100道且各不相同），前wrongCount道答错并记下题号，其余答对，然后交卷，返回打开成绩页的Intent
	Intent takeExam(SubjectOneActivity a, int wrongCount, ArrayList<Integer> wrong) {
		assertEquals("1/100", text(a, R.id.ac_subject_one_tv_number));
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 100; i++) {
			seen.add(a.currentQuestion.id);
			if (i < wrongCount) {
				wrong.add(a.currentQuestion.id);
			}
			// Unlike practice, a wrong answer in the mock exam still moves on, so the wait for the
			// next number holds for every answer.
			answer(a, a.currentQuestion, i >= wrongCount);
			if (i < 99) {
				String next = (i + 2) + "、";
				waitFor(() -> text(a, R.id.ac_subject_one_tv_content).startsWith(next));
			}
		}
		assertEquals(100, seen.size());
		click(a, R.id.ac_subject_one_tv_submit);
		Intent result = shadowOf(a).getNextStartedActivity();
		assertOpened(ExaminationResultActivity.class, result);
		return result;
	}

	// 成绩页横幅图片的资源id
	static int banner(Activity r) {
		// Robolectric records the resource id a drawable was created from, which identifies the
		// banner image.
		return shadowOf(r.findViewById(R.id.ac_examination_banner_image).getBackground()).getCreatedFromResId();
	}

	// 点第一个对（或错）的选项
	static void answer(SubjectOneActivity a, DriveQuestion q, boolean right) {
		String[] texts = {q.Answer1, q.Answer2, q.Answer3, q.Answer4};
		int[] ids = {R.id.ac_subject_one_rb_answer1, R.id.ac_subject_one_rb_answer2, R.id.ac_subject_one_rb_answer3, R.id.ac_subject_one_rb_answer4};
		for (int k = 0; k < 4; k++) {
			// Compares the whole option text with CorrectAnswer, so right = false clicks the first
			// wrong option; if no option matches, nothing is clicked.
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
