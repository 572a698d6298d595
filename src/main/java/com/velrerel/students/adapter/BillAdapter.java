/*
 * Adapter for a bill list that mixes two kinds of row in one list. Entries with isContent false
 * are date header rows showing ShowTime, and entries with isContent true are bill rows showing
 * Description, the amount and PayTime. getItemViewType maps each entry to 0 or 1 and
 * getViewTypeCount declares two types, so ListView only hands back a recycled view of the same
 * kind. That lets getView cast the stored tag to the matching holder.
 */
package com.velrerel.students.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.students.R;
import com.velrerel.students.bean.UserSerial;

import java.util.List;

/**
 * 账单列表：日期标题行和账单行
 */
public class BillAdapter extends BaseAdapter {
	Context context;

	List<UserSerial> bills;

	public BillAdapter(Context context, List<UserSerial> bills) {
		super();
		this.context = context;
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the UserSerial entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1, because ListView keeps one
		// recycle pool per type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return bills.get(position).isContent ? 1 : 0;
	}

	class BillViewHolder {
		TextView descriptionView, amountView, timeView;
	}

	class BillTitleViewHolder {
		TextView timeView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillViewHolder billViewHolder = null;
		BillTitleViewHolder titleViewHolder = null;
		// Each holder is created with its view and kept in the view's tag, so later reuse skips
		// findViewById.
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				titleViewHolder = new BillTitleViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_bill_title, null);
				titleViewHolder.timeView = (TextView) convertView
						.findViewById(R.id.item_bill_title_tv_time);
				convertView.setTag(titleViewHolder);
			} else {
				billViewHolder = new BillViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_bill, null);
				billViewHolder.descriptionView = (TextView) convertView
						.findViewById(R.id.item_bill_tv_description);
				billViewHolder.amountView = (TextView) convertView
						.findViewById(R.id.item_bill_tv_amount);
				billViewHolder.timeView = (TextView) convertView
						.findViewById(R.id.item_bill_tv_time);
				convertView.setTag(billViewHolder);
			}
		} else {
			// A recycled view always has the same type as this position, so the tag cast matches.
			if (getItemViewType(position) == 0) {
				titleViewHolder = (BillTitleViewHolder) convertView.getTag();
			} else {
				billViewHolder = (BillViewHolder) convertView.getTag();
			}
		}
		UserSerial bill = bills.get(position);
		if (getItemViewType(position) == 0) {
			titleViewHolder.timeView.setText(bill.ShowTime);
		} else {
			billViewHolder.descriptionView.setText(bill.Description);
			// Amount is appended in its string form, so an Amount of 50 shows as "￥50元".
			billViewHolder.amountView.setText("￥" + bill.Amount + "元");
			billViewHolder.timeView.setText(bill.PayTime);
		}
		return convertView;
	}
}
