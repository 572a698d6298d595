/*
 * Runs registration for a training package, optionally tied to a coach passed in the intent under
 * "bean". On creation it fills the coach card, or hides it when no coach was passed, then loads
 * the package list from the server into a ListView. The confirm button requires the agreement
 * check, valid name and ID-card input and a chosen package index. It then either asks for a
 * payment password first, when AppConfig.useMoney is positive, or submits directly. A successful
 * order response yields a list of strings shown in a PackageSelectPopup, which reports back
 * through the handler.
 */
package com.velrerel.students.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerel.students.AppConfig;
import com.velrerel.students.AppContext;
import com.velrerel.students.R;
import com.velrerel.students.adapter.PackageAdapter;
import com.velrerel.students.popup.PackageSelectPopup;
import com.velrerel.students.bean.CoachMess;
import com.velrerel.students.bean.RegistrationPackages;
import com.velrerel.students.util.AppUtils;
import com.velrerel.students.util.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function： 教练报名页面
 */
public class ApplyActivity extends BaseActivity implements View.OnClickListener {

    // 返回按钮
    private RelativeLayout backButton;
    //头像
    private ImageView coachIcon;
    //学校
    private TextView schoolText;
    //姓名
    private TextView coachNameText;
    //车牌号
    private TextView carText;
    //电话
    private TextView phoneText, consultPhone;//咨询电话
    //姓名edit
    private EditText nameEdit;
    //身份证edit
    private EditText idCardEdit;
    //确认btn
    private Button confirmButton;
    //报名类型list
    private ListView packageList;
    //报名类型adapter
    private PackageAdapter packageAdapter;

    /**
     * Coach read from the intent; null hides the coach card and makes submitOrder send CoachID
     * "0".
     */
    private CoachMess coach;

    private RatingBar ratingBar;
    
    private LinearLayout coachLayout;

    private TextView readAgreementText;
    private ImageView readCheck;

    /**
     * Replaced wholesale by the parsed Tag array on a successful list load; submitOrder indexes it
     * with selectedIndex, so that index must be inside this list before submission.
     */
    List<RegistrationPackages> packages = new ArrayList<RegistrationPackages>();

    String inviteCode = "0";

    /**
     * Sent as UserPayPassword. It is overwritten from the password dialog only on the useMoney
     * path; otherwise this initial value is sent.
     */
    String payPassword = "-1";

    /**
     * Payment choices parsed from the order response's Tag and handed to the popup.
     */
    List<String> payData = new ArrayList<String>();

    /**
     * Set once the agreement image is tapped; nothing in this class clears it again.
     */
    private boolean agreed=false;

    //确认支付
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the password field that DialogHelper exposes statically, so the password
            // dialog must have been shown before this runs.
            payPassword = DialogHelper.pwdInput.getText().toString().trim();
            submitOrder();
        }
    };

    /**
     * Receives results from PackageSelectPopup. Only what 9000 is acted on: it shows a success
     * toast, sets AppConfig.applyStatus to 1 and finishes. Other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 9000) {
                AppUtils.showToast(ApplyActivity.this, "报名成功");
                AppConfig.applyStatus = 1;
                finish();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves coach null, which initViews and submitOrder both handle.
        coach=(CoachMess) getIntent().getSerializableExtra("bean");
        setContentView(R.layout.ac_apply);
        // The reset happens here rather than in the field initializer, because a static
        // initializer runs once per process, not once per activity launch.
        selectedIndex = -1; // 上次进来选的套餐不算，等列表载入后重选
        initViews();
        loadApplyList();
    }

    private void initViews() {
        coachLayout = (LinearLayout) findViewById(R.id.ac_ayyly_coach_message_ll);
        ratingBar = (RatingBar) findViewById(R.id.ac_apply_rb_dao);
        backButton = (RelativeLayout) findViewById(R.id.ac_apply_bac);
        coachIcon = (ImageView) findViewById(R.id.ac_ayyly_coach_icon);
        schoolText = (TextView) findViewById(R.id.ac_ayyly_coach_school);
        coachNameText = (TextView) findViewById(R.id.ac_apply_coach_name);
        carText = (TextView) findViewById(R.id.ac_apply_coach_car);
        phoneText = (TextView) findViewById(R.id.ac_apply_coach_phone);
        nameEdit = (EditText) findViewById(R.id.ac_appyl_name_edt);
        idCardEdit = (EditText) findViewById(R.id.ac_appyl_idcar_edt);

        confirmButton = (Button) findViewById(R.id.ac_appyl_btn_sure);
        packageList = (ListView) findViewById(R.id.ac_appyl_ways_listview);
        consultPhone = (TextView) findViewById(R.id.ac_apply_zixun_phone);

        readAgreementText = (TextView)findViewById(R.id.ac_apply_tv_read);
        readCheck = (ImageView)findViewById(R.id.ac_apply_img_read);
        
        
        // Without a coach the whole card is hidden and its views are left unfilled.
        if (coach==null){
            coachLayout.setVisibility(View.GONE);
        }else{
            // The head image path is relative and is prefixed with AppConfig.HOST.
            AppContext.imageLoader.displayImage(AppConfig.HOST + coach.HeadImagePath,
                    coachIcon, AppContext.imageOptions, AppContext.imageListener);
            coachNameText.setText(coach.RealName);
            schoolText.setText(coach.SchoolName);
            // Stars come from AppUtils.toStarRating, given the total score and the number of
            // reviews.
            ratingBar.setRating(AppUtils.toStarRating(coach.TotalScore,coach.ReviewTimes));
            carText.setText(coach.CarNumber);
            phoneText.setText(coach.UserPhone);
        }
        

        // Every clickable view routes to this activity's onClick, which tells them apart by
        // identity.
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        consultPhone.setOnClickListener(this);
        readAgreementText.setOnClickListener(this);
        readCheck.setOnClickListener(this);
    }

    /**
     * 报名获取列表
     */
    private void loadApplyList() {
        loadingDialog.show("");
        // No parameters are built for this request; a null RequestParams is passed.
        RequestParams params = null;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/Coach/GetApplyList", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        AppUtils.showToast(ApplyActivity.this, "当前网络较慢、请稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        loadingDialog.dismiss();
                        JSONObject json;

                        try {
                            json = new JSONObject(info.result);
                            String isSuccess = json.optString("IsSuccess");
                            String errorMsg = json.optString("ErrorMsg");
                            String tag = json.optString("Tag");

                            // IsSuccess is read as a string and compared to "true". A missing key
                            // gives an empty string from optString, which counts as failure and
                            // shows ErrorMsg.
                            if (isSuccess.equals("true")) {

                                // Dates inside the package JSON are parsed in yyyy-MM-dd HH:mm:ss
                                // form. Tag is parsed as a JSON array of RegistrationPackages.
                                Gson gson = new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .create();

                                packages = gson.fromJson(
                                        tag,
                                        new TypeToken<List<RegistrationPackages>>() {
                                        }.getType());

                                refreshPackageList();

                            } else {
                                AppUtils.showToast(ApplyActivity.this, errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON is reported with the same toast as a transport
                            // failure.
                            AppUtils.showToast(ApplyActivity.this, "当前网络较慢、请稍后再试");
                        }

                    }
                });
    }

    /**
     * Builds a new adapter over the current packages list each time instead of notifying the old
     * one, so the ListView follows the list reassigned by the last load.
     */
    public void refreshPackageList() {

        packageAdapter = new PackageAdapter(this, packages);

        packageList.setAdapter(packageAdapter);

    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finish();
        } else if (phoneText == v) {
            // Both phone views open the dialer prefilled with their displayed text, e.g. text
            // 12345 becomes tel:12345. ACTION_DIAL only fills in the number and does not place the
            // call.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneText.getText().toString()));
            startActivity(intent);
        } else if (consultPhone == v) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + consultPhone.getText().toString()));
            startActivity(intent);
        } else if (confirmButton == v) {
            //判断是否同意协议
            if (!agreed) {
                AppUtils.showToast(ApplyActivity.this, "请同意学车吧学车协议！");
            } else {
                // Input is checked only after agreement. With a positive useMoney the password
                // dialog is shown and payClickListener submits; otherwise submitOrder runs right
                // away with the initial password value.
                if (validateInput()) {
                    if (AppConfig.useMoney > 0) {
                        DialogHelper.showPasswordDialog(ApplyActivity.this, payClickListener, null);
                    } else {
                        submitOrder();
                    }
                }
            }

        } else if (v == readAgreementText) {
            Intent i = new Intent(this, MyWebActivity.class);
            // Passes type 4 as an extra to MyWebActivity to show the agreement.
            i.putExtra("type", 4);
            startActivity(i);
        } else if (v == readCheck) {
            // Tapping the check can only turn agreement on: it swaps in the pressed image and sets
            // the flag, and later taps do nothing.
            if (!agreed) {
                readCheck.setImageResource(R.drawable.img_register_read_p);
                agreed = true;
            }
        }

    }
    
    /**
     * Posts the registration order. It requires selectedIndex to point inside packages, and it
     * trims every text field before sending.
     */
    final void submitOrder() {
        loadingDialog.show("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        if (coach == null){
            params.addBodyParameter("CoachID", "0");
        }else{
            params.addBodyParameter("CoachID", "" + coach.CoachId);
        }
        // The package ID comes from the selected element, e.g. selectedIndex 1 sends the ID of the
        // second package.
        params.addBodyParameter("PackID",
                "" + packages.get(selectedIndex).ID);
        params.addBodyParameter("UserIDCardNo", idCardEdit.getText()
                .toString().trim());

        params.addBodyParameter("UserPayPassword", payPassword);

        params.addBodyParameter("UserRealName", nameEdit.getText()
                .toString().trim());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/Order/CoachAsUser", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        AppUtils.showToast(ApplyActivity.this, "当前网络较慢、请稍后再试");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {

                        loadingDialog.dismiss();
                        // 解析json数据
                        JSONObject json;

                        try {
                            json = new JSONObject(info.result);

                            String isSuccess = json.optString("IsSuccess");
                            String errorMsg = json.optString("ErrorMsg");

                            if (isSuccess.equals("true")) {

                                // On success Tag holds a JSON array of strings used as the payment
                                // choices. The handler is passed along so the popup can report
                                // completion.
                                Gson gson = new Gson();
                                payData = gson.fromJson(json.getString("Tag"),
                                        new TypeToken<ArrayList<String>>() {
                                        }.getType());
                                //弹出支付选择框
                                new PackageSelectPopup(ApplyActivity.this,
                                        payData, handler).show();
                                
                                
                            } else {
                                // 显示提示信息
                                AppUtils.showToast(ApplyActivity.this, errorMsg);
                            }
                        } catch (JSONException e) {
                            // A parse error here only prints the trace, since the dialog was
                            // already dismissed above.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 验证窗口填写信息 验证身份证
     */
    public boolean validateInput() {
        // Checks stop at the first failure, each with its own toast, in this order: empty name,
        // empty ID card, ID card rejected by AppUtils.isIdCard, no package chosen. Whitespace-only
        // input counts as empty because of trim.
        if (TextUtils.equals(nameEdit.getText().toString().trim(), "")) {
            AppUtils.showToast(this, "请填写姓名 ");
            return false;
        }
        if (TextUtils.equals(idCardEdit.getText().toString().trim(), "")) {
            AppUtils.showToast(this, "请填写身份证 ");
            return false;
        }
        if (!AppUtils.isIdCard(idCardEdit.getText().toString().trim())) {
            AppUtils.showToast(this, "身份证格式不正确 ");
            return false;
        }

        if (selectedIndex == -1) {
            AppUtils.showToast(this, "请选择套餐 ");
            return false;
        }

        return true;
    }

    /**
     * Static, so it is shared by every instance of this activity and outlives finishing it.
     * onCreate resets it to -1, and -1 means nothing is selected.
     */
    public static int selectedIndex = -1;
}
