/*
 * A modal loading dialog, centered in its window, with an animated image and an optional message.
 * The one-argument constructor applies the CustomProgressDialog theme and its layout. create()
 * builds a new dialog on each call and keeps the latest one in a static field. show(String) sets
 * the message before showing.
 */
package com.velrerel.students.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.students.R;

public class LoadingDialog extends Dialog {

    private static LoadingDialog instance = null;

    private Context context = null;

    /**
     * Applies only the theme and sets no content view. The caller must set a layout that has the
     * image and text views the other methods look up.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public LoadingDialog(Context context) {
        this(context, R.style.CustomProgressDialog);
        setContentView(R.layout.customprogressdialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Outside taps do not cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog create(Context context) {
        instance = new LoadingDialog(context);

        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, whether focus is gained or lost, so the frame animation is
        // started once the dialog's window appears.
        ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    public LoadingDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

        // The null check means the message is skipped when the layout has no such text view.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return this;
    }

    public void show(String strMessage) {
        setMessage(strMessage);
        show();
    }

}
