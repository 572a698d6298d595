/*
 * Forwards each "updateAdapter" broadcast to refreshOrders on the order list page, which registers
 * this receiver in onCreate and removes it in onDestroy.
 */
package com.velrerel.students.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OrderUpdateReceiver extends BroadcastReceiver {
    final MyOrderActivity owner;

    OrderUpdateReceiver(MyOrderActivity myOrderActivity) {
        owner = myOrderActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("updateAdapter"))
            owner.refreshOrders();
    }
}
