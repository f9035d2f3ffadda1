/*
 * Watches vertical swipes that pass through this layout without consuming them, and reports the
 * swipe distance to a listener once one is set.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    private boolean isRefreshable;
    private int startY;
    private OnRefreshListener refreshListener;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Nothing is tracked until setOnRefreshListener turns this flag on.
        if (isRefreshable) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int tempY = (int) ev.getY();
                    // Positive when the finger moved up: down at y=500 and up at y=200 gives 300,
                    // while a downward swipe gives a negative range.
                    int range = startY - tempY;
                    doRefresh(range);
                default:
                    break;
            }
        }

        // Always returns false, so touches still reach the children.
        return false;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        isRefreshable = true;
    }

    public void doRefresh(int range) {
        if (refreshListener != null) {
            refreshListener.onRefresh(range);
        }
    }

    public interface OnRefreshListener {
        void onRefresh(int range);
    }

}
