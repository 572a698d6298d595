/*
 * Simpler mode picker for subject 1 or 4, with no drawer. It reads the "subject" extra (default 1)
 * and sets the title. The simulate and normal buttons start SubjectOneActivity when subject is 1
 * and SubjectFourActivity otherwise, with type 1 or 0, and back finishes the screen.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.R;

public class ExamTwoActivity extends BaseActivity implements View.OnClickListener	{
	private TextView titleView;
	private RelativeLayout simulateLayout,normalLayout,backLayout;
	private int subject ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subject = this.getIntent().getIntExtra("subject", 1);
		
		setContentView(R.layout.ac_exam_two);
		
		initViews();
	}

	private void initViews() {	
		titleView = (TextView)findViewById(R.id.ac_exam_two_title_tv);
		backLayout = (RelativeLayout)this.findViewById(R.id.ac_exam_two_bac);
		simulateLayout = (RelativeLayout)findViewById(R.id.ac_exam_two_moni_rl);
		normalLayout = (RelativeLayout)findViewById(R.id.ac_exam_two_putong_rl);
		
		if(subject == 1)
			titleView.setText("科目一");
		else if(subject == 4)
			titleView.setText("科目四");
		
		backLayout.setOnClickListener(this);
		simulateLayout.setOnClickListener(this);
		normalLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(simulateLayout == v) {
			// Any subject other than 1, including values without a title, goes to
			// SubjectFourActivity.
			if(subject == 1) {
				Intent intent = new Intent(this, SubjectOneActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}else {
				Intent intent = new Intent(this, SubjectFourActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		}
		else if(normalLayout == v) {
			if(subject == 1) {
				Intent intent = new Intent(this, SubjectOneActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(this, SubjectFourActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			
		}
		else if(backLayout==v) {
			this.finish();
		}
	}
}
