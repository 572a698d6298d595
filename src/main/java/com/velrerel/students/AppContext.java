/*
 * Application subclass that, when the process starts, sets up the shared image loader with its
 * default configuration and stores the device's ANDROID_ID in AppConfig.deviceId. It also keeps
 * the last practised question index for two subjects in the private preferences file "question".
 * The static image options show the default head image when a URL is empty or fails to load, and
 * they cache images both in memory and on disk.
 */
package com.velrerel.students;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AppContext extends Application {

	// 图片加载器
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	// 图片显示选项（地址为空或加载失败时显示占位图）
	public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.img_head_default)
			.showImageOnFail(R.drawable.img_head_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	// 图片加载监听
	public static ImageLoadingListener imageListener = new SimpleImageLoadingListener();

	@Override
	public void onCreate() {
		super.onCreate();
		// This must run before any screen uses the static imageLoader, and onCreate runs before
		// any activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		AppConfig.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// 科目一顺序练习上次做到的题号
	public int getLastQuestionIndex(Context context) {
		// Returns 0 when nothing has been saved yet, so a first run starts at the first question.
		return context.getSharedPreferences("question", Context.MODE_PRIVATE).getInt("subject_one", 0);
	}

	public void saveLastQuestionIndex(int index, Context context) {
		// commit writes synchronously. Each subject has its own key, so saving one index never
		// overwrites the other.
		context.getSharedPreferences("question", Context.MODE_PRIVATE).edit().putInt("subject_one", index).commit();
	}

	// 科目四顺序练习上次做到的题号
	public int getPracticeIndex(Context context) {
		return context.getSharedPreferences("question", Context.MODE_PRIVATE).getInt("subject_four", 0);
	}

	public void savePracticeIndex(int index, Context context) {
		context.getSharedPreferences("question", Context.MODE_PRIVATE).edit().putInt("subject_four", index).commit();
	}

}
