/*
 * List adapter for choosing one registration package. Each package's checked flag drives its check
 * icon, and the chosen index is mirrored in the static ApplyActivity.selectedIndex. The
 * constructor sets that index from the incoming list. A tap on any row clears every checked flag,
 * sets the tapped one, records its position and redraws, so after a tap exactly one package is
 * checked.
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
import com.velrerel.students.activity.ApplyActivity;
import com.velrerel.students.bean.RegistrationPackages;

import java.util.List;

/**
 * 报名套餐adapter，点选一个套餐，选中的位置记在ApplyActivity.selectedIndex
 */
public class PackageAdapter extends BaseAdapter {
    private Context context;
    private List<RegistrationPackages> packages;

    public PackageAdapter(Context context, List<RegistrationPackages> packages) {
        this.context = context;
        this.packages = packages;
        // Reset first, so a list with nothing checked leaves -1. If several entries arrive
        // checked, the loop keeps the last one: flags false, true, true give 2.
        ApplyActivity.selectedIndex = -1;
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).checked) {
                ApplyActivity.selectedIndex = i;
            }
        }
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_apply_package_item, null);
            holder.checkImage = (ImageView) convertView
                    .findViewById(R.id.listview_apply_package_check);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.listview_apply_package_name);
            holder.feeText = (TextView) convertView
                    .findViewById(R.id.listview_apply_package_fee);
            holder.descriptionText = (TextView) convertView
                    .findViewById(R.id.listview_apply_package_description);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        RegistrationPackages item = packages.get(position);
        holder.nameText.setText(item.PackageName);
        // PackageFee is appended in its string form after the currency sign.
        holder.feeText.setText("￥" + item.PackageFee);
        holder.descriptionText.setText(item.PackageDescription);
        holder.checkImage.setImageResource(item.checked ? R.drawable.img_register_read_p
                : R.drawable.img_register_read_n);
        // A new listener is set on every bind, so a recycled row always selects its current
        // position rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first keeps the selection single.
                for (RegistrationPackages p : packages) {
                    p.checked = false;
                }
                packages.get(position).checked = true;
                ApplyActivity.selectedIndex = position;
                // Redrawing updates every row's icon from the new flags.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class Holder {
        ImageView checkImage;
        TextView nameText;
        TextView feeText;
        TextView descriptionText;
    }
}
