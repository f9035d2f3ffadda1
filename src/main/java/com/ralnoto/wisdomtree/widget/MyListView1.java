/*
 * While messageListener holds an open row scroll view, the list takes the next touch down: it
 * calls doScroll(View.FOCUS_LEFT), clears the stored view and returns true, so the row under the
 * finger never gets that gesture.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralnoto.wisdomtree.message.MessageListener;

/**
 * MyListView whose rows slide open (MyHorizontalScrollView): while a row is open, a touch on the
 * list only closes it.
 */
public class MyListView1 extends MyListView {

    private MessageListener messageListener;

    public MyListView1(Context context) {
        super(context);
    }

    public MyListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && messageListener != null
                && messageListener.getScrollView() != null) {
            messageListener.doScroll(View.FOCUS_LEFT);
            messageListener.setScrollView(null);
            return true;
        }
        // With no open row, touches are handled as in MyListView.
        return super.onInterceptTouchEvent(ev);
    }
}
