package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses first, then invokes the optional second-button callback, passing null instead of the
 * clicked View.
 */
final class NewTwoButtonSecondListener implements View.OnClickListener {
	final Dialog dialog;
	final View.OnClickListener listener4;

	NewTwoButtonSecondListener(Dialog dialog, View.OnClickListener listener4) {
		this.dialog = dialog;
		this.listener4 = listener4;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (listener4 != null) {
			listener4.onClick(null);
		}
	}
}
