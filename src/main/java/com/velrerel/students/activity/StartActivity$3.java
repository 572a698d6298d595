package com.velrerel.students.activity;

import android.view.View;

class StartActivity$3 implements View.OnClickListener {
    final StartActivity activity;

    StartActivity$3(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
