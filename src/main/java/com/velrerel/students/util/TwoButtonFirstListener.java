/*
 * Handles the first button of showTwoButtonDialog: it dismisses the dialog, then runs the caller's
 * listener if one exists, with a null View argument.
 */
package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

final class TwoButtonFirstListener implements View.OnClickListener {
	final Dialog dialog;
	final View.OnClickListener listener;

	TwoButtonFirstListener(Dialog dialog, View.OnClickListener listener) {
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
