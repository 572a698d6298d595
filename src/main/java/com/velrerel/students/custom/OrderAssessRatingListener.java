/*
 * Copies every rating bar change into OrderAssessPopup.score, whether the change came from the
 * user or from code. submit() then sends the latest value truncated to an int.
 */
package com.velrerel.students.custom;

import android.widget.RatingBar;

class OrderAssessRatingListener implements RatingBar.OnRatingBarChangeListener {
    final private OrderAssessPopup owner;
    OrderAssessRatingListener(OrderAssessPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
                                 boolean fromUser) {
        owner.score = rating;
    }
}
