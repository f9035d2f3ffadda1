/*
 * Places two children side by side and slides them together by one offset: the first child fills
 * leftWidth pixels ending at the offset, and the second fills the full width starting there.
 * scrollToLeftLayout and scrollToRightLayout set the target side and start a Scroller from the
 * current offset. Each computeScroll during drawing copies the scroller's x into offset and
 * requests a new layout, and the listener hears which side shows once the animation ends. Children
 * beyond the second are neither measured nor laid out.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右两块布局：第一个子控件是左侧布局，第二个是右侧（内容）布局。滑到左侧时左侧布局露出、内容右移；
 * 滑到右侧时只显示内容。左侧布局的宽度取其布局参数给的宽度（MATCH_PARENT时为本控件宽度的五分之四）。
 */
public class SlidingLayout extends ViewGroup {

    private static final int DURATION = 300;

    private final Scroller scroller;
    /**
     * Recomputed on every measure, and 0 until the first one.
     */
    private int leftWidth;
    /** 内容布局的左边位置：0 显示右侧，leftWidth 显示左侧 */
    private int offset;
    private boolean leftVisible;
    private SlidingListener slidingListener;

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setSlidingListener(SlidingListener listener) {
        slidingListener = listener;
    }

    public boolean isLeftLayoutVisible() {
        return leftVisible;
    }

    public void scrollToLeftLayout() {
        leftVisible = true;
        // Starting from the current offset lets a call made mid-animation turn back smoothly
        // instead of jumping.
        scroller.startScroll(offset, 0, leftWidth - offset, 0, DURATION);
        postInvalidate();
    }

    public void scrollToRightLayout() {
        leftVisible = false;
        scroller.startScroll(offset, 0, -offset, 0, DURATION);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            // The scroller drives offset rather than the view's scroll position, so each step
            // needs a new layout to move the children; postInvalidate brings on the next
            // computeScroll.
            requestLayout();
            postInvalidate();
            // The step that reaches the end both returns true and marks the scroller finished, so
            // the listener hears once per completed animation. A scroll restarted before finishing
            // reports only its own end.
            if (scroller.isFinished())
                notifyListener();
        } else if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    private void notifyListener() {
        if (slidingListener == null)
            return;
        if (leftVisible)
            slidingListener.showAtLeft();
        else
            slidingListener.showAtRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() > 0) {
            View left = getChildAt(0);
            ViewGroup.LayoutParams lp = left.getLayoutParams();
            // A positive width from the layout params is used, capped at this view's width.
            // MATCH_PARENT and WRAP_CONTENT are negative and give four fifths instead, so a
            // 1000-pixel-wide view gets 800.
            leftWidth = lp != null && lp.width > 0 ? Math.min(lp.width, width) : width * 4 / 5;
            left.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // While the left side stays open and nothing animates, offset follows leftWidth, so a size
        // change keeps the left child fully shown.
        if (leftVisible && scroller.isFinished())
            offset = leftWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (getChildCount() > 0)
            getChildAt(0).layout(offset - leftWidth, 0, offset, height);
        if (getChildCount() > 1)
            getChildAt(1).layout(offset, 0, offset + (r - l), height);
    }

    public interface SlidingListener {
        void showAtRight();

        void showAtLeft();
    }
}
