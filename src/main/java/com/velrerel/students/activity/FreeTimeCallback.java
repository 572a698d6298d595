/*
 * Handles the reply to the coach free-time request and fills the booking screen with it. In both
 * outcomes it first dismisses the activity's loading dialog. On success it parses the "Tag" field
 * into a three-level list of days, then periods, then slots, and stores the nine lists on the
 * activity's dayN fields. It then calls buildPages to draw them. A false status shows the server's
 * ErrorMsg, and malformed JSON shows a try-again-later message.
 */
package com.velrerel.students.activity;

import com.velrerel.students.bean.OrderCoachTimesBean;
import com.velrerel.students.util.AppUtils;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class FreeTimeCallback extends RequestCallBack<String> {
    final OrderCoachActivity activity;

    FreeTimeCallback(OrderCoachActivity coachActivity) {
        activity = coachActivity;
    }

    @Override
    public void onFailure(HttpException arg0, String arg1) {
        // A transport failure only hides the dialog: no message is shown and no pages are built.
        activity.loadingDialog.dismiss();

    }

    @Override
    public void onSuccess(ResponseInfo<String> info) {
        activity.loadingDialog.dismiss();
        try {
            JSONObject json = new JSONObject(info.result);
            // optString never returns null, so the equals check below cannot throw when a key is
            // absent.
            String isSuccess = json.optString("IsSuccess");
            String errorMsg = json.optString("ErrorMsg");
            String tag = json.optString(
                           "Tag");

            System.out.println(tag);
            //如果成功，就解析Json字符串
            if (isSuccess.equals("true")) {
                // The outer index is the day (0 to 2) and the middle index is the period (0
                // morning, 1 afternoon, 2 night); both levels are expected to hold three entries
                // for the gets below.
                ArrayList<ArrayList<ArrayList<OrderCoachTimesBean>>> times = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                         .create().fromJson(tag, new TimesTypeToken(this).getType());
                activity.day1Am = times.get(0).get(0);
                activity.day1Pm = times.get(0).get(1);
                activity.day1Night = times.get(0).get(2);

                activity.day2Am = times.get(1).get(0);
                activity.day2Pm = times.get(1).get(1);
                activity.day2Night = times.get(1).get(2);

                activity.day3Am = times.get(2).get(0);
                activity.day3Pm = times.get(2).get(1);
                activity.day3Night = times.get(2).get(2);
                // Called only after all nine fields are assigned, because buildPages reads them to
                // fill the three pages.
                activity.buildPages();
            } else
                AppUtils.showToast(activity, errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(activity, "当前网络较慢、请稍后再试");
        }
    }
}
