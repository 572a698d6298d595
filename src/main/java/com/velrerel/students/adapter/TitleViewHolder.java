package com.velrerel.students.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class TitleViewHolder {
    ImageView avatar;
    TextView dateText;
    final MessageAdapter adapter;

    TitleViewHolder(MessageAdapter adapter) {
        this.adapter = adapter;
    }
}
