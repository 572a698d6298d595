package com.velrerel.students.adapter;

import android.widget.TextView;

public class CoachTimeViewHolder {
	final CoachTimeAdapter adapter;
	public CoachTimeViewHolder(CoachTimeAdapter arg1) {
		super();
		this.adapter = arg1;
	}
	TextView timeView;
}
