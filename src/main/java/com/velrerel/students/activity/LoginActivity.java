/*
 * Runs the student sign-in screen. On creation it binds the form, and if a username is already
 * stored it skips the form and requests the user's profile straight away. The login button
 * validates both fields and posts them to the login endpoint. On success it stores the typed
 * username and the returned user id, then calls the same profile request. That request copies the
 * user's fields into static AppConfig fields, registers the stored username as a JPush alias
 * through aliasHandler, opens a screen chosen by driving progress and closes this one.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.bean.ReturnBean;
import com.velrerel.students.json.JsonParser;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.MessageUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;

    public TextView forgetView;

    public TextView registerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        initViews();
        // Called after the views are bound. A stored session goes straight to the profile request,
        // and the form only stays in use when nothing is stored.
        autoLogin();
    }

    private void initViews() {
        usernameInput = (EditText) findViewById(R.id.popup_login_edt_username);
        passwordInput = (EditText) findViewById(R.id.popup_login_edt_password);
        loginButton = (Button) findViewById(R.id.popup_login_btn_login);
        forgetView = (TextView) findViewById(R.id.popup_login_tv_forget);
        registerView = (TextView) findViewById(R.id.popup_login_tv_register);
        loginButton.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    /**
     * Any stored value other than "" counts as a session. The profile request's forced-logout
     * branch saves "" for the username, so the next launch stops here and shows the form.
     */
    private void autoLogin() {
        if(!"".equals(AppUtils.getUsername(this))) {
            loadUserInfo();
        }
    }


    @Override
    public void onClick(View view) {
        // The listener is shared by three views, so the clicked view is matched by identity
        // against each stored field.
        if(view == loginButton) {
            if(checkInput()){
                login();
            }

        }
        else if(view == forgetView) {
            AppUtils.openActivity(this,ForgetActivity.class);
        }
        else if(view == registerView) {
            AppUtils.openActivity(this,RegisterActivity.class);
        }
    }

    /**
     * Fields are trimmed first, so whitespace-only input counts as empty. The username is checked
     * before the password, so at most one toast appears per tap.
     */
    public boolean checkInput() {
        if(usernameInput.getText().toString().trim().equals("")) {
            AppUtils.showToast(this,"请输入用户名");
            return false;
        }
        if(passwordInput.getText().toString().trim().equals("")) {
            AppUtils.showToast(this,"请输入密码");
            return false;
        }
        return true;
    }


    /**
     * Sends the trimmed form values with a fixed UserType of "1" and the shared device id. The
     * loading dialog shown here is dismissed in both the failure and the success callback.
     */
    private void login() {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserPhone", usernameInput.getText().toString().trim());
        params.addBodyParameter("UserPasswod", passwordInput.getText().toString().trim());
        params.addBodyParameter("UserType", "1");
        params.addBodyParameter("DeviceID", AppConfig.deviceId);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/user/Login",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        Log.i("result", error.toString());
                        AppUtils.showToast(LoginActivity.this,"当前网络较慢、请稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        loadingDialog.dismiss();
                        Log.i("result",info.result);
                        ReturnBean result = JsonParser.parseReturnBean(info.result);
                        if(result.IsSuccess) {
                            AppUtils.showToast(LoginActivity.this,"登录成功");
                            // Both values must be saved before loadUserInfo runs, because that
                            // method reads the user id back through AppUtils.getUserId. The
                            // username is read from the input field again when the reply arrives.
                            AppUtils.saveUsername(usernameInput.getText().toString().trim(), LoginActivity.this);
                            AppUtils.saveUserId(result.Tag.toString(),LoginActivity.this);
                            loadUserInfo();
                        }
                        else {
                            AppUtils.showToast(LoginActivity.this,result.ErrorMsg);
                        }
                    }
                }

        );
    }

    /**
     * Shared by autoLogin and a successful login, so it relies only on the stored user id and
     * never on the form. Every branch except a malformed reply ends with finish().
     */
    public void loadUserInfo() {

        loadingDialog.show("");

        RequestParams params = new RequestParams();

        params.addBodyParameter("ID", AppUtils.getUserId(this));

        params.addBodyParameter("DeviceID", AppConfig.deviceId);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/User/GetUserInfo",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        AppUtils.showToast(LoginActivity.this,"当前网络较慢、请稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        loadingDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(info.result);

                            // optString turns a JSON boolean true into "true" and returns "" for a
                            // missing key. A reply without IsSuccess therefore takes the else
                            // branch.
                            String isSuccess = jsonObject.optString("IsSuccess");
                            String errorMsg = jsonObject.optString("ErrorMsg");
                            if (isSuccess.equals("true")) {
                                // Uses the stored username rather than the form, so the alias is
                                // also set on auto-login.
                                setAlias(AppUtils.getUsername(LoginActivity.this));

                                // Tag is read as a string and parsed again. If it is missing, new
                                // JSONObject("") throws, so control jumps to the catch block, a
                                // toast is shown and finish() is skipped, leaving the user on this
                                // screen.
                                JSONObject user = new JSONObject(jsonObject.optString("Tag"));
                                // These static fields are read by other screens. Missing keys
                                // leave defaults from the opt methods: "" for strings, 0 for ints
                                // and NaN for UseMoney.
                                AppConfig.realName = user.optString("RealName");
                                AppConfig.idCardNumber = user.optString("IDCardNumber");
                                AppConfig.headImagePath = user.optString("HeadImagePath");
                                AppConfig.coachName = user.optString("CoachName");
                                AppConfig.alipayId = user.optString("alipayID");
                                AppConfig.reMoneyAccount = user.optString("ReMoneyAccount");
                                AppConfig.shKey = user.optString("shKey");
                                AppConfig.alipayKey = user.optString("alipaykey");
                                AppConfig.isBoolPaypwd = user.optInt("IsBoolPaypwd");
                                AppConfig.promotionCode = user.optString("PromotionCode");
                                AppConfig.useMoney = user.optDouble("UseMoney");
                                AppConfig.driveProgress= user.optInt("DriveProgress");
                                AppConfig.coachId = user.optInt("CoachID");
                                AppConfig.isBookingExamination = user.optInt("IsBookingExamination");
                                AppConfig.applyStatus = user.optInt("ApplyStatus");
                                Intent intent = null;
                                // the next screen depends on the learner's driving progress
                                switch (AppConfig.driveProgress) {
                                    case 0:
                                        // Progress 0 opens WelcomeActivity with isLogin 1.
                                        // Progress 1 or 4 opens ExamActivity and progress 2 or 3
                                        // opens HomeActivity, both receiving the progress value as
                                        // "subject" (for example, progress 4 sends subject 4 to
                                        // ExamActivity).
                                        intent = new Intent(LoginActivity.this,WelcomeActivity.class);
                                        intent.putExtra("isLogin",1);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                    case 4:
                                        intent = new Intent(LoginActivity.this,ExamActivity.class);
                                        intent.putExtra("subject",AppConfig.driveProgress);
                                        startActivity(intent);
                                        break;
                                    case 2:
                                    case 3:
                                        intent = new Intent(LoginActivity.this,HomeActivity.class);
                                        intent.putExtra("subject",AppConfig.driveProgress);
                                        startActivity(intent);
                                        break;
                                }
                            } else {
                                // Only this exact server message clears the stored username and
                                // id, plus a few cached profile fields, and it shows no toast. Any
                                // other error message is shown and the stored session is kept.
                                if("帐号已在新设备上登陆".equals(errorMsg)) {
                                    AppUtils.saveUsername("", LoginActivity.this);
                                    AppUtils.saveUserId("", LoginActivity.this);
                                    AppConfig.realName = "";
                                    AppConfig.headImagePath = "";
                                    AppConfig.isBoolPaypwd = 0;
                                }
                                else {
                                    AppUtils.showToast(LoginActivity.this, errorMsg);
                                }
                                // In both failure cases the user lands on WelcomeActivity with
                                // isLogin 0.
                                Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
                                intent.putExtra("isLogin",0);
                                startActivity(intent);
                            }
                            // Closes the login screen after any parsed reply, so Back from the
                            // next screen does not return here.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToast(LoginActivity.this,"当前网络较慢、请稍后再试");
                        }
                    }

                });
    }



    /**
     * Message 1001 carries the alias in obj. The handler is used both for the first registration
     * and for the delayed retry, so both calls go through handleMessage.
     */
    final Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1001:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj,
                            null, aliasCallback);
                    break;
            }
        }
    };

    /**
     * Code 0 is success and 6002 triggers a retry; any other code is only reported with its
     * number.
     */
    final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    MessageUtils.showMessage("别名设置成功",getApplicationContext());
                    break;
                case 6002:
                    // retry after a minute while the network is available
                    if (MessageUtils.isConnected(getApplicationContext())) {
                        // Re-posts message 1001 with the same alias after 1000 * 60 = 60000 ms.
                        // This repeats each time the result is 6002 while the device is connected.
                        aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(1001,
                                alias), 1000 * 60);
                        MessageUtils.showMessage("别名设置失败，60秒后重试",getApplicationContext());
                    } else {
                        MessageUtils.showMessage("别名设置失败，请检查网络",getApplicationContext());
                    }
                    break;
                default:
                    MessageUtils.showMessage("别名设置失败，错误代码为" + code,getApplicationContext());
                    break;
            }
        }
    };

    /**
     * An empty alias or one rejected by MessageUtils.isValidAlias only shows a toast, and no
     * registration is attempted. A valid alias is handed to aliasHandler instead of being
     * registered directly.
     */
    final void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(this, "别名不能空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MessageUtils.isValidAlias(alias)) {
            Toast.makeText(this, "别名格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        aliasHandler.sendMessage(aliasHandler.obtainMessage(1001, alias));
    }

}
