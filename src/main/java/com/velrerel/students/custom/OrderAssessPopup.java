/*
 * Shows a centered form for rating an order with stars and a comment, then posts both to the
 * server. show() stores the order id and sourceType, displays the popup and dims the window.
 * OrderAssessRatingListener keeps score in step with the rating bar. The submit button calls
 * submit(), and OrderAssessCallback handles the reply through this object's package-private and
 * public fields. Every dismissal restores full window alpha in onDismiss. The context must be an
 * Activity, since sizing, dimming and the callback all cast it.
 */
package com.velrerel.students.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;

import com.velrerel.students.AppConfig;
import com.velrerel.students.R;
import com.velrerel.students.bean.Orderlist;
import com.velrerel.students.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class OrderAssessPopup implements OnDismissListener {
    Context context;
    public PopupWindow popupWindow;
    public Button cancelButton;
    public Button submitButton;
    /**
     * A value of 1 makes a successful rating broadcast "updateAdapter". Any other value finishes
     * the host activity. Only show sets it.
     */
    int sourceType = 0;
    public EditText commentInput;
    public com.velrerel.students.util.LoadingDialog loadingDialog;
    public RatingBar ratingBar;
    private int position;
    private int orderId;
    /**
     * Starts at 4 and changes only when the rating bar reports a change, so submitting without
     * touching the bar sends 4.
     */
    float score = 4;// 评分
    private List<Orderlist> orders;
    /**
     * OrderAssessCallback sets this to true after a successful rating.
     */
    public boolean assessed = false;

    public OrderAssessPopup(Context context) {
        this.context = context;
        this.loadingDialog = new com.velrerel.students.util.LoadingDialog(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_assess,
                null);
        commentInput = (EditText) view
                .findViewById(R.id.popup_assess_edt_assess);
        ratingBar = (RatingBar) view.findViewById(R.id.popup_assess_rb_assess);
        submitButton = (Button) view.findViewById(R.id.popup_assess_submit);
        cancelButton = (Button) view.findViewById(R.id.popup_assess_cancle);
        cancelButton.setOnClickListener(new OrderAssessCancelListener(this));
        submitButton.setOnClickListener(new OrderAssessSubmitListener(this));
        ratingBar.setOnRatingBarChangeListener(new OrderAssessRatingListener(this));
        // 设置popupwindow窗口大小
        int screenWidth = ((Activity) context).getWindowManager()
                .getDefaultDisplay().getWidth();
        // The width is 90% of the screen width, e.g. 1080 px gives 972 px. The height wraps the
        // form.
        int width = (int) (screenWidth * 0.9);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        popupWindow = new PopupWindow(view, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context
                .getResources().getColor(R.color.transparent)));
        // 设置popupwindow的事件
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.update();

    }

    @Override
    public void onDismiss() {
        // 恢复背景亮度
        AppUtils.setWindowAlpha((Activity) context, 1f);

    }

    // 评价提交
    public void submit() {
        loadingDialog.show("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", AppUtils.getUserId(context));
        params.addBodyParameter("DeviceID", AppConfig.deviceId);
        // The comment is trimmed, and an empty comment is still sent.
        params.addBodyParameter("content", commentInput.getText().toString().trim());
        params.addBodyParameter("OrderID", orderId + "");
        // The float is truncated, not rounded: 3.5 stars sends "3" and 4.0 sends "4".
        params.addBodyParameter("Fenshu", (int) score + "");
        HttpUtils httpUtils = new HttpUtils();
        // The request is asynchronous, and OrderAssessCallback later runs with this popup as its
        // owner.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.HOST + "/api/Order/OrderPj", params,
                new OrderAssessCallback(this));
    }

    public void show(View parent, int orderId, List<Orderlist> orders,
                     int position, int sourceType) {
        // orderId must be stored here before any submit, because submit sends it.
        this.orderId = orderId;
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // 设置背景颜色变暗
        AppUtils.setWindowAlpha((Activity) context, 0.7f);
        this.orders = orders;
        this.position = position;
        this.sourceType = sourceType;
    }
}
