/*
 * Handles the server reply to an order rating for OrderAssessPopup. The loading dialog is hidden
 * in every outcome. A successful ReturnBean marks the popup as assessed and dismisses it. The code
 * then either broadcasts "updateAdapter" when sourceType is 1 or finishes the host activity.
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

class OrderAssessCallback extends RequestCallBack<String> {
    final private OrderAssessPopup owner;
    OrderAssessCallback(OrderAssessPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(HttpException arg0, String arg1) {
        // A failure only hides the dialog, with no message, and leaves the popup open for another
        // try.
        owner.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        owner.loadingDialog.dismiss();
        ReturnBean bean = JsonParser
                .parseReturnBean(responseInfo.result);

        if (bean.IsSuccess) {
            AppUtils.showToast(owner.context, "评价成功");
            owner.assessed = true;
            // The popup is dismissed before the broadcast or finish, so onDismiss restores window
            // alpha first.
            owner.popupWindow.dismiss();
            if (owner.sourceType == 1) {
                ((Activity) owner.context).sendBroadcast(new Intent("updateAdapter"));
            } else {
                ((Activity) owner.context).finish();
            }
        } else {
            // On a server error the popup stays open with its input, unlike the complaint flow,
            // which closes.
            AppUtils.showToast(owner.context, bean.ErrorMsg);
        }
    }
}
