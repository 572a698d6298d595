/*
 * Caches the avatar and date views of a day title row so MessageAdapter can rebind recycled title
 * rows cheaply.
 */
package com.velrerel.students.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class TitleViewHolder {
    ImageView avatar;
    TextView dateText;
    final BaseAdapter adapter;

    TitleViewHolder(BaseAdapter adapter) {
        this.adapter = adapter;
    }
}
