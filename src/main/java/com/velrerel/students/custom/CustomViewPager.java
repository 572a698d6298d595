/*
 * ViewPager that ignores touch: it never intercepts its children's touch events and consumes none
 * of its own. Pages therefore change only from code, and gestures go to the page's children, such
 * as a map.
 */
package com.velrerel.students.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，只用按钮切换页面，地图页里的拖动交给地图
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
