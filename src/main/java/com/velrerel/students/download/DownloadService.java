/*
 * Background service that, for each start request carrying a SoftInfo and a target directory,
 * stores them in fields, creates the notification helper and runs a DownloadTask that reads those
 * fields directly. The apk name is the MD5 hex of the download path plus the current username and
 * user id. The same user fetching the same path therefore always lands on the same file, which is
 * what lets an unfinished download be resumed.
 */
package com.velrerel.students.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.velrerel.students.bean.SoftInfo;
import com.velrerel.students.util.AppUtils;

public class DownloadService extends Service {

	public static String KEY_TOTAL_SIZE = "totalsize";
	public static String KEY_TOTAL_PROGRESS = "totalprogress";
	NotificationHelper notifier;// 用于创建通知栏，然后显示下载进度的
	SoftInfo softInfo = null;
	String downloadDir; // 下载的目录
	String apkFileName;
	SharedPreferences preferences;
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		if (null != intent) {
			softInfo = (SoftInfo) intent.getSerializableExtra("SoftInfo");
			preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			downloadDir = intent.getStringExtra("DownloadFileDir");
			apkFileName = AppUtils.md5(softInfo.Software_Path+AppUtils.getUsername(getApplicationContext())+AppUtils.getUserId(getApplicationContext())) + ".apk";
			notifier = new NotificationHelper(this);
			DownloadTask task = new DownloadTask(this);
			task.execute();
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	/**
	 * Read by DownloadTask: when true, an existing file no larger than the expected size is
	 * continued from its end instead of being replaced.
	 */
	boolean resumable = true; // 是否需要断点续传

	public void saveTotalSize(long total) {
		// Writes to the default shared preferences, not to the "userInfo" file opened in onStart.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).edit();
		editor.putLong(KEY_TOTAL_SIZE, total);
		editor.commit();
	}

	

}
