/*
 * Holds a content row's type, date and fee texts, plus the two line views the adapter switches
 * between.
 */
package com.velrerel.students.adapter;

import android.widget.TextView;

class ProgressContentHolder {
    TextView typeText;
    TextView dateText;
    TextView moneyText;
    TextView connectorLine;
    TextView endLine;

    final ProgressAdapter adapter;

    ProgressContentHolder(ProgressAdapter adapter) {
        this.adapter = adapter;
    }
}
