/*
 * Reports the result of a push-alias registration to the user with a message. For result 6002
 * while the device is online, it queues the same alias back onto the activity's aliasHandler so
 * registration is tried again a minute later.
 */
package com.velrerel.students.activity;

import cn.jpush.android.api.TagAliasCallback;

import com.velrerel.students.util.MessageUtils;

import java.util.Set;

class AliasCallback implements TagAliasCallback {
    final StartActivity activity;

    AliasCallback(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void gotResult(int code, String alias, Set<String> set) {
        // Code 0 is the only success case. Any result other than 0 or 6002 just shows its code and
        // is not retried.
        switch (code) {
            case 0:
                MessageUtils.showMessage("别名设置成功", this.activity.getApplicationContext());
                return;
            case 6002:
                if (MessageUtils.isConnected(this.activity.getApplicationContext())) {
                    // Message 1001 carrying the alias makes AliasHandler call setAliasAndTags
                    // again. Retries therefore repeat every 60000 ms until some other result
                    // arrives or the connection is lost.
                    this.activity.aliasHandler.sendMessageDelayed(this.activity.aliasHandler.obtainMessage(1001, alias), 60000);
                    MessageUtils.showMessage("别名设置失败，60秒后重试", this.activity.getApplicationContext());
                    return;
                }
                MessageUtils.showMessage("别名设置失败，请检查网络", this.activity.getApplicationContext());
                return;
            default:
                MessageUtils.showMessage("别名设置失败，错误代码为" + code, this.activity.getApplicationContext());
                return;
        }
    }
}
