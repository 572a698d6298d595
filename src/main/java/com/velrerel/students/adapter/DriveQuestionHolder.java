/*
 * Caches a question cell's TextView for recycled rows and keeps its adapter.
 */
package com.velrerel.students.adapter;

import android.widget.TextView;

class DriveQuestionHolder {
    public TextView textView;
    final DriveQuestionAdapter adapter;

    DriveQuestionHolder(DriveQuestionAdapter adapter) {
        this.adapter = adapter;
    }
}
