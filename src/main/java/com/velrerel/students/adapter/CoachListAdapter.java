/*
 * List adapter for CoachMess entries, where each row shows the coach's RealName, SchoolName and
 * UserPhone. Rows use the view-holder pattern. A new row is inflated and its three text views are
 * stored in a Holder tag, and a recycled row reuses that tag, so getView only has to rebind the
 * text.
 */
package com.velrerel.students.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.students.R;
import com.velrerel.students.bean.CoachMess;

import java.util.List;

/**
 * 场地上空闲教练列表adapter
 */
public class CoachListAdapter extends BaseAdapter {
    private Context context;
    private List<CoachMess> coaches;

    public CoachListAdapter(Context context, List<CoachMess> coaches) {
        // The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
        this.context = context;
        this.coaches = coaches;
    }

    @Override
    public int getCount() {
        return coaches.size();
    }

    @Override
    public Object getItem(int position) {
        return coaches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_coach_list_item, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.listview_coach_list_name);
            holder.schoolText = (TextView) convertView
                    .findViewById(R.id.listview_coach_list_school);
            holder.phoneText = (TextView) convertView
                    .findViewById(R.id.listview_coach_list_phone);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CoachMess coach = coaches.get(position);
        holder.nameText.setText(coach.RealName);
        holder.schoolText.setText(coach.SchoolName);
        holder.phoneText.setText(coach.UserPhone);
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class Holder {
        TextView nameText;
        TextView schoolText;
        TextView phoneText;
    }
}
