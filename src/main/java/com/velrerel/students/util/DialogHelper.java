/*
 * Builds and shows the app's modal dialogs from layout resources: a one-button message, a password
 * input, two styles of two-button confirmation and a full-size image viewer, plus a helper that
 * decodes an image file into a Bitmap. Each show method inflates its layout without a parent and
 * fills its views. It wires each button to a small listener class that dismisses the dialog and
 * then forwards to the caller's listener with a null View. Most show methods also set the layout
 * width to a fraction of the screen width before showing. The only shared state is the static
 * pwdInput, which showPasswordDialog sets and which is cleared when that dialog is dismissed.
 */
package com.velrerel.students.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.students.R;

import java.io.FileInputStream;
import java.io.IOException;

public class DialogHelper {

	/**
	 * isDialogCenter is a Boolean that gets unboxed, so passing null throws NullPointerException;
	 * a null title hides the title row and shows only the message.
	 */
	public static void showOneButtonDialog(Activity activity, Boolean isDialogCenter, String title,
                                           String msg, String buttonname, View.OnClickListener listener){
		final Dialog dialog = new Dialog(activity,R.style.dialog_one);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent; getLayoutParams is read only after setContentView
		// has added the root to the dialog window, so it returns params that can be resized.
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_one_button, null);
		TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.dialog_one_button_tv_title);
		TextView tvContent = (TextView) dialogLayout.findViewById(R.id.dialog_one_button_tv_context);
		Button btnOne =  (Button) dialogLayout.findViewById(R.id.dialog_one_button_btn_one);
		if (title==null) {
			tvTitle.setVisibility(View.GONE);
			tvContent.setText(msg);
		}else{
			// The 5-pixel bottom padding separates the title from the message, and is applied only
			// when a title is shown.
			tvTitle.setPadding(0, 0, 0, 5);
			tvTitle.setText(title);
			tvContent.setText(msg);
		}
		// When not centered, the message keeps the layout's own gravity, because nothing here
		// forces left alignment as showNewTwoButtonDialog does.
		if (isDialogCenter) {
			tvContent.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		tvContent.setText(msg);
		btnOne.setText(buttonname);
		btnOne.setOnClickListener(new OneButtonListener(dialog, listener));
		
		// Outside taps do not close this dialog, but the back key still can, since setCancelable
		// is left at its default here.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogLayout);
		ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
		// The width is 70% of the display width in pixels, e.g. a 1080-pixel display gives
		// (int)(1080*0.7)=756.
		params.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()*0.7);
		dialogLayout.setLayoutParams(params);
		dialog.show();
	}
	

    /**
     * This static field holds the input of the shown dialog so OK and Cancel callbacks can read
     * it; it is cleared when the dialog is dismissed, so it keeps no Activity's views reachable.
     */
    public static EditText pwdInput;
    /**
     * Each call overwrites pwdInput with the new dialog's field, so if a second password dialog is
     * shown, the field points at the newer input.
     */
    public static void showPasswordDialog(Activity activity, View.OnClickListener okListener,
                                          View.OnClickListener cancelListener){

        final Dialog dialog = new Dialog(activity,R.style.dialog_one);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_one_input, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        pwdInput = (EditText) dialogLayout.findViewById(R.id.et_pwd);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btn_pwd_OK);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_pwd_cancel);

        btnOk.setOnClickListener(new PasswordOkListener(dialog, okListener));
        btnCancel.setOnClickListener(new PasswordCancelListener(dialog, cancelListener));

        dialog.setCanceledOnTouchOutside(false);
        // Once the dialog is dismissed (its callbacks have read the input), the input is released.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                pwdInput = null;
            }
        });
        dialog.setContentView(dialogLayout);
        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        // The width is 80% of the display width, e.g. a 720-pixel display gives 576.
        params.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()*0.8);
        dialogLayout.setLayoutParams(params);
        dialog.show();
    }
	
	//弹出只有两个按钮的Dialog
	public static void showNewTwoButtonDialog(Activity activity, Boolean isDialogCenter, String title,
                                              String msg, String firstButtonText, String secondButtonText, View.OnClickListener firstListener,
                                              View.OnClickListener secondListener){
		final Dialog dialog = new Dialog(activity,R.style.dialog_one);		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_new_two, null);
		Button btnOne =  (Button) dialogLayout.findViewById(R.id.dialog_new_two_one);
		Button btnTwo =  (Button) dialogLayout.findViewById(R.id.dialog_new_two_two);
		TextView tvTitle = (TextView)dialogLayout.findViewById(R.id.dialog_new_two_title);
		TextView tvContent = (TextView) dialogLayout.findViewById(R.id.dialog_new_two_message);
		btnOne.setText(firstButtonText);
		btnTwo.setText(secondButtonText);
		tvContent.setText(msg);
		// Both branches set gravity explicitly, so the message is either centered horizontally or
		// left-aligned, whatever the layout's default is.
		if (isDialogCenter) {
			tvContent.setGravity(Gravity.CENTER_HORIZONTAL);
		}else {
			tvContent.setGravity(Gravity.LEFT);
		}
		// When the title is null the title view is hidden; otherwise it shows the given title.
		if (title==null) {
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(title);
		}
		btnOne.setOnClickListener(new NewTwoButtonFirstListener(dialog, firstListener));
		btnTwo.setOnClickListener(new NewTwoButtonSecondListener(dialog, secondListener));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogLayout);
		// With both cancel flags off, neither an outside tap nor the back key closes the dialog,
		// so only the two buttons can.
		dialog.setCancelable(false);
		ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
		// The width is 60% of the display width, e.g. a 1080-pixel display gives 648.
		params.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()*0.6);
		dialogLayout.setLayoutParams(params);
		dialog.show();
		
	}
	

	//弹出显示图片的Dialog
	public static void showBigImageDialog(Activity activity, Bitmap image) {
		final Dialog dialog = new Dialog(activity,R.style.dialog_one);		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_show_bigmap, null);
		ImageView imgPhoto =  (ImageView) dialogLayout.findViewById(R.id.dialog_show_bigmap_img_picture);
		ImageView imgClose =  (ImageView) dialogLayout.findViewById(R.id.dialog_show_bigmap_img_colse);

		// The bitmap is set as given; this method neither decodes nor recycles it.
		imgPhoto.setImageBitmap(image);
		imgClose.setOnClickListener(new CloseImageListener(dialog));
		// The close icon, a click on the layout and a touch outside the dialog each dismiss it; no
		// width is set, so the layout keeps its own size.
		dialogLayout.setOnClickListener(new DismissOnTapListener(dialog));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogLayout);
		dialog.show();
		
	}
	
	
	/**
	 * Decodes the file at imageFile into a Bitmap, and returns null when the file cannot be
	 * opened; context is not used. BitmapFactory.decodeStream itself returns null for data it
	 * cannot decode.
	 */
	public static Bitmap loadBitmap(String imageFile, Context context){

		Bitmap bmp;
		try {
			FileInputStream fs = new FileInputStream(imageFile);
			bmp = BitmapFactory.decodeStream(fs);
			fs.close();
		} catch (IOException e) {

			// An IOException, including a failed close after a successful decode, is logged and
			// turned into a null result rather than thrown.
			e.printStackTrace();
			bmp = null;
		}
		return bmp;
	}

	// 有两个按钮的Dialog
	public static void showTwoButtonDialog(Activity activity, Boolean isDialogCenter, String title,
                                           String msg, String firstButtonText, String secondButtonText, View.OnClickListener firstListener,
                                           View.OnClickListener secondListener){
		// Follows the same steps as showOneButtonDialog with a second button, except that both
		// cancel flags are off, so only a button closes it.
		final Dialog dialog = new Dialog(activity,R.style.dialog_one);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_two_button, null);
		TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.dialog_two_button_tv_title);
		TextView tvContent = (TextView) dialogLayout.findViewById(R.id.dialog_two_button_tv_context);
		Button btnOne =  (Button) dialogLayout.findViewById(R.id.dialog_two_button_btn_one);
		Button btnTwo =  (Button) dialogLayout.findViewById(R.id.dialog_two_button_btn_two);
		if (title==null) {
			tvTitle.setVisibility(View.GONE);
			tvContent.setText(msg);
		}else{
			tvTitle.setPadding(0, 0, 0, 5);
			tvTitle.setText(title);
			tvContent.setText(msg);
		}
		if (isDialogCenter) {
			tvContent.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		btnOne.setText(firstButtonText);
		btnTwo.setText(secondButtonText);
		btnOne.setOnClickListener(new TwoButtonFirstListener(dialog, firstListener));
		btnTwo.setOnClickListener(new TwoButtonSecondListener(dialog, secondListener));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogLayout);
		dialog.setCancelable(false);
		ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
		// The width is 80% of the display width, the same as the password dialog.
		params.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()*0.8);
		dialogLayout.setLayoutParams(params);
		dialog.show();
	}
}
