/*
 * Shows one driving-lesson order taken from the launching Intent extra "bean" and lets the student
 * act on it according to its OrderStatus. onCreate binds the views, and refreshStatus then picks
 * the panels and button labels for that status and starts loadOrderDetail. When the server
 * replies, fillDetail fills in the fields. Clicks go through onClick to the pay, start, cancel,
 * refund, rate or complain actions; each action is a form POST that shows loadingDialog and
 * dismisses it in both callbacks, and changes are reported to the caller through setResult. For a
 * lesson in progress, startCountdownFromStudy works out the end time from actualStudyTime and
 * studyClass and runs a one-second timer, which switches the screen to the rating panel when it
 * ends.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.popup.PackageSelectPopup;
import com.velrerel.students.bean.OrderDetail;
import com.velrerel.students.bean.Orderlist;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.custom.ComplainPopup;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is itself the click listener for five views, and onClick tells them apart by
 * comparing object identity.
 */
public class OrderDetailAcitvity extends BaseActivity implements
		android.view.View.OnClickListener {
	TextView titleText;// 标题
	private RelativeLayout backLayout;
	private TextView dateText;// 日期
	private TextView finishText;// 是否完成
	private TextView timeText;// 时间
	private TextView subjectText;// 科目
	private TextView moneyText;// 金额
	private TextView placeText;// 场地
	private ImageView headImage;// 头像
	private TextView schoolText;// 驾校名称
	private TextView nameText;// 教练名字
	private TextView phoneText;// 电话
	private RatingBar ratingBar;// x星评价
	private RatingBar assessRating;// 评价分数
	private EditText assessEdit;// 评价内容
	Button confirmButton;// 底部确定按钮
	TextView leftText;// 左边按钮
	TextView rightText;// 右边按钮
	TextView minuteText;// 计时-分
	TextView secondText;// 计时-秒
	RelativeLayout learnLayout;// 正在学车
	LinearLayout submitLayout;// 底部按钮栏
	LinearLayout assessLayout;// 评价输入
	LinearLayout finishLayout;// 完成
	private RatingBar starRating;// 评价星级
	private TextView assessText;// 评价内容
	private LinearLayout phoneLayout;// 拨打电话布局
	private View contentView;
	/**
	 * Rating sent as Fenshu when the student never touches assessRating; submitAssess truncates it
	 * to an int, so 3.5 is sent as 3.
	 */
	float score = 4;// 评价分数
	/**
	 * Filled from the detail reply or from the start-lesson reply, and parsed as yyyy-MM-dd
	 * HH:mm:ss; while it is still empty the parse fails and no timer starts.
	 */
	String actualStudyTime = "";// 实际学习开始时间
	/**
	 * Number of lesson periods, copied from the detail reply; the countdown length scales with it.
	 */
	int studyClass = 0;// 学习课时
	/**
	 * Every branch in refreshStatus and onClick reads OrderStatus from this object, and the
	 * timer's onFinish overwrites it with 5.
	 */
	Orderlist order;// 订单列表项
	OrderDetail orderDetail;// 订单详情
	/**
	 * Kept so that onDestroy can cancel it; otherwise ticks would keep writing to views after the
	 * activity is gone.
	 */
	CountDownTimer countDownTimer;// 学车计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in contentView because ComplainPopup needs it as an anchor.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.ac_order_detail, null);
		setContentView(contentView);
		// bindViews must run before refreshStatus, which writes to every bound view.
		bindViews();
		refreshStatus();
	}

	private void bindViews() {
		titleText = (TextView) findViewById(R.id.ac_order_detail_tv_title);
		backLayout = (RelativeLayout) findViewById(R.id.ac_order_detail_rl_back);
		dateText = (TextView) findViewById(R.id.ac_order_detail_tv_date);
		finishText = (TextView) findViewById(R.id.ac_order_detail_tv_isfinish);
		timeText = (TextView) findViewById(R.id.ac_order_detail_tv_time);
		subjectText = (TextView) findViewById(R.id.ac_order_detail_tv_subject);
		moneyText = (TextView) findViewById(R.id.ac_order_detail_tv_money);
		placeText = (TextView) findViewById(R.id.ac_order_detail_tv_place);
		headImage = (ImageView) findViewById(R.id.ac_order_detail_img_head);
		schoolText = (TextView) findViewById(R.id.ac_order_detail_tv_school);
		nameText = (TextView) findViewById(R.id.ac_order_detail_tv_name);
		phoneText = (TextView) findViewById(R.id.ac_order_detail_tv_phone);
		ratingBar = (RatingBar) findViewById(R.id.ac_order_detail_rb_star);
		assessRating = (RatingBar) findViewById(R.id.ac_order_detail_rb_assess);
		assessEdit = (EditText) findViewById(R.id.ac_order_detail_edt_assess);
		confirmButton = (Button) findViewById(R.id.ac_order_detail_btn_sure);
		leftText = (TextView) findViewById(R.id.ac_order_detail_tv_left);
		rightText = (TextView) findViewById(R.id.ac_order_detail_tv_right);
		minuteText = (TextView) findViewById(R.id.ac_order_detail_tv_minute);
		secondText = (TextView) findViewById(R.id.ac_order_detail_tv_second);
		learnLayout = (RelativeLayout) findViewById(R.id.ac_order_detail_rl_learn);
		submitLayout = (LinearLayout) findViewById(R.id.ac_order_detail_ll_submit);
		assessLayout = (LinearLayout) findViewById(R.id.ac_order_detail_ll_assess);
		finishLayout = (LinearLayout) findViewById(R.id.ac_order_detail_ll_finish);
		starRating = (RatingBar) findViewById(R.id.ac_order_detail_rb_assess1);
		assessText = (TextView) findViewById(R.id.ac_order_detail_tv_assess);
		phoneLayout = (LinearLayout) findViewById(R.id.ac_order_detail_ll_phone);

		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		// Only assessRating feeds score; ratingBar and starRating are set from server data for
		// display.
		assessRating
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						score = rating;
					}
				});
	}

	private void refreshStatus() {
		// Everything after this line assumes the extra is present and is an Orderlist.
		order = (Orderlist) this.getIntent().getSerializableExtra("bean");
		// finishText depends only on status 5, whatever the timestamps are.
		if (order.OrderStatus == 5) {
			finishText.setVisibility(View.VISIBLE);
		} else {
			finishText.setVisibility(View.GONE);
		}
		// Status 0 offers pay and cancel. Status 2 offers start early, complain and refund. Status
		// 5 shows the rating form when StudyDateTime equals the literal 0001-01-01 00:00:00, and
		// the finished panel otherwise. Status 4 shows the timer panel, and statuses 1 and 3 hide
		// all four panels. Any other value keeps the layout defaults.
		if (order.OrderStatus == 0) {
			titleText.setText("立即支付");
			confirmButton.setText("立即支付");
			learnLayout.setVisibility(View.GONE);
			assessLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.GONE);
			rightText.setText("取消订单");
			leftText.setVisibility(View.GONE);
		} else if (order.OrderStatus == 2) {
			titleText.setText("学车记录");
			confirmButton.setText("提前学车");
			learnLayout.setVisibility(View.GONE);
			assessLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.GONE);
			leftText.setText("投诉");
			rightText.setText("退款");
		} else if (order.OrderStatus == 5
				&& "0001-01-01 00:00:00".equals(order.StudyDateTime)) {
			titleText.setText("评价");
			confirmButton.setText("提交");
			learnLayout.setVisibility(View.GONE);
			assessLayout.setVisibility(View.VISIBLE);
			submitLayout.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.GONE);
			leftText.setVisibility(View.GONE);
			rightText.setText("投诉");
		} else if (order.OrderStatus == 5
				&& !"0001-01-01 00:00:00".equals(order.StudyDateTime)
				&& "0001-01-01 00:00:00".equals(order.CoachDateTime)) {
			// This branch and the next differ only in CoachDateTime, and both set the same views.
			titleText.setText("详情");
			learnLayout.setVisibility(View.GONE);
			assessLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.GONE);
			finishLayout.setVisibility(View.VISIBLE);
		} else if (order.OrderStatus == 5
				&& !"0001-01-01 00:00:00".equals(order.StudyDateTime)
				&& !"0001-01-01 00:00:00".equals(order.CoachDateTime)) {
			titleText.setText("详情");
			learnLayout.setVisibility(View.GONE);
			assessLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.GONE);
			finishLayout.setVisibility(View.VISIBLE);
		} else if (order.OrderStatus == 4) {
			// Statuses 4, 1 and 3 leave titleText with whatever text the layout gives it.
			learnLayout.setVisibility(View.VISIBLE);
			assessLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.GONE);
			finishLayout.setVisibility(View.GONE);
		} else if (order.OrderStatus == 1 || order.OrderStatus == 3) {
			learnLayout.setVisibility(View.GONE);
			assessLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.GONE);
			finishLayout.setVisibility(View.GONE);
		}
		// The detail request is sent after the layout is chosen; fillDetail runs later, from the
		// callback.
		loadOrderDetail();
	}

	/**
	 * Does nothing while orderDetail is null; the only caller is the successful detail callback.
	 */
	final void fillDetail() {
		if (orderDetail != null) {
			// Keeps the text before the first space of StudyTime, which is the date part.
			dateText.setText(orderDetail.StudyTime.split(" ")[0]);
			timeText.setText("预约时间:"
					+ AppUtils.getTimeSlot(orderDetail.StudyTime,
							orderDetail.StudyClass));
			if (orderDetail.OrderType == 2) {
				subjectText.setText("科目:科目二");
			} else if (orderDetail.OrderType == 3) {
				subjectText.setText("科目:科目三");
			}
			// Always prints two decimals with at least one integer digit, so "12.5" becomes
			// "12.50" and "0.3" becomes "0.30".
			DecimalFormat df = new DecimalFormat("######0.00");
			moneyText.setText("金额:"
					+ df.format(Double.parseDouble(orderDetail.PayMoney)) + "元");
			// The place text is a fixed literal and is not taken from the order data.
			placeText.setText("场地:凤凰山训练场");
			AppContext.imageLoader.displayImage(AppConfig.HOST_1
					+ orderDetail.HeadImagePath, headImage,
					AppContext.imageOptions, AppContext.imageListener);
			schoolText.setText(orderDetail.SchoolName);
			nameText.setText(orderDetail.RealName);
			phoneText.setText(orderDetail.UserPhone);
			// TotalScore is turned into a string and passed to toStarRating together with
			// ReviewTimes to get the coach's star value.
			ratingBar.setRating(AppUtils.toStarRating(""
					+ orderDetail.TotalScore, orderDetail.ReviewTimes));
			// The submitted rating and comment are shown in the finished panel.
			starRating.setRating(orderDetail.StudyScore);
			assessText.setText("评价内容：" + orderDetail.StudyRemark);
			// The timer is resumed here for status 4 because actualStudyTime and studyClass are
			// only known once this reply has been copied.
			if (order.OrderStatus == 4) {
				startCountdownFromStudy();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		} else if (v == confirmButton) {
			// Paying and starting early both ask for confirmation through DialogHelper first;
			// submitting a rating goes out at once.
			if (order.OrderStatus == 0) {
				DialogHelper.showTwoButtonDialog(this, true, null, "确定立即支付吗？",
						"取消", "确定", null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								payOrder();
							}
						});
			} else if (order.OrderStatus == 2) {
				DialogHelper.showTwoButtonDialog(this, true, null,
						"确定现在就开始学车吗？", "取消", "确定", null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startLearnCar();
							}
						});
			} else if (order.OrderStatus == 5
					&& "0001-01-01 00:00:00".equals(order.StudyDateTime)) {
				submitAssess();
			}
		} else if (v == leftText) {
			// 左边投诉
			if (order.OrderStatus == 2) {
				// Opens the complaint popup anchored on contentView, passing the coach ID and 10.
				new ComplainPopup(this).show(contentView,
						order.CoachID, 10);
			}
		} else if (v == rightText) {
			// The right-hand text cancels at status 0, complains at status 5 before a rating, and
			// refunds at status 2.
			if (order.OrderStatus == 0) {
				cancelOrder();
			} else if (order.OrderStatus == 5
					&& "0001-01-01 00:00:00".equals(order.StudyDateTime)) {
				// 右边投诉
				new ComplainPopup(this).show(contentView, order.CoachID,
						10);
			} else if (order.OrderStatus == 2) {
				refundOrder();
			}
		} else if (v == phoneLayout) {
			// A phone text of "-" skips the call. ACTION_CALL dials straight away and needs the
			// CALL_PHONE permission.
			if (!"-".equals(phoneText.getText().toString())) {
				startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + phoneText.getText().toString())));
			}
		}
	}

	/**
	 * 加载订单详细信息
	 */
	private void loadOrderDetail() {
		// loadingDialog is not declared here, so it comes from BaseActivity.
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		// Every request in this class sends UserID, DeviceID and OrderID as form body fields.
		params.addBodyParameter("OrderID", "" + order.ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppConfig.HOST_1
				+ "/api/Order/GetOrderDetail", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the status layout stays as chosen, with the detail fields
						// left unfilled.
						AppUtils.showToast(OrderDetailAcitvity.this,
								"当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						// parseOrderDetail returns the OrderDetail in Tag on success, and the cast
						// below relies on that.
						ReturnBean returnBean = JsonParser
								.parseOrderDetail(responseInfo.result);
						if (returnBean.IsSuccess) {
							orderDetail = (OrderDetail) returnBean.Tag;
							// These copies feed startCountdownFromStudy; startLearnCar later
							// replaces actualStudyTime with the server's start time.
							actualStudyTime = orderDetail.ActualStudyTime;
							studyClass = orderDetail.StudyClass;
							fillDetail();
						} else {
							AppUtils.showToast(OrderDetailAcitvity.this,
									returnBean.ErrorMsg);
						}
					}
				});
	}

	/**
	 * 提交评价
	 */
	public void submitAssess() {
		loadingDialog.show("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("content", assessEdit.getText().toString()
				.trim());
		params.addBodyParameter("OrderID", order.ID + "");
		// The cast truncates score, so only whole-star values reach the server.
		params.addBodyParameter("Fenshu", (int) score + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppConfig.HOST_1
				+ "/api/Order/OrderPj", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				AppUtils.showToast(OrderDetailAcitvity.this, "当前网络较慢、请稍后再试");
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				ReturnBean returnBean = JsonParser
						.parseReturnBean(responseInfo.result);
				if (returnBean.IsSuccess) {
					AppUtils.showToast(OrderDetailAcitvity.this, "评价成功");
					// Result 1 follows rating, cancel, refund and payment; result 2 follows a
					// lesson start or the end of the timer.
					setResult(1);
					finish();
				} else {
					AppUtils.showToast(OrderDetailAcitvity.this,
							returnBean.ErrorMsg);
				}
			}
		});
	}

	/**
	 * 支付订单
	 */
	final void payOrder() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("OrderType", "" + order.OrderType);
		params.addBodyParameter("OrderID", "" + order.ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppConfig.HOST_1
				+ "/api/Order/OrderPay", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				AppUtils.showToast(OrderDetailAcitvity.this, "当前网络较慢、请稍后再试");
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				ReturnBean returnBean = JsonParser
						.parseReturnBean(responseInfo.result);
				if (returnBean.IsSuccess) {
					Gson gson = new Gson();
					// The string form of Tag is read as a JSON array of strings. The popup
					// receives handler, whose handleMessage closes the screen on what 9000.
					ArrayList<String> payData = gson.fromJson(returnBean.Tag
							.toString(), new TypeToken<ArrayList<String>>() {
					}.getType());
					new PackageSelectPopup(OrderDetailAcitvity.this, payData,
							handler).show();
				} else {
					AppUtils.showToast(OrderDetailAcitvity.this,
							returnBean.ErrorMsg);
				}
			}
		});
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("OrderID", "" + order.ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppConfig.HOST_1
				+ "/api/Order/OrderCancel", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.showToast(OrderDetailAcitvity.this,
								"当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						ReturnBean returnBean = JsonParser
								.parseReturnBean(responseInfo.result);
						if (returnBean.IsSuccess) {
							AppUtils.showToast(OrderDetailAcitvity.this, "取消成功");
							setResult(1);
							finish();
						} else {
							AppUtils.showToast(OrderDetailAcitvity.this,
									returnBean.ErrorMsg);
						}
					}
				});
	}

	/**
	 * 退款
	 */
	private void refundOrder() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("OrderID", "" + order.ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppConfig.HOST_1
				+ "/api/Order/OrderOutMoney", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.showToast(OrderDetailAcitvity.this,
								"当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						ReturnBean returnBean = JsonParser
								.parseReturnBean(responseInfo.result);
						if (returnBean.IsSuccess) {
							AppUtils.showToast(OrderDetailAcitvity.this, "退款成功");
							setResult(1);
							finish();
						} else {
							AppUtils.showToast(OrderDetailAcitvity.this,
									returnBean.ErrorMsg);
						}
					}
				});
	}

	/**
	 * 开始学车
	 */
	final void startLearnCar() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		params.addBodyParameter("OrderID", "" + order.ID);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppConfig.HOST_1
				+ "/api/Order/beginLeanrCar", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.showToast(OrderDetailAcitvity.this,
								"当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						ReturnBean returnBean = JsonParser
								.parseReturnBean(responseInfo.result);
						if (returnBean.IsSuccess) {
							AppUtils.showToast(OrderDetailAcitvity.this, "学车开始");
							// 实际开始学车时间
							actualStudyTime = returnBean.Tag.toString();
							learnLayout.setVisibility(View.VISIBLE);
							assessLayout.setVisibility(View.GONE);
							submitLayout.setVisibility(View.GONE);
							finishLayout.setVisibility(View.GONE);
							startCountdownFromStudy();
							// The result is set without finish so that the screen stays open to
							// show the running timer.
							setResult(2);
						} else {
							AppUtils.showToast(OrderDetailAcitvity.this,
									returnBean.ErrorMsg);
						}
					}
				});
	}

	/**
	 * 学车计时
	 */
	final void startCountdownFromStudy() {
		// End time = start + 45 min per class + 5 min for each gap between classes. For studyClass
		// 2 that is 90 + 5 = 95 min, or 5,700,000 ms after the start, and the remaining time is
		// end minus now.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			System.out.println(actualStudyTime);
			long startTime = sdf.parse(actualStudyTime).getTime();
			long countTime = startTime + (45 * studyClass * 60 * 1000
					+ 5 * (studyClass - 1) * 60 * 1000);
			long currentTime = Calendar.getInstance().getTime().getTime();
			// If the end has already passed, the remaining time is zero or negative, and
			// CountDownTimer then goes straight to onFinish, which shows the rating form.
			startCountdown(countTime - currentTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计时
	 * 
	 * @param time
	 *            总共的计时
	 */
	public void startCountdown(long time) {
		// Ticks every 1000 ms for the given total, and each call builds a new timer stored in
		// countDownTimer.
		countDownTimer = new CountDownTimer(time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// For 125,000 ms left this shows minutes 2 and seconds 5; there is no zero
				// padding, so it reads "5", not "05".
				minuteText.setText(millisUntilFinished / 1000 / 60 + "");
				secondText.setText(millisUntilFinished / 1000 % 60 + "");
			}

			@Override
			public void onFinish() {
				AppUtils.showToast(OrderDetailAcitvity.this, "学车时间到了");
				// Matches the rating branch of refreshStatus, and setting OrderStatus to 5 lets
				// the status-5 branches in onClick apply, which also check StudyDateTime.
				titleText.setText("评价");
				confirmButton.setText("提交");
				learnLayout.setVisibility(View.GONE);
				assessLayout.setVisibility(View.VISIBLE);
				submitLayout.setVisibility(View.VISIBLE);
				finishLayout.setVisibility(View.GONE);
				leftText.setVisibility(View.GONE);
				rightText.setText("投诉");
				order.OrderStatus = 5;
				setResult(2);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// 离开页面时停止计时
		if (countDownTimer != null) {
			// Stops the pending ticks and onFinish so that they no longer touch this activity's
			// views.
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler binds to
	 * the main looper and handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 9000 为支付成功的结果码
			if (msg.what == 9000) {
				AppUtils.showToast(OrderDetailAcitvity.this, "支付成功");
				setResult(1);
				finish();
			}
		};
	};
}
