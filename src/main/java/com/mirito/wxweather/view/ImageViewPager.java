/*
 * A ViewPager that swallows IllegalArgumentException thrown while it intercepts or handles touch
 * events.
 */
package com.mirito.wxweather.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 忽略触摸事件处理中抛出的IllegalArgumentException
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }
        // Reached only after the exception; the event is then reported as not intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }
        // Same rule: an event whose handling threw counts as not consumed.
        return false;
    }

}
