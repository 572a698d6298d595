/*
 * Closes the complaint popup on cancel without sending anything. The dismissal runs
 * ComplainPopup.onDismiss, which restores window brightness.
 */
package com.velrerel.students.custom;

import android.view.View;

class ComplainCancelListener implements View.OnClickListener {
    final private ComplainPopup owner;
    ComplainCancelListener(ComplainPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.popupWindow.dismiss();
    }
}
