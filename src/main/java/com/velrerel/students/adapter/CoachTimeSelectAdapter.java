/*
 * Lists a coach's time slots as cells, each showing the slot's FreeTime as HH:mm. FreeStatus 1
 * draws the grey style, and every other value draws the checked white style. Each cell gets a
 * CoachTimeClickListener that toggles the status in the same list, so selections live in the
 * passed-in ArrayList rather than in the views.
 */
package com.velrerel.students.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.students.R;
import com.velrerel.students.bean.OrderCoachTimesBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CoachTimeSelectAdapter extends BaseAdapter {

    Context context;
    ArrayList<OrderCoachTimesBean> timeSlots;

    public CoachTimeSelectAdapter(Context context,ArrayList<OrderCoachTimesBean> timeSlots) {
        this.context = context;
        this.timeSlots = timeSlots;
    }

    @Override
    public int getCount() {
        return timeSlots.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CoachTimeHolder holder;

        // Rows are recycled through the holder stored in the view tag.
        if (convertView == null) {
            holder = new CoachTimeHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_order_coach_time_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.listview_order_coach_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (CoachTimeHolder) convertView.getTag();
        }

        // A new formatter is built per bind; e.g. a FreeTime at half past two in the afternoon
        // renders as 14:30.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        holder.textView.setText(sf.format(timeSlots.get(position).FreeTime));
        if(timeSlots.get(position).FreeStatus==1){
            holder.textView.setBackgroundResource(R.drawable.time_item_bg_nomo);
            holder.textView.setTextColor(context.getResources().getColor(R.color.grey));
        }else{
            holder.textView.setBackgroundResource(R.drawable.time_item_bg_checked);
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener is replaced on every bind, because a recycled cell may now stand for a
        // different position.
        holder.textView.setOnClickListener(new CoachTimeClickListener(this,position,holder));

        return convertView;
    }
}
