package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses first, then calls the optional second-button callback with a null View argument.
 */
final class TwoButtonSecondListener implements View.OnClickListener {
	final Dialog dialog;
	final View.OnClickListener listener2;

	TwoButtonSecondListener(Dialog dialog, View.OnClickListener listener2) {
		this.dialog = dialog;
		this.listener2 = listener2;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (listener2 != null) {
			listener2.onClick(null);
		}

	}
}
