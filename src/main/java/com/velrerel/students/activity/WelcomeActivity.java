/*
 * Home screen with a grid of shortcut images that open the exam, map, web and account screens,
 * plus an auto-rotating banner of three server images with dot indicators. The isLogin extra sets
 * loginState, which decides whether the user header and settings entry appear or the login image
 * does, and it blocks the apply entry when it is 0. onCreate loads preferences and measures the
 * screen width used for sizing, then builds the views and starts the banner. A background thread
 * posts to handler every six seconds until onDestroy clears running. The screen also downloads a
 * start image and records its local path in preferences.
 */
package com.velrerel.students.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.adapter.ViewPagerAdapter;
import com.velrerel.students.bean.HomeTitleImageBean;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iconImage;
	private RelativeLayout settingsLayout;
	ViewPager viewPager; // 广告图片栏对象
	ArrayList<View> pageViews; // 广告图片View集合对象
	private LinearLayout pointContainer; // 游标显示布局
	private ArrayList<ImageView> pointViews; // 游标显示View集合对象
	private LinearLayout userLayout;
	private TextView userPhoneText;
	private ImageView loginImage, applyImage, subject1Image, subject4Image,
			siteImage, hospitalImage, examRoomImage, productImage, comboImage,
			noticeImage;
	SharedPreferences preferences;
	private LinearLayout itemLayout0, itemLayout1, itemLayout2, itemLayout3;
	/**
	 * Marked volatile so the banner thread sees the false written on the main thread in onDestroy
	 * and leaves its loop.
	 */
	volatile boolean running = true;

	private List<HomeTitleImageBean> titleImages = new ArrayList<HomeTitleImageBean>();
	private int screenWidth;

	/**
	 * 0 means logged out; any other value from the isLogin extra is treated as logged in.
	 */
	private int loginState = 0;

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread where it may move the
	 * ViewPager; only what == 1 is handled.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With three pages the sequence is 0 to 1, 1 to 2, then page 2, the last one, wraps
			// back to 0.
			case 1:
				// 当前页自动加一，但是如果是图片数组中最后一张图片跳回到第0个
				int current = viewPager.getCurrentItem() == pageViews.size() - 1 ? 0
						: viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(current);// 使用setCurrentItem方法让viewPage滚动
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginState = getIntent().getIntExtra("isLogin", 0);

		// The same userInfo preferences receive star_path in downloadStartImage's callback, so
		// they must be loaded before initBanner starts that download.
		preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		setContentView(R.layout.ac_welcome);

		// Must be read before initViews and initBanner, which size views from it: each shortcut
		// row is width/4 tall and the banner width/3. For example, 1080 px gives 270 px rows and a
		// 360 px banner.
		screenWidth = AppUtils.getDisplayMetrics(this).widthPixels;

		initViews();
		initBanner();
	}

	private void initViews() {

		settingsLayout = (RelativeLayout) findViewById(R.id.ac_welcome_set);
		viewPager = (ViewPager) findViewById(R.id.ac_welcome_viewpager);
		pointContainer = (LinearLayout) findViewById(R.id.ac_welcome_point);
		userLayout = (LinearLayout) findViewById(R.id.ac_welcome_user_ll);
		iconImage = (ImageView) findViewById(R.id.ac_welcome_icon_image);
		userPhoneText = (TextView) findViewById(R.id.ac_welcome_userphome_tv);
		loginImage = (ImageView) findViewById(R.id.ac_welcome_login_image);
		applyImage = (ImageView) findViewById(R.id.ac_welcome_apply_image);
		subject1Image = (ImageView) findViewById(R.id.ac_welcome_subject1_image);
		subject4Image = (ImageView) findViewById(R.id.ac_welcome_subject4_image);
		siteImage = (ImageView) findViewById(R.id.ac_welcome_site);
		hospitalImage = (ImageView) findViewById(R.id.ac_welcome_hospytal);
		examRoomImage = (ImageView) findViewById(R.id.ac_welcome_kaochang);
		productImage = (ImageView) findViewById(R.id.ac_welcome_chanpin);
		comboImage = (ImageView) findViewById(R.id.ac_welcome_taocan);
		noticeImage = (ImageView) findViewById(R.id.ac_welcome_xuzhi);

		userPhoneText.setText(AppUtils.getUsername(this));
		loadIconImage();

		// Logged-out users see the login image instead of the header, and the header's listener is
		// cleared so it does not respond.
		if (loginState == 0) {
			userLayout.setVisibility(View.GONE);
			loginImage.setVisibility(View.VISIBLE);
			userLayout.setOnClickListener(null);
		} else {
			userLayout.setVisibility(View.VISIBLE);
			loginImage.setVisibility(View.GONE);
			userLayout.setOnClickListener(this);
		}

		itemLayout0 = (LinearLayout) findViewById(R.id.ac_welcome_ll);
		itemLayout1 = (LinearLayout) findViewById(R.id.ac_welcome_ll1);
		itemLayout2 = (LinearLayout) findViewById(R.id.ac_welcome_ll2);
		itemLayout3 = (LinearLayout) findViewById(R.id.ac_welcome_ll3);

		// The existing LayoutParams objects are changed in place. Because this runs in onCreate
		// before the first layout, the new heights apply when the rows are first laid out.
		ViewGroup.LayoutParams params = itemLayout0.getLayoutParams();
		ViewGroup.LayoutParams params1 = itemLayout1.getLayoutParams();
		ViewGroup.LayoutParams params2 = itemLayout2.getLayoutParams();
		ViewGroup.LayoutParams params3 = itemLayout3.getLayoutParams();
		params.height = screenWidth / 4;
		params1.height = screenWidth / 4;
		params2.height = screenWidth / 4;
		params3.height = screenWidth / 4;

		loginImage.setOnClickListener(this);
		applyImage.setOnClickListener(this);
		subject1Image.setOnClickListener(this);
		subject4Image.setOnClickListener(this);
		siteImage.setOnClickListener(this);
		hospitalImage.setOnClickListener(this);
		examRoomImage.setOnClickListener(this);
		productImage.setOnClickListener(this);
		comboImage.setOnClickListener(this);
		noticeImage.setOnClickListener(this);

		// For logged-out users the settings entry is hidden, but it still gets the listener.
		settingsLayout.setVisibility(loginState == 0 ? View.GONE : View.VISIBLE);
		settingsLayout.setOnClickListener(this);
	}

	/**
	 * Loads the avatar from HOST_1 plus headImagePath through the shared loader. It runs again
	 * from onActivityResult so a changed avatar shows on return.
	 */
	public void loadIconImage() {
		AppContext.imageLoader.displayImage(AppConfig.HOST_1
				+ AppConfig.headImagePath, iconImage, AppContext.imageOptions,
				AppContext.imageListener);
	}

	/**
	 * Starts the start-image download, then builds three fixed banner entries under HOST_1 and
	 * passes them to setupBanner. The shared loader's disk and memory caches are cleared after the
	 * banner loads have been queued.
	 */
	public void initBanner() {
		final String starPath = AppConfig.HOST_1 + "/api/Content/BeginPic/startbg.png";
		downloadStartImage(starPath);

		HomeTitleImageBean titleBean1 = new HomeTitleImageBean();
		HomeTitleImageBean titleBean2 = new HomeTitleImageBean();
		HomeTitleImageBean titleBean3 = new HomeTitleImageBean();

		titleBean1.setImage(AppConfig.HOST_1 + "/Images/App/lb1.png");
		titleBean2.setImage(AppConfig.HOST_1 + "/Images/App/lb2.png");
		titleBean3.setImage(AppConfig.HOST_1 + "/Images/App/lb3.png");

		titleImages.add(titleBean1);
		titleImages.add(titleBean2);
		titleImages.add(titleBean3);
		setupBanner(titleImages);

		AppContext.imageLoader.clearDiscCache();
		AppContext.imageLoader.clearMemoryCache();
	}

	/**
	 * Each branch compares the clicked view by reference against the stored fields. Subject
	 * shortcuts pass subject 1 or 4 to ExamTwoActivity, map shortcuts pass type 1, 2 or 3 to
	 * MapPlaceActivity, and web shortcuts pass type 5, 1 or 2 to MyWebActivity. Within this method
	 * only the apply branch checks loginState.
	 */
	@Override
	public void onClick(View v) {
		if (loginImage == v) {
			// 登录
			AppUtils.openActivity(this, LoginActivity.class);
		} else if (applyImage == v) {
			// 报考
			if (loginState == 0) {
				AppUtils.showToast(this, "请先登录");
			} else {
				AppUtils.openActivity(this, ApplyActivity.class);
			}
		} else if (subject1Image == v) {
			// 科目1
			Intent intent = new Intent(WelcomeActivity.this,
					ExamTwoActivity.class);
			intent.putExtra("subject", 1);
			startActivity(intent);
		} else if (subject4Image == v) {
			// 科目4
			Intent intent = new Intent(WelcomeActivity.this,
					ExamTwoActivity.class);
			intent.putExtra("subject", 4);
			startActivity(intent);
		} else if (siteImage == v) {
			// 报名点
			Intent intent = new Intent(WelcomeActivity.this,
					MapPlaceActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (hospitalImage == v) {
			// 体检点
			Intent intent = new Intent(WelcomeActivity.this,
					MapPlaceActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else if (examRoomImage == v) {
			// 考场
			Intent intent = new Intent(WelcomeActivity.this,
					MapPlaceActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
		} else if (userLayout == v) {
			// 个人信息
			Intent intent = new Intent(WelcomeActivity.this,
					MyInformationActivity.class);
			// Request code 1 is matched in onActivityResult to reload the avatar.
			startActivityForResult(intent, 1);
		} else if (productImage == v) {
			// 产品介绍
			Intent intent = new Intent(WelcomeActivity.this,
					MyWebActivity.class);
			intent.putExtra("type", 5);
			startActivity(intent);
		} else if (comboImage == v) {
			// 套餐介绍
			Intent intent = new Intent(WelcomeActivity.this,
					MyWebActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (noticeImage == v) {
			// 考试须知
			Intent intent = new Intent(WelcomeActivity.this,
					MyWebActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else if (settingsLayout == v) {
			// 设置
			AppUtils.openActivity(this, SetActivity.class);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The avatar is refreshed only when request 1 comes back with result code 1; any other
		// result just goes to the superclass.
		if (requestCode == 1 && resultCode == 1) {
			loadIconImage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		running = false; // 停止轮播线程
		super.onDestroy();
	}

	/**
	 * Saves the file under the app's external files directory in a velrerel folder, named after
	 * the last path segment of the URL, for example startbg.png. Any existing copy is deleted
	 * before the download starts.
	 */
	public void downloadStartImage(final String path) {
		final String target = getExternalFilesDir(null) + "/velrerel/" + new File(path).getName();
		File file = new File(target);
		if (file.exists()) {
			file.delete();
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(path, target, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						SharedPreferences.Editor editor = preferences.edit();
						// star_path is written only on success. On failure nothing is recorded, so
						// any path stored earlier stays in place.
						editor.putString("star_path", target);
						editor.commit();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	/**
	 * 初始化banner：创建页面和小点，设置高度和适配器，启动自动轮播并监听页面切换
	 */
	private void setupBanner(List<HomeTitleImageBean> imgUrls) {
		// Must come first because it fills pageViews and pointViews, which the adapter and
		// selectPoint(0) below read.
		createPageViews(imgUrls);

		// The banner height is one third of the screen width whatever the image size; the FIT_XY
		// pages stretch to fill it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 3);
		viewPager.setLayoutParams(params);

		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		selectPoint(0);
		// The thread never touches views itself. It sleeps six seconds, then posts what=1 so
		// handler advances the page on the UI thread. After running turns false, the thread
		// finishes its current sleep, posts once more, and then exits.
		new Thread() {

			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(1000 * 6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					handler.obtainMessage(1).sendToTarget(); // 告诉主线程执行任务
				}
			}
		}.start();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				// Keeps the dots in step with both swipes and the automatic scroll, since
				// setCurrentItem also triggers onPageSelected when the page changes.
				selectPoint(index);

			}

		});
	}

	/**
	 * 设置ViewPager中页面
	 * 
	 * @param imgUrls
	 */
	private void createPageViews(List<HomeTitleImageBean> imgUrls) {
		pageViews = new ArrayList<View>();
		pageViews = new ArrayList<View>();

		// One page per bean in list order, so page i lines up with dot i created by
		// createPointViews.
		for (int i = 0; i < imgUrls.size(); i++) {
			HomeTitleImageBean titleBean = imgUrls.get(i);
			ImageView imageView = new ImageView(this); // 这里每次都要new,不能放到for循环外面
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Loading is asynchronous, so each page stays blank until its image arrives.
			ImageLoader.getInstance().displayImage(titleBean.getImage(),
					imageView, AppContext.imageOptions,
					AppContext.imageListener);
			pageViews.add(imageView);
		}

		// Built from the same list, so the dot count always equals the page count.
		createPointViews(imgUrls);

	}

	/**
	 * 创建ViewPage标尺层布局和选项卡对象集合
	 * 
	 * @param banners
	 *            : 页卡集合
	 */
	public void createPointViews(List<HomeTitleImageBean> banners) {
		// 创建存放点点List
		pointViews = new ArrayList<ImageView>();
		// 点点集合
		for (int i = 0; i < banners.size(); i++) {
			// 实例化小点
			ImageView pointView = new ImageView(this);
			// Dots have no image until selectPoint sets one. Each dot gets 10 px margins on both
			// sides, leaving 20 px between neighbours.
			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// 距离小点间的距离
			pointParams.leftMargin = 10;
			pointParams.rightMargin = 10;
			// 将小点添加到容器布局中
			pointContainer.addView(pointView, pointParams);
			// 将小点添加到小点集合中去
			pointViews.add(pointView);
		}
	}

	/**
	 * 选择标尺层点点，index表示第几位为红色
	 * 
	 * @param index
	 */
	public void selectPoint(int index) {
		// The index must lie within pointViews; with three banners the valid values are 0 to 2.
		for (int i = 0; i < pointViews.size(); i++) {
			// 遍历点点，先全部设为灰色，再把index代表的当前位置设为红色
			pointViews.get(i).setImageResource(R.drawable.point_gray);
		}
		// An index outside 0..size-1 throws IndexOutOfBoundsException. The callers pass 0 or a
		// ViewPager position, and these stay in range because pages and dots match in count.
		// Example: selectPoint(1) grays dots 0, 1 and 2, then turns dot 1 red.
		pointViews.get(index).setImageResource(R.drawable.point_red);
	}

}
