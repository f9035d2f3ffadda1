/*
 * ViewPager that treats an IllegalArgumentException thrown while deciding whether to intercept a
 * touch as a decision not to intercept.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放可缩放图片的ViewPager：双指缩放时ViewPager可能因触点序号抛出IllegalArgumentException，这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves the event with the child page instead of letting the pager
            // take it.
            return false;
        }
    }
}
