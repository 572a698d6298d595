/*
 * First-run guide: four inflated pages are shown in a ViewPager through ViewPagerAdapter. The
 * button on the last page records in the "userInfo" preferences that the guide was seen, then
 * opens WelcomeActivity with "isLogin" 0 and finishes itself.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velrerel.students.R;
import com.velrerel.students.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/** 引导页面
*/
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager pager;
	private ArrayList<View> pages;
	private LinearLayout pointLayout;
	private Button enterButton;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences are opened before any view is built, so onClick can always write to
		// them.
		prefs = getSharedPreferences("userInfo",MODE_PRIVATE);
		setContentView(R.layout.ac_guide);
		pager = (ViewPager) findViewById(R.id.ac_star_vp);
		pointLayout = (LinearLayout) findViewById(R.id.ac_star_point_ll);
		initPages();
		pager.setAdapter(new ViewPagerAdapter(pages));
	}

	private void initPages() {
		pages = new ArrayList<View>();
		// 初始化各个页面
		LinearLayout pageLayout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.vp_star_page1, null);
		LinearLayout pageLayout2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.vp_star_page2, null);
		LinearLayout pageLayout3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.vp_star_page3, null);
		LinearLayout pageLayout4 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.vp_star_page4, null);
		// The button is looked up in the fourth page's own view tree. The inflated pages are not
		// attached to the activity yet, so an activity-level findViewById would not find it.
		enterButton = (Button) pageLayout4.findViewById(R.id.vp_star_intent_btn);
		enterButton.setOnClickListener(this);
		// 将各个页面添加至列表
		pages.add(pageLayout1);
		pages.add(pageLayout2);
		pages.add(pageLayout3);
		pages.add(pageLayout4);

	}

	@Override
	public void onClick(View v) {
		if (enterButton == v) {
			SharedPreferences.Editor editor = prefs.edit();
			//向SharedPreferences中写入值，标识用户已经浏览过引导页面
			editor.putString("guide","guide");
			// commit writes synchronously, so the "guide" flag is stored before WelcomeActivity
			// starts.
			editor.commit();
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("isLogin", 0);
			startActivity(intent);
			finish();
		}
	}
}
