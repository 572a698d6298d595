/*
 * Result screen for a subject-four mock exam, built from the launching intent's "score", "time"
 * and "error" extras. showResult loads the avatar, doubles the score for display, picks the
 * banner, background and message from it, and splits the time into minutes and seconds. The
 * buttons share a text summary, retry in simulated mode (type 1), review the wrong answers (type
 * 2) or close the screen. onCreate registers the activity with AccountManager before building the
 * views.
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

public class ExaminationResult4Activity extends Activity implements View.OnClickListener
{
	private ImageView  backButton,iconImage,bannerView;
	private TextView scoreView,minuteView,secondView,iconTextView;
	private LinearLayout  shareLayout ,tryAgainLayout,findErrorLayout;
	private String statusText = "";
	private RelativeLayout iconLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AccountManager.getInstance().addActivity(this);
		setContentView(R.layout.ac_examination);
		
		initViews();
		showResult();
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.ac_examination_back);
		iconImage = (ImageView)findViewById(R.id.ac_examination_icon_image);
		scoreView = (TextView)findViewById(R.id.ac_examination_score_tv);
		minuteView = (TextView)findViewById(R.id.ac_examination_minute_tv);
		secondView = (TextView)findViewById(R.id.ac_examination_s_tv);
		iconTextView = (TextView)findViewById(R.id.ac_examination_icon_tv);
		bannerView = (ImageView)findViewById(R.id.ac_examination_banner_image);
		iconLayout = (RelativeLayout)findViewById(R.id.ac_examination_icon_rl);
		
		shareLayout = (LinearLayout)findViewById(R.id.ac_examination_share_ll);
		tryAgainLayout = (LinearLayout)findViewById(R.id.ac_examination_try_again_ll);
		findErrorLayout = (LinearLayout)findViewById(R.id.ac_examination_find_error_ll);
		
		backButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		tryAgainLayout.setOnClickListener(this);
		findErrorLayout.setOnClickListener(this);
	}

	private void showResult()
	{
		AppContext.imageLoader.displayImage(AppConfig.HOST+AppConfig.headImagePath, iconImage, AppContext.imageOptions, AppContext.imageListener);
	    
		Intent intent = getIntent();
	    int score = intent.getIntExtra("score", 0);
	    // The raw score is doubled, so 50 gives the full-marks banner. Below 45 gives the fail
	    // message. For 45 to 49, e.g. 46 shown as 92, the pass message and background appear with
	    // the fail banner.
	    if(score*2== 100) {
	    	bannerView.setBackgroundResource(R.drawable.ac_examination_banner_full);
	    	iconLayout.setBackgroundResource(R.drawable.ac_examination_top_bg_sucess);
	    	iconTextView.setText("恭喜您顺利通过科目四考试");
	    }
	    else if(score*2<90) {
	    	bannerView.setBackgroundResource(R.drawable.ac_examination_banner_fail);
	    	iconLayout.setBackgroundResource(R.drawable.ac_examination_top_bg_fail);
	    	iconTextView.setText("您没有通过科目四考试，加油哦！");
	    }
	    else {
	    	bannerView.setBackgroundResource(R.drawable.ac_examination_banner_fail);
	    	iconLayout.setBackgroundResource(R.drawable.ac_examination_top_bg_sucess);
	    	iconTextView.setText("恭喜您顺利通过科目四考试");
	    }
	    
		scoreView.setText(score*2+"");
		String time = intent.getStringExtra("time");
		// The time must hold minutes and seconds separated by a colon. A missing extra or a value
		// with no colon throws here.
		String[] times = time.split(":");
		minuteView.setText(times[0]);
		secondView.setText(times[1]);
	}

	@Override
	public void onClick(View v)
	{
		if(shareLayout==v) {
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
			// Built from the displayed texts, so it carries the doubled score and the split time.
			share.putExtra(Intent.EXTRA_TEXT, "我的科目四模拟考试成绩：" + scoreView.getText() + "分，用时" + minuteView.getText() + "分" + secondView.getText() + "秒");
			startActivity(Intent.createChooser(share, "分享"));
		}
		else if(v == tryAgainLayout) {
			Intent intent = new Intent(ExaminationResult4Activity.this,SubjectFourActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			// Retry replaces this result screen, whereas reviewing errors keeps it on the back
			// stack.
			finish();
		}
		else if(v==findErrorLayout) {
			ArrayList list = (ArrayList)this.getIntent().getSerializableExtra("error");
			// A missing or empty error list only shows a toast, so the review screen is never
			// opened with no questions.
			if(list==null||list.size()==0) {
				AppUtils.showToast(this, "此次考试没有错题！");
			}
			else {
				Intent intent = new Intent(ExaminationResult4Activity.this,SubjectFourActivity.class);
				intent.putExtra("type", 2);
				// The same serializable error list received from the exam is passed on unchanged.
				intent.putExtra("error", this.getIntent().getSerializableExtra("error"));
				startActivity(intent);
			}
		}
		else if(v == backButton) {
			finish();
		}
	}

}
