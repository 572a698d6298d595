/*
 * Shows a toast by passing the same context and text directly to AppUtils.showToast.
 */
package com.velrerel.students.common;

import android.content.Context;
import com.velrerel.students.util.AppUtils;

/**
 * 提示工具
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		AppUtils.showToast(context, text);
	}
}
