/*
 * When a finger lifts off a content row, decides whether the row's horizontal scroller settles at
 * zero or at the content layout's width. It finds that row's ContentViewHolder through the view
 * tag set in getView.
 */
package com.velrerel.students.adapter;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final MessageAdapter adapter;

    TouchListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                // Snap the row either closed or fully open to reveal the delete button.
                ContentViewHolder holder = (ContentViewHolder) view.getTag();
                int scrollX = holder.scrollView.getScrollX();
                int maxWidth = holder.contentLayout.getWidth();
                // The threshold is a fixed 150 pixels of scroll. For example, scrollX 120 snaps
                // the row closed, while 200 scrolls it to the full content width.
                if (scrollX < 150) {
                    holder.scrollView.smoothScrollTo(0, 0);
                } else {
                    holder.scrollView.smoothScrollTo(maxWidth, 0);
                }
                return true;
        }
        return false;
    }
}
