/*
 * A ViewPager whose touch paging can be switched off. With slidingEnable false, both touch hooks
 * return false, so it neither intercepts nor consumes touches and only setCurrentItem changes the
 * page.
 */
package com.zenmetro.device.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that only setCurrentItem changes the page.
 */
public class CustomViewPager extends ViewPager {
    private boolean slidingEnable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingEnable(boolean enable) {
        slidingEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips the superclass call when disabled, so ViewPager sees no events and starts
        // no drag.
        return slidingEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slidingEnable && super.onTouchEvent(ev);
    }
}
