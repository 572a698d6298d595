/*
 * Formats a millisecond timestamp as yyyy-MM-dd HH:mm:ss in the device's default time zone.
 */
package com.velrerel.students.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/** 把毫秒时间格式化为 yyyy-MM-dd HH:mm:ss */
	public static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
