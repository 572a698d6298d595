/*
 * Feeds a ListView with one text row per coach free-time entry, showing each entry's FreeTime as
 * month-day hour:minute. A CoachTimeViewHolder stored in the row's tag caches the TextView, so
 * recycled rows skip the view lookup.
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

/**
 * 教练时间adapter
 * 
 */
public class CoachTimeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; getCount and getView read it directly by position.
     */
    private ArrayList<OrderCoachTimesBean> coachTimes;

    public CoachTimeAdapter(Context context,
            ArrayList<OrderCoachTimesBean> coachTimes) {
        this.context = context;
        this.coachTimes = coachTimes;
    }

    @Override
    public int getCount() {
        return coachTimes.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CoachTimeViewHolder holder = null;
        // New rows are inflated and their holder is attached as the tag; recycled rows take the
        // holder back from the tag.
        if (convertView == null) {
        	holder = new CoachTimeViewHolder(this);
            convertView = LayoutInflater
                    .from(context)
                    .inflate(
                            R.layout.listview_order_coach_pay_time_item,
                            null);
            holder.timeView=(TextView) convertView.findViewById(R.id.listview_order_pay_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (CoachTimeViewHolder) convertView.getTag();
        }
        
        // A new formatter is built for every row; "MM-dd HH:mm" turns a FreeTime of 5 March 14:30
        // into "03-05 14:30" and drops the year.
        SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm");
        holder.timeView.setText(format.format(coachTimes.get(position).FreeTime));
        return convertView;
    }

}
