/*
 * Handles the profile response requested by fetchUserInfo. On success it registers the push alias,
 * copies the profile fields into AppConfig, and opens a screen chosen by driving progress. If the
 * server reports the account is now used on another device, it clears the saved login; other
 * errors are shown as a toast, and both cases go to the welcome page as logged out. A malformed
 * response opens the login page, and a network failure opens the welcome page as logged out.
 */
package com.velrerel.students.activity;

import android.content.Intent;

import com.velrerel.students.AppConfig;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoCallback extends RequestCallBack<String> {
    final StartActivity activity;

    UserInfoCallback(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        this.activity.userInfoLoadingDialog.dismiss();
        try {
            JSONObject json = new JSONObject(responseInfo.result);
            // optString yields "" for a missing key, so a response without IsSuccess is handled as
            // a failure.
            String issuccess = json.optString("IsSuccess");
            String errormsg = json.optString("ErrorMsg");
            // optString turns a JSON boolean true into "true", so both a boolean and a string
            // value match.
            if (issuccess.equals("true")) {
                //设置推送别名
                this.activity.setAlias(AppUtils.getUsername(this.activity));
                // optString returns a nested object as its JSON text, so Tag may be an object or a
                // JSON string. A missing Tag gives "", which throws and leads to LoginActivity.
                JSONObject tag = new JSONObject(json.optString("Tag"));
                AppConfig.realName = tag.optString("RealName");
                AppConfig.headImagePath = tag.optString("HeadImagePath");
                AppConfig.coachName = tag.optString("CoachName");
                AppConfig.alipayId = tag.optString("alipayID");
                AppConfig.reMoneyAccount = tag.optString("ReMoneyAccount");
                AppConfig.shKey = tag.optString("shKey");
                AppConfig.alipayKey = tag.optString("alipaykey");
                // The optInt fields default to 0 when absent, and UseMoney defaults to NaN through
                // optDouble.
                AppConfig.isBoolPaypwd = tag.optInt("IsBoolPaypwd");
                AppConfig.promotionCode = tag.optString("PromotionCode");
                AppConfig.useMoney = tag.optDouble("UseMoney");
                AppConfig.driveProgress = tag.optInt("DriveProgress");
                AppConfig.coachId = tag.optInt("CoachID");
                AppConfig.isBookingExamination = tag.optInt("IsBookingExamination");
                AppConfig.applyStatus = tag.optInt("ApplyStatus");
                // Progress 0, including a missing value, opens WelcomeActivity as logged in.
                // Progress 1 and 4 open ExamActivity, and 2 and 3 open HomeActivity. For example,
                // a value of 5 starts no screen, but finish still runs below.
                if (AppConfig.driveProgress == 0) {
                    Intent intent = new Intent(this.activity, WelcomeActivity.class);
                    intent.putExtra("isLogin", 1);
                    this.activity.startActivity(intent);
                } else if (AppConfig.driveProgress == 1) {
                    //科一
                    Intent intent = new Intent(this.activity, ExamActivity.class);
                    intent.putExtra("subject", AppConfig.driveProgress);
                    this.activity.startActivity(intent);
                } else if (AppConfig.driveProgress == 4) {
                    //科四
                    Intent intent = new Intent(this.activity, ExamActivity.class);
                    intent.putExtra("subject", AppConfig.driveProgress);
                    this.activity.startActivity(intent);
                } else if (AppConfig.driveProgress == 2) {
                    //科二
                    Intent intent = new Intent(this.activity, HomeActivity.class);
                    intent.putExtra("subject", AppConfig.driveProgress);
                    this.activity.startActivity(intent);
                } else if (AppConfig.driveProgress == 3) {
                    //科三
                    Intent intent = new Intent(this.activity, HomeActivity.class);
                    intent.putExtra("subject", AppConfig.driveProgress);
                    this.activity.startActivity(intent);
                }
            } else {
                // Only this exact message clears the saved username and id. Then the next launch
                // has no username, and goToNextScreen skips the profile fetch.
                if ("帐号已在新设备上登陆".equals(errormsg)) {
                    AppUtils.saveUsername("", this.activity);
                    AppUtils.saveUserId("", this.activity);
                    AppConfig.realName = "";
                    AppConfig.headImagePath = "";
                    AppConfig.isBoolPaypwd = 0;
                } else {
                    AppUtils.showToast(this.activity, errormsg);
                }
                Intent intent = new Intent(this.activity, WelcomeActivity.class);
                intent.putExtra("isLogin", 0);
                this.activity.startActivity(intent);
            }
            // Runs for both the success and error branches, so the start screen never stays behind
            // the new one.
            this.activity.finish();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.openActivity(this.activity, LoginActivity.class);
            this.activity.finish();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // The dialog must be dismissed before finishing, as on the success path.
        this.activity.userInfoLoadingDialog.dismiss();
        //网络错误：按未登录打开欢迎页
        AppUtils.showToast(this.activity, "当前网络较慢、请稍后再试");
        Intent intent = new Intent(this.activity, WelcomeActivity.class);
        intent.putExtra("isLogin", 0);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
