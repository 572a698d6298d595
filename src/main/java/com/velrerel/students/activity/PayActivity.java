/*
 * Lets the user top up the account balance. It shows the balance passed in, checks the typed
 * amount, posts a recharge request and hands the returned payment options to a popup. When the
 * popup sends code 9000, the handler adds the amount to the stored balance, asks
 * MyInformationActivity to refresh and closes the screen.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.popup.PackageSelectPopup;
import com.velrerel.students.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout backLayout;
    private TextView userMoneyView;
    EditText amountEdit;
    private Button confirmButton;

    /**
     * Balance taken from the launching intent. It is shown on entry and read again when the
     * handler computes the new total.
     */
    double userMoney;

    /**
     * Filled from the recharge response's Tag and handed to the popup.
     */
    List<String> options=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent =getIntent();
        // The default is the field's own value, which is 0.0 at this point, so a missing extra
        // shows 0.0.
        userMoney = intent.getDoubleExtra("mUerMoney",userMoney);
        setContentView(R.layout.ac_pay);
        initViews();
    }

    private void initViews() {
        userMoneyView = (TextView)findViewById(R.id.ac_pay_user_mone_tv);
        // Shown as a double's text, so 30 appears as "30.0".
        userMoneyView.setText(userMoney+"");
        backLayout = (RelativeLayout) findViewById(R.id.ac_pay_back);

        amountEdit = (EditText)findViewById(R.id.ac_pay_pay_mone_edt);
        confirmButton = (Button)findViewById(R.id.ac_pay_sure);
        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (backLayout == v) {
            finish();
        } else if (confirmButton == v) {
           // The request is sent only when validateAmount accepts the current text.
           if(validateAmount()){
               submitRecharge();
            }
        }
    }

    /**
     * Posts the trimmed amount text as typed. A network failure only closes the dialog, while a
     * server error or an unreadable Tag shows a toast.
     */
    private void submitRecharge() {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        params.addBodyParameter("PayMoney",amountEdit.getText().toString().trim());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/User/UserRecharge",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        try {

                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String isSuccess = jsonObject.optString("IsSuccess");
                            String errorMsg = jsonObject.optString("ErrorMsg");
                            if (isSuccess.equals("true")) {
                                Gson gson=new Gson();
                                options=gson.fromJson(jsonObject.getString("Tag"), new TypeToken<ArrayList<String>>(){}.getType());
                                System.out.println(jsonObject.getString("Tag"));
                                PackageSelectPopup payPopup = new PackageSelectPopup(PayActivity.this, options, resultHandler);
                                payPopup.show();

                            } else {
                                AppUtils.showToast(PayActivity.this, errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToast(PayActivity.this, "当前网络较慢、请稍后再试");
                        }
                    }
                }
        );
    }

    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==9000) {
                AppUtils.showToast(PayActivity.this,"充值成功");
                // The new balance is the typed amount plus the balance shown on entry; for
                // example, 20.5 held and 30 entered gives 50.5. The edit text is read again here,
                // so whatever the field holds when the popup reports back is used.
                AppConfig.useMoney=Double.parseDouble(amountEdit.getText().toString().trim())+userMoney;
                MyInformationActivity.refreshMoney();
                finish();
            }
        }
    };
    /**
     * The pattern must match the whole trimmed text: digits with at most one dot, or a dot
     * followed by digits. The value must then be at least 10. So "10." and "12.5" pass, ".5"
     * matches but fails the minimum, and "1.2.3" fails the pattern.
     */
    private boolean validateAmount(){
        boolean isAmountPassed=false;
        // 空的或只有小数点都不是金额
        if(!amountEdit.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")){
            AppUtils.showToast(this,"请输入充值金额");
        }else if(Double.parseDouble(amountEdit.getText().toString().trim())<10){
            AppUtils.showToast(this,"最小充值金额为10.00元");
        }else{
            isAmountPassed=true;
        }
        return  isAmountPassed;
    }
}
