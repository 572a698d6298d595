/*
 * A driving-test question screen that runs in one of three modes picked by the "type" intent
 * extra: 0 is practice that resumes at a saved index, 1 is a 45-minute mock exam, and 2 reviews
 * the question IDs passed in the "error" extra. onCreate inflates the layout, wires the listeners,
 * loads the questions, builds the question-number popup and then draws the question at
 * currentIndex. Tapping an option records the choice on the shared DriveQuestion, works out the
 * correct letter, and lets handleAnswer update status and score, then either show the explanation
 * or move on. Moving forward waits 300 ms through a Timer whose message reaches handler, which
 * redraws the question. The mock exam ends through submitExam, from the submit button or when the
 * countdown finishes, and passes the score, elapsed time and wrong IDs to
 * ExaminationResultActivity.
 */
package com.velrerel.students.activity;

import com.velrerel.students.AppConfig;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.adapter.DriveQuestionAdapter;
import com.velrerel.students.bean.DriveQuestion;
import com.velrerel.students.database.DriveQuestionManager;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.DialogHelper;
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

/**
 * 科目一答题页面
 */
public class SubjectOneActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
    private ImageView imgBack; //返回图片按钮
    private TextView tvTitle; //标题
    TextView tvTime; //计时
    private ImageView imgTime; //计时图片
    private ImageView imgShare; //分享按钮
    private TextView tvContent; //题目内容
    ImageView imgPicture; //题目图片，有则加载，没有则不显示
    private TextView tvAnswer1; //第一个选项
    private TextView tvAnswer2; //第二个选项
    private TextView tvAnswer3; //第三个选项
    private TextView tvAnswer4; //第四个选项
    private ImageView imgLine2; //第二个选项的分隔线
    private ImageView imgLine3; //第三个选项的分隔线
    private LinearLayout llAnswer; //显示用户答案
    private TextView tvAnswerResult; //显示用户答案内容
    private LinearLayout llExplain; //显示题解页面
    private RatingBar ratingStar; //题解的星级
    private TextView tvExplainContent; //题解内容
    private TextView tvNumber; //题号
    private TextView tvLast; //上一题按钮
    private TextView tvNext; //下一题按钮
    private TextView tvSubmit; //交卷按钮
    private TextView tvExplain; //显示题解按钮
    private PopupWindow popupWindow; //题号显示弹出框
    private GridView gridView; //表格容器
    private TextView tvPopupNumber; //表格弹出框题号显示
    private ImageView imgPopupClose; //关闭按钮
    private DriveQuestionAdapter gridAdapter; //题号表格适配器
    private View rootView; //弹出框的锚点视图
    private List<DriveQuestion> questions; //声明集合对象
    private DriveQuestionManager questionManager; //声明数据库获取对象
    private AppContext appContext;
    private int examType;//考试类型 0 普通测试 1 模拟考试 2 错题回顾
    private int currentIndex; //当前题号
    private Drawable drawable; //答案选项图标
    DriveQuestion currentQuestion; //当前问题
    /**
     * Codes stored in DriveQuestion.selectAnswer; showQuestion maps them back to the highlighted
     * option and its letter, so 1 to 4 mean A to D.
     */
    private final int answerA = 1;
    private final int answerB = 2;
    private final int answerC = 3;
    private final int answerD = 4;
    private DialogHelper dialogHelper;
    Bitmap bitmap; //图片缓存
    /**
     * Only raised in mock-exam mode, by one for each correct first answer, because the options are
     * disabled after a tap.
     */
    int score = 0;//考试分数
    private String startTime = "";
    /**
     * Comma-joined IDs of wrong mock-exam answers, e.g. "12" after the first miss and "12,37"
     * after the second; the empty check decides whether a comma is needed.
     */
    private String errorIdText = "";//错误题目的ID集合
    /**
     * Reset to 0 each time showQuestion starts a download, and raised by each failed attempt in
     * downloadImage.
     */
    int retryCount;//最多重试3次

    /**
     * Sent to the result screen under "error"; review mode reads the same key back as an ArrayList
     * of IDs.
     */
    ArrayList<Integer> wrongQuestionIds = new ArrayList<Integer>();
    CountDownTimer countdown;//模拟考试计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //构建应用核心数据核心对象
        appContext = new AppContext();
        //构建一个图片加载工具类
        dialogHelper = new DialogHelper();
        //从布局中加载视图，并设置根视图
        rootView = LayoutInflater.from(this).inflate(R.layout.ac_subject_one, null);
        // The same view is kept in rootView because the question-number popup is anchored to it
        // when shown.
        setContentView(rootView);
        //通过findViewbyid方法获取控件实例
        initViews();
        //初始化展示
        initData();
    }

    /*初始化ui*/
    private void initViews() {
        imgBack = (ImageView) findViewById(R.id.ac_subject_one_img_back);
        tvTitle = (TextView) findViewById(R.id.ac_subject_one_tv_title);
        tvTime = (TextView) findViewById(R.id.ac_subject_one_tv_time);
        imgTime = (ImageView) findViewById(R.id.ac_subject_one_img_time);
        imgShare = (ImageView) findViewById(R.id.ac_subject_one_img_share);
        tvContent = (TextView) findViewById(R.id.ac_subject_one_tv_content);
        imgPicture = (ImageView) findViewById(R.id.ac_subject_one_img_picture);
        tvAnswer1 = (TextView) findViewById(R.id.ac_subject_one_rb_answer1);
        tvAnswer2 = (TextView) findViewById(R.id.ac_subject_one_rb_answer2);
        tvAnswer3 = (TextView) findViewById(R.id.ac_subject_one_rb_answer3);
        tvAnswer4 = (TextView) findViewById(R.id.ac_subject_one_rb_answer4);
        imgLine2 = (ImageView) findViewById(R.id.ac_subject_one_img_line2);
        imgLine3 = (ImageView) findViewById(R.id.ac_subject_one_img_line3);
        llAnswer = (LinearLayout) findViewById(R.id.ac_subject_one_ll_answer);
        tvAnswerResult = (TextView) findViewById(R.id.ac_subject_one_tv_answer);
        llExplain = (LinearLayout) findViewById(R.id.ac_subject_one_ll_explain);
        ratingStar = (RatingBar) findViewById(R.id.ac_subject_one_rb_star);
        tvExplainContent = (TextView) findViewById(R.id.ac_subject_one_tv_explain_content);
        tvLast = (TextView) findViewById(R.id.ac_subject_one_tv_last);
        tvNumber = (TextView) findViewById(R.id.ac_subject_one_tv_number);
        tvNext = (TextView) findViewById(R.id.ac_subject_one_tv_next);
        tvSubmit = (TextView) findViewById(R.id.ac_subject_one_tv_submit);
        tvExplain = (TextView) findViewById(R.id.ac_subject_one_tv_explain);
        imgBack.setOnClickListener(this);
        tvNumber.setOnClickListener(this);
        tvLast.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvExplain.setOnClickListener(this);
        imgPicture.setOnClickListener(this);
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);
    }

    /*初始化数据*/
    private void initData() {
        //获取当前时间
        startTime = AppUtils.getCurrentTime();
        //获取考试类别
        examType = getIntent().getIntExtra("type", 0);
        //获取专门获取科目一的问题的dao
        questionManager = DriveQuestionManager.getInstance(this);

        //加载试题（按不同考试类型加载试题）
        loadQuestions();

        //加入弹框
        togglePopup();
        //按考试类型设置控件显示
        applyModeVisibility();
        // Only practice mode resumes where the user stopped; the index comes from the value
        // nextQuestion saves in that mode.
        if (examType == 0) {
            //获取上次答题历史题号
            currentIndex = appContext.getLastQuestionIndex(this);
            tvTitle.setText("普通测试");
        } else if (examType == 1) {
            currentIndex = 0;
            tvTitle.setText("模拟考试");

            //开启计时
            startCountdown();

        } else if (examType == 2) {
            currentIndex = 0;
            tvTitle.setText("错题回顾");
        }

        // Needs a non-empty list, since it reads questions.get(currentIndex) at once.
        showQuestion();

    }

    private void loadQuestions() {
        try {
            if (examType == 0) {
                // Practice and mock exam differ only in which manager query fills the list; review
                // mode instead loads the questions whose IDs arrived in the intent.
                questions = questionManager.getSubjectFourQuestions();
            } else if (examType == 1) {
                questions = questionManager.getRandomSubjectFourQuestions();
            } else if (examType == 2) {
                @SuppressWarnings("unchecked")
                ArrayList<Integer> wrongList = (ArrayList<Integer>) getIntent().getSerializableExtra("error");
                questions = questionManager.getQuestionsByIds(wrongList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void applyModeVisibility() {
        // Practice and review hide the timer and submit button and offer the explanation; the mock
        // exam does the reverse and also hides sharing.
        if (examType == 0 || examType == 2) {
            imgTime.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.GONE);
            tvExplain.setVisibility(View.VISIBLE);
        } else if (examType == 1) {
            imgShare.setVisibility(View.GONE);
            tvExplain.setVisibility(View.GONE);
            imgTime.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            tvSubmit.setVisibility(View.VISIBLE);
        }
    }

    private void prevQuestion() {
        if (currentIndex == 0) {
            Toast.makeText(this, "已经是第一题了！", 2000).show();
        } else {
            // Going back redraws at once, unlike nextQuestion, which delays the redraw.
            currentIndex--;
            if (examType == 0) {
            }
            showQuestion();
        }
    }

    private void nextQuestion() {
        // The bound check stops currentIndex from passing the last item, e.g. index 99 in a list
        // of 100.
        if (currentIndex == questions.size() - 1) {
            Toast.makeText(this, "已经是最后一题了！", 2000).show();
        } else {
            // The index moves forward at once, so in practice mode the saved position is the
            // question about to be shown.
            currentIndex++;
            if (examType == 0) {
                appContext.saveLastQuestionIndex(currentIndex, this);
            }
            // The daemon Timer runs its task on a background thread, so it only posts message 4;
            // handler then calls showQuestion on the main thread, where views may be touched. The
            // 300 ms delay keeps the just-answered question visible briefly.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                public void run() {
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                    timer.cancel();//用完即结束计时线程
                }
            }, 300);
        }
    }

    final void submitExam() {
        Toast.makeText(this, "交卷成功", 2000).show();
        Intent intent = new Intent(this, ExaminationResultActivity.class);
        intent.putExtra("score", score);
        // Elapsed time is derived from the remaining time that the countdown last wrote into
        // tvTime.
        intent.putExtra("time", formatElapsedTime(tvTime.getText().toString()));
        intent.putExtra("error", wrongQuestionIds);
        startActivity(intent);
        finish();
    }

    private void showExplain() {
        llExplain.setVisibility(View.VISIBLE);
    }

    final void showQuestion() {
        //重新设置选项的图标
        resetAnswerIcons();
        // An empty rightAnswer means the question has not been answered yet, since only
        // resolveCorrectLetter fills it when an option is tapped. Answered questions are redrawn
        // with their choice locked in.
        if ("".equals(questions.get(currentIndex).rightAnswer)) {
            setAnswerClickable(true);
            llAnswer.setVisibility(View.GONE);
        } else {
            //设置选项无法点击
            setAnswerClickable(false);
            String selectedLetter = "";
            int selectAnswer = questions.get(currentIndex).selectAnswer;
            if (selectAnswer == answerA) {
                //设置第一个答案的图标背景
                highlightAnswer(tvAnswer1, R.drawable.rbtn_answer_a_p);
                selectedLetter = "A";
            } else if (selectAnswer == answerB) {
                //设置第二个答案的图标背景
                highlightAnswer(tvAnswer2, R.drawable.rbtn_answer_b_p);
                selectedLetter = "B";
            } else if (selectAnswer == answerC) {
                //设置第三个答案的图标背景
                highlightAnswer(tvAnswer3, R.drawable.rbtn_answer_c_p);
                selectedLetter = "C";
            } else if (selectAnswer == answerD) {
                //设置第四个答案的图标背景
                highlightAnswer(tvAnswer4, R.drawable.rbtn_answer_d_p);
                selectedLetter = "D";
            }
            // In the mock exam a revisited answer is shown without saying whether it was right;
            // practice and review show the standard answer when the stored letter differs.
            if (examType == 0 || examType == 2) {
                if (!questions.get(currentIndex).rightAnswer.equals(selectedLetter)) {
                    tvAnswerResult.setText("你答错了！标准答案：" + questions.get(currentIndex).rightAnswer);
                    llAnswer.setVisibility(View.VISIBLE);
                } else {
                    llAnswer.setVisibility(View.GONE);
                }
            }
        }
        // The explanation is hidden on each redraw and only reappears through the explain button
        // or a wrong answer.
        llExplain.setVisibility(View.GONE);
        currentQuestion = questions.get(currentIndex);
        //设置题内容
        tvContent.setText((currentIndex + 1) + "、" + currentQuestion.QuestionContent);
        //设置图片
        //如果图片不是空的，则去加载
        if (currentQuestion.ImageUrl != null && !"".equals(currentQuestion.ImageUrl)) {
            // Images are looked up first under the local picture folder, using the question's
            // ImageUrl as the file name.
            bitmap = DialogHelper.loadBitmap("/sdcard/velrerel/pic/" + currentQuestion.ImageUrl, this);
            //如果本地没有图片就重新下载
            if (bitmap == null) {
                //下载完成前不显示上一题的图片
                imgPicture.setVisibility(View.GONE);
                // Each question whose image is missing starts with a fresh retry budget before its
                // download begins.
                retryCount = 0;
                downloadImage("/subjectPath/" + currentQuestion.ImageUrl,
                        "/sdcard/velrerel/pic/" + currentQuestion.ImageUrl);
            } else {
                imgPicture.setImageBitmap(bitmap);
                imgPicture.setVisibility(View.VISIBLE);
                System.gc();
            }
        } else {
            imgPicture.setVisibility(View.GONE);
        }
        tvAnswer1.setText(currentQuestion.Answer1);
        tvAnswer2.setText(currentQuestion.Answer2);
        // Type 1 questions show all four options with their separators; any other type shows only
        // the first two.
        if (currentQuestion.QuestionType == 1) {
            imgLine2.setVisibility(View.VISIBLE);
            imgLine3.setVisibility(View.VISIBLE);
            tvAnswer3.setVisibility(View.VISIBLE);
            tvAnswer4.setVisibility(View.VISIBLE);
            tvAnswer3.setText(currentQuestion.Answer3);
            tvAnswer4.setText(currentQuestion.Answer4);
        } else {
            imgLine2.setVisibility(View.GONE);
            imgLine3.setVisibility(View.GONE);
            tvAnswer3.setVisibility(View.GONE);
            tvAnswer4.setVisibility(View.GONE);
        }
        // The explanation text is rendered as HTML markup rather than shown raw.
        tvExplainContent.setText(Html.fromHtml(currentQuestion.QuestionExplain));
        tvNumber.setText((currentIndex + 1) + "/" + questions.size());
        // Both the bottom bar and the popup show the same position, e.g. "5/100" for index 4.
        tvPopupNumber.setText((currentIndex + 1) + "/" + questions.size());
    }

    public void startCountdown() {
        //两个参数，1、总共的时间 2、间隔 单位为毫秒
        countdown = new CountDownTimer(2700000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //计时过程显示
                tvTime.setText(millisUntilFinished / 1000 / 60 + ":" + millisUntilFinished / 1000 % 60);
            }

            @Override
            public void onFinish() {
                //计时完成触发
                Toast.makeText(SubjectOneActivity.this, "时间到", Toast.LENGTH_SHORT).show();
                // Submits on its own when time runs out, with whatever score and wrong IDs have
                // built up so far.
                submitExam();
            }
        };
        //不要忘了开启
        countdown.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开页面后停止计时，否则时间到时仍会交卷
        if (countdown != null) {
            countdown.cancel();
        }
    }

    //点击事件
    // 点击上一题、显示题号、下一题、交卷、显示答解、关闭弹出框、答案
    @Override
    public void onClick(View v) {
        //查找当前问题
        DriveQuestion question = questions.get(currentIndex);
        if (v == tvLast) {
            prevQuestion();
        } else if (v == tvNumber) {
            // A second tap on the number bar closes the popup through togglePopup, which only
            // dismisses once the popup exists.
            if (popupWindow.isShowing()) {
                togglePopup();
            } else {
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        } else if (v == tvNext) {
            nextQuestion();
        } else if (v == tvSubmit) {
            submitExam();
        } else if (v == tvExplain) {
            showExplain();
        } else if (v == imgPopupClose) {
            popupWindow.dismiss();
        } else if (v == tvAnswer1) {
            //设置第一个答案的图标背景
            highlightAnswer(tvAnswer1, R.drawable.rbtn_answer_a_p);
            // Removing the option listeners right after the highlight blocks a second tap, so the
            // score and wrong list cannot change twice for one question.
            setAnswerClickable(false);
            question.selectAnswer = answerA;
            // Correctness compares the option's text with CorrectAnswer, not a letter;
            // resolveCorrectLetter finds which option text matches.
            if (question.CorrectAnswer.equals(question.Answer1)) {
                handleAnswer(true, resolveCorrectLetter());
            } else {
                handleAnswer(false, resolveCorrectLetter());
            }
        } else if (v == tvAnswer2) {
            question.selectAnswer = answerB;
            //设置第二个答案的图标背景
            highlightAnswer(tvAnswer2, R.drawable.rbtn_answer_b_p);
            setAnswerClickable(false);
            if (question.CorrectAnswer.equals(question.Answer2)) {
                handleAnswer(true, resolveCorrectLetter());
            } else {
                handleAnswer(false, resolveCorrectLetter());
            }
        } else if (v == tvAnswer3) {
            question.selectAnswer = answerC;
            //设置第三个答案的图标背景
            highlightAnswer(tvAnswer3, R.drawable.rbtn_answer_c_p);
            setAnswerClickable(false);
            if (question.CorrectAnswer.equals(question.Answer3)) {
                handleAnswer(true, resolveCorrectLetter());
            } else {
                handleAnswer(false, resolveCorrectLetter());
            }
        } else if (v == tvAnswer4) {
            question.selectAnswer = answerD;
            //设置第四个答案的图标背景
            highlightAnswer(tvAnswer4, R.drawable.rbtn_answer_d_p);
            setAnswerClickable(false);
            if (question.CorrectAnswer.equals(question.Answer4)) {
                handleAnswer(true, resolveCorrectLetter());
            } else {
                handleAnswer(false, resolveCorrectLetter());
            }
        } else if (v == imgBack) {
            finish();
        } else if (v == imgPicture) {
            // Shows the bitmap last loaded for the current question in an enlarged dialog.
            dialogHelper.showBigImageDialog(this, bitmap);
        }
    }

    private void handleAnswer(boolean correct, String correctLetter) {
        if (correct) {
            if (examType == 1) {
                score++;
            }
            // answer is the grid status: 1 for right, 2 for wrong. The adapter shares the same
            // list, so notifyDataSetChanged is enough to refresh the number grid.
            questions.get(currentIndex).answer = 1;
            gridAdapter.notifyDataSetChanged();
            // On the last question nothing advances; in practice and review the user must navigate
            // away, and in the mock exam must submit.
            if (currentIndex == questions.size() - 1) {
                Toast.makeText(this, "已完成所有题目", 2000).show();
            } else {
                nextQuestion();
            }
        } else {
            questions.get(currentIndex).answer = 2;
            gridAdapter.notifyDataSetChanged();
            // Practice and review stay on a wrong question to show the standard answer and
            // explanation; the mock exam records the miss and moves on.
            if (examType == 0 || examType == 2) {
                tvAnswerResult.setText("你答错了！标准答案：" + correctLetter);
                llAnswer.setVisibility(View.VISIBLE);
                showExplain();
            } else if (examType == 1) {
                if ("".equals(errorIdText)) {
                    errorIdText += questions.get(currentIndex).id;
                } else {
                    errorIdText += "," + questions.get(currentIndex).id;
                }
                wrongQuestionIds.add(questions.get(currentIndex).id);
                nextQuestion();
            }
        }
    }

    private String resolveCorrectLetter() {
        DriveQuestion question = questions.get(currentIndex);
        String letter = "";
        // Checks the options in A to D order and keeps the first match; if none matches, the
        // letter stays empty. Storing it in rightAnswer is what marks the question as answered for
        // showQuestion.
        if (question.CorrectAnswer.equals(question.Answer1)) {
            letter = "A";
        } else if (question.CorrectAnswer.equals(question.Answer2)) {
            letter = "B";
        } else if (question.CorrectAnswer.equals(question.Answer3)) {
            letter = "C";
        } else if (question.CorrectAnswer.equals(question.Answer4)) {
            letter = "D";
        }
        question.rightAnswer = letter;
        return letter;
    }

    private void setAnswerIcon(TextView answerView, int iconRes) {
        drawable = getResources().getDrawable(iconRes);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        answerView.setCompoundDrawables(drawable, null, null, null);
    }

    private void highlightAnswer(TextView answerView, int iconRes) {
        // Clearing all four icons first keeps only one option highlighted at a time.
        resetAnswerIcons();
        setAnswerIcon(answerView, iconRes);
    }

    private void resetAnswerIcons() {
        setAnswerIcon(tvAnswer1, R.drawable.rbtn_answer_a_n);
        setAnswerIcon(tvAnswer2, R.drawable.rbtn_answer_b_n);
        setAnswerIcon(tvAnswer3, R.drawable.rbtn_answer_c_n);
        setAnswerIcon(tvAnswer4, R.drawable.rbtn_answer_d_n);
    }

    private void setAnswerClickable(boolean clickable) {
        if (clickable) {
            // Attaching or detaching the activity as listener is what enables or locks the four
            // options.
            tvAnswer1.setOnClickListener(this);
            tvAnswer2.setOnClickListener(this);
            tvAnswer3.setOnClickListener(this);
            tvAnswer4.setOnClickListener(this);
        } else {
            tvAnswer1.setOnClickListener(null);
            tvAnswer2.setOnClickListener(null);
            tvAnswer3.setOnClickListener(null);
            tvAnswer4.setOnClickListener(null);
        }
    }

    //弹出框
    private void togglePopup() {
        // The first call, from initData, builds the popup; later calls only dismiss it.
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            createPopup();
        }
    }

    private void createPopup() {
        //从布局中加载视图
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_subject_one, null);
        gridView = (GridView) popupView.findViewById(R.id.popup_subject_one_gv_number);
        imgPopupClose = (ImageView) popupView.findViewById(R.id.popup_subject_one_img_close);
        tvPopupNumber = (TextView) popupView.findViewById(R.id.popup_subject_one_tv_number);
        imgPopupClose.setOnClickListener(this);
        // The adapter is given the same questions list, so status written to each DriveQuestion
        // shows in the grid after a refresh.
        gridAdapter = new DriveQuestionAdapter(this, questions);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        //获取窗口的显示宽高
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        //设置弹窗窗体的宽高
        popupWindow = new PopupWindow(popupView, width, height);
        //设置背景色
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Being focusable lets the popup take touches and the back key while open; taps outside do
        // not close it.
        popupWindow.setFocusable(true);//设置弹窗可获得焦点
        popupWindow.setOutsideTouchable(false);

        //更新popupWindow的状态
        popupWindow.update();
    }

    /**
     * 将剩余时间转换为已用时间
     *
     * @param time 要转换字符串
     */
    private String formatElapsedTime(String time) {
        String[] minutesAndSeconds = time.split(":");
        // Converts remaining time to time used out of 45:00. For example, "30:15" gives 44 - 30 =
        // 14 minutes and 60 - 15 = 45 seconds, so "14:45". "30:0" gives 14 and 60, which the carry
        // turns into "15:00".
        int minutes = 44 - Integer.parseInt(minutesAndSeconds[0]);
        int seconds = 60 - Integer.parseInt(minutesAndSeconds[1]);
        //剩余秒数为0时进位到分钟
        if (seconds == 60) {
            minutes++;
            seconds = 0;
        }
        String minutesStr = "" + minutes;
        String secondsStr = seconds + "";
        // Pads single digits, so 9 minutes and 5 seconds become "09:05".
        if (minutes < 10) {
            minutesStr = "0" + minutesStr;
        }
        if (seconds < 10) {
            secondsStr = "0" + secondsStr;
        }
        return minutesStr + ":" + secondsStr;
    }

    //GridView的Item点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match list indices one to one, so the chosen cell becomes the current
        // question.
        currentIndex = position;
        showQuestion();
        popupWindow.dismiss();
    }

    /**
     * 下载图片
     */
    private void downloadImage(String path, final String localPath) {
        HttpUtils httpUtils = new HttpUtils();
        //拼接服务器地址和图片路径
        String url = AppConfig.HOST + path;
        httpUtils.download(url, localPath, true, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                //已换到别的题目时不显示这张图片
                if (!localPath.endsWith("/" + currentQuestion.ImageUrl)) {
                    return;
                }
                //如果没有图片就提示资源错误
                bitmap = DialogHelper.loadBitmap(localPath, SubjectOneActivity.this);
                // A completed download that still cannot be decoded is reported as a resource
                // error instead of being shown.
                if (bitmap == null) {
                    AppUtils.showToast(SubjectOneActivity.this, "资源错误");
                } else {
                    imgPicture.setImageBitmap(bitmap);
                    imgPicture.setVisibility(View.VISIBLE);
                    System.gc();
                }
            }

            // 请求失败的时候执行的方法
            public void onFailure(HttpException error, String msg) {
                // retryCount is reset when a question starts downloading its image, so each
                // question's image gets at most three retries. A retry targets the question current
                // at failure time, which may not be the image that failed.
                if (retryCount < 3) {
                    retryCount++;
                    // Before downloading again, the local file is checked once more in case it
                    // already exists for the now-current question.
                    if (currentQuestion.ImageUrl != null && !"".equals(currentQuestion.ImageUrl)) {
                        bitmap = DialogHelper.loadBitmap("/sdcard/velrerel/pic/" + currentQuestion.ImageUrl, SubjectOneActivity.this);
                        if (bitmap == null) {
                            downloadImage("/subjectPath/" + currentQuestion.ImageUrl,
                                    "/sdcard/velrerel/pic/" + currentQuestion.ImageUrl);
                        }
                    }
                } else {
                    // Once three retries are used, only a toast is shown and no further download
                    // is started.
                    Toast.makeText(SubjectOneActivity.this.getBaseContext(), "图片下载失败,正在重试", 2000).show();
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    Toast.makeText(SubjectOneActivity.this, "交卷成功", 2000).show();

                    //实例化Intent对象传递参数(分数、用时、题号)
                    Intent intent = new Intent(SubjectOneActivity.this, ExaminationResultActivity.class);
                    // Builds the same result intent as submitExam: score, elapsed time derived
                    // from tvTime, and the wrong-ID list.
                    intent.putExtra("score", score);
                    intent.putExtra("time", formatElapsedTime(tvTime.getText().toString()));
                    intent.putExtra("error", wrongQuestionIds);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    Toast.makeText(SubjectOneActivity.this, "交卷失败", 2000).show();
                    break;
                case 3:
                    Toast.makeText(SubjectOneActivity.this, "当前网络较慢、请稍后再试", 2000).show();
                    break;
                case 4:
                    // Posted by nextQuestion's timer, after currentIndex has already moved
                    // forward.
                    showQuestion();
                    break;

            }
        }

    };

}
