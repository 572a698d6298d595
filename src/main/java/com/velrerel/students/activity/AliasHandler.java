/*
 * Performs alias registration on the activity's handler thread. A 1001 message carries the alias
 * in obj, which is passed to JPush with no tags, and the activity's aliasCallback receives the
 * result.
 */
package com.velrerel.students.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

class AliasHandler extends Handler {
    final StartActivity activity;

    AliasHandler(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                Log.d("JPush", "Set alias in handler.");
                // msg.obj must be a String. Both senders, setAlias and the retry in AliasCallback,
                // put the alias string there.
                JPushInterface.setAliasAndTags(this.activity.getApplicationContext(), (String) msg.obj, null, this.activity.aliasCallback);
                return;
            default:
                Log.i("JPush", "Unhandled msg - " + msg.what);
                return;
        }
    }
}
