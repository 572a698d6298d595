/*
 * Popup that lets the user pick a date and time, starting from startTime, and keeps the choice as
 * a string in a static field. The constructor inflates the layout, fills in the subject and
 * lesson-count texts, and sets up both pickers with this object as their change listener, so every
 * change rewrites selectedTime through updateSelectedTime. The confirm button gets the caller's
 * listener, which reads the choice through the static getSelectedTime, while cancel only
 * dismisses. showAtLocation must be called to display the popup.
 */
package com.velrerel.students.chosetime;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrerel.students.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 约考时间选择弹窗：选日期和时间，点确定时由调用方通过 getSelectedTime() 取所选时间
 */
public class TimePicker implements DatePicker.OnDateChangedListener,
		android.widget.TimePicker.OnTimeChangedListener, View.OnClickListener {

	// 当前所选时间，格式 yyyy-MM-dd HH:mm
	private static String selectedTime;

	/**
	 * The popup is created once in the constructor and shown or dismissed through the two wrapper
	 * methods.
	 */
	private PopupWindow popupWindow;
	private DatePicker datePicker;
	private android.widget.TimePicker hourPicker;
	private Button cancelButton;

	public TimePicker(Activity activity, View.OnClickListener confirmListener, String startTime,
			String subject, String studyCount, String surplusCount) {
		// Inflating with a null parent means the layout params on the popup's XML root are not
		// applied.
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_time_picker, null);
		TextView subjectText = (TextView) view.findViewById(R.id.popup_time_picker_tv_subject);
		TextView countText = (TextView) view.findViewById(R.id.popup_time_picker_tv_count);
		datePicker = (DatePicker) view.findViewById(R.id.popup_time_picker_date);
		hourPicker = (android.widget.TimePicker) view.findViewById(R.id.popup_time_picker_time);
		Button confirmButton = (Button) view.findViewById(R.id.popup_time_picker_btn_sure);
		cancelButton = (Button) view.findViewById(R.id.popup_time_picker_btn_cancel);

		subjectText.setText("约考科目：科目" + subject);
		// The two counts are inserted as given, so "5" and "3" fill the learned and remaining
		// slots.
		countText.setText("已学" + studyCount + "课时，剩余" + surplusCount + "课时");

		// 起始时间即默认选中的时间
		Calendar calendar = Calendar.getInstance();
		// startTime must not be null. If it does not match yyyy-MM-dd HH:mm, the exception is only
		// printed and the pickers start at the current time.
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar and DatePicker both count months from zero, so MONTH passes straight through,
		// and updateSelectedTime adds 1 only when formatting.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		hourPicker.setIs24HourView(true);
		hourPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		hourPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		hourPicker.setOnTimeChangedListener(this);
		// Sets an initial value, so getSelectedTime returns the start time even if the user
		// confirms without changing anything.
		updateSelectedTime();

		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(this);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable together with focus and outside-touchable lets a touch outside
		// the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Static, so it returns the choice of whichever picker was last constructed or changed, even
	 * after that popup is dismissed.
	 */
	public static String getSelectedTime() {
		return selectedTime;
	}

	private void updateSelectedTime() {
		// Locale.US keeps the digits ASCII. Month index 2 becomes "03", and hour 9 with minute 5
		// becomes "09:05".
		selectedTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hourPicker.getCurrentHour(),
				hourPicker.getCurrentMinute());
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateSelectedTime();
	}

	@Override
	public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
		updateSelectedTime();
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		}
	}
}
