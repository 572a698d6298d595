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

        activity.rBean = JsonParser.parseOrderList(activity, info.result);
        if(activity.rBean!=null){
        	if (activity.rBean.IsSuccess) {
			 if (activity.pageIndex==1) {
               activity.mList.clear();                      
              }

                activity.loadMoreList = (ArrayList<Orderlist>) activity.rBean.Tag;
                activity.appendOrders();

                if (activity.pageIndex == activity.rBean.pageCount
						|| activity.rBean.pageCount == 0) {
					activity.listView.setPullLoadEnable(false);
				} else {
					activity.listView.setPullLoadEnable(true);
				}

				activity.mAdapter.notifyDataSetChanged();
				activity.pageIndex++;
		} else {
			Toast.makeText(activity, activity.rBean.ErrorMsg,
						Toast.LENGTH_LONG).show();
		}
        	activity.stopLoading();
        }
    }

}
