/*
 * Dismisses its dialog on click; set on the whole big-image layout so that clicking the picture
 * area closes it.
 */
package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

final class DismissOnTapListener implements View.OnClickListener {
	final Dialog dialog;

	DismissOnTapListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
