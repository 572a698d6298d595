/*
 * Password-change screen. After local checks on both fields it POSTs the user ID, device ID and
 * the trimmed old and new passwords to UpdateLoginPwd, with the loading dialog showing while it
 * waits. An IsSuccess of "true" shows a success toast and closes the screen. Otherwise the
 * server's ErrorMsg is toasted, while network failures and unparseable replies show the
 * slow-network message.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout backButton;
	private EditText oldPwdEdit, newPwdEdit;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_update_pwd);
		initViews();
	}

	private void initViews() {
		backButton = (RelativeLayout) findViewById(R.id.ac_update_pwd_back);
		oldPwdEdit = (EditText) findViewById(R.id.ac_update_pwd_old_pwd_edt);
		newPwdEdit = (EditText) findViewById(R.id.ac_update_pwd_new_pwd_edt);
		submitButton = (Button) findViewById(R.id.ac_update_pwd_btn_sure);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		} else if (submitButton == v) {
			if (checkInput()) {
				submitNewPassword();
			}

		}
	}

	/**
	 * Called only after checkInput passes. Both callbacks dismiss the dialog before doing anything
	 * else, so the dialog does not stay up after any response.
	 */
	private void submitNewPassword() {
		loadingDialog.show("");

		RequestParams params = new RequestParams();
		params.addBodyParameter("ID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		// The keys are sent with this exact casing, Oldpwd and newPwd. Both values are trimmed,
		// matching the trimmed length checks.
		params.addBodyParameter("Oldpwd", oldPwdEdit.getText().toString()
				.trim());
		params.addBodyParameter("newPwd", newPwdEdit.getText().toString()
				.trim());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.HOST_1 + "/api/User/UpdateLoginPwd", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingDialog.dismiss();
						AppUtils.showToast(UpdatePwdActivity.this, "当前网络较慢、请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							String isSuccess = jsonObj.optString("IsSuccess");
							String msg = jsonObj.optString("ErrorMsg");
							// IsSuccess is compared as the string "true"; a missing key gives an
							// empty string and falls to the ErrorMsg toast.
							if (isSuccess.equals("true")) {
								AppUtils.showToast(UpdatePwdActivity.this,"修改成功");
								// Finishing returns to the previous screen. No stored value is
								// updated locally with the new password.
								finish();

							} else {
								AppUtils.showToast(UpdatePwdActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppUtils.showToast(UpdatePwdActivity.this, "当前网络较慢、请稍后再试");
						}
					}

				});
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: old password empty, old
	 * under 6 after trimming, new empty, new under 6 after trimming. Emptiness is tested
	 * untrimmed, so whitespace-only text fails at the length check instead. Example: old "abc123"
	 * and new "  12345 " pass the first three checks, but the new one trims to 5 characters and
	 * fails.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (oldPwdEdit.getText().toString().equals("")) {
			AppUtils.showToast(this, "请输入旧密码");
		} else if (oldPwdEdit.getText().toString().trim().length() < 6) {
			AppUtils.showToast(this, "旧密码格式不正确");
		} else if (newPwdEdit.getText().toString().equals("")) {
			AppUtils.showToast(this, "请输入新密码");
		} else if (newPwdEdit.getText().toString().trim().length() < 6) {
			AppUtils.showToast(this, "请设置大于6位数的密码");
		} else {
			result = true;
		}
		return result;
	}

}
