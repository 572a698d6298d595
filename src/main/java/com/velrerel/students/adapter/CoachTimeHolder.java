package com.velrerel.students.adapter;

import android.widget.TextView;

public class CoachTimeHolder {
    TextView textView;
    final CoachTimeAdapter2 adapter;
    public CoachTimeHolder(CoachTimeAdapter2 adapter) {
        this.adapter = adapter;
    }
}
