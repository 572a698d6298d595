/*
 * Shows a progress timeline with two row kinds: title rows, where isContent is false, and content
 * rows. getItemViewType and getViewTypeCount tell the ListView about both kinds, so a recycled
 * view always carries the holder type its branch casts the tag to. Title rows show TypeName with a
 * round marker that differs for the first row. Content rows show type, date and fee. They pick a
 * connector line or an end line depending on whether the next row has the same Subject.
 */
package com.velrerel.students.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerel.students.R;
import com.velrerel.students.bean.Progress;

import java.util.List;

/**
 * Function： 进度
 */
public class ProgressAdapter extends BaseAdapter {

    private Context context;

    private List<Progress> progressList;


    public ProgressAdapter(Context context, List<Progress> progressList) {
        this.context = context;
        this.progressList = progressList;
    }

    @Override
    public int getCount() {
        return progressList.size();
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
    public int getItemViewType(int position) {

        Progress progress = progressList.get(position);

        if(!progress.isContent)
            return 0;
        else
            return 1;

    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns; the ListView keeps a separate recycle
        // pool per type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder titleHolder = null;
        ProgressContentHolder contentHolder = null;

        // Only one of the two holders is filled per call, chosen by row type; the other stays null
        // and is not touched.
        if (convertView == null) {
            if (getItemViewType(position)==0){
                titleHolder = new TitleViewHolder(this);
                convertView = LayoutInflater.from(context).inflate(R.layout.item_progress_title, null);
                titleHolder.avatar = (ImageView) convertView.findViewById(R.id.item_progress_title_img_head);
                titleHolder.dateText = (TextView) convertView.findViewById(R.id.item_progress_title_tv_type);
                convertView.setTag(titleHolder);
            }else{
                contentHolder = new ProgressContentHolder(this);
                convertView = LayoutInflater.from(context).inflate(R.layout.item_progress_content, null);
                contentHolder.typeText = (TextView) convertView.findViewById(R.id.item_progress_content_tv_type);
                contentHolder.dateText = (TextView) convertView.findViewById(R.id.item_progress_content_tv_date);
                contentHolder.moneyText = (TextView) convertView.findViewById(R.id.item_progress_content_tv_money);
                contentHolder.connectorLine = (TextView) convertView.findViewById(R.id.item_progress_content_tv_line);
                contentHolder.endLine = (TextView) convertView.findViewById(R.id.item_progress_content_tv_line1);
                convertView.setTag(contentHolder);
            }
        } else {
            if (getItemViewType(position)==0){
                titleHolder = (TitleViewHolder) convertView.getTag();
            }else{
                contentHolder = (ProgressContentHolder) convertView.getTag();
            }
        }

        Progress progress = progressList.get(position);


        if (getItemViewType(position)==0){
            titleHolder.dateText.setText(progress.TypeName);
            // Position 0 gets item_bill_round; later title rows get item_bill_round1.
            if (position==0)
                titleHolder.avatar.setImageResource(R.drawable.item_bill_round);
            else
                titleHolder.avatar.setImageResource(R.drawable.item_bill_round1);
            
        }else{
            contentHolder.typeText.setText(progress.TypeName);
            // ExaminationFee is a string parsed as a number. A zero fee shows nothing, and any
            // other fee is shown with a leading minus, e.g. "120" shows as -120.
            if(Double.parseDouble(progress.ExaminationFee)==0){
                contentHolder.moneyText.setText("");
            }else{
                contentHolder.moneyText.setText("-"+progress.ExaminationFee);
            }

            // Only the part of ExTime before the first space is shown.
            contentHolder.dateText.setText(extractDate(progress.ExTime));
            
            // The last row always shows the end line. Otherwise the connector continues while the
            // next row has the same Subject, and the end line is drawn where the subject changes,
            // so each subject's run closes with an end line.
            if (position==progressList.size()-1){
                contentHolder.connectorLine.setVisibility(View.GONE);
                contentHolder.endLine.setVisibility(View.VISIBLE);
            }else{
                if(progress.Subject==progressList.get(position+1).Subject){
                    contentHolder.connectorLine.setVisibility(View.VISIBLE);
                    contentHolder.endLine.setVisibility(View.GONE);
                }else{
                    contentHolder.connectorLine.setVisibility(View.GONE);
                    contentHolder.endLine.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Splits on spaces and keeps the first piece; e.g. "a b" gives "a", and a string without a
     * space comes back whole.
     */
    private String extractDate(String timeString){
        return timeString.split(" ")[0];
    }
}
