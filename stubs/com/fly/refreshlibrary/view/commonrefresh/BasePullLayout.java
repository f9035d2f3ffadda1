// Small working replacement for the com.fly.refreshlibrary pull-to-refresh widgets: pulling the content down past a threshold refreshes, pulling it up loads more.
package com.fly.refreshlibrary.view.commonrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Moves its content with the finger. Released beyond the threshold it stays open and reports a
 * refresh (pulled down) or a load (pulled up) until refreshFinish/loadmoreFinish closes it.
 */
abstract class BasePullLayout extends FrameLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float threshold;
    private int state = INIT;
    private float lastY;
    /** Content offset: positive when pulled down, negative when pulled up. */
    private float offset;
    private boolean dragging;

    BasePullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    abstract void notifyRefresh();

    abstract void notifyLoadMore();

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return getChildAt(i);
            }
        }
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private boolean canPullDown(View v) {
        return v instanceof Pullable ? ((Pullable) v).canPullDown() : !v.canScrollVertically(-1);
    }

    private boolean canPullUp(View v) {
        return v instanceof Pullable ? ((Pullable) v).canPullUp() : !v.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != INIT) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                offset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (dragging || (dy > 0 && canPullDown(content)) || (dy < 0 && canPullUp(content))) {
                    float next = offset + dy;
                    // a drag keeps its direction: it cannot cross over into the other one
                    if (dragging && (offset > 0 && next < 0 || offset < 0 && next > 0)) {
                        next = 0;
                    }
                    dragging = next != 0;
                    setOffset(next);
                    if (dragging) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= threshold) {
                        state = REFRESHING;
                        setOffset(threshold);
                        notifyRefresh();
                    } else if (-offset >= threshold) {
                        state = LOADING;
                        setOffset(-threshold);
                        notifyLoadMore();
                    } else {
                        setOffset(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
        invalidate();
    }

    /** Closes the refresh header; the result (SUCCEED, FAIL or any other value) only matters to the text the library shows. */
    public void refreshFinish(int refreshResult) {
        if (state == REFRESHING || offset > 0) {
            state = INIT;
            setOffset(0);
        }
    }

    /**
     * The refreshResult argument is ignored here too: the footer closes at once, with no success
     * or failure text, and the state goes back to INIT straight away.
     */
    public void loadmoreFinish(int refreshResult) {
        if (state == LOADING || offset < 0) {
            state = INIT;
            setOffset(0);
        }
    }

    /**
     * This stub shows the pull state only as centred grey text drawn over the gap, not as header
     * or footer views with an arrow or progress indicator.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset > 0) {
            String text = state == REFRESHING ? "正在刷新..." : offset >= threshold ? "释放立即刷新" : "下拉刷新";
            canvas.drawText(text, getWidth() / 2f, offset / 2 + paint.getTextSize() / 2, paint);
        } else if (offset < 0) {
            String text = state == LOADING ? "正在加载..." : -offset >= threshold ? "释放立即加载" : "上拉加载更多";
            canvas.drawText(text, getWidth() / 2f, getHeight() + offset / 2 + paint.getTextSize() / 2, paint);
        }
    }
}
