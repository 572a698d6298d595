/*
 * Handles the password dialog's Cancel button: it dismisses the dialog and, when a listener was
 * given, calls it with null instead of the clicked view.
 */
package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

final class PasswordCancelListener implements View.OnClickListener {
    final Dialog dialog;
    final View.OnClickListener listener;

    PasswordCancelListener(Dialog dialog, View.OnClickListener listener) {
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
