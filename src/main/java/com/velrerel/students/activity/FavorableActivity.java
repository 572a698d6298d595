/*
 * Promotions menu: onCreate inflates the layout and wires the back, coupon and invite rows to this
 * activity's onClick. onClick finishes the screen on back, or opens MyCouponActivity or
 * InviteActivity on top of it.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrerel.students.R;

/** 优惠活动页面
*/
public class FavorableActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout backLayout;
	private RelativeLayout inviteLayout;
	private RelativeLayout couponLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_favorable);
		initViews();
	}

	/**
	 * 初始化视图
	 */
    private void initViews(){
    	backLayout = (RelativeLayout) findViewById(R.id.ac_favorable_rl_back);
    	couponLayout = (RelativeLayout) findViewById(R.id.ac_favorable_rl_coupon);
    	inviteLayout = (RelativeLayout) findViewById(R.id.ac_favorable_rl_invite);
    	backLayout.setOnClickListener(this);
    	couponLayout.setOnClickListener(this);
    	inviteLayout.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored row fields, so only these three rows
		// react.
		if(v==backLayout){
			finish();
		}else if(v==couponLayout){
			startActivity(new Intent(this,MyCouponActivity.class));
		}else if (v==inviteLayout) {
			startActivity(new Intent(this,InviteActivity.class));
		}
	}
    
}
