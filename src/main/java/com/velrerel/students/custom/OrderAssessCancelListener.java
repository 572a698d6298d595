/*
 * Dismisses the rating popup on cancel without submitting. The dismissal runs
 * OrderAssessPopup.onDismiss and restores full window brightness.
 */
package com.velrerel.students.custom;

import android.view.View;

class OrderAssessCancelListener implements View.OnClickListener {
    final private OrderAssessPopup owner;
    OrderAssessCancelListener(OrderAssessPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.popupWindow.dismiss();
    }
}
