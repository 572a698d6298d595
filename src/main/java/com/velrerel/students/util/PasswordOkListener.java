/*
 * Handles the password dialog's OK button: it dismisses the dialog, then calls the caller's
 * listener with a null View; that listener can read the typed text through DialogHelper.pwdInput.
 */
package com.velrerel.students.util;

import android.app.Dialog;
import android.view.View;

final class PasswordOkListener implements View.OnClickListener {
    final Dialog dialog;
    final View.OnClickListener listener;

    PasswordOkListener(Dialog dialog, View.OnClickListener listener) {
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
