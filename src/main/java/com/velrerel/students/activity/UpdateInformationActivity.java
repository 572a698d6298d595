/*
 * Screen for viewing and filling in the user's real name and ID card number. On creation it shows
 * the loading dialog and POSTs the user ID and device ID to GetUserInfo. The reply fills
 * AppConfig.realName and idCardNumber and locks whichever fields already have a value; when both
 * are set the screen becomes read-only with no submit button. Submitting validates the fields,
 * POSTs them to SetUserInfo, and on success restarts this same activity so the saved values are
 * reloaded and locked.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class UpdateInformationActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout backLayout;
	EditText nameEdit, idCardEdit;
	Button submitButton;
	TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_information);
		initViews();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.ac_update_pwd_back);
		nameEdit = (EditText) findViewById(R.id.ac_update_username);
		idCardEdit = (EditText) findViewById(R.id.ac_update_userid);
		submitButton = (Button) findViewById(R.id.ac_update_pwd_btn_sure);
		titleView = (TextView) findViewById(R.id.update_title);

		// Runs after every view has been looked up, because its callback later writes into
		// nameEdit, idCardEdit, submitButton and titleView.
		loadUserInfo();

		backLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		} else if (submitButton == v) {
			if (checkInput()) {
				submitUserInfo();
			}
		}
	}

	private void loadUserInfo() {

		// The dialog is dismissed first thing in both callbacks, whether the request fails or
		// succeeds.
		loadingDialog.show("");

		RequestParams params = new RequestParams();
		params.addBodyParameter("ID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		HttpUtils httpUtils = new HttpUtils();
		// The call is asynchronous: the method returns at once and a callback runs later. A
		// network failure only hides the dialog, leaving the fields empty and editable.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.HOST_1 + "/api/User/GetUserInfo", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							// optString returns an empty string when the key is absent, so a
							// missing IsSuccess flag is treated as failure and the fields stay
							// untouched.
							String isSuccess = jsonObj.optString("IsSuccess");
							if (isSuccess.equals("true")) {
								// Tag is read as text and parsed again, which works whether it
								// arrives as a nested object or as a JSON string. A missing Tag
								// yields an empty string, and the parse then throws the
								// JSONException caught below.
								jsonObj = new JSONObject(jsonObj
										.optString("Tag"));
								// Cached in static AppConfig fields rather than on this activity.
								AppConfig.realName = jsonObj
										.optString("RealName");
								AppConfig.idCardNumber = jsonObj
										.optString("IDCardNumber");

								// With both values present, both fields are filled and made
								// non-focusable, submit is hidden, and the title changes to the
								// profile heading. For example, a set name with an empty ID goes
								// to the else branch and locks only the name field.
								if (!AppConfig.realName.equals("")
										&& !AppConfig.idCardNumber.equals("")) {
									nameEdit.setText(AppConfig.realName);
									idCardEdit.setText(AppConfig.idCardNumber);
									nameEdit.setFocusable(false);
									idCardEdit.setFocusable(false);
									submitButton.setVisibility(View.GONE);
									titleView.setText("个人资料");
								} else {
									if( ! AppConfig.realName.equals("") ){
										nameEdit.setText(AppConfig.realName);
										nameEdit.setFocusable(false);
									}
									if( ! AppConfig.idCardNumber.equals("")){
										idCardEdit.setText(AppConfig.idCardNumber);
										idCardEdit.setFocusable(false);
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Checks the name first, then the ID, and stops at the first problem with a toast. The name is
	 * tested untrimmed and the ID trimmed. Only a minimum of 18 characters is enforced, so 17
	 * characters fail while 18 or 19 pass.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (nameEdit.getText().toString().equals("")) {
			AppUtils.showToast(this, "请输入姓名");
		} else if (idCardEdit.getText().toString().trim().length() < 18) {
			AppUtils.showToast(this, "请输入18位身份证号");
		} else {
			result = true;
		}
		return result;
	}

	private void submitUserInfo() {
		loadingDialog.show("");

		RequestParams params = new RequestParams();
		params.addBodyParameter("ID", AppUtils.getUserId(this));
		params.addBodyParameter("DeviceID", AppConfig.deviceId);
		// Both values are trimmed before sending, matching the trimmed length check on the ID.
		params.addBodyParameter("RealName", nameEdit.getText().toString()
				.trim());
		params.addBodyParameter("IdCard", idCardEdit.getText().toString().trim());

		HttpUtils httpUtils = new HttpUtils();
		// On a network failure the dialog is dismissed and no message is shown.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.HOST_1 + "/api/User/SetUserInfo", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							String isSuccess = jsonObj.optString("IsSuccess");
							// ErrorMsg is read up front but shown only when IsSuccess is not
							// "true"; if the key is absent, the toast text is empty.
							String msg = jsonObj.optString("ErrorMsg");
							if (isSuccess.equals("true")) {
								AppUtils.showToast(
										UpdateInformationActivity.this, "修改成功");

								// Starting a fresh instance and finishing this one runs
								// loadUserInfo again, so the saved values come back from the
								// server and are locked.
								Intent intent = new Intent(
										UpdateInformationActivity.this,
										UpdateInformationActivity.class);
								startActivity(intent);
								finish();
							} else {
								AppUtils.showToast(
										UpdateInformationActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON is reported with the same
							// slow-network toast used elsewhere.
							AppUtils.showToast(UpdateInformationActivity.this, "当前网络较慢、请稍后再试");
						}
					}
				});
	}
}
