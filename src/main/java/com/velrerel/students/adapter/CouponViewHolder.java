/*
 * Caches the three TextViews of a coupon row so CouponAdapter can refill recycled rows without
 * repeated lookups.
 */
package com.velrerel.students.adapter;

import android.widget.TextView;

public class CouponViewHolder {
    TextView endText;
    TextView beginText;
    TextView amountText;

    final CouponAdapter adapter;

    public CouponViewHolder(CouponAdapter adapter) {
        this.adapter = adapter;
    }
}
