/*
 * Keeps one process-wide stack of activities so that logging out can finish them all at once.
 * getInstance creates the single instance lazily, addActivity pushes onto the stack, and finishAll
 * finishes each entry and empties the stack.
 */
package com.velrerel.students;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的Activity栈，退出登录时全部关闭
 */
public class AccountManager {

	private static AccountManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	// 关闭栈中所有Activity
	public void finishAll() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references, so the next finishAll starts from an empty stack.
		activityStack.clear();
	}

}
