/*
 * Shows the result of a mock exam from the launching intent's extras: "score" (an int), "time"
 * (text like "mm:ss") and "error" (a serializable list of wrong answers). onCreate registers the
 * activity with AccountManager, binds the views and then fills them. onClick offers four actions:
 * share the result as plain text, retake the exam, review wrong answers, or go back. Retake and
 * wrong-answer review both open SubjectOneActivity, with "type" 1 or 2.
 */
package com.velrerel.students.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AccountManager;
import com.velrerel.students.AppConfig;
import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;

import java.util.ArrayList;

/**
 * 考试成绩界面
 */
public class ExaminationResultActivity extends Activity implements View.OnClickListener{
	private ImageView backView,iconImage;
	private TextView scoreText,minuteText,secondText,iconText;
	private ImageView bannerImage;
	private RelativeLayout iconLayout;
	private String iconUrl = "";
	private LinearLayout tryAgainLayout,findErrorLayout,shareLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountManager.getInstance().addActivity(this);
		setContentView(R.layout.ac_examination);
		// initViews must run before loadData, because loadData writes into the view fields that
		// initViews assigns; in the other order they would still be null.
		initViews();
		loadData();
	}

	private void initViews() {
		backView = (ImageView) findViewById(R.id.ac_examination_back);
		iconImage = (ImageView) findViewById(R.id.ac_examination_icon_image);
		scoreText = (TextView) findViewById(R.id.ac_examination_score_tv);
		minuteText = (TextView) findViewById(R.id.ac_examination_minute_tv);
		secondText = (TextView) findViewById(R.id.ac_examination_s_tv);
		iconText = (TextView) findViewById(R.id.ac_examination_icon_tv);
		bannerImage = (ImageView) findViewById(R.id.ac_examination_banner_image);
		iconLayout = (RelativeLayout) findViewById(R.id.ac_examination_icon_rl);
		shareLayout = (LinearLayout) findViewById(R.id.ac_examination_share_ll);
		tryAgainLayout = (LinearLayout) findViewById(R.id.ac_examination_try_again_ll);
		findErrorLayout = (LinearLayout) findViewById(R.id.ac_examination_find_error_ll);
		backView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		tryAgainLayout.setOnClickListener(this);
		findErrorLayout.setOnClickListener(this);
	}

	private void loadData() {
		// The head image is fetched from AppConfig.HOST plus the head image path through the
		// shared image loader, using the app-wide display options and listener.
		AppContext.imageLoader.displayImage(AppConfig.HOST + AppConfig.headImagePath, iconImage, AppContext.imageOptions, AppContext.imageListener);

		Intent intent = getIntent();
		// A missing "score" extra reads as 0, which lands in the below-90 branch.
		int score = intent.getIntExtra("score", 0);
		// Only a score of exactly 100 gets the full banner. Below 90 gets the fail banner, fail
		// header and fail text.
		if(score ==100 ){
			bannerImage.setBackgroundResource(R.drawable.ac_examination_banner_full);
			iconLayout.setBackgroundResource(R.drawable.ac_examination_top_bg_sucess);
			iconText.setText("恭喜您顺利通过科目一考试");
		}else if(score < 90){
			bannerImage.setBackgroundResource(R.drawable.ac_examination_banner_fail);
			iconLayout.setBackgroundResource(R.drawable.ac_examination_top_bg_fail);
			iconText.setText("您没有通过科目一考试，加油哦！");
		}else{
			bannerImage.setBackgroundResource(R.drawable.ac_examination_banner_fail);
			iconLayout.setBackgroundResource(R.drawable.ac_examination_top_bg_sucess);
			iconText.setText("恭喜您顺利通过科目一考试");
		}

		// The int is turned into a String first, because TextView.setText(int) treats its argument
		// as a string resource id.
		scoreText.setText(""+score);
		String minuteAndSecond = intent.getStringExtra("time");
		// The "time" extra must contain a colon with text on both sides, e.g. "12:05" gives
		// minutes "12" and seconds "05".
		String[] times = minuteAndSecond.split(":");
		minuteText.setText(times[0]);
		secondText.setText(times[1]);


	}

	@Override
	public void onClick(View v) {
		if(shareLayout == v){
			// The message reuses the displayed texts, e.g. score 95 and time "12:05" yield
			// "我的科目一模拟考试成绩：95分，用时12分05秒".
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "我的科目一模拟考试成绩：" + scoreText.getText() + "分，用时" + minuteText.getText() + "分" + secondText.getText() + "秒");
			startActivity(Intent.createChooser(share, "分享"));
		}else if(tryAgainLayout == v){//再考一次
			Intent intent = new Intent(this,SubjectOneActivity.class);
			intent.putExtra("type",1);
			startActivity(intent);
			// Finishing makes the new exam replace this screen, so back does not return to the old
			// result.
			finish();
		}else if(findErrorLayout == v){//寻找错题
			ArrayList list = (ArrayList) getIntent().getSerializableExtra("error");
			// A null or empty list only shows a toast. Otherwise the same list is passed on with
			// "type" 2, and this screen stays open underneath.
			if(list == null || list.size() == 0){
				AppUtils.showToast(this,"此次考试没有错题！");
			}else{
				Intent intent = new Intent(this,SubjectOneActivity.class);
				intent.putExtra("type",2);
				intent.putExtra("error",getIntent().getSerializableExtra("error"));
				startActivity(intent);
			}


		}else if(backView == v){
			finish();
		}
	}
}
