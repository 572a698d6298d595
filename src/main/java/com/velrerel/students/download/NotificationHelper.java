/*
 * Drives one custom-layout status bar notification, id 10000, showing a title, a percentage and a
 * 0–100 progress bar. showProgressNotification fetches the NotificationManager and creates the
 * Notification, so it must run before either update method, which would otherwise dereference null
 * fields. The updates change the same RemoteViews and Notification and post again under the same
 * id, replacing the shown notification instead of adding one. updateNotificationWithIntent at 100
 * also makes a tap open the given intent.
 */
package com.velrerel.students.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.velrerel.students.R;

public class NotificationHelper {

	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	/**
	 * Created once in the constructor and reused by every method, so each change builds on the
	 * previous title and progress.
	 */
	private RemoteViews remoteViews = null;

	public NotificationHelper(Context context) {
		this.context = context;
		remoteViews = new RemoteViews(this.context.getPackageName(),
				R.layout.notification);
	}

	// 显示通知面板，并设置初始进度
	public void showProgressNotification(String title, int progress) {
		notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// Tapping the notification dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		remoteViews.setTextViewText(R.id.notificationTitle, title);
		remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
		remoteViews.setProgressBar(R.id.notificationProgress, 100, progress,
				false);
		notification.contentView = remoteViews;
		notification.icon = R.drawable.logo;
		// Until updateNotificationWithIntent runs with 100, a tap fires this bare ACTION_VIEW
		// intent.
		pendingIntent = PendingIntent.getActivity(context, 0, new Intent(
				Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
		notification.tickerText = "正在下载..";//当第一次提示时显示在状态栏的内容.
		notification.contentIntent = pendingIntent;
		// Reusing id 10000 everywhere makes each call replace the previous notification.
		notificationManager.notify(10000, notification);
	}

	// 更新进度和提示文字
	public void updateNotificationText(int progress, String text,
			String tickerText) {
		notification.tickerText = tickerText;
		remoteViews.setTextViewText(R.id.notificationTitle, text);
		remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
		remoteViews.setProgressBar(R.id.notificationProgress, 100, progress,
				false);
		notificationManager.notify(10000, notification);
	}

	public void updateNotificationWithIntent(int progress, String text,
			Intent intent) {
		if (progress == 100) {
			notification.tickerText = "下载已完成...";
			remoteViews.setTextViewText(R.id.notificationTitle, text);
			remoteViews.setTextViewText(R.id.notificationPercent, progress
					+ "%");
			remoteViews.setProgressBar(R.id.notificationProgress, 100,
					progress, false);
			// Wraps the caller's intent, here the installer intent from DownloadTask, as the tap
			// target.
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			notification.contentIntent = pendingIntent;
		} else {
			notification.tickerText = "正在下载..";
			remoteViews.setTextViewText(R.id.notificationTitle, text);
			remoteViews.setTextViewText(R.id.notificationPercent, progress
					+ "%");
			remoteViews.setProgressBar(R.id.notificationProgress, 100,
					progress, false);
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(
					Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
		}
		notificationManager.notify(10000, notification);
	}

}
