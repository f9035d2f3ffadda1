/*
 * A ViewPager that never reacts to touch, so pages change through calls such as setCurrentItem
 * rather than swipes.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手势左右滑动的ViewPager，只能用代码切换页面
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch to the child pages, so a horizontal drag is not
        // taken over as a page swipe.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also leaves touches that reach the pager itself unconsumed.
        return false;
    }
}
