/*
 * Lets the user choose practice slots from one coach's schedule over three days, shown as three
 * ViewPager pages with radio buttons kept in step with the current page. onCreate reads the
 * subject, the coach bean and the "xy" value from the intent, then requestFreeTime posts them.
 * FreeTimeCallback fills the nine dayN lists and calls buildPages. Each nine-slot array is indexed
 * day * 3 + period, with periods 0 morning, 1 afternoon and 2 night. The order button runs
 * collectChosenSlots, which groups slots with FreeStatus 2 by day into payTimes, and passes them
 * to OrderCoachPayActivity.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.adapter.CoachTimeSelectAdapter;
import com.velrerel.students.adapter.ViewPagerAdapter;
import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.bean.OrderCoachTimesBean;
import com.velrerel.students.custom.MyNoSlideBarGridView;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

/**
 * 订教练界面，切换3天
 */
public class OrderCoachActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout backLayout;// 返回界面
	private ViewPager viewPager;/** 显示3天 */
	private Button orderButton;
	private ArrayList<View> pagerViews;
	/**
	 * Stays 2 when the intent has no "subject"; buildPages shows the subject-two label for 2 and
	 * the subject-three label for any other value.
	 */
	private int subject = 2;/** 科目二或科目三 */
	private CoachMess coachInfo;/** 传入的教练信息 */
	private String area;
					
	/**
	 * Slot i is day i / 3 and period i % 3, e.g. index 4 is day two, afternoon.
	 */
	private MyNoSlideBarGridView[] timeGrids = new MyNoSlideBarGridView[9];
	private TextView[] addressViews = new TextView[9];// 地址
	/**
	 * Holds the SiteID of each period's first slot and stays as it was (0 initially) when that
	 * period is empty.
	 */
	private int[] siteIds = new int[9];// 对于的siteID
	private TextView[] subjectViews = new TextView[9];// 科目二 ，科目三

	// 下面9个ArrayList保存三天上午、下午、晚上的时间段
	ArrayList<OrderCoachTimesBean> day1Am = new ArrayList<OrderCoachTimesBean>();
	/**
	 * These nine lists are package-private so FreeTimeCallback can replace them; they start empty,
	 * so buildPages and collectChosenSlots also work before any reply arrives.
	 */
	ArrayList<OrderCoachTimesBean> day1Pm = new ArrayList<OrderCoachTimesBean>();
	ArrayList<OrderCoachTimesBean> day1Night = new ArrayList<OrderCoachTimesBean>();

	ArrayList<OrderCoachTimesBean> day2Am = new ArrayList<OrderCoachTimesBean>();
	ArrayList<OrderCoachTimesBean> day2Pm = new ArrayList<OrderCoachTimesBean>();
	ArrayList<OrderCoachTimesBean> day2Night = new ArrayList<OrderCoachTimesBean>();

	ArrayList<OrderCoachTimesBean> day3Am = new ArrayList<OrderCoachTimesBean>();
	ArrayList<OrderCoachTimesBean> day3Pm = new ArrayList<OrderCoachTimesBean>();
	ArrayList<OrderCoachTimesBean> day3Night = new ArrayList<OrderCoachTimesBean>();

	/**
	 * Per-day buckets that collectChosenSlots fills and the order button clears after starting the
	 * payment page.
	 */
	private ArrayList<OrderCoachTimesBean> chosenDay1 = new ArrayList<OrderCoachTimesBean>();
	private ArrayList<OrderCoachTimesBean> chosenDay2 = new ArrayList<OrderCoachTimesBean>();
	private ArrayList<OrderCoachTimesBean> chosenDay3 = new ArrayList<OrderCoachTimesBean>();

	/**
	 * Holds only the non-empty day buckets in day order, so an index here is not a day; each
	 * slot's datetype carries its day.
	 */
	private ArrayList<ArrayList<OrderCoachTimesBean>> payTimes = new ArrayList<ArrayList<OrderCoachTimesBean>>();// 传递给支付页

	/**
	 * Package-private so PageChangeListener can check the button that matches the shown page.
	 */
	RadioButton[] radioButtons = new RadioButton[3];// 上面选择今天，明天，后天
	/**
	 * One adapter per period grid, using the same index layout, built in buildPages.
	 */
	CoachTimeSelectAdapter[] timeAdapters = new CoachTimeSelectAdapter[9];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		subject = intent.getIntExtra("subject", subject);
		coachInfo = (CoachMess) intent.getSerializableExtra("bean");
		area = intent.getStringExtra("xy");
		setContentView(R.layout.ac_order_coach);
		initViews();
		// Must follow initViews, because the callback's buildPages uses the viewPager looked up
		// there.
		requestFreeTime();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.ac_order_coach_rl_back);
		viewPager = (ViewPager) findViewById(R.id.ac_order_coach_vp);
		orderButton = (Button) findViewById(R.id.ac_order_coach_order_btn);
		backLayout.setOnClickListener(this);
		orderButton.setOnClickListener(this);

		// radio 控件
		radioButtons[0] = (RadioButton) this
				.findViewById(R.id.ac_order_coach_today_rb);
		radioButtons[1] = (RadioButton) this
				.findViewById(R.id.ac_order_coach_tm_rb);
		radioButtons[2] = (RadioButton) this
				.findViewById(R.id.ac_order_coach_aftm_rb);
		radioButtons[0].setOnClickListener(this);
		radioButtons[1].setOnClickListener(this);
		radioButtons[2].setOnClickListener(this);

		// Handles swipe-to-button sync; the button-to-page direction is handled in onClick.
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

	}
	/** 请求空余时间接口*/
	final private void requestFreeTime() {
		// FreeTimeCallback dismisses this dialog in both success and failure.
		loadingDialog.show("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID",
				AppUtils.getUserId(OrderCoachActivity.this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		// The intent must carry the "bean" extra, since coachInfo is dereferenced here.
		params.addBodyParameter("CoachID", coachInfo.CoachId+"");
		params.addBodyParameter("subject", subject + "");
		params.addBodyParameter("xy", area);

		new HttpUtils().send(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				AppConfig.HOST_1 + "/api/Coach/GetCoachFreeTime", params, new FreeTimeCallback(
						this));
	}
	
	/**
	 * Inflates the same page layout three times, so view IDs repeat and each lookup is made on its
	 * own page view rather than on the activity. For every period it sets the address, records the
	 * site ID and creates an adapter over that period's list. The subject labels and adapters are
	 * attached only after all nine views exist.
	 */
	final void buildPages() {// 分配适配器借入容器Pager，listView，adapter
		pagerViews = new ArrayList<View>();
		LinearLayout pager1 = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.viewpager_order_coach_time_page, null);
		// 第一天
		// 上午数据填充
		subjectViews[0] = (TextView) pager1
				.findViewById(R.id.vp_order_coach_am_subject);// 科目二 ，科目三
		addressViews[0] = (TextView) pager1
				.findViewById(R.id.vp_order_coach_am_address);// 地址
		// An empty period shows a blank address and does not touch siteIds.
		if (day1Am.size() == 0) {
			addressViews[0].setText("");
		} else {
			// The address and SiteID come from the first slot only, so all slots of a period are
			// shown under one site.
			addressViews[0].setText(day1Am.get(0).SiteName);
			siteIds[0] = day1Am.get(0).SiteID;
		}
		timeGrids[0] = (MyNoSlideBarGridView) pager1
				.findViewById(R.id.vp_order_coach_am_times);
		// Only created here; it is attached to its grid in the loop near the end of this method.
		timeAdapters[0] = new CoachTimeSelectAdapter(this, day1Am);

		// 下午数据填充
		subjectViews[1] = (TextView) pager1
				.findViewById(R.id.vp_order_coach_pm_subject);// 科目二 ，科目三
		addressViews[1] = (TextView) pager1
				.findViewById(R.id.vp_order_coach_pm_address);// 地址
		if (day1Pm.size() == 0) {
			addressViews[1].setText("");
		} else {
			addressViews[1].setText(day1Pm.get(0).SiteName);
			siteIds[1] = day1Pm.get(0).SiteID;
		}
		timeGrids[1] = (MyNoSlideBarGridView) pager1
				.findViewById(R.id.vp_order_coach_pm_times);
		timeAdapters[1] = new CoachTimeSelectAdapter(this, day1Pm);

		// 晚上数据填充
		subjectViews[2] = (TextView) pager1
				.findViewById(R.id.vp_order_coach_night_subject);// 科目二 ，科目三
		addressViews[2] = (TextView) pager1
				.findViewById(R.id.vp_order_coach_night_address);// 地址
		if (day1Night.size() == 0) {
			addressViews[2].setText("");
		} else {
			addressViews[2].setText(day1Night.get(0).SiteName);
			siteIds[2] = day1Night.get(0).SiteID;
		}
		timeGrids[2] = (MyNoSlideBarGridView) pager1
				.findViewById(R.id.vp_order_coach_night_times);
		timeAdapters[2] = new CoachTimeSelectAdapter(this, day1Night);

		// 第二天
		LinearLayout pager2 = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.viewpager_order_coach_time_page, null);
		// 上午数据填充
		subjectViews[3] = (TextView) pager2
				.findViewById(R.id.vp_order_coach_am_subject);// 科目二 ，科目三
		addressViews[3] = (TextView) pager2
				.findViewById(R.id.vp_order_coach_am_address);// 地址
		// Day two repeats day one's steps on indices 3 to 5.
		if (day2Am.size() == 0) {
			addressViews[3].setText("");
		} else {
			addressViews[3].setText(day2Am.get(0).SiteName);
			siteIds[3] = day2Am.get(0).SiteID;
		}
		timeGrids[3] = (MyNoSlideBarGridView) pager2
				.findViewById(R.id.vp_order_coach_am_times);
		timeAdapters[3] = new CoachTimeSelectAdapter(this, day2Am);

		// 下午数据填充
		subjectViews[4] = (TextView) pager2
				.findViewById(R.id.vp_order_coach_pm_subject);// 科目二 ，科目三
		addressViews[4] = (TextView) pager2
				.findViewById(R.id.vp_order_coach_pm_address);// 地址
		if (day2Pm.size() == 0) {
			addressViews[4].setText("");
		} else {
			addressViews[4].setText(day2Pm.get(0).SiteName);
			siteIds[4] = day2Pm.get(0).SiteID;
		}
		timeGrids[4] = (MyNoSlideBarGridView) pager2
				.findViewById(R.id.vp_order_coach_pm_times);
		timeAdapters[4] = new CoachTimeSelectAdapter(this, day2Pm);

		// 晚上数据填充
		subjectViews[5] = (TextView) pager2
				.findViewById(R.id.vp_order_coach_night_subject);// 科目二 ，科目三
		addressViews[5] = (TextView) pager2
				.findViewById(R.id.vp_order_coach_night_address);// 地址
		if (day2Night.size() == 0) {
			addressViews[5].setText("");
		} else {
			addressViews[5].setText(day2Night.get(0).SiteName);
			siteIds[5] = day2Night.get(0).SiteID;
		}
		timeGrids[5] = (MyNoSlideBarGridView) pager2
				.findViewById(R.id.vp_order_coach_night_times);
		timeAdapters[5] = new CoachTimeSelectAdapter(this, day2Night);

		// 第三天
		LinearLayout pager3 = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.viewpager_order_coach_time_page, null);
		// 上午数据填充
		subjectViews[6] = (TextView) pager3
				.findViewById(R.id.vp_order_coach_am_subject);// 科目二 ，科目三
		addressViews[6] = (TextView) pager3
				.findViewById(R.id.vp_order_coach_am_address);// 地址
		// Day three uses indices 6 to 8.
		if (day3Am.size() == 0) {
			addressViews[6].setText("");
		} else {
			addressViews[6].setText(day3Am.get(0).SiteName);
			siteIds[6] = day3Am.get(0).SiteID;
		}
		timeGrids[6] = (MyNoSlideBarGridView) pager3
				.findViewById(R.id.vp_order_coach_am_times);
		timeAdapters[6] = new CoachTimeSelectAdapter(this, day3Am);

		// 下午数据填充
		subjectViews[7] = (TextView) pager3
				.findViewById(R.id.vp_order_coach_pm_subject);// 科目二 ，科目三
		addressViews[7] = (TextView) pager3
				.findViewById(R.id.vp_order_coach_pm_address);// 地址
		if (day3Pm.size() == 0) {
			addressViews[7].setText("");
		} else {
			addressViews[7].setText(day3Pm.get(0).SiteName);
			siteIds[7] = day3Pm.get(0).SiteID;
		}
		timeGrids[7] = (MyNoSlideBarGridView) pager3
				.findViewById(R.id.vp_order_coach_pm_times);
		timeAdapters[7] = new CoachTimeSelectAdapter(this, day3Pm);

		// 晚上数据填充
		subjectViews[8] = (TextView) pager3
				.findViewById(R.id.vp_order_coach_night_subject);// 科目二 ，科目三
		addressViews[8] = (TextView) pager3
				.findViewById(R.id.vp_order_coach_night_address);// 地址
		if (day3Night.size() == 0) {
			addressViews[8].setText("");
		} else {
			addressViews[8].setText(day3Night.get(0).SiteName);
			siteIds[8] = day3Night.get(0).SiteID;
		}
		timeGrids[8] = (MyNoSlideBarGridView) pager3
				.findViewById(R.id.vp_order_coach_night_times);
		timeAdapters[8] = new CoachTimeSelectAdapter(this, day3Night);
		// Runs after all nine label views are found, since it loops over the whole array.
		if (subject == 2) {
			for (int i = 0; i < 9; i++)
				subjectViews[i].setText("科目二");
		} else {
			for (int i = 0; i < 9; i++)
				subjectViews[i].setText("科目三");
		}
		for (int i = 0; i < 9; i++)
			timeGrids[i].setAdapter(timeAdapters[i]);

		pagerViews.add(pager1);
		pagerViews.add(pager2);
		pagerViews.add(pager3);
		// A new pager adapter is set each time this runs, replacing any earlier pages.
		viewPager.setAdapter(new ViewPagerAdapter(pagerViews));
	}

	@Override
	public void onClick(View v) {
		if (backLayout == v) {
			finish();
		} else if (radioButtons[0] == v) {
			viewPager.setCurrentItem(0);
		} else if (radioButtons[1] == v) {
			viewPager.setCurrentItem(1);
		} else if (radioButtons[2] == v) {
			viewPager.setCurrentItem(2);
		} else if (orderButton == v) {
			// Appends to the chosen lists and payTimes, so they must be empty beforehand; the
			// clears below keep that true between presses.
			collectChosenSlots();
			// Example: no slot has FreeStatus 2, so all three buckets stay empty, payTimes has
			// size 0, and only a toast is shown.
			if (payTimes.size() == 0) {
				AppUtils.showToast(this, "您还没选择课室");
			} else {
				Intent intent = new Intent(this, OrderCoachPayActivity.class);
				intent.putExtra("subject", subject);
				intent.putExtra("paytimes", payTimes);
				intent.putExtra("CoachID",  coachInfo.CoachId+"");
				startActivityForResult(intent, 1);
				// Without these clears, a second press would add the same slots and day buckets
				// again.
				payTimes.clear();
				chosenDay1.clear();
				chosenDay2.clear();
				chosenDay3.clear();
			}
		}

	}
	/** 条目分类*/
	private void collectChosenSlots() {
		// Every slot gets its day number in datetype, chosen or not; only slots with FreeStatus 2
		// are collected.
		for (int i = 0; i < day1Am.size(); i++) {
			day1Am.get(i).datetype = 1;
			if (day1Am.get(i).FreeStatus == 2) {
				chosenDay1.add(day1Am.get(i));
			}
		}
		for (int i = 0; i < day1Pm.size(); i++) {
			day1Pm.get(i).datetype = 1;
			if (day1Pm.get(i).FreeStatus == 2) {
				chosenDay1.add(day1Pm.get(i));
			}
		}
		for (int i = 0; i < day1Night.size(); i++) {
			day1Night.get(i).datetype = 1;
			if (day1Night.get(i).FreeStatus == 2) {
				chosenDay1.add(day1Night.get(i));
			}
		}

		// Day-two slots get datetype 2.
		for (int i = 0; i < day2Am.size(); i++) {
			day2Am.get(i).datetype = 2;
			if (day2Am.get(i).FreeStatus == 2) {
				chosenDay2.add(day2Am.get(i));
			}
		}
		for (int i = 0; i < day2Pm.size(); i++) {
			day2Pm.get(i).datetype = 2;
			if (day2Pm.get(i).FreeStatus == 2) {
				chosenDay2.add(day2Pm.get(i));
			}
		}
		for (int i = 0; i < day2Night.size(); i++) {
			day2Night.get(i).datetype = 2;
			if (day2Night.get(i).FreeStatus == 2) {
				chosenDay2.add(day2Night.get(i));
			}
		}

		// Day-three slots get datetype 3.
		for (int i = 0; i < day3Am.size(); i++) {

			day3Am.get(i).datetype = 3;
			if (day3Am.get(i).FreeStatus == 2) {
				chosenDay3.add(day3Am.get(i));
			}
		}
		for (int i = 0; i < day3Pm.size(); i++) {
			day3Pm.get(i).datetype = 3;
			if (day3Pm.get(i).FreeStatus == 2) {
				chosenDay3.add(day3Pm.get(i));
			}
		}
		for (int i = 0; i < day3Night.size(); i++) {
			day3Night.get(i).datetype = 3;
			if (day3Night.get(i).FreeStatus == 2) {
				chosenDay3.add(day3Night.get(i));
			}
		}

		// Example: slots chosen on days one and three only give payTimes [chosenDay1, chosenDay3],
		// size 2.
		if (chosenDay1.size() != 0)
			payTimes.add(chosenDay1);
		if (chosenDay2.size() != 0)
			payTimes.add(chosenDay2);
		if (chosenDay3.size() != 0)
			payTimes.add(chosenDay3);
	}

	/**
	 * 支付页返回1时关闭本页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result 1 from the payment page closes this page; any other result leaves it open
		// with its grids as they were.
		if (resultCode == 1)
			finish();
	}

}
