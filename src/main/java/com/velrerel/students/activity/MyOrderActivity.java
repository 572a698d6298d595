/*
 * Shows the user's orders as a paged pull-to-refresh list. requestOrders posts the current
 * pageIndex and pageSize, and OrderListCallback stores the returned page in pageOrders and calls
 * appendOrders. appendOrders formats each amount, cuts ShowTime to its part before the first
 * space, and inserts a header row whenever DiffDays changes. refreshOrders resets paging so the
 * callback clears the list first; it runs on pull-down, on an "updateAdapter" broadcast, and when
 * the detail page returns result 2.
 */
package com.velrerel.students.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.adapter.OrderListAdapter;
import com.velrerel.students.bean.Orderlist;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.custom.LoadingView;
import com.velrerel.students.custom.XListView;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单页面
 */
public class MyOrderActivity extends BaseActivity implements OnClickListener,OnItemClickListener,LoadingView {
	XListView listView;
	private View contentView;			/**传给适配器的布局*/
	ReturnBean returnBean;					//返回信息：是否成功、错误信息、数据
	
	/**
	 * Next page to request; the callback clears mList when this is 1 and increments it after every
	 * successful page.
	 */
	int pageIndex = 1;					/**页码*/
	private int pageSize=5; /* 页面条数*/	
	OrderListAdapter mAdapter;			/**ListView适配器*/
	
	/**
	 * Rows the adapter shows, order rows mixed with header rows whose isContent is false; created
	 * once and handed to the adapter, so it is only ever changed in place.
	 */
	List<Orderlist> mList;				
	List<Orderlist> pageOrders;
	
	/**
	 * Persists across pages, so a page that continues the previous DiffDays adds no new header;
	 * refreshOrders puts it back to -10.
	 */
	private int lastDiffDays=-10;		//上一个DiffDays，变化时插入头部标题
	private RelativeLayout backLayout;

	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(this).inflate(R.layout.ac_my_order,
				null);
		setContentView(contentView);
		initViews();

		initListView();

		// 注册广播接收者
		mBroadcastReceiver = new OrderUpdateReceiver(this);
		// Registered here and unregistered in onDestroy, so refreshes triggered by broadcasts
		// reach this page only while it exists.
		registerUpdateReceiver();
	}

	public void registerUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateAdapter");
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// 注销广播接收者
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.ac_my_order_rl_back);
		listView = (XListView) findViewById(R.id.ac_my_order_lv_content);

		backLayout.setOnClickListener(this);
	}
	/**
	 * 加载默认页数据
	 */
	final void initListView() {
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		mList = new ArrayList<Orderlist>();

		mAdapter = new OrderListAdapter(this, mList, contentView);
		listView.setAdapter(mAdapter);
		requestOrders();
	}

	/**
	 * Example: with lastDiffDays at -10 and a page whose DiffDays are 0, 0, 1, mList gains header
	 * 0, order, order, header 1, order.
	 */
	final void appendOrders() {
		if (pageOrders!=null) {
			//格式化金额
			DecimalFormat decimalFormat=new DecimalFormat("######0.00");
			for (int i = 0; i < pageOrders.size(); i++) {
				Orderlist order=pageOrders.get(i);
				// Rewrites the amount in place with two decimals, e.g. "12.5" becomes "12.50"; a
				// non-numeric value throws NumberFormatException.
				order.PayMoney=decimalFormat.format(Double.parseDouble(order.PayMoney));
				
				if (lastDiffDays!=order.DiffDays) {
					Orderlist titleRow=new Orderlist();
					titleRow.isContent=false;
					titleRow.DiffDays=order.DiffDays;
					lastDiffDays=titleRow.DiffDays;
					// The chained assignment trims the order's ShowTime and gives the header row
					// the same trimmed value.
					titleRow.ShowTime=order.ShowTime=order.ShowTime.split(" ")[0];
					mList.add(titleRow);
					mList.add(order);
				}else {
					order.ShowTime=order.ShowTime.split(" ")[0];
					mList.add(order);
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			MyOrderActivity.this.finish();
		} 
	}

	/** 请求订单列表*/
	private void requestOrders() {
		loadingDialog.show();
		RequestParams params=new RequestParams();
		params.addBodyParameter("UserID",AppUtils.getUserId(MyOrderActivity.this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("PageIndex", pageIndex+"");
		params.addBodyParameter("PageSize", pageSize+"");
		new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, AppConfig.HOST_1 + "/api/Order/GetOrderLlist",
				params, new OrderListCallback(this));
		
	}

	public void refreshOrders() {
		// With pageIndex back at 1 the callback clears mList before appending, and the
		// lastDiffDays reset restarts header grouping.
		pageIndex = 1;
		lastDiffDays=-10;

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		requestOrders();
	}

	/** 下拉重试加载*/
	@Override
	public void onRefresh() {
		refreshOrders();
	}
	/** 点击重试加载*/
	@Override
	public void onLoadMore() {
		requestOrders();
	}

	/** 停止刷新和加载更多，更新刷新时间 */
	final void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(AppUtils.getCurrentDateText());
	}
	/** 点击列表项进入订单详情**/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of mList, so position 1 maps to mList index 0; header rows
		// are ignored.
		Orderlist item=mList.get(position-1);
		if (item.isContent) {
			Intent intent=new Intent(this, OrderDetailAcitvity.class);
			intent.putExtra("bean", item);
			startActivityForResult(intent, 1);	
		}
	}
	/**回调，刷新订单状态*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 from the detail page closes this page as well; result 2 reloads from the first
		// page.
		if (resultCode==1) {
			finish();
		}else if (resultCode==2) {
			refreshOrders();
		}
	}
	
}
