/*
 * Shows the user's bill records as a paged list with pull-to-refresh and pull-to-load, and adds a
 * header row whenever the day offset of consecutive entries changes. initList creates the shared
 * bills list that backs BillAdapter and fires the first request. Each loadBills call posts the
 * current pageIndex and pageSize. On success, appendBills formats and appends that page, the
 * adapter is notified and pageIndex moves forward. refreshList resets the page and the grouping
 * marker before reloading, while onLoadMore just asks for the next page.
 */
package com.velrerel.students.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.adapter.BillAdapter;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.bean.UserSerial;
import com.velrerel.students.custom.LoadingView;
import com.velrerel.students.custom.XListView;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BillActivity extends BaseActivity implements View.OnClickListener,LoadingView
{
	private RelativeLayout backLayout;
	XListView listView;
	BillAdapter adapter;
	List<UserSerial> bills;
	/**
	 * 1-based number of the page the next loadBills call requests; it advances only after a
	 * successful response.
	 */
	int pageIndex = 1;
	private int pageSize = 10;
	ReturnBean result;
	List<UserSerial> newBills;
	/**
	 * DiffDays of the last appended entry, kept across pages so a page that continues the previous
	 * day gets no second header; it starts at -10 and refreshList sets it back to -10.
	 */
	private int lastDiffDays = -10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bill);
		
		initViews();
		initList();
	}

	private void initViews()
	{
		backLayout = (RelativeLayout)findViewById(R.id.ac_bill_rl_back);
		listView = (XListView)findViewById(R.id.ac_bill_lv_content);
		backLayout.setOnClickListener(this);
	}
	
	private void initList()
	{
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this); 
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		
		bills = new ArrayList<UserSerial>();
		adapter = new BillAdapter(this, bills);
		listView.setAdapter(adapter);
		
		loadBills();
	}

	final void appendBills()
	{
		if(newBills!=null) {
			// Each Amount string is parsed and rewritten with two decimals, e.g. "12.5" becomes
			// "12.50"; a non-numeric Amount makes parseDouble throw.
			DecimalFormat df = new DecimalFormat("######0.00"); 
			
			for(int i=0; i<newBills.size(); i++) {
				UserSerial serial = newBills.get(i);
				serial.Amount = df.format(Double.parseDouble(serial.Amount));
				// insert a header row whenever the day changes
				if(lastDiffDays != serial.DiffDays) {
					// Example: entries with DiffDays 0, 0, 1 become header(0), entry, entry,
					// header(1), entry. The header is a UserSerial with isContent false that
					// carries only DiffDays and ShowTime.
					UserSerial sectionBill = new UserSerial();
					sectionBill.isContent = false;
					sectionBill.DiffDays = serial.DiffDays;
					lastDiffDays = serial.DiffDays;
					sectionBill.ShowTime = serial.ShowTime;
					bills.add(sectionBill);
					bills.add(serial);
				}
				else {
					bills.add(serial);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == backLayout) {
			finish();
		}
	}

	private void loadBills()
	{
		// The dialog is dismissed in both callbacks, and stopLoading ends the list's refresh and
		// load-more indicators.
		loadingDialog.show();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("PageIndex", pageIndex + "");
		params.addBodyParameter("PageSize", pageSize + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppConfig.HOST + "/api/User/Bills", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				stopLoading();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("",responseInfo.result);
				loadingDialog.dismiss();
				result = JsonParser.parseReturnBeanWithPageList(BillActivity.this, responseInfo.result);
				if(result!=null) {
					if(result.IsSuccess) {
						// Page 1 replaces the list: on the first load and after refreshList. Later
						// pages append to it.
						if(pageIndex == 1) {
							bills.clear();
						}
						
						// If Tag is null, appendBills adds nothing but the page still counts as
						// loaded.
						newBills = (ArrayList<UserSerial>)result.Tag;
						
						appendBills();
						
						// Load-more is turned off on the last page or when the server reports no
						// pages, e.g. pageCount 3 after page 3 is appended.
						if(pageIndex==result.pageCount||result.pageCount==0) {
							listView.setPullLoadEnable(false);
						}
						else {
							listView.setPullLoadEnable(true);
						}
						
						adapter.notifyDataSetChanged();
						
						pageIndex++;
					}
					else {
						// On a server-side failure the message is shown, pageIndex is left
						// unchanged, and the next load retries the same page.
						Toast.makeText(BillActivity.this, result.ErrorMsg, 2000).show();
					}
					
					stopLoading();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
	
	public void refreshList() {
		// Both the page and the header marker must reset together, or the first page would skip
		// its leading header.
		pageIndex = 1;
		lastDiffDays = -10;
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		
		loadBills();
	}
	
	@Override
	public void onRefresh()
	{
		refreshList();
	}

	@Override
	public void onLoadMore()
	{
		loadBills();
	}
	
	final void stopLoading(){
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(AppUtils.getCurrentDateText());
	}
}
