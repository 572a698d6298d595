/*
 * Common base for these screens: each instance registers with AccountManager on creation and gets
 * its own LoadingDialog, which subclasses show during network requests.
 */
package com.velrerel.students.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velrerel.students.AccountManager;
import com.velrerel.students.util.LoadingDialog;

public class BaseActivity extends Activity {

	public LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将此Activity推入栈中
		AccountManager.getInstance().addActivity(this);
		loadingDialog = new LoadingDialog(this);
	}

}
