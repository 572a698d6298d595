/*
 * Background thread that waits 1.5 seconds and then posts message 5004 to the StartActivity's
 * updateHandler; if the sleep or the send throws, it posts 5001 on the same Message instead.
 */
package com.velrerel.students.activity;

import android.os.Message;

class SplashDelayThread extends Thread {

	final StartActivity activity;

	SplashDelayThread(StartActivity splashActivity) {
		this.activity = splashActivity;
	}

	@Override
	public void run() {
		Message message = new Message();
		try {

			Thread.sleep(1500);
			message.what = 5004;
			this.activity.updateHandler.sendMessage(message);
		} catch (Exception e) {
			message.what = 5001;
			this.activity.updateHandler.sendMessage(message);
		}
	}
}
