/*
 * Shows a centered complaint form for a coach and posts its text to the server. show() records the
 * coach id, and optionally a position, then displays the popup and dims the host window. The
 * submit button calls submit(), which shows the loading dialog and sends a POST. ComplainCallback
 * handles the reply by reading context, position, sourceType, loadingDialog and popupWindow from
 * here. Every dismissal restores full window alpha in onDismiss. show() must run before submit()
 * so that coachId is set.
 */
package com.velrerel.students.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class ComplainPopup implements OnDismissListener {
	Context context;
	public PopupWindow popupWindow;

	public Button cancelButton, submitButton;

	public EditText complainInput;

	public com.velrerel.students.util.LoadingDialog loadingDialog;

	private int coachId;
	/**
	 * The two-argument show does not reset this, so a value from an earlier three-argument show
	 * carries over.
	 */
	int position = 0;// 为10时提交成功后设置结果码
	int sourceType = 0;// 为1时通知列表刷新，否则关闭页面

	public boolean complained = false;

	public ComplainPopup(Context context) {
		this.context = context;
		loadingDialog = new com.velrerel.students.util.LoadingDialog(context);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_complain, null);
		complainInput = (EditText) view
				.findViewById(R.id.popup_complain_edt_complain);
		submitButton = (Button) view.findViewById(R.id.popup_complain_submit);
		cancelButton = (Button) view.findViewById(R.id.popup_complain_cancle);
		cancelButton.setOnClickListener(new ComplainCancelListener(this));
		submitButton.setOnClickListener(new ComplainSubmitListener(this));
		// 设置popupwindow窗口大小
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// The width is 90% of the screen width, e.g. 1080 px gives 972 px. The height wraps the
		// form.
		int width = (int) (screenWidth * 0.9);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		popupWindow = new PopupWindow(view, width, height);
		popupWindow.setBackgroundDrawable(new ColorDrawable(context
				.getResources().getColor(R.color.transparent)));
		// 设置popupwindow的事件
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);
		popupWindow.update();
	}

	@Override
	public void onDismiss() {
		// 恢复背景亮度
		AppUtils.setWindowAlpha((Activity) context, 1f);
	}

	public void submit() {
		loadingDialog.show("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", AppUtils.getUserId(context));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		// The server gets a composed sentence naming the student and the coach from AppConfig,
		// followed by the trimmed input. Empty input is still sent.
		params.addBodyParameter("Content", "学员" + AppConfig.realName + "投诉了教练"
				+ AppConfig.coachName + "，投诉内容：" + complainInput.getText().toString().trim());
		// Concatenating with an empty string gives the decimal form of the id, e.g. 57 becomes
		// "57".
		params.addBodyParameter("CoachID", coachId + "");
		HttpUtils httpUtils = new HttpUtils();

		// The request runs asynchronously. A new callback is created for each submit and holds
		// this popup until the reply arrives.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.HOST + "/api/Order/OrderTs", params,
				new ComplainCallback(this));
	}

	public void show(View parent, int coachId) {
		this.coachId = coachId;
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// The dimming is applied after the popup appears, and onDismiss reverses it.
		AppUtils.setWindowAlpha((Activity) context, 0.7f);
	}

	/**
	 * Also stores position, so a successful complaint from this path with position 10 sets result
	 * code 1.
	 */
	public void show(View parent, int coachId, int position) {
		this.coachId = coachId;
		this.position = position;
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		AppUtils.setWindowAlpha((Activity) context, 0.7f);
	}

}
