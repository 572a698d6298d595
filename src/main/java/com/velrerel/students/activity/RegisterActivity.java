/*
 * Registers a new user by phone number, SMS verification code, password and optional invite code.
 * Tapping the message button validates the phone and calls requestSmsCode; on a successful reply
 * codeSent is set, the SmsCodeTimer countdown starts and a what=7 message disables the button, and
 * what=8 restores it. Tapping register runs submit, which checks the phone, password length and
 * codeSent before doRegister posts the form and finishes on success. The loading dialog is
 * dismissed in every request callback and on every handler message.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    public EditText usernameEdit;
    public EditText passwordEdit;
    public EditText codeEdit;
    public EditText inviteEdit;
    public Button registerButton;
    public Button messageButton;
    /**
     * Countdown driver created in initSmsTimer with this handler; its remainingSeconds is read
     * whenever a what=7 message arrives.
     */
    SmsCodeTimer smsTimer;
    /**
     * Phone number captured when a code is requested or a submit is attempted; requestSmsCode
     * sends this field, not the current text box.
     */
    private String phone;
    private TextView loginText;
    private RelativeLayout backLayout;
    /**
     * Set only after the server confirms an SMS was sent, and submit refuses to register until
     * then; no code here sets it back to false.
     */
    boolean codeSent = false;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch the button views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                // countdown finished
                case 8:
                    messageButton.setOnClickListener(RegisterActivity.this);
                    messageButton.setText("获取短信");
                    messageButton.setBackgroundResource(R.drawable.btn_register_code);
                    break;
                // countdown running
                case 7:
                    // Removing the listener blocks new code requests while the countdown runs;
                    // case 8 puts it back.
                    messageButton.setOnClickListener(null);
                    messageButton.setText(smsTimer.remainingSeconds + "s后重新获取");
                    messageButton.setBackgroundResource(R.drawable.btn_register_code_no);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register);
        initViews();
        initSmsTimer();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.ac_register_rl_back);
        usernameEdit = (EditText) findViewById(R.id.popup_register_edt_username);
        passwordEdit = (EditText) findViewById(R.id.popup_register_edt_password);
        codeEdit = (EditText) findViewById(R.id.popup_register_edt_code);
        inviteEdit = (EditText) findViewById(R.id.popup_register_edt_invite);
        registerButton = (Button) findViewById(R.id.popup_register_btn_register);
        messageButton = (Button) findViewById(R.id.popup_register_btn_message);
        loginText = (TextView) findViewById(R.id.ac_register_tv_login);

        messageButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == backLayout || v == loginText) {
            finish();
            return;
        }
        if (v == messageButton) {
            phone = usernameEdit.getText().toString().trim();
            if (!AppUtils.isPhoneNumber(phone)) {
                Toast.makeText(this, "请输入正确的手机号码！", 2000).show();
            } else {
                loadingDialog.show("获取验证码...");
                requestSmsCode();
            }
            return;
        }

        if (v == registerButton) {
            submit();
        }
    }

    /**
     * prepare is called once here, before any start call in requestSmsCode.
     */
    private void initSmsTimer() {
        smsTimer = new SmsCodeTimer(handler, this);
        smsTimer.prepare();
    }

    /**
     * Both field checks run so one toast can list every problem, e.g. an invalid phone and a
     * five-character password give two lines; six or more characters pass. codeSent is checked
     * only after the field checks succeed.
     */
    private void submit() {
        phone = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String errorInfo = "";
        if (!AppUtils.isPhoneNumber(phone)) {
            errorInfo = errorInfo + "请输入正确的手机号码！\n";
        }
        if (password.length() < 6) {
            errorInfo = errorInfo + "密码必须大于6位数";
        }
        if (!"".equals(errorInfo)) {
            Toast.makeText(this, errorInfo, 2000).show();

        } else if (!codeSent) {
            Toast.makeText(this, "请获取验证码", Toast.LENGTH_LONG).show();
            return;
        } else {
            doRegister();
        }
    }

    /**
     * Runs after onClick has stored a valid phone, with "type" sent as the fixed value "1". A
     * reply whose IsSuccess is false shows the server's ErrorMsg and leaves codeSent and the
     * button unchanged, so the user can retry at once.
     */
    public void requestSmsCode() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("Phone", phone);
        params.addBodyParameter("type", "1");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/user/yanzhengma",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        ReturnBean bean = JsonParser.parseReturnBean(responseInfo.result);
                        if (bean.IsSuccess) {
                            codeSent = true;
                            Toast.makeText(RegisterActivity.this, "发送成功,请注意查收", Toast.LENGTH_LONG).show();
                            smsTimer.start();
                            // The explicit what=7 message switches the button to its disabled
                            // countdown state as soon as sending succeeds.
                            Message message = new Message();
                            message.what = 7;
                            handler.sendMessage(message);
                        } else {
                            Toast.makeText(RegisterActivity.this, "发送失败:" + bean.ErrorMsg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        AppUtils.showToast(RegisterActivity.this, "当前网络较慢、请稍后再试");
                        loadingDialog.dismiss();
                    }
                });

    }

    /**
     * Reads the fields directly, trimmed as in submit; the invite code is sent even when empty,
     * and the code box is sent unchecked as yzm.
     */
    private void doRegister() {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserPhone", usernameEdit.getText().toString().trim());
        params.addBodyParameter("UserPassword", passwordEdit.getText().toString().trim());
        params.addBodyParameter("UserType", "1");
        params.addBodyParameter("PPromotionCode", inviteEdit.getText().toString().trim());
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        params.addBodyParameter("yzm", codeEdit.getText().toString().trim());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/user/Register",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        ReturnBean bean = JsonParser.parseReturnBean(responseInfo.result);
                        // Finishing closes the form; a failure instead keeps it open with the
                        // server's ErrorMsg so the user can correct and resubmit.
                        if (bean.IsSuccess) {
                            finish();
                            Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, bean.ErrorMsg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        AppUtils.showToast(RegisterActivity.this, "当前网络较慢、请稍后再试");
                        loadingDialog.dismiss();
                    }
                });
    }
}
