/*
 * A horizontal scroll view used as a list row that swipes open and closed, sharing its state with
 * the other rows through a MessageListener. The listener holds the row that is currently open, a
 * lock flag and an isDelete flag. On a press, any row that is already open is scrolled back and
 * the press is consumed. On release, a left swipe of more than 50dp pages the row open and
 * registers it as the open row, and any other release pages it closed. A release that moved less
 * than 20dp to the left counts as a click, unless the lock was set beforehand.
 */
package com.ralnoto.wisdomtree.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.ralnoto.wisdomtree.utils.DisplayUtil;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private float downX = 0;
    /**
     * Must be set through setMessageListener before any touch arrives, because onTouchEvent calls
     * into it on every event with no null check.
     */
    private  MessageListener listener;
    public MyHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setMessageListener(MessageListener listener){
        this.listener=listener;
    }

    private void init() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isDetectorTouch = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // This press closes the other open row and is returned as handled, so no drag starts
            // and downX keeps its old value.
            if (listener.getScrollView() != null) {
                //把之前点开的恢复原来的位置，
                listener.doScroll(View.FOCUS_LEFT);
                //把自己重置为没打开状态
                listener.setScrollView(null);
                //如果不是长按，则标记被锁住
                if (!listener.isDelete()) {
                    listener.setLock(true);
                }
                //不执行TouchEvent
                return isDetectorTouch;
            } else {
                downX = ev.getX();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            //如果长按了，不要左右滑动
            if (listener.isDelete()) {
                // While isDelete is set, moves are consumed here and never reach super, so the row
                // cannot scroll sideways.
                return isDetectorTouch;
            }
            //左滑不足20dp时不滑动
            float moveX = ev.getX();
            // Moves are withheld from super until the finger is more than 20dp left of downX. For
            // example, if 20dp is 60px and downX is 300, a move to 250 gives 300 < 310 and is
            // consumed, while a move to 230 gives 300 < 290, which is false, so the move scrolls.
            if (downX < moveX + DisplayUtil.dip2px(getContext(),20)) {
                return isDetectorTouch;
            }

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            //弹起 记录下手指位置
            float upX = ev.getX();
            // The lock is read before the branch below can clear it, so a touch that closed
            // another row on its press does not also count as a click.
            boolean locked = listener.isLock();
            if (!listener.isDelete()) {
                //如果>即向左滑动则打开
                if (downX > upX + DisplayUtil.dip2px(getContext(),50)) {
                    scrollView(View.FOCUS_RIGHT);
                    listener.setScrollView(this);
                } else {
                    scrollView(View.FOCUS_LEFT);
                    listener.setLock(false);
                }
            }

            //是锁住状态就不点击
            if(!locked) {
                //如果是长按，则应标记
                if (listener.isDelete()) {
                    listener.onClick(this);
                }
                // 如果不是长按，滑动距离较小时视为点击
                else {
                    // A click needs less than 20dp of leftward travel, so rightward movement of
                    // any size still counts as a click.
                    if (downX < upX + DisplayUtil.dip2px(getContext(),20)) {
                        listener.onClick(this);
                    }
                }
            }
            // Resetting downX means a later gesture that skips ACTION_DOWN compares against 0.
            downX = 0;
        }
        isDetectorTouch = super.onTouchEvent(ev);
        return isDetectorTouch;
    }

    /**
     * pageScroll runs in a Runnable posted to the view's queue, so it takes effect after the
     * current touch event has been handled.
     */
    public void scrollView(final int direction) {
        post(new Runnable() {
            @Override
            public void run() {
                pageScroll(direction);
            }
        });
    }

}
