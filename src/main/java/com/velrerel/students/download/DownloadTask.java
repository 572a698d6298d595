/*
 * Downloads the apk for DownloadService on a background thread, turning byte counts into whole
 * percentages for the notification. Back on the UI thread it compares the file's MD5 with the
 * expected one and either opens the package installer or deletes the file. Every input (softInfo,
 * downloadDir, apkFileName, resumable, notifier, preferences) comes from the service's fields, so
 * onStart must set them before execute. A network or file error calls cancel(true), so AsyncTask
 * runs onCancelled instead of onPostExecute.
 */
package com.velrerel.students.download;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// 异步 下载的任务类
class DownloadTask extends AsyncTask<String, Integer, String> {
	final DownloadService service;

	DownloadTask(DownloadService service) {
		this.service = service;
	}

	@Override
	protected void onPreExecute() {
		service.notifier.showProgressNotification("准备下载....", 0);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		return downloadFile(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	@Override
	protected void onPostExecute(String result) {
		verifyAndInstall(result);
	}

	@Override
	protected void onCancelled(String result) {
		onDownloadCancelled(result);
	}

	/**
	 * Returns the absolute path of the finished apk, or null when cancelled or failed.
	 */
	protected String downloadFile(String... params) {
		URL url;
		String target = null;
		long total = 0;
		int progress = 0;
		File apkFile = null;
		RandomAccessFile resumeOut = null;
		InputStream inputStream = null;
		FileOutputStream newFileOut = null;

		try {
			// Expected size from the server info; it is the denominator for every percentage
			// below.
			total = service.softInfo.Software_Size;
			service.saveTotalSize(total);

			url = new URL(service.softInfo.Software_Path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");

			File updateDir = new File(service.downloadDir); // 判断目录是否存在，如果不存在则创建
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}

			long startPos = 0;
			apkFile = new File(updateDir, service.apkFileName); // 创建apk文件
			// Resume case: a file of 3000 bytes with total 10000 sends Range bytes=3000- and
			// writes from offset 3000. A file already equal to total is returned without reading
			// the body. A file larger than total falls to the fresh download.
			if (service.resumable && apkFile.exists()
					&& apkFile.length() <= total) {
				startPos = apkFile.length();
				if (startPos == total) {
					return apkFile.getAbsolutePath();
				}
				conn.setRequestProperty("RANGE", "bytes=" + startPos + "-"); // 设置断点续传的范围
				conn.connect();
				inputStream = conn.getInputStream();
				// "rws" makes each write reach storage before returning, so the length on disk
				// matches what was written if the process stops.
				resumeOut = new RandomAccessFile(apkFile, "rws");
				progress = 0;
				byte[] buffer = new byte[1024 * 60];
				resumeOut.seek(startPos);
				int length = inputStream.read(buffer, 0, buffer.length);
				while (length > 0) {
					// Returning mid-loop leaves the partial file in place, so the next run takes
					// the resume branch.
					if (isCancelled()) {
						return null;
					}
					resumeOut.write(buffer, 0, length);
					startPos += length;
					// Example: 5120 of 10240 bytes gives 50. Progress is published only when the
					// whole percentage rises, at most about 100 updates.
					int percent = (int) (startPos * 100L / total);
					if (percent - progress > 0) {
						progress = percent;
						publishProgress(percent);
					}
					length = inputStream.read(buffer, 0, buffer.length);
				}
				resumeOut.close();
				target = apkFile.getAbsolutePath();
			} else {
				conn.connect();
				inputStream = conn.getInputStream();
				// Runs only after getInputStream succeeded, so a failed connection leaves the
				// directory untouched.
				FileUtils.clearDir(updateDir); // 下载新文件时，删除旧文件

				newFileOut = new FileOutputStream(apkFile);
				startPos = 0;
				progress = 0;
				byte[] buffer = new byte[1024 * 60];
				int length = inputStream.read(buffer, 0, buffer.length);
				while (length > 0) {
					if (isCancelled()) {
						return null;
					}
					newFileOut.write(buffer, 0, length);
					startPos += length;
					int percent = (int) (startPos * 100L / total);
					if (percent - progress > 0) {
						progress = percent;
						publishProgress(percent);
					}
					length = inputStream.read(buffer, 0, buffer.length);
				}
				newFileOut.flush();
				target = apkFile.getAbsolutePath();
			}

		} catch (MalformedURLException e) {
			// Marks the task cancelled; with target still null, onCancelled reports the failure
			// and stops the service.
			cancel(true);
		} catch (IOException e) {
			cancel(true);
		} finally {
			// Runs on every exit, including the early returns for a complete file or cancellation.
			FileUtils.closeStream(inputStream);
			FileUtils.closeStream(newFileOut);

			if (null != resumeOut) {
				try {
					resumeOut.close();
				} catch (IOException e) {
				}
			}
		}
		return target;
	}

	

	protected void onDownloadCancelled(String result) {
		// 下载失败：提示用户，更新通知并停止服务
		Toast.makeText(service, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
		service.notifier.updateNotificationText(0, "下载失败,请检查网络", "下载失败");
		service.stopSelf();
	}

	protected void updateProgress(Integer... values) {
		// At 100 the text switches to the finished message, otherwise it shows the in-progress
		// text.
		super.onProgressUpdate(values);
		if (values[0] == 100) {
			service.notifier.updateNotificationText(values[0], "下载完成，请点击安装...."
					,"下载完成");
		} else {
			service.notifier.updateNotificationText(values[0], "正在下载，请稍后...."
					,"下载中");
		}
	}

	/**
	 * A null or empty result does nothing. computeFileMd5 returns lowercase hex, or null, which
	 * never equals the expected value and so takes the failure branch.
	 */
	protected void verifyAndInstall(String result){
		if(!TextUtils.isEmpty(result)){
		String md5=Md5Util.computeFileMd5(result);
		System.out.println(md5);
		if(!service.softInfo.Software_MD5.equals(md5)){
			Toast.makeText(service, "md5校验错误，请重新下载", Toast.LENGTH_SHORT).show();
			// The bad file is deleted so the next attempt downloads from scratch instead of
			// resuming onto corrupt bytes.
			service.stopSelf();
			File dir=new File(service.downloadDir);
			if(dir.exists()){
				File apkFile = new File(dir, service.apkFileName); // 校验失败，删除apk文件
				if(apkFile.exists()){
					apkFile.delete();
				}
			}
		}else{
			Toast.makeText(service, "md5校验完成", Toast.LENGTH_SHORT).show();
			
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(result)),
					"application/vnd.android.package-archive");
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			//下载完成，设置消息，安装应用程序.
			service.notifier.updateNotificationWithIntent(100, "下载完成，请点击安装",install);
			
			//如果下载完成取消用引导页
			SharedPreferences.Editor editor = service.preferences.edit();
			// Clears the "guide" entry in the "userInfo" preferences.
			editor.putString("guide", "");
			editor.commit();
			
			// The installer opens right away; the notification intent set above lets the user
			// reopen it later.
			service.startActivity(install);
			service.stopSelf();
		}
		super.onPostExecute(result);
		}
	}

}
