/*
 * Drives the subject-four activity through its three modes: practice (type 0), mock exam (type 1)
 * and the review of wrong answers opened from the result page. The activity's own questions and
 * currentIndex are read so the test knows which options are right. The shared player field is
 * filled by a MediaPlayer create listener, so video questions can be checked for playback.
 * takeExam answers all 50 questions and returns the Intent that opens ExaminationResult4Activity;
 * the mock-exam test then opens that Intent itself.
 */
package com.velrerel.students.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.velrerel.students.R;
import com.velrerel.students.bean.DriveQuestion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SubjectFourJobsTest extends QuestionBankTest {

	/**
	 * Latest MediaPlayer the activity created; each new one replaces the last, so a test clears it
	 * to tell a fresh player from an old one.
	 */
	MediaPlayer player;

	@Before
	public void knowTheVideo() {
		// 测试机上的MediaPlayer不解码，告诉它这个视频文件有1秒长
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Robolectric calls this for every MediaPlayer created, which is the only way the test
		// reaches the activity's private player.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	// 科目四普通测试：多选题选好后点确定判分，视频题从服务器下载后播放，缓存过的视频点开始按钮播放
	@Test
	public void practice() {
		SubjectFourActivity a = open(SubjectFourActivity.class, exam(0)).get();
		assertEquals("普通测试", text(a, R.id.ac_subject_four_tv_title));
		assertEquals("1、雨天行车时应当怎样做？", text(a, R.id.ac_subject_four_tv_content));
		// The confirm button is hidden on question 1, a non-multiple-choice question, which is
		// answered by the option click alone.
		assertEquals(View.GONE, a.findViewById(R.id.ac_subject_four_btn_sure).getVisibility());
		// A single option click moves a single-choice question on; the test polls for the next
		// number instead of checking right after the click.
		click(a, R.id.ac_subject_four_rb_answer1);
		waitFor(() -> text(a, R.id.ac_subject_four_tv_content).startsWith("2、"));
		click(a, R.id.ac_subject_four_rb_answer1);
		waitFor(() -> text(a, R.id.ac_subject_four_tv_content).startsWith("3、"));

		// 多选题：只选了A、B，点确定判错，显示标准答案
		assertEquals(View.VISIBLE, a.findViewById(R.id.ac_subject_four_btn_sure).getVisibility());
		click(a, R.id.ac_subject_four_rb_answer1);
		click(a, R.id.ac_subject_four_rb_answer2);
		click(a, R.id.ac_subject_four_btn_sure);
		// Picking A and B of ABD is judged wrong: a partial selection gets no credit.
		assertEquals("你答错了！标准答案：ABD", text(a, R.id.ac_subject_four_tv_answer));
		// Hiding the button after judging means each multiple-choice question is judged only once.
		assertEquals(View.GONE, a.findViewById(R.id.ac_subject_four_btn_sure).getVisibility());

		// 视频题：下载后自动播放
		click(a, R.id.ac_subject_four_tv_next);
		waitFor(() -> text(a, R.id.ac_subject_four_tv_content).startsWith("4、"));
		// The wait passes only once the video is downloaded and a player is playing.
		waitFor(() -> player != null && player.isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ac_subject_four_rl_surface).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ac_subject_four_img_start).getVisibility());

		// 回到答过的多选题，不能再点确定
		click(a, R.id.ac_subject_four_tv_last);
		assertTrue(text(a, R.id.ac_subject_four_tv_content).startsWith("3、"));
		// A question already judged keeps its confirm button hidden when revisited.
		assertEquals(View.GONE, a.findViewById(R.id.ac_subject_four_btn_sure).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ac_subject_four_rl_surface).getVisibility());

		// 再到视频题：已有缓存，点开始按钮播放
		click(a, R.id.ac_subject_four_tv_next);
		waitFor(() -> text(a, R.id.ac_subject_four_tv_content).startsWith("4、"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ac_subject_four_img_start).getVisibility());
		// Without clearing, the wait below could pass on the player left from the first visit
		// instead of one created by the start click.
		player = null;
		click(a, R.id.ac_subject_four_img_start);
		waitFor(() -> player != null && player.isPlaying());
		assertEquals(View.GONE, a.findViewById(R.id.ac_subject_four_img_start).getVisibility());
	}

	// 科目四模拟考试：50道题、30分钟倒计时，多选题不选直接确定算错，交卷进成绩页，寻找错题只看答错的10道多选题；
	// 再考一次全部答对，满分100通过
	@Test
	public void mockExamResultAndReview() {
		SubjectFourActivity a = open(SubjectFourActivity.class, exam(1)).get();
		assertEquals("模拟考试", text(a, R.id.ac_subject_four_tv_title));
		// 倒计时走到还剩29分整
		for (int s = 0; s < 62 && !text(a, R.id.ac_subject_four_tv_time).equals("29:0"); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("29:0", text(a, R.id.ac_subject_four_tv_time));

		List<Integer> wrong = new ArrayList<Integer>();
		Intent result = takeExam(a, false, wrong);
		assertEquals(10, wrong.size());
		// The score extra counts correct answers: 50 questions minus 10 wrong multiple-choice ones
		// gives 40.
		assertEquals(40, result.getIntExtra("score", -1));
		// About one minute of looper time passed in the loop above, so the time used starts with
		// "01:".
		assertTrue(result.getStringExtra("time").startsWith("01:"));
		assertEquals(wrong, result.getSerializableExtra("error"));

		ExaminationResult4Activity r = open(ExaminationResult4Activity.class, result).get();
		// The result page doubles the count: 40 correct shows 80.
		assertEquals("80", text(r, R.id.ac_examination_score_tv));
		assertEquals("您没有通过科目四考试，加油哦！", text(r, R.id.ac_examination_icon_tv));

		click(r, R.id.ac_examination_find_error_ll);
		Intent review = shadowOf(r).getNextStartedActivity();
		assertOpened(SubjectFourActivity.class, review);
		SubjectFourActivity b = open(SubjectFourActivity.class, review).get();
		assertEquals("错题回顾", text(b, R.id.ac_subject_four_tv_title));
		assertEquals("1/10", text(b, R.id.ac_subject_four_tv_number));
		// Review holds only the wrong questions, in the order they were recorded.
		assertEquals((int) wrong.get(0), b.questions.get(0).id);

		click(r, R.id.ac_examination_try_again_ll);
		Intent again = shadowOf(r).getNextStartedActivity();
		assertOpened(SubjectFourActivity.class, again);
		assertEquals(1, again.getIntExtra("type", -1));
		// Try-again starts a new type-1 exam and finishes the result page.
		assertTrue(r.isFinishing());

		// 再考一次，多选题也选对：50题全对，显示满分100
		List<Integer> none = new ArrayList<Integer>();
		Intent full = takeExam(open(SubjectFourActivity.class, again).get(), true, none);
		assertEquals(50, full.getIntExtra("score", -1));
		assertEquals(none, full.getSerializableExtra("error"));
		ExaminationResult4Activity f = open(ExaminationResult4Activity.class, full).get();
		assertEquals("100", text(f, R.id.ac_examination_score_tv));
		assertEquals("恭喜您顺利通过科目四考试", text(f, R.id.ac_examination_icon_tv));
		// The share text is built from the minute and second views of the result page.
		assertEquals("我的科目四模拟考试成绩：100分，用时" + text(f, R.id.ac_examination_minute_tv) + "分" + text(f, R.id.ac_examination_s_tv) + "秒", shared(f));
	}

	// 答完全部50道（各不相同）题：单选、判断题点对的选项；多选题multiRight时选齐对的选项再确定，否则不选直接确定并记下题号；然后交卷
	Intent takeExam(SubjectFourActivity a, boolean multiRight, List<Integer> wrong) {
		assertEquals("1/50", text(a, R.id.ac_subject_four_tv_number));
		int[] options = {R.id.ac_subject_four_rb_answer1, R.id.ac_subject_four_rb_answer2, R.id.ac_subject_four_rb_answer3, R.id.ac_subject_four_rb_answer4};
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 50; i++) {
			DriveQuestion q = a.questions.get(a.currentIndex);
			seen.add(q.id);
			// A multiple-choice CorrectAnswer lists option texts separated by "|"; the pipe is
			// escaped because split takes a regex.
			List<String> right = Arrays.asList(q.CorrectAnswer.split("\\|"));
			String[] texts = {q.Answer1, q.Answer2, q.Answer3, q.Answer4};
			for (int k = 0; k < 4; k++) {
				// With multiRight false, a multiple-choice question gets no clicks, so confirming
				// with nothing selected counts as wrong.
				if (right.contains(texts[k]) && (q.QuestionType != 3 || multiRight)) {
					click(a, options[k]);
				}
			}
			// QuestionType 3 marks multiple choice; only these need the confirm button.
			if (q.QuestionType == 3) {
				if (!multiRight) {
					wrong.add(q.id);
				}
				click(a, R.id.ac_subject_four_btn_sure);
			}
			if (i < 49) {
				// For i = 0 the wait is for "2、"; the last question (i = 49) has nothing to wait
				// for.
				String next = (i + 2) + "、";
				waitFor(() -> text(a, R.id.ac_subject_four_tv_content).startsWith(next));
			}
		}
		// Fifty distinct ids show the exam never repeats a question.
		assertEquals(50, seen.size());
		click(a, R.id.ac_subject_four_tv_submit);
		Intent result = shadowOf(a).getNextStartedActivity();
		assertOpened(ExaminationResult4Activity.class, result);
		return result;
	}

	// 科目四成绩页：显示答对数的两倍，满分100，90分以上通过
	@Test
	public void resultPassLine() {
		assertResult(50, "100", "恭喜您顺利通过科目四考试");
		// 45 correct shows 90 and passes, 44 shows 88 and fails, so the pass line lies between
		// them.
		assertResult(45, "90", "恭喜您顺利通过科目四考试");
		assertResult(44, "88", "您没有通过科目四考试，加油哦！");
	}

	void assertResult(int score, String shown, String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExaminationResult4Activity.class).putExtra("score", score).putExtra("time", "12:30").putExtra("error", new ArrayList<Integer>());
		ExaminationResult4Activity r = open(ExaminationResult4Activity.class, intent).get();
		assertEquals(shown, text(r, R.id.ac_examination_score_tv));
		assertEquals(message, text(r, R.id.ac_examination_icon_tv));
		// "12:30" puts "12" in the minute view.
		assertEquals("12", text(r, R.id.ac_examination_minute_tv));
	}

	static Intent exam(int type) {
		return new Intent(RuntimeEnvironment.getApplication(), SubjectFourActivity.class).putExtra("type", type);
	}
}
