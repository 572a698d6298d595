/*
 * GridView that is measured at its full content height, so it shows every row inside a scrolling
 * parent.
 */
package com.velrerel.students.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，显示全部行（放在ScrollView或列表里用）
 */
public class MyNoSlideBarGridView extends GridView {

	public MyNoSlideBarGridView(Context context) {
		super(context);
	}

	public MyNoSlideBarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the grid take as much height as its rows need. The
		// shift by 2 keeps the size clear of the two mode bits that MeasureSpec packs into the top
		// of the int.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
