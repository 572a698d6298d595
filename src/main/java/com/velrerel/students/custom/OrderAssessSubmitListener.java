/*
 * Forwards a tap on the rating popup's submit button to OrderAssessPopup.submit, which shows the
 * loading dialog and posts the rating.
 */
package com.velrerel.students.custom;

import android.view.View;

class OrderAssessSubmitListener implements View.OnClickListener {
    final private OrderAssessPopup owner;
    OrderAssessSubmitListener(OrderAssessPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submit();
    }
}
