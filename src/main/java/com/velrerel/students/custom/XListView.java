/*
 * ListView with a text header for pull-to-refresh and a clickable text footer for loading more,
 * and both report to a LoadingView listener. dispatchTouchEvent records the Y of each touch-down.
 * On release it starts a refresh if the first row is visible and the finger moved down more than
 * PULL_DISTANCE dp. A footer click loads more only after setPullLoadEnable(true). The refreshing
 * and loadingMore flags block repeated calls until the owner calls stopRefresh or stopLoadMore.
 */
package com.velrerel.students.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击加载更多的列表。
 * 列表头一行：在列表顶部下拉后松开，调用 LoadingView.onRefresh() 刷新；
 * 列表尾一行：点击后调用 LoadingView.onLoadMore() 加载下一页。
 */
public class XListView extends ListView {
	/**
	 * Multiplied by the display density, so 60 dp is 120 pixels at density 2.
	 */
	private final static int PULL_DISTANCE = 60;// 下拉超过此距离(dp)松开后刷新

	private LoadingView listener;
	private TextView headerText;// 列表头：刷新提示和刷新时间
	private LinearLayout footerView;// 列表尾
	private TextView footerText;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private String refreshTime = "";
	/**
	 * -1 marks that no press is active, so a release without a recorded touch-down never
	 * refreshes.
	 */
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 20, 0, 20);
		setHeaderText("下拉刷新");
		// Added as non-selectable, so tapping the header does nothing.
		addHeaderView(headerText, null, false);

		footerView = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, 20, 0, 20);
		footerText.setText("点击加载更多");
		footerText.setVisibility(View.GONE);
		footerView.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// While loading is disabled the footer text is hidden, and startLoadMore returns without
		// calling the listener.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(LoadingView listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/** 还有下一页时显示列表尾 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Shows or hides the footer text together with the flag that startLoadMore checks.
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderText("下拉刷新");
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerText.setText("点击加载更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		setHeaderText("下拉刷新");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only observes events. The event is always passed to super, so scrolling and clicks still
		// work.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 在列表顶部下拉足够距离后松开，刷新
			if (downY != -1 && getFirstVisiblePosition() == 0
					&& ev.getY() - downY > PULL_DISTANCE
							* getResources().getDisplayMetrics().density) {
				startRefresh();
			}
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh() {
		// Ignored while a refresh is running, so a second pull before stopRefresh does not call
		// onRefresh again.
		if (pullRefreshEnable && !refreshing && listener != null) {
			refreshing = true;
			setHeaderText("正在刷新...");
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignored while a load is running, so repeated clicks before stopLoadMore call onLoadMore
		// only once.
		if (pullLoadEnable && !loadingMore && listener != null) {
			loadingMore = true;
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	private void setHeaderText(String hint) {
		// Once setRefreshTime has stored a non-empty time, that time is appended on a second line.
		headerText.setText("".equals(refreshTime) ? hint : hint + "\n最近更新："
				+ refreshTime);
	}
}
