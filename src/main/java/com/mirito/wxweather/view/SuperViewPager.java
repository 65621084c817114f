/*
 * A ViewPager that, when other ViewPagers are nested inside it, leaves horizontal drags to the
 * inner one.
 */
package com.mirito.wxweather.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager嵌套时，让内部ViewPager优先处理滑动
 */
public class SuperViewPager extends ViewPager {

    public SuperViewPager(Context context) {
        super(context);
    }

    public SuperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Treating any child ViewPager as scrollable makes this pager stay out of drags that start
        // over one, whatever page that pager is on.
        if (v != this && v instanceof ViewPager) {
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }
}
