/*
 * Lists the user's coupons. onCreate binds the back button and list view, then posts the stored
 * user id and device id to the coupon endpoint. On success the Tag text is deserialized with Gson
 * into UserCoupon objects, and a fresh CouponAdapter is attached. Until that reply arrives the
 * list view has no adapter and shows nothing.
 */
package com.velrerel.students.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.adapter.CouponAdapter;
import com.velrerel.students.bean.UserCoupon;
import com.velrerel.students.util.AppUtils;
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

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;

    private ListView listView;

    private CouponAdapter adapter;

    /**
     * Replaced wholesale by the Gson result rather than filled in place. That is why setupAdapter
     * builds a new adapter instead of notifying an old one.
     */
    List<UserCoupon> coupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_coupon);
        initViews();
        loadCoupons();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.ac_coupon_back);
        listView = (ListView) findViewById(R.id.ac_coupon_listview);
        backLayout.setOnClickListener(this);
    }

    private void loadCoupons() {
        loadingDialog.show("");

        RequestParams params = new RequestParams();
        params.addBodyParameter("ID", AppUtils.getUserId(this));
        params.addBodyParameter("DeviceID",AppConfig.deviceId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/User/UserCouponList",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A network failure only closes the dialog; no message is shown here,
                        // unlike the other screens.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            String isSuccess = jsonObject.optString("IsSuccess");
                            String errorMsg = jsonObject.optString("ErrorMsg");
                            // optString returns the JSON text of an array value, which Gson then
                            // parses a second time.
                            String tag = jsonObject.optString("Tag");

                            // The flag is compared as text: a JSON true reads as "true", and a
                            // missing key reads as "" and counts as failure.
                            if (isSuccess.equals("true")) {
                                // Date values in the reply are parsed with the pattern yyyy-MM-dd
                                // HH:mm:ss.
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                                // A TypeToken is needed because List<UserCoupon> loses its element
                                // type at runtime. Without it Gson could not build UserCoupon
                                // objects.
                                coupons = gson.fromJson(tag,new TypeToken<List<UserCoupon>>(){}.getType());

                                setupAdapter();

                            } else {
                                AppUtils.showToast(MyCouponActivity.this, errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToast(MyCouponActivity.this, "当前网络较慢、请稍后再试");
                        }
                    }

                });
    }



    /**
     * Creates a new adapter over the current coupons list each time it is called, so the list view
     * always shows the latest list object.
     */
    public void setupAdapter() {
        adapter = new CouponAdapter(this,coupons);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if(backLayout == view) {
            finish();
        }
    }
}
