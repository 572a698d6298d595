/*
 * Runs a driving-test quiz screen in three modes chosen by the "type" extra: practice that resumes
 * at a saved index, a 30-minute timed exam over a random question set, and review of questions
 * whose ids arrive in the "error" extra. onCreate binds the views, loads the question list, builds
 * the number-grid popup and shows the current question. showQuestion redraws everything from
 * questions.get(currentIndex) and from the answer state stored on that question. Option taps grade
 * single-answer questions at once through handleAnswer, while multi-select questions (type 3)
 * collect toggles until the confirm button runs checkAnswer. Missing images and videos are
 * downloaded into the local cache folders and shown if their question is still current.
 */
package com.velrerel.students.activity;

import com.velrerel.students.AppConfig;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.adapter.DriveQuestionAdapter;
import com.velrerel.students.bean.DriveQuestion;
import com.velrerel.students.database.DriveQuestionManager;
import com.velrerel.students.util.BitmapUtils;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.DialogHelper;
import com.velrerel.students.util.VideoPlayer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SubjectFourActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View rootView;//保存整个活动的根布局视图，用于关联popup
	private Drawable drawable;
	/**4个复选框的选择情况*/
	private boolean checkedA,checkedB,checkedC,checkedD;
	
	private ImageView backImage;
	private TextView titleText;
	TextView timeText;
	private ImageView timeIcon;
	private ImageView shareImage;
	private TextView contentText;
	ImageView pictureImage;
	private TextView optionA;
	private TextView optionB;
	private TextView optionC;
	private TextView optionD;
	private Button sureButton;
	private ImageView dividerTwo;
	private ImageView dividerThree;
	private LinearLayout answerLayout;
	private TextView answerText;
	private LinearLayout explainLayout;
	private RatingBar ratingBar;
	private TextView explainContentText;
	private TextView previousText;
	private TextView numberText;
	private TextView nextText;
	private TextView submitText;
	private TextView explainText;
	
	private GridView numberGrid;
	private ImageView popupCloseImage;
	private TextView popupNumberText;
	private PopupWindow numberPopup;
	
	
	/**模式：0，普通练习、1：模拟考试、2：错题回顾*/
	private int mode;
	/**当前正在浏览的驾考题的下标*/
	int currentIndex;
	/**
	 * Question list for the current mode. Each DriveQuestion also carries the user's answer state
	 * (answer, selectAnswer, the isSelect flags, rightAnswer), which showQuestion reads back when
	 * the user returns to it.
	 */
	List<DriveQuestion> questions;
	private DriveQuestionManager questionManager;
	private DriveQuestionAdapter questionAdapter; 
	private AppContext appContext;
	String videoPath;//保存当前显示的视频的本地路径
	/**
	 * Bitmap of the current question's image, kept so a tap on the picture can open it enlarged.
	 */
	Bitmap picture;
	private DialogHelper dialogHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = new AppContext();
		dialogHelper = new DialogHelper();
		rootView = LayoutInflater.from(this).inflate(R.layout.ac_subject_four, null);
		setContentView(rootView);
		// Views must be bound before initData, which builds the video player from videoSurface and
		// writes into the title and timer views.
		bindViews();
		initData();
	}
	
	
	private void bindViews() {
		backImage = (ImageView) findViewById(R.id.ac_subject_four_img_back);
		titleText = (TextView) findViewById(R.id.ac_subject_four_tv_title);
		timeText = (TextView) findViewById(R.id.ac_subject_four_tv_time);
		timeIcon = (ImageView) findViewById(R.id.ac_subject_four_img_time);
		shareImage = (ImageView) findViewById(R.id.ac_subject_four_img_share);
		contentText = (TextView) findViewById(R.id.ac_subject_four_tv_content);
		pictureImage = (ImageView) findViewById(R.id.ac_subject_four_img_picture);
		optionA = (TextView) findViewById(R.id.ac_subject_four_rb_answer1);
		optionB = (TextView) findViewById(R.id.ac_subject_four_rb_answer2);
		optionC = (TextView) findViewById(R.id.ac_subject_four_rb_answer3);
		optionD = (TextView) findViewById(R.id.ac_subject_four_rb_answer4);
		sureButton = (Button) findViewById(R.id.ac_subject_four_btn_sure);
		dividerTwo = (ImageView) findViewById(R.id.ac_subject_four_img_line2);
		dividerThree = (ImageView) findViewById(R.id.ac_subject_four_img_line3);
		answerLayout = (LinearLayout) findViewById(R.id.ac_subject_four_ll_answer);
		answerText = (TextView) findViewById(R.id.ac_subject_four_tv_answer);
		explainLayout = (LinearLayout) findViewById(R.id.ac_subject_four_ll_explain);
		ratingBar = (RatingBar) findViewById(R.id.ac_subject_four_rb_star);
		explainContentText = (TextView) findViewById(R.id.ac_subject_four_tv_explain_content);
		previousText = (TextView) findViewById(R.id.ac_subject_four_tv_last);
		numberText = (TextView) findViewById(R.id.ac_subject_four_tv_number);
		nextText = (TextView) findViewById(R.id.ac_subject_four_tv_next);
		submitText = (TextView) findViewById(R.id.ac_subject_four_tv_submit);
		explainText = (TextView) findViewById(R.id.ac_subject_four_tv_explain);
		videoContainer = (RelativeLayout) findViewById(R.id.ac_subject_four_rl_surface);
		startImage = (ImageView) findViewById(R.id.ac_subject_four_img_start);
		videoSurface = (SurfaceView) findViewById(R.id.ac_subject_four_sfv_surface);
		
		backImage.setOnClickListener(this);
		numberText.setOnClickListener(this);
		previousText.setOnClickListener(this);
		nextText.setOnClickListener(this);
		submitText.setOnClickListener(this);
		explainText.setOnClickListener(this);
		pictureImage.setOnClickListener(this);
		startImage.setOnClickListener(this);
		
		optionA.setOnClickListener(this);
		optionB.setOnClickListener(this);
		optionC.setOnClickListener(this);
		optionD.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}
	
	private void initData() {
		videoPlayer = new VideoPlayer(videoSurface, startImage);
		startTime = AppUtils.getCurrentTime();
		// A missing "type" extra falls back to practice mode.
		mode = this.getIntent().getIntExtra("type",0);
		questionManager = DriveQuestionManager.getInstance(this);
		// Questions are loaded before the popup is created, because the popup's adapter is built
		// from this list.
		loadQuestions();
		//创建PopupWindow对象，界面就是题目列表
		togglePopup();
		setModeVisibility();
		if(mode==0){//练习
			// Practice resumes where the last session stopped; nextQuestion saves this index on
			// each forward step.
			currentIndex = appContext.getPracticeIndex(this);
			titleText.setText("普通测试");
		}else if(mode==1){//模拟考试
			currentIndex = 0;
			titleText.setText("模拟考试");
			startCountdown();
		}else if(mode==2){//错题回顾
			currentIndex = 0;
			titleText.setText("错题回顾");
		}
		// showQuestion writes into the popup's number text, so it must run after togglePopup has
		// created the popup.
		showQuestion();
	}
	
	
	/**加载相应的题目*/
	private void loadQuestions() {
		// On an SQLException the exception is only printed and questions keeps its previous value,
		// which is null during onCreate.
		try {
			if(mode==0){//练习
				questions = questionManager.getSubjectFiveQuestions();
			}else if(mode==1){//模拟考试
				questions = questionManager.getRandomSubjectFiveQuestions();
			}else if(mode==2){//错题回顾
				// Review mode expects the "error" extra to be an ArrayList<Integer> of question
				// ids; the cast fails for any other serializable type.
				questions = questionManager.getQuestionsByIds((ArrayList<Integer>) this.getIntent().getSerializableExtra("error"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Exam mode swaps the explanation link and share icon for the timer and submit button;
	 * practice and review do the reverse.
	 */
	private void setModeVisibility() {
		if(mode==0||mode==2){
			timeIcon.setVisibility(View.GONE);
			timeText.setVisibility(View.GONE);
			submitText.setVisibility(View.GONE);
			explainText.setVisibility(View.VISIBLE);
		}else if(mode==1){
			shareImage.setVisibility(View.GONE);
			explainText.setVisibility(View.GONE);
			timeIcon.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			submitText.setVisibility(View.VISIBLE);
		}
	}
	
	/**上一题*/
	private void previousQuestion(){
		// Stepping back from the first question only shows a toast, so the index never drops below
		// 0.
		if(currentIndex==0){
			Toast.makeText(this, "已经是第一题了！", 2000).show();
		}else{
			currentIndex--;
			if(mode==0){
			}
			// Going back redraws at once, unlike nextQuestion, which waits 300 ms.
			showQuestion();
		}
	}
	
	/**下一题*/
	private void nextQuestion(){
		// On the last question forward navigation stops with a toast, so currentIndex stays within
		// questions.size()-1.
		if(currentIndex==questions.size()-1){
			Toast.makeText(this, "已经是最后一题了！", 2000).show();
		}else{
			// The index advances now, but the screen keeps showing the old question until the
			// delayed refresh, so the chosen option's icon stays visible for 300 ms.
			currentIndex++;
			if(mode==0){
				appContext.savePracticeIndex(currentIndex, this);
			}
			// The redraw goes through handler because the TimerTask runs on a background thread,
			// while showQuestion changes views that must be touched on the main thread.
			final Timer timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = MSG_REFRESH;
					handler.sendMessage(message);
					timer.cancel();//用完即结束计时线程
				}
			},300);//延时300毫秒后刷新题目
		}
	}
	
	/**直接交卷**/
	final void submitExam() {
		Toast.makeText(this, "交卷成功", 2000).show();
		Intent intent = new Intent(this, ExaminationResult4Activity.class);
		// The result screen receives the exam score, the time used and the ids of wrongly answered
		// questions.
		intent.putExtra("score", score);
		// Reads the remaining time from timeText, so it expects the countdown to have written its
		// m:s text there.
		intent.putExtra("time", formatElapsedTime(timeText.getText().toString()));
		intent.putExtra("error", wrongQuestionIds);
		this.startActivity(intent);
		finish();
	}
	
	/**显示驾考的题目解析**/
	private void showExplain() {
		explainLayout.setVisibility(View.VISIBLE);
	}
	

	/**检查答案*/
	private void checkAnswer() {
		// Options are locked first, so a multi-select answer cannot change after confirmation.
		setOptionsClickable(false);
		String correctLetter="";
		String selectLetter="";
		DriveQuestion question = questions.get(currentIndex);
		// The chosen letters are built in A-D order and also stored on the question, so
		// showQuestion can redraw the same selection later.
		if(checkedA){
			question.isSelectOne = true ;
			selectLetter = selectLetter+"A";
		}
		if(checkedB){
			question.isSelectTwo = true ;
			selectLetter = selectLetter+"B";
		}
		if(checkedC){
			question.isSelectThree = true;
			selectLetter = selectLetter+"C";
		}
		if(checkedD){
			question.isSelectFour = true ;
			selectLetter = selectLetter+"D";
		}
		// CorrectAnswer may list several option texts joined by '|'; each option whose text
		// appears among them adds its letter, again in A-D order. For example "x|z" with Answer1
		// "x" and Answer3 "z" gives "AC", and only a selection of exactly A and C matches.
		String[] correctAnswers = question.CorrectAnswer.split("\\|");
		if(containsAnswer(question.Answer1, correctAnswers)){
			correctLetter = correctLetter+"A";
		}
		if(containsAnswer(question.Answer2, correctAnswers)){
			correctLetter = correctLetter+"B";
		}
		if(containsAnswer(question.Answer3, correctAnswers)){
			correctLetter = correctLetter+"C";
		}
		if(containsAnswer(question.Answer4, correctAnswers)){
			correctLetter = correctLetter+"D";
		}
		// Setting rightAnswer marks the question as answered; showQuestion treats an empty value
		// as unanswered.
		question.rightAnswer = correctLetter;
		if(selectLetter.equals(correctLetter)){
			question.answer = 1;
			if(mode==1){
				score++;
			}
			questionAdapter.notifyDataSetChanged();
			// A correct answer on the last question only shows a toast; nothing is submitted
			// automatically.
			if(currentIndex==questions.size()-1){
				Toast.makeText(this, "已完成所有题目", 2000).show();
			}else{
				nextQuestion();
			}
		}else{
			// Answer 2 marks a wrong answer. In practice and review the correct letters are shown,
			// but unlike handleAnswer the explanation is not opened.
			question.answer = 2;
			questionAdapter.notifyDataSetChanged();
			if(mode==0||mode==2){//错题回顾、普通练习
				answerText.setText("你答错了！标准答案："+correctLetter);
				answerLayout.setVisibility(View.VISIBLE);
			}else if(mode==1){//模拟考试
				// In exam mode a wrong answer records the question id and moves on without showing
				// the solution.
				if("".equals(errorIdText)){
					errorIdText = errorIdText+questions.get(currentIndex).id;
				}else{
					errorIdText = errorIdText+","+questions.get(currentIndex).id;
				}
				wrongQuestionIds.add(questions.get(currentIndex).id);
				nextQuestion();
			}
		}
	}
	
	/**判断正确答案中，是否包含给出的A、B、C、D选项*/
	private boolean containsAnswer(String answer,String[] correctAnswers){
		// Linear scan that stops at the first exact, case-sensitive string match.
		boolean contained = false;
		for (int i = 0; i < correctAnswers.length; i++) {
			if(answer.equals(correctAnswers[i])){
				contained = true;
				break;
			}
		}
		return contained;
	}
	
	
	final void showQuestion(){
		// Icons are reset first so the previous question's marked options don't carry over.
		resetOptionIcons();
		DriveQuestion question = questions.get(currentIndex);
		// The confirm button appears only for a multi-select question that is still unanswered.
		if(question.QuestionType == 3&&"".equals(question.rightAnswer)){
			sureButton.setVisibility(View.VISIBLE);
		}else{
			sureButton.setVisibility(View.GONE);
		}
		
		// Unanswered: options become clickable again and pending multi-select toggles are cleared.
		if("".equals(question.rightAnswer)){
			setOptionsClickable(true);
			answerLayout.setVisibility(View.GONE);
			if(question.QuestionType==3){
				checkedA = false;
				checkedB = false;
				checkedC = false;
				checkedD = false;
			}
		}else{
			// Answered: options stay locked and the stored selection is redrawn. Multi-select uses
			// setOptionIcon to mark several options; single choice uses selectOptionIcon, which
			// leaves only one marked.
			String selectLetter = "";
			setOptionsClickable(false);
			if(question.QuestionType == 3){
				if(question.isSelectOne){
					setOptionIcon(optionA, R.drawable.rbtn_answer_a_p);
					selectLetter = selectLetter+"A";
				}
				if(question.isSelectTwo){
					setOptionIcon(optionB, R.drawable.rbtn_answer_b_p);
					selectLetter = selectLetter+"B";
				}
				if(question.isSelectThree){
					setOptionIcon(optionC, R.drawable.rbtn_answer_c_p);
					selectLetter = selectLetter+"C";
				}
				if(question.isSelectFour){
					setOptionIcon(optionD, R.drawable.rbtn_answer_d_p);
					selectLetter = selectLetter+"D";
				}
			}else{
				int answer = question.selectAnswer;
				if(answer==1){
					selectOptionIcon(optionA, R.drawable.rbtn_answer_a_p);
					selectLetter = "A";
				}else if(answer==2){
					selectOptionIcon(optionB, R.drawable.rbtn_answer_b_p);
					selectLetter = "B";
				}else if(answer==3){
					selectLetter = "C";
					selectOptionIcon(optionC, R.drawable.rbtn_answer_c_p);
				}else if(answer==4){
					selectOptionIcon(optionD, R.drawable.rbtn_answer_d_p);
					selectLetter = "D";
				}
			}
			// In practice and review the wrong-answer panel reappears when the rebuilt letters
			// differ from rightAnswer; exam mode never shows it.
			if(mode==0||mode==2){//错题回顾、普通练习
				if(question.rightAnswer.equals(selectLetter)){
					answerLayout.setVisibility(View.GONE);
				}else{
					answerText.setText("你答错了！标准答案："+question.rightAnswer);
					answerLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// The explanation starts hidden on every question and opens only through the explanation
		// link or a wrong single-choice answer in practice or review.
		explainLayout.setVisibility(View.GONE);
		contentText.setText((currentIndex+1)+"、"+question.QuestionContent);
		if(question.ImageUrl!=null&&!"".equals(question.ImageUrl)){
			// The image is looked up in the local cache folder first; the download below writes
			// into the same folder, since "pic/" under /sdcard/drivetest/ is BITMAPS_PATH.
			picture = DialogHelper.loadBitmap(BITMAPS_PATH+question.ImageUrl, this);
			if(picture==null){//本地无缓存，下载完成前不显示上一题的图片
				pictureImage.setVisibility(View.GONE);
				downloadResource("/subjectPath/"+question.ImageUrl, "pic/"+question.ImageUrl);
			}else{
				pictureImage.setImageBitmap(picture);
				pictureImage.setVisibility(View.VISIBLE);
				System.gc();
			}
		}else{
			pictureImage.setVisibility(View.GONE);
		}
		// Any playing video is stopped before the new question's media is set up.
		videoPlayer.stop();
		//设置视频路径
		if(question.VideoUrl!=null&&!"".equals(question.VideoUrl)){
			if(BitmapUtils.fileExists(VIDEOS_PATH+question.VideoUrl)){//已经有缓存
				videoPath = VIDEOS_PATH+question.VideoUrl;
				// videoPrepared starts false, so the first cached video after the screen opens
				// waits for the start button; after that each cached video plays as soon as its
				// question appears.
				if(videoPrepared){
					videoPlayer.setVideoPath(videoPath);
					videoPlayer.play();
				}
				videoPrepared = true;
				videoContainer.setVisibility(View.VISIBLE);
			}else{
				videoContainer.setVisibility(View.GONE);//下载完成前不显示上一题的视频
				// The "video/" target under /sdcard/drivetest/ is VIDEOS_PATH, so a finished
				// download counts as cached on the next visit.
				downloadResource("/MP4s/"+question.VideoUrl, "video/"+question.VideoUrl);
			}
		}else{
			videoContainer.setVisibility(View.GONE);
		}
		optionA.setText(question.Answer1);
		optionB.setText(question.Answer2);
		// Types 1 and 3 show four options with their dividers; any other type shows only A and B.
		if(question.QuestionType==1||question.QuestionType==3){
			dividerTwo.setVisibility(View.VISIBLE);
			dividerThree.setVisibility(View.VISIBLE);
			optionC.setVisibility(View.VISIBLE);
			optionD.setVisibility(View.VISIBLE);
			optionC.setText(question.Answer3);
			optionD.setText(question.Answer4);
		}else{
			dividerTwo.setVisibility(View.GONE);
			dividerThree.setVisibility(View.GONE);
			optionC.setVisibility(View.GONE);
			optionD.setVisibility(View.GONE);
		}
        explainContentText.setText(Html.fromHtml(question.QuestionExplain));
		// Both counters show a 1-based position; index 4 of 100 questions reads "5/100".
		numberText.setText((currentIndex+1)+"/"+questions.size());
		popupNumberText.setText((currentIndex+1)+"/"+questions.size());
	}
	
	/**
	 * Cache folders that showQuestion checks; downloadResource fills the same folders.
	 */
	final String BITMAPS_PATH = "/sdcard/drivetest/pic/";
	final String VIDEOS_PATH = "/sdcard/drivetest/video/";
	
	public void startCountdown(){
        // 30 minutes is 1,800,000 ms, ticking once a second. The label is minutes:seconds without
        // zero padding, so 125,000 ms left shows "2:5"; formatElapsedTime parses this form.
        countdown = new CountDownTimer(30*60*1000, 1000) {
            public void onTick(long millisUntilFinished) {
            	timeText.setText(millisUntilFinished/(1000)/60 +":"+millisUntilFinished/(1000)%60);
            }
            public void onFinish() {
            	Toast.makeText(SubjectFourActivity.this, "时间到", Toast.LENGTH_SHORT).show();
            	// When time runs out the exam is submitted automatically.
            	submitExam();
            }
         }.start();
    }
	
	@Override
	public void onClick(View v) {
		DriveQuestion question = questions.get(currentIndex);
		if(v==previousText){//上一题
			previousQuestion();
		}else if(v==numberText){//题号
			// The same number label both opens the popup and closes it.
			if(numberPopup.isShowing()){
				togglePopup();
			}else{
				numberPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		}else if(v==nextText){//下一题
			nextQuestion();
		}else if(v==submitText){//交卷提交
			submitExam();
		}else if(v==explainText){//解析
			showExplain();
		}else if(v==popupCloseImage){//关闭题号列表
			numberPopup.dismiss();
		}else if(v==optionA){//A选项
			// Multi-select: taps only toggle the pending choice and its icon; grading waits for
			// the confirm button.
			if(question.QuestionType == 3){
				if(checkedA){
					setOptionIcon(optionA, R.drawable.rbtn_answer_a_n);
					checkedA = false;
				}else{
					setOptionIcon(optionA, R.drawable.rbtn_answer_a_p);
					checkedA = true;
				}
			}else{
				// Single choice: grading happens on the tap itself, options are locked, and the
				// choice is stored as 1 to 4 so showQuestion can redraw it.
				selectOptionIcon(optionA, R.drawable.rbtn_answer_a_p);
				setOptionsClickable(false);
				question.selectAnswer = 1;
				// An answer counts as right when the option text equals CorrectAnswer exactly;
				// findCorrectLetter also records the right letter on the question.
				if(question.CorrectAnswer.equals(question.Answer1)){//答对
					handleAnswer(true, findCorrectLetter());
				}else{
					handleAnswer(false,findCorrectLetter());
				}
			}
		}else if(v==optionB){//B选项
			if(question.QuestionType == 3){
				if(checkedB){
					setOptionIcon(optionB, R.drawable.rbtn_answer_b_n);
					checkedB = false;
				}else{
					setOptionIcon(optionB, R.drawable.rbtn_answer_b_p);
					checkedB = true;
				}
			}else{
				question.selectAnswer = 2;
				selectOptionIcon(optionB, R.drawable.rbtn_answer_b_p);
				setOptionsClickable(false);
				if(question.CorrectAnswer.equals(question.Answer2)){//答对
					handleAnswer(true, findCorrectLetter());
				}else{
					handleAnswer(false,findCorrectLetter());
				}
			}
		}else if(v==optionC){//C选项
			if(question.QuestionType == 3){
				if(checkedC){
					setOptionIcon(optionC, R.drawable.rbtn_answer_c_n);
					checkedC = false;
				}else{
					setOptionIcon(optionC, R.drawable.rbtn_answer_c_p);
					checkedC = true;
				}
			}else{
				question.selectAnswer = 3;
				selectOptionIcon(optionC, R.drawable.rbtn_answer_c_p);
				setOptionsClickable(false);
				if(question.CorrectAnswer.equals(question.Answer3)){//答对
					handleAnswer(true, findCorrectLetter());
				}else{
					handleAnswer(false,findCorrectLetter());
				}
			}
		}else if(v==optionD){//D选项
			if(question.QuestionType == 3){
				if(checkedD){
					setOptionIcon(optionD, R.drawable.rbtn_answer_d_n);
					checkedD = false;
				}else{
					setOptionIcon(optionD, R.drawable.rbtn_answer_d_p);
					checkedD = true;
				}
			}else{
				question.selectAnswer = 4;
				selectOptionIcon(optionD, R.drawable.rbtn_answer_d_p);
				setOptionsClickable(false);
				if(question.CorrectAnswer.equals(question.Answer4)){//答对
					handleAnswer(true, findCorrectLetter());
				}else{
					handleAnswer(false, findCorrectLetter());
				}
			}
		}else if(v==backImage){//返回
			finish();
		}else if(v==pictureImage){//查看大图
			dialogHelper.showBigImageDialog(this, picture);
		}else if(v==sureButton){//多选确定按钮
			// The button is hidden before grading, so a selection can be confirmed only once.
			sureButton.setVisibility(View.GONE);
			checkAnswer();
		}else if(v==startImage){
			// Plays whatever videoPath holds, which is set when a cached or downloaded video was
			// last shown.
			videoPlayer.setVideoPath(videoPath);
			videoPlayer.play();
		}
	}
	
	
	/**
	 * Records the outcome of a single-choice answer: answer 1 means right, 2 wrong, and notifying
	 * the adapter lets the number grid reflect those values. Right answers advance and, in the
	 * exam, add to the score; wrong ones show the solution and explanation in practice and review,
	 * or log the id and advance in the exam.
	 */
	private void handleAnswer(boolean isRight, String correctLetter){
		if(isRight){//答对
			if(mode==1){
				score++;
			}
			questions.get(currentIndex).answer = 1;
			questionAdapter.notifyDataSetChanged();
			if(currentIndex==questions.size()-1){
				Toast.makeText(this, "已完成所有题目", 2000).show();
			}else{
				nextQuestion();
			}
		}else{//答错
			questions.get(currentIndex).answer = 2;
			questionAdapter.notifyDataSetChanged();
			if(mode==0||mode==2){//错题回顾、普通练习
				//显示标准答案和解析
				answerText.setText("你答错了！标准答案："+correctLetter);
				answerLayout.setVisibility(View.VISIBLE);
				showExplain();
			}else if(mode==1){//模拟考试
				if("".equals(errorIdText)){
					errorIdText = errorIdText+questions.get(currentIndex).id;
				}else{
					errorIdText = errorIdText+","+questions.get(currentIndex).id;
				}
				wrongQuestionIds.add(questions.get(currentIndex).id);
				nextQuestion();
			}
		}
	}
	
	/**从题目的ABCD选项中,根据正确答案,找出正确的选项*/
	private String findCorrectLetter() {
		DriveQuestion question = questions.get(currentIndex);
		// Takes the first option whose text equals CorrectAnswer; if none matches the result stays
		// empty, and showQuestion then still treats the question as unanswered.
		String rightAnswer="";
		if(question.CorrectAnswer.equals(question.Answer1)){
			rightAnswer="A";
		}else if(question.CorrectAnswer.equals(question.Answer2)){
			rightAnswer="B";
		}else if(question.CorrectAnswer.equals(question.Answer3)){
			rightAnswer="C";
		}else if(question.CorrectAnswer.equals(question.Answer4)){
			rightAnswer="D";
		}
		question.rightAnswer = rightAnswer;
		return rightAnswer;
	}
	
	private void setOptionIcon(TextView textView, int drawableId){
		drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
		// its minimum width and height first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);//左、顶、右、低
	}
	
	/**
	 * Single-choice marking: clears all four icons, then marks one.
	 */
	private void selectOptionIcon(TextView textView, int drawableId){
		resetOptionIcons();
		setOptionIcon(textView, drawableId);
	}
	
	private void resetOptionIcons(){//重置图标
		setOptionIcon(optionA , R.drawable.rbtn_answer_a_n);
		setOptionIcon(optionB , R.drawable.rbtn_answer_b_n);
		setOptionIcon(optionC , R.drawable.rbtn_answer_c_n);
		setOptionIcon(optionD , R.drawable.rbtn_answer_d_n);
	}
	
	/**
	 * Locking works by removing the click listeners; passing true attaches this activity as the
	 * listener again.
	 */
	private void setOptionsClickable(boolean clickable){
		if(clickable){
			optionA.setOnClickListener(this);
			optionB.setOnClickListener(this);
			optionC.setOnClickListener(this);
			optionD.setOnClickListener(this);
		}else{
			optionA.setOnClickListener(null);
			optionB.setOnClickListener(null);
			optionC.setOnClickListener(null);
			optionD.setOnClickListener(null);
		}
	}
	
	/**
	 * The first call creates the popup; later calls only dismiss it.
	 */
	private void togglePopup() {
		if(numberPopup!=null){
			numberPopup.dismiss();
		}else{
			createPopup();
		}
	}

	private void createPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_subject_one, null);
		numberGrid = (GridView) contentView.findViewById(R.id.popup_subject_one_gv_number);
		popupCloseImage = (ImageView) contentView.findViewById(R.id.popup_subject_one_img_close);
		popupNumberText = (TextView) contentView.findViewById(R.id.popup_subject_one_tv_number);
		popupCloseImage.setOnClickListener(this);
		// The adapter is built from the current questions list, so loadQuestions must have run
		// before this.
		questionAdapter = new DriveQuestionAdapter(this,questions);
		numberGrid.setAdapter(questionAdapter);
		numberGrid.setOnItemClickListener(this);
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		// The popup covers the whole screen, sized from the display's width and height.
		numberPopup = new PopupWindow(contentView, width, height);
		numberPopup.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
		numberPopup.setFocusable(true);
		// Outside touches do not dismiss it, leaving the close icon or a grid choice to do so.
		numberPopup.setOutsideTouchable(false);
		numberPopup.update();
	}
	
	/**
	 * Turns the time left in the 30-minute exam into time used, as zero-padded mm:ss. For example
	 * "25:30" left gives 29-25=4 minutes and 60-30=30 seconds, so "04:30". With 0 seconds left, as
	 * in "25:0", seconds becomes 60 and carries into the minutes, giving "05:00".
	 */
	private String formatElapsedTime(String remainingTime){
		 String[] minutesAndSeconds = remainingTime.split(":");
		 int minutes = 29-Integer.parseInt(minutesAndSeconds[0]);
		 int seconds = 60-Integer.parseInt(minutesAndSeconds[1]);
		 //剩余秒数为0时进位到分钟
		 if(seconds==60){
			 minutes++;
			 seconds = 0;
		 }
		 String minutesStr = minutes+"";
		 String secondsStr = seconds+"";
		 minutesStr = minutes<10?"0"+minutesStr:minutesStr;
		 secondsStr = seconds<10?"0"+secondsStr:secondsStr;
		 return minutesStr+":"+secondsStr;
	}
	
	
	/**
	 * Ids of questions answered wrong during the exam, sent as the "error" extra to the result
	 * screen.
	 */
	ArrayList<Integer> wrongQuestionIds = new ArrayList<Integer>();
	/**
	 * Counts correct answers in exam mode only.
	 */
	int score = 0;
	private final int MSG_SUBMIT_SUCCESS=1;
	private final int MSG_SUBMIT_FAIL=2;
	private final int MSG_NETWORK_SLOW=3;
	private final int MSG_REFRESH=4;
	RelativeLayout videoContainer;//视频容器
	private ImageView startImage;//开始按钮
	private SurfaceView videoSurface;
	VideoPlayer videoPlayer;
	CountDownTimer countdown;
	private String startTime="";
	
	private String errorIdText = "";
	/**
	 * Created on the main thread, so its messages are handled there; nextQuestion posts
	 * MSG_REFRESH to redraw after its delay.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case MSG_SUBMIT_SUCCESS:
				Toast.makeText(SubjectFourActivity.this, "交卷成功", 2000).show();
				Intent intent = new Intent(SubjectFourActivity.this, ExaminationResult4Activity.class);
				intent.putExtra("score", score);
				intent.putExtra("time", formatElapsedTime(timeText.getText().toString()));
				intent.putExtra("error", wrongQuestionIds);
				startActivity(intent);
				finish();
				break;
			case MSG_SUBMIT_FAIL:
				Toast.makeText(SubjectFourActivity.this, "交卷失败", 2000).show();
				break;
			case MSG_NETWORK_SLOW:
				Toast.makeText(SubjectFourActivity.this, "当前网络较慢、请稍后再试", 2000).show();
				break;
			case MSG_REFRESH:{
				showQuestion();
			}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position is used directly as the question index, since the adapter is built
		// from the same list.
		currentIndex = position;
		showQuestion();
		numberPopup.dismiss();
	}
	
	private boolean videoPrepared = false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//离开页面后停止计时，否则时间到时仍会交卷
		if(countdown!=null){
			countdown.cancel();
		}
	}
	
	/**
	 *  下载图片或视频资源
	 * @param uri
	 * @param targetPath
	 */
	private void downloadResource(String uri,String targetPath){
		HttpUtils httpUtils = new HttpUtils();
		// The finished file's name is compared with the current question's image and video names,
		// so a download that ends after the user has moved on is only kept in the cache, where
		// showQuestion finds it next time. The match needs ImageUrl and VideoUrl to be bare file
		// names, since getName drops folders.
		httpUtils.download(AppConfig.HOST+uri, "/sdcard/drivetest/"+targetPath, true, true,new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if(responseInfo.result.getName().equals(questions.get(currentIndex).ImageUrl)){
					picture = DialogHelper.loadBitmap(responseInfo.result.getAbsolutePath(), SubjectFourActivity.this);
					if(picture==null){
						AppUtils.showToast(SubjectFourActivity.this, "下载资源错误");
					}else{
						pictureImage.setImageBitmap(picture);
						pictureImage.setVisibility(View.VISIBLE);
						videoContainer.setVisibility(View.GONE);
						System.gc();
					}
				}else if(responseInfo.result.getName().equals(questions.get(currentIndex).VideoUrl)){
					if(BitmapUtils.fileExists(responseInfo.result.getAbsolutePath())){
						videoPath = responseInfo.result.getAbsolutePath();
						videoPlayer.setVideoPath(videoPath);
						videoPlayer.play();
						videoContainer.setVisibility(View.VISIBLE);
						pictureImage.setVisibility(View.GONE);
					}else{
						AppUtils.showToast(SubjectFourActivity.this, "下载资源错误");
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only shows a toast; the media stays hidden and the download starts
				// again the next time the question is shown.
				Toast.makeText(SubjectFourActivity.this.getBaseContext(), "下载失败,请检查网络", 2000).show();
			}
		});
	}
	
}
