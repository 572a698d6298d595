/*
 * Holds the views of one message content row so MessageAdapter can rebind a recycled row without
 * new lookups; TouchListener reads it back from the row's tag.
 */
package com.velrerel.students.adapter;

import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContentViewHolder {
    TextView messageText;
    TextView dividerShort;
    TextView dividerLong;
    HorizontalScrollView scrollView;
    LinearLayout contentLayout;
    Button deleteButton;
    final MessageAdapter adapter;

    ContentViewHolder(MessageAdapter adapter) {
        this.adapter = adapter;
    }
}
