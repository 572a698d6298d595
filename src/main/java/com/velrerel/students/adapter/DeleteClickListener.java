/*
 * Links a row's delete button to MessageAdapter.deleteMessage, using the list position captured
 * when getView bound that row.
 */
package com.velrerel.students.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final int position;

    DeleteClickListener(MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.deleteMessage(position);
    }
}
