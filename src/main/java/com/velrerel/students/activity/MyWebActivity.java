/*
 * Shows a server page in a WebView, chosen by the intent extra "type" (default 1), with the title
 * taken from TITLES by the same index. The URL is AppConfig.HOST + "/Content/Page/" + type, so
 * type 3 loads the page ending in /Content/Page/3.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;

/**
 * 网页介绍：type 1 套餐介绍，2 考试须知，3 关于我们，4 报名协议，5 产品介绍
 */
public class MyWebActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index 0 is unused so that types 1 to 5 index directly, and type must lie in 0..5.
	 */
	private static final String[] TITLES = { "", "套餐介绍", "考试须知", "关于我们", "报名协议", "产品介绍" };

	private RelativeLayout backLayout;
	private TextView titleText;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_web);
		int type = getIntent().getIntExtra("type", 1);
		backLayout = (RelativeLayout) findViewById(R.id.ac_my_web_rl_back);
		titleText = (TextView) findViewById(R.id.ac_my_web_tv_title);
		webView = (WebView) findViewById(R.id.ac_my_web_webview);
		backLayout.setOnClickListener(this);
		titleText.setText(TITLES[type]);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AppConfig.HOST + "/Content/Page/" + type);
	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		}
	}
}
