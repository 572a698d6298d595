/*
 * Shows one numbered cell per DriveQuestion, styled by that question's answer state. Each cell's
 * text is its 1-based position. Its background and text color come from the answer field, where 0,
 * 1 and 2 each select a style. Views are recycled through a DriveQuestionHolder stored in the view
 * tag, so only new rows inflate the layout and look up the TextView.
 */
package com.velrerel.students.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.students.R;
import com.velrerel.students.bean.DriveQuestion;

import java.util.List;

public class DriveQuestionAdapter extends BaseAdapter {

    private Context context;
    private List<DriveQuestion> questions;

    public DriveQuestionAdapter(Context context,List<DriveQuestion> questions){
        this.context=context;
        this.questions=questions;
    }

    @Override
    public int getCount() {
        return questions.size();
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

        DriveQuestionHolder driveQuestionHolder;

        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_item_subject_one,null);
            driveQuestionHolder = new DriveQuestionHolder(this);
            driveQuestionHolder.textView = (TextView)convertView.findViewById(R.id.popup_item_subject_one_tv_content);
            convertView.setTag(driveQuestionHolder);
        }else{
            driveQuestionHolder = (DriveQuestionHolder)convertView.getTag();
        }

        // Numbering is 1-based: position 0 shows 1, and position 9 shows 10.
        driveQuestionHolder.textView.setText(""+(1+position));

        DriveQuestion question = questions.get(position);

        // 0 uses the n background with black text; 1 uses the r background and 2 the e background,
        // both with white text. Other values set nothing, so the cell keeps the style from its
        // previous binding.
        if(question.answer==0){
            driveQuestionHolder.textView.setBackgroundResource(R.drawable.popup_item_subject_one_n);
            driveQuestionHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }else if(question.answer==1){
            driveQuestionHolder.textView.setBackgroundResource(R.drawable.popup_item_subject_one_r);
            driveQuestionHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }else if(question.answer==2){
            driveQuestionHolder.textView.setBackgroundResource(R.drawable.popup_item_subject_one_e);
            driveQuestionHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }
}
