package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses first, then invokes the optional first-button callback, passing null instead of the
 * clicked View.
 */
final class NewTwoButtonFirstListener implements View.OnClickListener {
	final Dialog dialog;
	final View.OnClickListener listener3;

	NewTwoButtonFirstListener(Dialog dialog, View.OnClickListener listener3) {
		this.dialog = dialog;
		this.listener3 = listener3;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (listener3 != null) {
			listener3.onClick(null);
		}
	}
}
