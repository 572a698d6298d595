/*
 * Shows a full-width bottom popup with one payment choice and a cancel entry, and any tap on
 * either first dismisses it. Choosing the payment hands the server's pay data to
 * PaymentService.pay and sends message 9000 to the caller's handler only when the result equals
 * PaymentService.PAID; any other result shows a toast. The context must be an Activity, because
 * show() casts it to get the decor view the popup is anchored to.
 */
package com.velrerel.students.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velrerel.students.R;
import com.velrerel.students.util.AppUtils;

import java.util.List;

import billing.PaymentService;

/**
 * 支付方式选择框：把服务器返回的支付数据交给支付服务，支付成功后给handler发9000
 */
public class PackageSelectPopup implements View.OnClickListener {
	private Context context;
	private List<String> payData;// 服务器返回的支付数据
	private Handler handler;
	private PopupWindow popupWindow;
	private View alipayLayout, cancelText;

	public PackageSelectPopup(Context context, List<String> payData, Handler handler) {
		this.context = context;
		this.payData = payData;
		this.handler = handler;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_package_select, null);
		alipayLayout = view.findViewById(R.id.popup_package_select_alipay);
		cancelText = view.findViewById(R.id.popup_package_select_cancel);
		alipayLayout.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable plus the focusable and outside-touchable flags set below let a tap
		// outside the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void show() {
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		if (v == alipayLayout) {
			// Calling equals on the constant means a null result from pay counts as unpaid and
			// leads to the toast.
			if (PaymentService.PAID.equals(PaymentService.pay(payData))) {
				handler.sendEmptyMessage(9000);// 9000 为支付成功的结果码
			} else {
				AppUtils.showToast(context, "支付未完成");
			}
		}
	}
}
