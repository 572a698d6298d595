/*
 * Password reset by phone: the user asks for an SMS code, then submits phone, new password and
 * code. requestVerifyCode posts the phone to the code endpoint; on success it starts codeTimer and
 * sends message 7 to the handler. submitPasswordReset posts all four fields to ForGetPwd and
 * closes the screen on success. The handler is passed to SmsCodeTimer at creation and switches the
 * code button between the counting state (7) and the ready state (8).
 */
package com.velrerel.students.activity;

import com.velrerel.students.AppConfig;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrerel.students.R;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.SmsCodeTimer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class ForgetActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout backLayout;
	private Button codeButton;
	private Button confirmButton;
	private EditText usernameEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	/**
	 * The handler reads remainingSeconds from this timer when it relabels the code button.
	 */
	SmsCodeTimer codeTimer;
	private String phone;
	Boolean codeSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget);
		initViews();
		initTimer();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.ac_forget_img_back);
		usernameEdit = (EditText) findViewById(R.id.ac_forget_edt_username);
		passwordEdit = (EditText) findViewById(R.id.ac_forget_edt_password);
		codeEdit = (EditText) findViewById(R.id.ac_forget_edt_code);
		confirmButton = (Button) findViewById(R.id.ac_forget_btn_sure);
		codeButton = (Button) findViewById(R.id.ac_forget_btn_message);
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	/**
	 * 初始化定时器
	 */
	private void initTimer() {
		codeTimer = new SmsCodeTimer(handler,this);
		codeTimer.prepare();
	}

	@Override
	public void onClick(View v) {
		if( v == backLayout ){
			finish();
		}else if (v == codeButton) {
			// The trimmed number is kept in the phone field because requestVerifyCode reads it. An
			// invalid number shows a toast and sends nothing.
			phone = usernameEdit.getText().toString().trim();
			if (!AppUtils.isPhoneNumber(phone)) {
				Toast.makeText(this, "请输入正确的手机号码！", 2000).show();
				return;
			}
			// The loading dialog opens before the request, and both callbacks dismiss it.
			loadingDialog.show("获取验证码...");
			requestVerifyCode();
		}else if (v == confirmButton) {
			// The fields are sent as typed, after trimming. Any rejection comes back as
			// rb.ErrorMsg and is shown in a toast.
			submitPasswordReset();
		}

	}

	/**
	 * 请求验证码
	 */
	private void requestVerifyCode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Phone", phone);
		params.addBodyParameter("type", "2");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppConfig.HOST + "/api/user/yanzhengma", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppUtils.showToast(ForgetActivity.this, "当前网络较慢、请稍后再试");
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						codeSent = true;
						loadingDialog.dismiss();
						ReturnBean rb = JsonParser.parseReturnBean(info.result);
						if (rb.IsSuccess) {
							Toast.makeText(ForgetActivity.this, "发送成功,请注意查收",
									Toast.LENGTH_LONG).show();

							// Message 7 is posted right away, so the button locks as soon as the
							// code is sent rather than on the timer's first tick.
							codeTimer.start();
							Message msg = new Message();
							msg.what = 7;
							handler.sendMessage(msg);
						} else {
							Toast.makeText(ForgetActivity.this,
									"发送失败:" + rb.ErrorMsg, Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}

	/**
	 * 请求服务器修改密码接口
	 */
	private void submitPasswordReset() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		// The phone is read again from the input here, not from the phone field, so it is whatever
		// is typed at submit time.
		params.addBodyParameter("UserPhone", usernameEdit.getText().toString().trim());
		params.addBodyParameter("UserPassword", passwordEdit.getText().toString().trim());
		params.addBodyParameter("Type","1");
		params.addBodyParameter("VerifyCode", codeEdit.getText().toString().trim());
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppConfig.HOST + "/api/user/ForGetPwd", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				AppUtils.showToast(ForgetActivity.this, "当前网络较慢、请稍后再试");
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				loadingDialog.dismiss();
				ReturnBean rb = JsonParser.parseReturnBean(info.result);
				if (rb.IsSuccess) {
					Toast.makeText(ForgetActivity.this, "修改成功!", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(ForgetActivity.this, rb.ErrorMsg, Toast.LENGTH_LONG).show();
				}

			}
		});

	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch views. Each message also dismisses the loading dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			loadingDialog.dismiss();
				switch (msg.what) {
					case 8://计时完成的状态
						codeButton.setOnClickListener(ForgetActivity.this);
						codeButton.setText("获取短信");
						codeButton.setBackgroundResource(R.drawable.btn_register_code);
						break;
					case 7://正在计时的状态
						// Removing the listener makes taps do nothing during the countdown. Case 8
						// reattaches this activity as the listener.
						codeButton.setOnClickListener(null);
						codeButton.setText(codeTimer.remainingSeconds + "s后重新获取");
						codeButton.setBackgroundResource(R.drawable.btn_register_code_no);
						break;
				}
		};
	};
}
