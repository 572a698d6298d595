/*
 * Handles the server's reply to a delete request sent by MessageAdapter.deleteMessage. Both
 * outcomes first dismiss the adapter's loading dialog. If the parsed reply succeeds, the message
 * is removed from the adapter's list, along with its day title when it was that day's only
 * message, and the list is redrawn. Otherwise the server's error text is shown as a toast.
 */
package com.velrerel.students.adapter;

import android.util.Log;

import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

class DeleteCallback extends RequestCallBack<String> {
    final MessageAdapter adapter;
    final int position;

    DeleteCallback(MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onFailure(HttpException e, String s) {
        adapter.loadingDialog.dismiss();
        Log.i("result", e.toString());
        AppUtils.showToast(adapter.context, "当前网络较慢、请稍后再试");
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        adapter.loadingDialog.dismiss();
        Log.i("result", responseInfo.result);
        ReturnBean returnBean = JsonParser.parseReturnBean(responseInfo.result);
        if (returnBean.IsSuccess) {
            AppUtils.showToast(adapter.context, "删除成功");
            // Remove the day's title too when this was its only message.
            if (adapter.hasSameDayPair(position)) {
                // Removing position first keeps position - 1 pointing at the title. For example,
                // with a title at 4 and its message at 5, removing 5 and then 4 clears both rows.
                adapter.messages.remove(position);
                adapter.messages.remove(position - 1);
            } else {
                adapter.messages.remove(position);
            }
            adapter.notifyDataSetChanged();
        } else {
            AppUtils.showToast(adapter.context, returnBean.ErrorMsg);
        }
    }
}
