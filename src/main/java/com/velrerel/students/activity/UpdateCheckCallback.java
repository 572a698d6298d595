/*
 * Handles the update-check response requested by checkUpdate. If the request fails, it dismisses
 * the dialog and goes on through goToNextScreen. Otherwise it stores the parsed SoftInfo on the
 * activity and starts VersionCheckThread to compare versions off the main thread.
 */
package com.velrerel.students.activity;

import com.velrerel.students.bean.SoftInfo;
import com.velrerel.students.json.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

class UpdateCheckCallback extends RequestCallBack<String> {
    final StartActivity activity;

    UpdateCheckCallback(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(HttpException e, String s) {
        this.activity.loadingDialog.dismiss();
        this.activity.goToNextScreen();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        this.activity.loadingDialog.dismiss();
        try {
            // A parse error or a Tag that is not a SoftInfo is caught below, so startup still
            // proceeds instead of stalling.
            this.activity.softInfo = (SoftInfo) JsonParser.parseSoftInfo(responseInfo.result).Tag;
            new VersionCheckThread(this).start();
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.goToNextScreen();
        }
    }
}
