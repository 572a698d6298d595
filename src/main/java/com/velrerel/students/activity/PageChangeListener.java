/*
 * Keeps OrderCoachActivity's three day radio buttons in step with the ViewPager. When a page
 * becomes selected, by swipe or by setCurrentItem, the matching button is checked.
 */
package com.velrerel.students.activity;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final OrderCoachActivity activity;

    PageChangeListener(OrderCoachActivity coachActivity) {
        activity = coachActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager holds three pages; any other position changes no button.
        switch (position) {
            case 0:
                activity.radioButtons[0].setChecked(true);
                break;
            case 1:
                activity.radioButtons[1].setChecked(true);
                break;
            case 2:
                activity.radioButtons[2].setChecked(true);
                break;
        }
    }
}
