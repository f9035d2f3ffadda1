/*
 * Adds pull-to-refresh to a ScrollView. Its single child is a vertical LinearLayout whose first
 * item is a refresh header hidden by negative top padding, and content goes in through addChild. A
 * downward drag while scrolled to the top moves the header through PULL and RELEASE. Lifting past
 * the header height enters REFRESHING and calls the listener. The caller must call
 * onRefreshComplete to hide the header, because touches skip the pull logic while refreshing.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新的ScrollView。内部是一个竖直LinearLayout，第0个是刷新头部，内容用addChild加入。
 */
public class MyScrollview1 extends ScrollView {

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /**
     * Finger travel is halved before it moves the header.
     */
    private static final int RATIO = 2;

    private LinearLayout inner;
    private LinearLayout headView;
    private TextView headTip;
    private ProgressBar headProgress;
    private int headHeight;
    private int state = DONE;
    /**
     * True once a drag has a start point taken while scrolled to the top.
     */
    private boolean isRecored;
    private float startY;
    private OnRefreshListener1 refreshListener;

    public MyScrollview1(Context context) {
        super(context);
        init(context);
    }

    public MyScrollview1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.VERTICAL);
        headView = new LinearLayout(context);
        headView.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        // This padding is counted in headHeight; setState(DONE) then replaces it with a negative
        // top padding and no bottom padding.
        headView.setPadding(0, pad, 0, pad);
        headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headTip = new TextView(context);
        headTip.setTextColor(Color.GRAY);
        headTip.setPadding(pad, 0, 0, 0);
        headView.addView(headProgress);
        headView.addView(headTip);
        // Measured unconstrained before attachment, so headHeight is its full natural height.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        inner.addView(headView);
        // ScrollView takes a single child, so inner goes in through super.addView and all content
        // is added to inner instead.
        super.addView(inner, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(DONE);
    }

    /**
     * 把内容加到内部布局的index处（0是刷新头部，内容从1开始）
     */
    public void addChild(View child, int index) {
        // Index 0 would place content above the header, so pass 1 or higher.
        inner.addView(child, index);
    }

    public void setOnRefreshListener(OnRefreshListener1 listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        setState(DONE);
    }

    private void setState(int newState) {
        state = newState;
        switch (state) {
            case DONE:
                headView.setPadding(0, -headHeight, 0, 0);
                headProgress.setVisibility(View.GONE);
                headTip.setText("下拉刷新");
                break;
            case PULL:
                headProgress.setVisibility(View.GONE);
                headTip.setText("下拉刷新");
                break;
            case RELEASE:
                headProgress.setVisibility(View.GONE);
                headTip.setText("松开刷新");
                break;
            case REFRESHING:
                headView.setPadding(0, 0, 0, 0);
                headProgress.setVisibility(View.VISIBLE);
                headTip.setText("正在刷新……");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording starts only at the top, so scrolling elsewhere is left alone.
                    if (getScrollY() == 0) {
                        isRecored = true;
                        startY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isRecored && getScrollY() == 0) {
                        isRecored = true;
                        startY = ev.getY();
                    }
                    if (isRecored) {
                        // Example: a 100 px drag with RATIO 2 and headHeight 40 gives dist 50,
                        // which means RELEASE and a top padding of 10.
                        int dist = (int) ((ev.getY() - startY) / RATIO);
                        if (dist > 0) {
                            setState(dist >= headHeight ? RELEASE : PULL);
                            headView.setPadding(0, dist - headHeight, 0, 0);
                            // Consuming the move keeps the ScrollView from scrolling while the
                            // header is pulled.
                            return true;
                        } else if (state != DONE) {
                            setState(DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isRecored = false;
                    if (state == RELEASE) {
                        // The header stays open with the spinner until onRefreshComplete.
                        setState(REFRESHING);
                        if (refreshListener != null)
                            refreshListener.onRefresh();
                    } else if (state == PULL) {
                        setState(DONE);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener1 {
        void onRefresh();
    }
}
