/*
 * Handles the server reply to a complaint sent by ComplainPopup. The loading dialog is hidden in
 * both outcomes. On success the body is parsed into a ReturnBean, a toast is shown, a result code
 * may be set, and then the code either broadcasts "updateAdapter" or finishes the host activity.
 */
package com.velrerel.students.custom;

import android.app.Activity;
import android.content.Intent;

import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

class ComplainCallback extends RequestCallBack<String> {
    final private ComplainPopup owner;
    ComplainCallback(ComplainPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(HttpException arg0, String arg1) {
        AppUtils.showToast(owner.context, "当前网络较慢、请稍后再试");
        // On a network failure the popup is not dismissed, so the user's text stays for another
        // attempt.
        owner.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        owner.loadingDialog.dismiss();
        ReturnBean bean = JsonParser
                .parseReturnBean(responseInfo.result);
        if (bean.IsSuccess) {
            AppUtils.showToast(owner.context, "投诉成功");
            // Position 10 makes the activity return result code 1 to its caller. ComplainPopup
            // sets position only through its three-argument show.
            if (owner.position == 10) {
                ((Activity) owner.context).setResult(1);
            }
            if (owner.sourceType == 1) {
                ((Activity) owner.context)
                        .sendBroadcast(new Intent("updateAdapter"));
            } else {
                ((Activity) owner.context).finish();
            }
        } else {
            AppUtils.showToast(owner.context, bean.ErrorMsg);
        }
        // This runs after both a success and a server-reported error, so the popup closes even
        // when ErrorMsg is shown.
        owner.popupWindow.dismiss();
    }
}
