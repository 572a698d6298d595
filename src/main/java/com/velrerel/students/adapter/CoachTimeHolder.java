/*
 * Caches the time cell's TextView for recycled rows and keeps its adapter.
 */
package com.velrerel.students.adapter;

import android.widget.TextView;

public class CoachTimeHolder {
    TextView textView;
    final CoachTimeSelectAdapter adapter;
    public CoachTimeHolder(CoachTimeSelectAdapter adapter) {
        this.adapter = adapter;
    }
}
