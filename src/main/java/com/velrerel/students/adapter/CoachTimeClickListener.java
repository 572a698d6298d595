/*
 * Toggles one time slot of a CoachTimeSelectAdapter when its cell is tapped. It flips the slot's
 * FreeStatus in the adapter's shared list and restyles the tapped cell directly. It uses the same
 * two styles getView applies, so a later redraw matches.
 */
package com.velrerel.students.adapter;

import android.view.View;

import com.velrerel.students.R;
import com.velrerel.students.bean.OrderCoachTimesBean;

class CoachTimeClickListener implements View.OnClickListener {

    final CoachTimeSelectAdapter adapter;

    final int position;

    final CoachTimeHolder holder;

    CoachTimeClickListener(CoachTimeSelectAdapter adapter, int position, CoachTimeHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Status 1 becomes 2 with the checked style; any other value becomes 1 with the grey
        // style.
        if(adapter.timeSlots.get(position).FreeStatus == 1){
            holder.textView.setBackgroundResource(R.drawable.time_item_bg_checked);
            holder.textView.setTextColor(adapter.context.getResources().getColor(R.color.white));
            adapter.timeSlots.get(position).FreeStatus=2;
        }else{
            holder.textView.setBackgroundResource(R.drawable.time_item_bg_nomo);
            holder.textView.setTextColor(adapter.context.getResources().getColor(R.color.grey));
            adapter.timeSlots.get(position).FreeStatus=1;
        }
    }
}
