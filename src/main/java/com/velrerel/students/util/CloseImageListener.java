/*
 * Dismisses the dialog it was built with; showBigImageDialog sets it on the close image.
 */
package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

final class CloseImageListener implements View.OnClickListener {
	final Dialog dialog;

	CloseImageListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
