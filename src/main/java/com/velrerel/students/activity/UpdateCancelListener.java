/*
 * Ends the start screen when the user declines the update. Startup does not go on to the next
 * screen.
 */
package com.velrerel.students.activity;

import android.view.View;

class UpdateCancelListener implements View.OnClickListener {
    final StartActivity activity;

    UpdateCancelListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
