/*
 * Handles the first button of showNewTwoButtonDialog: it dismisses the dialog, then runs the
 * caller's listener if one was given, passing null as the View.
 */
package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

final class NewTwoButtonFirstListener implements View.OnClickListener {
	final Dialog dialog;
	final View.OnClickListener listener;

	NewTwoButtonFirstListener(Dialog dialog, View.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (listener != null) {
			listener.onClick(null);
		}
	}
}
