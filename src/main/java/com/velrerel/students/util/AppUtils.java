package com.velrerel.students.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App工具类
 */
public class AppUtils {
	/**
	 * 设置窗口的透明度
	 * @param activity
	 * @param alpha
	 */
	public static void setWindowAlpha(Activity activity, float alpha){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * 打开指定的Activity
	 * @param activity 当前Activity
	 * @param activityClass 要打开的Activity
	 */
	public static void openActivity(Activity activity, Class<?> activityClass){
		Intent intent = new Intent(activity, activityClass);
		activity.startActivity(intent);
	}
	
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static DisplayMetrics getDisplayMetrics(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	/**
	 * 验证手机号
	 * @param number
	 * @return
	 */
	public static boolean isPhoneNumber(String number){
		// Accepts exactly 11 digits: a listed two-digit prefix, then 8 more digits. In the 15
		// group the class excludes 4, the comma and non-digits, so 154 never matches.
		String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);       
        Matcher m = p.matcher(number);
        return  m.matches();
	}
	
	/**
	 * 验证身份证号
	 * @param id
	 * @return
	 */
	public static boolean isIdCard(String id) {
		//匹配15位
		Pattern p1 = Pattern.compile("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$");
		//匹配18位
		Pattern p2 = Pattern.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}(\\d|X|x)$");
		// Either pattern may match; the 15-character form has no check character, and the
		// 18-character form allows a final X in either case.
		Matcher m1 = p1.matcher(id);
		Matcher m2 = p2.matcher(id);
		
		return m1.matches() || m2.matches();
	}
	
	/**
	 * 取当前时间
	 * @return
	 */
	public static String getCurrentTime(){
		// SimpleDateFormat is not thread-safe, so a new instance is made on every call rather than
		// shared.
		long time = System.currentTimeMillis(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		return sdf.format(time); 
	}

	// 年月日时分
	public static String getCurrentDateText() {

		// MONTH is zero-based, hence the +1. Fields are not zero-padded, so 9:05 renders as "9:5".
		Calendar c = Calendar.getInstance();
		String dateText = c.get(Calendar.YEAR) + "年"
				+ (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH)
				+ "日" + c.get(Calendar.HOUR_OF_DAY) + ":"
				+ c.get(Calendar.MINUTE);
		return dateText;
	}
	
	/**
	 * 保存登录账号
	 * @param username 账号
	 * @param context 上下文
	 */
	public static void saveUsername(String username, Context context){
		// All account fields live in the private "share" file; keys must match exactly, e.g.
		// "userID" with that casing.
		SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * 获取登录账号
	 * @param context
	 * @return
	 */
	public static String getUsername(Context context){
		SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		// Returns an empty string, never null, when nothing was saved.
		return sp.getString("username", "");
	}
	
	/**
	 * 保存用户ID
	 * @param userId 用户ID
	 * @param context 上下文
	 */
	public static void saveUserId(String userId, Context context){
		SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userID", userId);
		editor.commit();
	}
	
	/**
	 * 获取用户ID
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context){
		SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return sp.getString("userID", "");
	}
	
	/**
	 * 根据开始时间和节数（每节45分钟）计算时间段
	 * @param time 开始时间字符串
	 * @param classCount 后几节
	 * @return
	 */
	public static String getTimeSlot(String time, int classCount) {
		String timeSlot = "";
		try {
			// Expects "date HH:mm..." with a space; any parse failure is swallowed and an empty
			// string is returned.
			String[] times = time.split(" ")[1].split(":");
			// Each node is 45 minutes, e.g. "2020 08:30" with classCount 2 gives 510+90=600, so the
			// result is "08:30~10:0". The end time is not zero-padded and can pass 24.
			int totalMinutes = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]) + (classCount * 45);
			int endHour =  totalMinutes / 60;
			int endMinute = totalMinutes % 60;
			timeSlot = times[0] + ":" + times[1] + "~" + endHour + ":" + endMinute;
		} catch (Exception e) {
			
		}
		return timeSlot;
	}
	
	/**
	 * 字符串转星级
	 * @param totalScore
	 * @return
	 */
	public static float toStarRating(String totalScore, int reviewTimes){
		float stars = 0 ;
		// Whole-number ratios map to themselves, 1 to 5; any value strictly between two integers
		// below 5 maps to the lower integer plus a half. Zero, negatives and values above 5 give
		// 0. A non-numeric totalScore throws NumberFormatException.
		float average = Integer.parseInt(totalScore)/(reviewTimes+0.0F);
		if((average > 0.0F) && (average < 1.0F)){
			stars = 0.5F;
		}else if((average > 1.0F) && (average < 2.0F)){
			stars = 1.5F;
		}else if((average > 2.0F) && (average < 3.0F)){
			stars = 2.5F;
		}else if((average > 3.0F) && (average < 4.0F)){
			stars = 3.5F;
		}else if((average > 4.0F) && (average < 5.0F)){
			stars = 4.5F;
		}else if ((average != 0.0F)){
			if((average == 1.0F)){
				stars = 1.0F;
			}else if((average==2.0F)){
				stars = 2.0F;
			}else if ((average==3.0F)){
				stars = 3.0F;
			}else if ((average==4.0F)){
				stars = 4.0F;
			}else if((average==5.0F)){
				stars = 5.0F;
			}
		}
		return stars;
	}
	
	/**
	 * MD5加密
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
        MessageDigest digest = null;
        try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			try {
				digest.update(str.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {

			}
		} catch (NoSuchAlgorithmException e) {

		}
        
        // If MD5 is unavailable, digest stays null here. Bytes are masked to 0–255 and single hex
        // digits are left-padded, so the output is always 32 lowercase characters.
        byte[] digests = digest.digest();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < digests.length; i++) {
        	if(Integer.toHexString(0xFF & digests[i]).length()==1){
        		buffer.append("0").append(Integer.toHexString(0xFF & digests[i]));
        	}else{
        		buffer.append(Integer.toHexString(0xFF & digests[i]));
        	}
        }
        return buffer.toString();
    }
}
