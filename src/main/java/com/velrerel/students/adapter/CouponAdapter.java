/*
 * Fills a ListView with one row per UserCoupon, showing its amount, begin date and expiration
 * date. getView inflates the row layout only when no recycled view is offered, caches the three
 * TextViews in a CouponViewHolder stored as the view's tag, and then refills them from the coupon
 * at that position on every call.
 */
package com.velrerel.students.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.students.R;
import com.velrerel.students.bean.UserCoupon;

import java.text.SimpleDateFormat;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<UserCoupon> coupons;

    public CouponAdapter(Context context, List<UserCoupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons.size();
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
        CouponViewHolder holder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once; otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            holder = new CouponViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_my_coupon_item, null);
            holder.amountText = (TextView) convertView
                    .findViewById(R.id.listview_mycoupon_number);
            holder.beginText = (TextView) convertView
                    .findViewById(R.id.listview_mycoupon_begingtime);
            holder.endText = (TextView) convertView
                    .findViewById(R.id.listview_mycoupon_endtime);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        // String concatenation turns Amount into text for display, whatever its numeric type.
        holder.amountText.setText("" + coupons.get(position).Amount);
        // Both dates print year first with a zero-padded month and day, in the form yyyy/MM/dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        holder.beginText.setText(format.format(coupons.get(position).BeginTime));
        holder.endText.setText(format.format(coupons.get(position).ExpirationTime));
        return convertView;
    }
}
