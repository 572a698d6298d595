/*
 * List adapter for assessment items. Each row shows the item's content and one of two image
 * resources carried by the item itself: selectID when isSelect is 1, and noSelectID for any other
 * value.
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
import com.velrerel.students.bean.LearnAssess;

import java.util.List;

/**
 * 学车评价：每项显示名称，已达标用选中图标，否则用未选中图标
 */
public class AssessAdapter extends BaseAdapter {
	private Context context;
	private List<LearnAssess> assessList;

	public AssessAdapter(Context context, List<LearnAssess> assessList) {
		this.context = context;
		this.assessList = assessList;
	}

	@Override
	public int getCount() {
		return assessList.size();
	}

	@Override
	public Object getItem(int position) {
		return assessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given, but no holder is stored, so both child views are
		// looked up on every call.
		if (convertView == null) {
			// Inflating with a null parent means the layout params on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_assess, null);
		}
		ImageView iconImage = (ImageView) convertView.findViewById(R.id.item_assess_img_icon);
		TextView contentText = (TextView) convertView.findViewById(R.id.item_assess_tv_content);
		LearnAssess assess = assessList.get(position);
		contentText.setText(assess.content);
		// For example, an item with isSelect 0 or 2 shows noSelectID.
		iconImage.setImageResource(assess.isSelect == 1 ? assess.selectID : assess.noSelectID);
		return convertView;
	}
}
