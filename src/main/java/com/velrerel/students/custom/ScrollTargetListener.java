/*
 * A list scroll listener that can also be given a target view.
 */
package com.velrerel.students.custom;

import android.view.View;
import android.widget.AbsListView;

public interface ScrollTargetListener extends AbsListView.OnScrollListener {
    public void setTargetView(View view);
}
