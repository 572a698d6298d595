/*
 * Forwards a tap on the complaint popup's submit button to ComplainPopup.submit, which shows the
 * loading dialog and posts the complaint.
 */
package com.velrerel.students.custom;

import android.view.View;

class ComplainSubmitListener implements View.OnClickListener {
    final private ComplainPopup owner;
    ComplainSubmitListener(ComplainPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submit();
    }
}
