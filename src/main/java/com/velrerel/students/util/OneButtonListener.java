/*
 * Handles the single button of showOneButtonDialog: it dismisses the dialog first, then runs the
 * caller's listener if present, passing null as its View.
 */
package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

final class OneButtonListener implements View.OnClickListener {
	final Dialog dialog;
	final View.OnClickListener listener;

	OneButtonListener(Dialog dialog, View.OnClickListener listener) {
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
