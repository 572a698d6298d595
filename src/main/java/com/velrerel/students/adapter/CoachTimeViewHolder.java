/*
 * Row cache for CoachTimeAdapter: keeps the row's time TextView and its owning adapter.
 */
package com.velrerel.students.adapter;

import android.widget.TextView;

public class CoachTimeViewHolder {
	final CoachTimeAdapter adapter;
	public CoachTimeViewHolder(CoachTimeAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	TextView timeView;
}
