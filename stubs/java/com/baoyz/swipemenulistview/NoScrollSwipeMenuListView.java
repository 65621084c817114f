// The app's own SwipeMenuListView that shows all its rows, for use inside a scroll view: it measures at the full
// height of its rows instead of scrolling.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;

public class NoScrollSwipeMenuListView extends SwipeMenuListView {

	public NoScrollSwipeMenuListView(Context context) {
		super(context);
	}

	public NoScrollSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
