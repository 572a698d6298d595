/*
 * Handles each order-page reply for MyOrderActivity. It parses the page, appends its orders
 * through appendOrders, decides whether loading more is allowed, and advances pageIndex. On
 * failure it only stops the loading indicators.
 */
package com.velrerel.students.activity;

import android.widget.Toast;

import com.velrerel.students.bean.Orderlist;
import com.velrerel.students.json.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

class OrderListCallback extends RequestCallBack<String> {
    final MyOrderActivity activity;

    OrderListCallback(MyOrderActivity myOrderActivity) {
        activity = myOrderActivity;
    }

    @Override
    public void onFailure(HttpException arg0, String arg1) {
        activity.loadingDialog.dismiss();
        activity.stopLoading();
    }

    @Override
    public void onSuccess(ResponseInfo<String> info) {
        activity.loadingDialog.dismiss();

        activity.returnBean = JsonParser.parseOrderList(activity, info.result);
        // A null parse result leaves the list and the loading indicators untouched.
        if(activity.returnBean!=null){
        	if (activity.returnBean.IsSuccess) {
			 // Page 1 means a fresh load or refresh, so earlier rows are removed first.
			 if (activity.pageIndex==1) {
               activity.mList.clear();                      
              }

                activity.pageOrders = (ArrayList<Orderlist>) activity.returnBean.Tag;
                activity.appendOrders();

                // Example: with pageCount 3, receiving page 3 disables loading more; pageCount 0
                // means there are no orders at all.
                if (activity.pageIndex == activity.returnBean.pageCount
						|| activity.returnBean.pageCount == 0) {
					activity.listView.setPullLoadEnable(false);
				} else {
					activity.listView.setPullLoadEnable(true);
				}

				activity.mAdapter.notifyDataSetChanged();
				// Incremented only on success, so a failed load retries the same page.
				activity.pageIndex++;
		} else {
			Toast.makeText(activity, activity.returnBean.ErrorMsg,
						Toast.LENGTH_LONG).show();
		}
        	activity.stopLoading();
        }
    }

}
