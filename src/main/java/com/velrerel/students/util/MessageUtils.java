/*
 * Static helpers used around push setup: an alias format check, a check for a connected active
 * network through ConnectivityManager, and a thin wrapper that shows a toast.
 */
package com.velrerel.students.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送相关的提示与校验工具类
 */
public class MessageUtils {

	/**
	 * 校验别名格式：只允许汉字、字母、数字、下划线及 !@#$&*+=.|
	 * @param alias 别名
	 * @return
	 */
	public static boolean isValidAlias(String alias) {
		// The ^ and $ anchors with + require the whole alias to match and at least one character,
		// so an empty alias is rejected. The pattern is compiled again on each call.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
		return p.matcher(alias).matches();
	}

	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network gives a null NetworkInfo, which returns false.
		return info != null && info.isConnected();
	}

	/**
	 * 显示提示消息
	 * @param msg 消息内容
	 * @param context 上下文
	 */
	public static void showMessage(String msg, Context context) {
		AppUtils.showToast(context, msg);
	}
}
