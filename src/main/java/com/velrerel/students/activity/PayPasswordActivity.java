/*
 * Resets the payment password using an SMS code sent to the logged-in phone number. The code
 * button posts a request with type 3. On success it starts SmsCodeTimer and sends message 7 to
 * lock the button. The shared handler shows the countdown on message 7 and restores the button on
 * message 8. The confirm button posts the new password with the same type and the typed code, sets
 * AppConfig.isBoolPaypwd to 1 on success and closes the screen.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velrerel.students.AppConfig;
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
import com.lidroid.xutils.http.client.HttpRequest;

public class PayPasswordActivity extends BaseActivity implements
        OnClickListener {

    private RelativeLayout backLayout;
    private EditText codeEdit, newPwdEdit;
    private Button sureButton;
    Button messageButton;

    //验证码计时器
    SmsCodeTimer codeTimer;

    Boolean codeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pay_password);
        initViews();
        initTimer();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.ac_pay_password_rl_back);
        sureButton = (Button) findViewById(R.id.ac_pay_password_btn_sure);
        newPwdEdit = (EditText) findViewById(R.id.ac_pay_password_edt_username);
        codeEdit = (EditText) findViewById(R.id.ac_pay_password_edt_code);
        messageButton = (Button) findViewById(R.id.ac_pay_password_btn_message);
        backLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
    }

    private void initTimer() {
        // The timer is given this handler, so messages it posts arrive in handleMessage below.
        // prepare runs once, before any code can be requested.
        codeTimer = new SmsCodeTimer(handler, this);
        codeTimer.prepare();
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            finish();
        }else if (v == sureButton) {
            submitNewPassword();
        }  else if (v == messageButton) {
            // The loading dialog is closed by either request callback or by the next handler
            // message.
            loadingDialog.show("获取验证码...");
            sendCode();
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog, whatever its code.
            loadingDialog.dismiss();
            switch (msg.what) {
                // Removing the listener is what disables the button. The text uses
                // codeTimer.remainingSeconds as it is when each message arrives.
                case 7: // 倒计时中，按钮不可点击
                    messageButton.setOnClickListener(null);
                    messageButton.setText(codeTimer.remainingSeconds + "s后重新获取");
                    messageButton.setBackgroundResource(R.drawable.btn_register_code_no);
                    break;
                case 8: // 倒计时结束，恢复按钮
                    // Re-attaching this activity as the listener routes the button back into
                    // onClick.
                    messageButton.setOnClickListener(PayPasswordActivity.this);
                    messageButton.setText("获取短信");
                    messageButton.setBackgroundResource(R.drawable.btn_register_code);
                    break;
            }

        }
    };


    private void sendCode() {
        RequestParams params = new RequestParams();
        // The phone number is the stored username, not a field on this screen. The type 3 sent
        // here must match the yzmType in submitNewPassword.
        params.addBodyParameter("Phone", AppUtils.getUsername(this));
        params.addBodyParameter("type", "3");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/user/yanzhengma",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // No message 7 is sent on failure, so the button stays usable for another
                        // try.
                        AppUtils.showToast(PayPasswordActivity.this, "当前网络较慢、请稍后再试");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Set on any HTTP response, before IsSuccess is checked.
                        codeSent = true;
                        loadingDialog.dismiss();
                        ReturnBean returnBean = JsonParser.parseReturnBean(responseInfo.result);
                        if (returnBean.IsSuccess) {
                            AppUtils.showToast(PayPasswordActivity.this, "发送成功,请注意查收");
                            //开始
                            codeTimer.start();
                            // Message 7 is posted straight after start, so the button locks at
                            // once rather than waiting for the timer.
                            Message message = new Message();
                            message.what = 7;
                            handler.sendMessage(message);
                        } else {
                            // On a refusal the timer is not started and the button stays enabled.
                            AppUtils.showToast(PayPasswordActivity.this, "发送失败:" + returnBean.ErrorMsg);
                        }
                    }
                }
        );
    }

    /**
     * Posts the stored phone, the trimmed new password and code, and yzmType 3. The inputs are
     * only trimmed here, not checked, so a refusal shows the ErrorMsg from the response.
     */
    private void submitNewPassword() {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserPhone", AppUtils.getUsername(this));
        params.addBodyParameter("NewPayPwd", newPwdEdit.getText().toString().trim());
        params.addBodyParameter("yzmType", "3");
        params.addBodyParameter("VerifyCode", codeEdit.getText().toString().trim());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/User/UpdatePayPwd",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        AppUtils.showToast(PayPasswordActivity.this, "当前网络较慢、请稍后再试");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        loadingDialog.dismiss();
                        ReturnBean returnBean = JsonParser.parseReturnBean(responseInfo.result);
                        if (returnBean.IsSuccess) {
                            AppUtils.showToast(PayPasswordActivity.this, "修改成功!");
                            // Records in AppConfig that the password update succeeded before the
                            // screen closes.
                            AppConfig.isBoolPaypwd=1;
                            finish();
                        } else {
                            AppUtils.showToast(PayPasswordActivity.this, returnBean.ErrorMsg);
                        }

                    }
                }
        );
    }
}
