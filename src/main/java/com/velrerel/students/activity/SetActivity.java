/*
 * Settings screen whose entries open the change-password, pay-password and about screens or log
 * out, while the back row finishes it. Logout clears the saved username and user id, starts
 * WelcomeActivity with isLogin 0, and then finishes every activity held by AccountManager.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AccountManager;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backLayout;
	private TextView updatePwdText, payPwdText, aboutText, logoutText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_set);
		// Views and click listeners are bound once, right after the layout is set.
		initViews();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.ac_set_rl_back);
		updatePwdText = (TextView) findViewById(R.id.ac_set_tv_update_pwd);
		payPwdText = (TextView) findViewById(R.id.ac_set_tv_pay_pwd);
		aboutText = (TextView) findViewById(R.id.ac_set_tv_about);
		logoutText = (TextView) findViewById(R.id.ac_set_tv_logout);
		backLayout.setOnClickListener(this);
		updatePwdText.setOnClickListener(this);
		payPwdText.setOnClickListener(this);
		aboutText.setOnClickListener(this);
		logoutText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		} else if (v == updatePwdText) {
			// 修改登录密码
			AppUtils.openActivity(this, UpdatePwdActivity.class);
		} else if (v == payPwdText) {
			// 设置支付密码
			AppUtils.openActivity(this, PayPasswordActivity.class);
		} else if (v == aboutText) {
			// 关于我们
			AppUtils.openActivity(this, AboutActivity.class);
		} else if (v == logoutText) {
			logout();
		}
	}

	/**
	 * 退出登录：清除保存的账号，关闭所有页面，回到欢迎页
	 */
	private void logout() {
		// Empty strings replace the stored username and user id.
		AppUtils.saveUsername("", this);
		AppUtils.saveUserId("", this);
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtra("isLogin", 0);
		// startActivity only queues the launch. The new welcome screen is therefore created after
		// finishAll below has run, and it is not among the activities that finishAll finishes.
		startActivity(intent);
		AccountManager.getInstance().finishAll();
	}
}
