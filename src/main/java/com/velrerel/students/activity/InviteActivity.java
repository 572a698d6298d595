/*
 * Shows the user's invitation code, read from AppConfig.promotionCode when the screen is created.
 * The back row finishes the activity.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;

/** 邀请码展示页面
*/
public class InviteActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout backLayout;
	private TextView inviteCodeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_invite);
		initViews();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.ac_invite_rl_back);
		inviteCodeText = (TextView) findViewById(R.id.ac_invite_tv_content);
		// The text is set once during initViews; a later change to promotionCode shows only when
		// the screen is created again.
		inviteCodeText.setText("我的邀请码是："+AppConfig.promotionCode);
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==backLayout){
			// Only the back row has a listener, so this is the only action.
			finish();
		}
		
	}

}
