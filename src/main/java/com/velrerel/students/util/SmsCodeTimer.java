/*
 * start() cancels any running countdown, resets it to 60, and posts the tick one second later.
 * Each tick lowers the count and either sends message 7 and schedules itself again or, once the
 * count reaches zero, sends message 8.
 */
package com.velrerel.students.util;

import android.content.Context;
import android.os.Handler;

/**
 * 短信验证码重新获取倒计时（60秒）
 * 倒计时中每秒向handler发送what=7，结束时发送what=8
 */
public class SmsCodeTimer {

	private static final int TOTAL_SECONDS = 60;

	private Handler handler;

	// 剩余秒数
	public int remainingSeconds = TOTAL_SECONDS;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Starting from 60, the first tick (at 1 s) reaches 59 and sends 7. The sixtieth tick
			// (at 60 s) reaches 0 and sends 8, so 59 messages of 7 come before the single 8.
			remainingSeconds--;
			if (remainingSeconds > 0) {
				handler.sendEmptyMessage(7);
				handler.postDelayed(this, 1000);
			} else {
				handler.sendEmptyMessage(8);
			}
		}
	};

	public SmsCodeTimer(Handler handler, Context context) {
		this.handler = handler;
	}

	/**
	 * 准备计时：停止正在进行的倒计时并重置秒数
	 */
	public void prepare() {
		handler.removeCallbacks(tick);
		remainingSeconds = TOTAL_SECONDS;
	}

	/**
	 * 开始倒计时
	 */
	public void start() {
		// Calling prepare first means a second start does not leave two tick chains running on the
		// handler.
		prepare();
		handler.postDelayed(tick, 1000);
	}
}
