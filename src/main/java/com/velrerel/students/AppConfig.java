/*
 * Holds global settings and the logged-in user's fields as mutable static members that other
 * classes read and write directly. The server base URL comes from the system property
 * students.server when it is set, and from a built-in default otherwise.
 */
package com.velrerel.students;

/**
 * 全局配置与登录用户的信息
 */
public class AppConfig {

	// 服务器地址（HTTPS），可由系统属性 students.server 指向别的机器
	public static String HOST = System.getProperty("students.server", "https://203.0.113.10:9077");

	/**
	 * Reads the same system property as HOST, so when the property is set both fields hold the
	 * same value.
	 */
	public static String HOST_1 = System.getProperty("students.server", "https://203.0.113.1:9077");

	// 题库数据库文件名
	public static final String DB_NAME = "drive.db";

	// 设备号，启动时由 AppContext 取得
	public static String deviceId = "";

	// 以下由 GetUserInfo 填写
	public static String realName = "";

	public static String idCardNumber = "";

	public static String headImagePath = "";

	public static String coachName = "";

	public static String alipayId = "";

	public static String reMoneyAccount = "";

	public static String shKey = "";

	public static String alipayKey = "";

	public static String promotionCode = "";

	public static int isBoolPaypwd;

	public static double useMoney;

	public static int driveProgress;

	public static int coachId;

	public static int isBookingExamination;

	// 报名状态
	public static int applyStatus;

	// 支付方式：0 优惠券，其他 积分
	public static int payType;

}
