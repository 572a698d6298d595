/*
 * Shows a checkout for lesson slots picked earlier, fetches the pricing terms for the subject,
 * totals the cost, then places the order and passes the returned payment options to a popup.
 * onCreate reads the subject code, the grouped slots and the coach ID from the intent, then
 * loadPayInfo posts for the fee, point and coupon terms. Only when that succeeds does
 * renderPayItems build one row per slot group and fill the totals and the three comma-joined time
 * strings. Tapping pay calls submitOrder, either directly or after a password dialog, and the
 * popup reports back through resultHandler.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.adapter.CoachTimeAdapter;
import com.velrerel.students.popup.PackageSelectPopup;
import com.velrerel.students.bean.OrderCoachTimesBean;
import com.velrerel.students.custom.MyNoSlideBarGridView;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.DialogHelper;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderCoachPayActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout backLayout;
    private LinearLayout payViewsLayout;
    private Button payButton;
    private TextView allMoneyUsedView,totalMoneyView,integralUsedView;
    TextView userMoneyView,integralView,couponUsedView;

    //课程列表
    private ArrayList<ArrayList<OrderCoachTimesBean>> payTimes=new ArrayList<>();


    //用户输入的支付密码
    String payPassword="-1";

    List<String> payData=new ArrayList<>();

    //订单参数
    private String coachId;
    /**
     * Comma-joined "yyyy-MM-dd HH:mm:ss" times for groups with datetype 1, 2 and 3. Each starts
     * empty and is posted as Today, Tomorrom and Afterday.
     */
    private String todayTimes="";
    private String tomorrowTimes="";
    private String afterdayTimes="";
    /**
     * Both totals are added to in renderPayItems and never reset, so they are right only because
     * that method runs once, after the single pricing load in onCreate.
     */
    private double amountToPay=0.00;
    private double totalFee=0.00;
    /**
     * Points to deduct. This value is subtracted from totalFee as it stands, with no conversion.
     */
    private int integralUsed;

    //课程参数
    private String subjectCode ;
    /**
     * classFee is a flat fee per slot. couponAmount is a fixed amount taken off the whole order.
     */
    double classFee;
    /**
     * maxIntegral is the point allowance per slot and useIntegral is the user's available points,
     * both from the server. The summed allowance is capped at useIntegral.
     */
    int maxIntegral,useIntegral;
    double couponAmount;
    LinearLayout couponLayout,integralLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The subject arrives as an int extra and defaults to 1 when absent. It is kept as a
        // string because it is posted as subject and later as OrderType.
        subjectCode = intent.getIntExtra("subject",1)+"";
        // This is an unchecked cast. The extra must be the caller's list of slot groups and must
        // be present, since renderPayItems iterates it.
        payTimes = (ArrayList<ArrayList<OrderCoachTimesBean>>) intent.getSerializableExtra("paytimes");
        coachId = intent.getStringExtra("CoachID");
        setContentView(R.layout.ac_order_coach_pay);
        initViews();
        // The views must exist before loadPayInfo runs, because its callback writes into them.
        loadPayInfo();
    }

    private void initViews() {
        integralLayout =(LinearLayout)findViewById(R.id.ac_order_coach_user_jifen_ll);
        couponLayout = (LinearLayout)findViewById(R.id.ac_order_coach_user_youhui_ll);
        backLayout = (RelativeLayout) findViewById(R.id.ac_order_coach_pay_rl_back);
        payViewsLayout =(LinearLayout)findViewById(R.id.ac_order_coach_pay_views_ll);
        payButton =(Button)findViewById(R.id.ac_order_coach_pay_btn);
        allMoneyUsedView = (TextView)findViewById(R.id.ac_order_coach_all_money_used);
        totalMoneyView = (TextView)findViewById(R.id.ac_order_coach_all_money);
        userMoneyView = (TextView)findViewById(R.id.ac_order_coach_user_money);
        integralView=(TextView)findViewById(R.id.ac_order_coach_user_jifen);
        integralUsedView=(TextView)findViewById(R.id.ac_order_coach_user_jifen_used);
        couponUsedView = (TextView)findViewById(R.id.ac_order_coach_user_youhui_used);
        payButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

    }

    /**
     * Posts the user, device and subject to fetch the pricing terms. A network failure only closes
     * the loading dialog, so no rows, totals or order times are built.
     */
    private void loadPayInfo() {
        loadingDialog.show("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("ID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        params.addBodyParameter("subject", subjectCode);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/Order/BeforeOrderInfo",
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
                            // IsSuccess is compared as text. optString turns a JSON boolean true
                            // into "true", and a missing key gives "", which takes the error
                            // branch.
                            if (isSuccess.equals("true")) {
                                // Tag is read with optString and parsed again, so it is accepted
                                // either as a nested object or as a JSON string holding one.
                                JSONObject tag = new JSONObject(jsonObject.optString("Tag"));
                                System.out.println(tag);
                                userMoneyView.setText(tag.optString("UseMoney"));
                                classFee= tag.optDouble("SingleClassFee");
                                maxIntegral= tag.optInt("MaxIntegral");
                                useIntegral = tag.optInt("UseIntegral");
                                integralView.setText(useIntegral+"分");
                                couponAmount=tag.optDouble("CouponAmount");
                                // Only one discount applies. payType 0 keeps the coupon and zeroes
                                // the point allowance; any other value keeps the points and zeroes
                                // the coupon. The unused row is hidden in each case.
                                if(AppConfig.payType==0){
                                    maxIntegral=0;
                                    integralLayout.setVisibility(View.GONE);
                                }else{
                                    couponAmount=0.00;
                                    couponLayout.setVisibility(View.GONE);
                                }
                                if(couponAmount>0) {
                                    couponUsedView.setText("使用优惠券抵扣" + couponAmount + "元");
                                }else{
                                    couponUsedView.setText("暂时没有可用的优惠券");
                                }

                                // The totals need classFee, maxIntegral, useIntegral and
                                // couponAmount, so the rows are built only after all four are set
                                // above.
                                renderPayItems();
                            } else {
                                AppUtils.showToast(OrderCoachPayActivity.this, errorMsg);
                            }
                        } catch (JSONException e) {
                            // A malformed body leaves the dialog closed with no toast and no rows.
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Inflates one row per slot group, sums fee and points, then caps the points and derives the
     * amount to pay. Each group is read from its first element, so every group needs at least one
     * slot. Example: groups of 2 and 3 slots, classFee 100, maxIntegral 10, useIntegral 30,
     * payType 1. That gives totalFee 500, and points of 50 capped to 30. The coupon is 0, so
     * amountToPay is 470.
     */
    final void renderPayItems(){
        for(int i=0;i<payTimes.size();i++){
            View itemView = LayoutInflater.from(OrderCoachPayActivity.this).inflate(R.layout.list_order_coach_pay_item, null);
            TextView subjectTv = (TextView)itemView.findViewById(R.id.list_order_coach_pay_subject);
            TextView addressTv = (TextView)itemView.findViewById(R.id.list_order_coach_pay_address);
            addressTv.setText(payTimes.get(i).get(0).SiteName);
            // Subject 2 gets the subject-two label. Any other value, not only 3, gets the
            // subject-three label.
            if(payTimes.get(i).get(0).Subject==2){
                subjectTv.setText("科目二");
            }else{
                subjectTv.setText("科目三");
            }
            MyNoSlideBarGridView coachTimes =(MyNoSlideBarGridView)itemView.findViewById(R.id.list_order_coach_pay_times);
            TextView money = (TextView)itemView.findViewById(R.id.list_order_coach_pay_money);
            coachTimes.setAdapter(new CoachTimeAdapter(OrderCoachPayActivity.this,payTimes.get(i)));
            // A group's fee is its slot count times the flat fee, for example 3 slots at 100 gives
            // 300. The same product is shown as the row's amount.
            totalFee+=payTimes.get(i).size()*classFee;
            integralUsed+=payTimes.get(i).size()*maxIntegral;
            money.setText(payTimes.get(i).size()*classFee+"");
            payViewsLayout.addView(itemView);
            SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The group's day comes from its first slot. Every slot's FreeTime is appended, with a
            // comma only before entries after the first in that string. Groups with any other
            // datetype add no times.
            if(payTimes.get(i).get(0).datetype==1){
                for(int k=0;k<payTimes.get(i).size();k++) {
                    if(todayTimes.equals("")) {
                        todayTimes += time.format(payTimes.get(i).get(k).FreeTime);
                    }else{
                        todayTimes +=","+time.format(payTimes.get(i).get(k).FreeTime);
                    }
                }
            }else if(payTimes.get(i).get(0).datetype==2){
                for(int k=0;k<payTimes.get(i).size();k++) {
                    if(tomorrowTimes.equals("")) {
                        tomorrowTimes += time.format(payTimes.get(i).get(k).FreeTime);
                    }else{
                        tomorrowTimes +=","+time.format(payTimes.get(i).get(k).FreeTime);
                    }
                }
            }else if(payTimes.get(i).get(0).datetype==3){
                for(int k=0;k<payTimes.get(i).size();k++) {
                    if(afterdayTimes.equals("")) {
                        afterdayTimes += time.format(payTimes.get(i).get(k).FreeTime);
                    }else{
                        afterdayTimes +=","+time.format(payTimes.get(i).get(k).FreeTime);
                    }
                }
            }
        }
        // The cap is applied once, after all groups are summed, so the deduction never exceeds the
        // points the user holds.
        if(integralUsed>useIntegral){
            integralUsed=useIntegral;
        }

        totalMoneyView.setText("￥"+totalFee);
        integralUsedView.setText("本次将除积分"+integralUsed+"分");
        amountToPay=totalFee-integralUsed-couponAmount;
        // A discount larger than the fee is clamped, so the amount shown never goes below zero.
        if(amountToPay<0) amountToPay=0.00;
        allMoneyUsedView.setText("￥"+amountToPay);
    }

    @Override
    public void onClick(View v) {
        // When the stored balance AppConfig.useMoney is above zero, a password is asked for first.
        // Otherwise the order goes out with payPassword still at its initial value.
        if(backLayout==v){
            finish();
        }else if(payButton==v){
            if(AppConfig.useMoney>0){
                DialogHelper.showPasswordDialog(this,passwordListener,null);
            }else{
                submitOrder();
            }
        }
    }

    private OnClickListener passwordListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Takes the trimmed text from DialogHelper's shared pwdInput field. It overwrites
            // payPassword before submitting.
            payPassword = DialogHelper.pwdInput.getText().toString().trim();
            submitOrder();
        }
    };

    /**
     * Posts the user, device, password, coach, the three time strings and the subject as
     * OrderType. On success the Tag array of strings is decoded with Gson and given, with
     * resultHandler, to a PackageSelectPopup. A network failure, a server error or a missing Tag
     * shows a toast and leaves the screen open.
     */
    final void submitOrder() {
        loadingDialog.show("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        params.addBodyParameter("PayPwd", payPassword);
        params.addBodyParameter("CoachID",coachId);
        params.addBodyParameter("Today",todayTimes);
        params.addBodyParameter("Tomorrom",tomorrowTimes);
        params.addBodyParameter("Afterday",afterdayTimes);
        params.addBodyParameter("OrderType",subjectCode);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/Order/OrderDriveInsert",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        AppUtils.showToast(OrderCoachPayActivity.this, "当前网络较慢、请稍后再试");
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
                                payData=gson.fromJson(jsonObject.getString("Tag"), new TypeToken<ArrayList<String>>(){}.getType());
                                PackageSelectPopup payPopup = new PackageSelectPopup(OrderCoachPayActivity.this, payData, resultHandler);
                                payPopup.show();
                            } else {
                                AppUtils.showToast(OrderCoachPayActivity.this, errorMsg);
                                System.out.println(errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToast(OrderCoachPayActivity.this, "当前网络较慢、请稍后再试");
                        }
                    }
                }
        );
    }

    /**
     * Acts only on code 9000: it confirms the booking, returns result code 1 to the caller and
     * closes. Any other code is ignored and the screen stays open.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==9000) {
                AppUtils.showToast(OrderCoachPayActivity.this,"预约成功");
                setResult(1);
                finish();
            }
        }
    };

}
