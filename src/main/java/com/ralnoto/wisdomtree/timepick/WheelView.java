/*
 * Draws the adapter's items around currentItem, shifted by scrollingOffset pixels, and turns touch
 * into changes of currentItem. A drag goes from the GestureDetector to doScroll, which moves
 * currentItem by whole rows and keeps the remainder as the offset. A fling hands a Scroller to
 * animationHandler, which feeds its steps to doScroll and then calls justify. justify animates the
 * leftover offset to zero and then calls finishScrolling. Changing listeners hear each change of
 * currentItem; scrolling listeners hear when a drag starts and when the scroll ends.
 */
package com.ralnoto.wisdomtree.timepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列的若干项，中间一项为当前项，上下拖动或甩动选择，松手后对齐到最近一项。
 * 可循环（cyclic），当前项右侧可显示单位文字（label）。
 */
public class WheelView extends View {

    /** 可见项数 */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Length in milliseconds of the justify animation.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * An offset within this many pixels counts as settled, both at the end of a fling and in
     * justify.
     */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    /**
     * What the two messages do when they finish: a finished scroll calls justify, and a finished
     * justify calls finishScrolling.
     */
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private WheelAdapter adapter;
    /**
     * Kept within 0 to count-1 by setCurrentItem and setAdapter.
     */
    private int currentItem;
    private boolean isCyclic;
    private String label;
    /**
     * In pixels; it also sets the row height, which is twice this.
     */
    private int textSize;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /** 拖动中的偏移（像素），正值表示内容向下移 */
    private int scrollingOffset;
    /**
     * True from the first onScroll until finishScrolling; it also chooses how doScroll clamps at
     * the ends.
     */
    private boolean isScrollingPerformed;
    /**
     * Last Scroller Y read, so each step scrolls only by the difference from the one before.
     */
    private int lastScrollY;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    /**
     * Steps the Scroller once per message and posts the same message again until it finishes.
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // Scroller Y grows as the content moves up, while a positive doScroll delta moves it
            // down, hence last minus current.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0)
                doScroll(delta);
            // 甩动快结束时直接对齐
            if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                scroller.forceFinished(true);
            }
            // A finished fling goes on to justify; a finished justify ends the scroll.
            if (!scroller.isFinished()) {
                sendEmptyMessage(msg.what);
            } else if (msg.what == MESSAGE_SCROLL) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18sp converted to pixels, including the user's font scale.
        textSize = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during an animation stops it and clears its pending messages.
                if (isScrollingPerformed) {
                    scroller.forceFinished(true);
                    clearMessages();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the finger movement reversed, so negating it makes a downward drag
                // a positive delta.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts from the absolute pixel position of the wheel: item 3 with row
                // height 72 and offset 10 gives 226.
                lastScrollY = currentItem * getItemHeight() + scrollingOffset;
                // A cyclic wheel is bounded by plus or minus Integer.MAX_VALUE; a plain one by the
                // total height of all its items.
                int maxY = isCyclic ? 0x7FFFFFFF : adapterCount() * getItemHeight();
                int minY = isCyclic ? -maxY : 0;
                // Half the finger speed, negated to match the Y direction that animationHandler
                // uses.
                scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
                setNextMessage(MESSAGE_SCROLL);
                return true;
            }
        });
        // With long press off, holding still and then dragging still reaches onScroll.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(2);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps to the last index of the new adapter, or to 0 when it is empty, without telling
        // changing listeners.
        if (adapter != null && currentItem >= adapter.getItemsCount())
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Out-of-range indexes wrap on a cyclic wheel (with 10 items, -1 becomes 9 and 12 becomes
        // 2) and are ignored otherwise; listeners are told only of an actual change.
        int count = adapterCount();
        if (count == 0)
            return;
        if (index < 0 || index >= count) {
            if (isCyclic) {
                while (index < 0)
                    index += count;
                index %= count;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * 文字大小（像素）
     */
    public void setTextSize(int size) {
        textSize = size;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners)
            listener.onChanged(this, oldValue, newValue);
    }

    private int adapterCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // Example: 18sp at a scaled density of 2 gives textSize 36, so a row is 72 pixels and the
        // measured height is 5 rows, 360 pixels.
        return textSize * 2;
    }

    /**
     * Wraps the index on a cyclic wheel; off the ends of a plain wheel it returns null, and onDraw
     * leaves that row blank.
     */
    private String getTextItem(int index) {
        int count = adapterCount();
        if (count == 0)
            return null;
        if (index < 0 || index >= count) {
            if (!isCyclic)
                return null;
            while (index < 0)
                index += count;
            index %= count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(textSize);
        // Without an adapter, room is kept for two characters.
        int maxLen = adapter == null ? 2 : Math.max(1, adapter.getMaximumLength());
        float labelWidth = label == null ? 0 : itemPaint.measureText(label);
        // Width is maxLen widths of "0", plus the label, plus twice textSize of padding.
        int width = (int) (itemPaint.measureText("0") * maxLen + labelWidth + textSize * 2);
        int height = getItemHeight() * VISIBLE_ITEMS;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(textSize);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        // Shifts the baseline so the text's middle, taken from ascent and descent, sits on the
        // row's centre y.
        float baseline = -(itemPaint.descent() + itemPaint.ascent()) / 2;
        // i runs from -3 to 3, one row past each visible edge, so rows that slide in during a
        // scroll are already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getTextItem(currentItem + i);
            if (text == null)
                continue;
            // Example: height 360, row 72 and offset 10 put row i = -1 at 180 - 72 + 10 = 118 plus
            // the baseline shift.
            float y = centerY + i * itemHeight + scrollingOffset + baseline;
            canvas.drawText(text, getWidth() / 2f, y, i == 0 ? valuePaint : itemPaint);
        }
        if (label != null) {
            // This changes the shared valuePaint's alignment, which onDraw resets to CENTER at its
            // start.
            valuePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label, getWidth() - 4, centerY + baseline, valuePaint);
        }
        // The two lines frame the centre row, half a row above and half a row below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter touches are consumed but do nothing.
        if (adapter == null)
            return true;
        // A release that the detector did not turn into a fling snaps the wheel to the nearest
        // item.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
            justify();
        return true;
    }

    /**
     * 拖动delta像素：偏移累计满一项时换当前项
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        // Whole rows the offset spans; a positive count moves to earlier items. Offset 150 with
        // row 72 gives count 2, and 150 - 144 = 6 pixels stay as the offset.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemsCount = adapterCount();
        if (isCyclic && itemsCount > 0) {
            while (pos < 0)
                pos += itemsCount;
            pos %= itemsCount;
        } else if (isScrollingPerformed) {
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemsCount) {
                count = currentItem - itemsCount + 1;
                pos = itemsCount - 1;
            }
        } else {
            // During a fling or justify on a plain wheel the position is only clamped to the valid
            // range.
            pos = Math.max(pos, 0);
            pos = Math.min(pos, itemsCount - 1);
        }
        int offset = scrollingOffset;
        if (pos != currentItem)
            setCurrentItem(pos);
        scrollingOffset = offset - count * itemHeight;
        // Folds an offset larger than the view back into the range from one to two view heights.
        if (scrollingOffset > getHeight())
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        invalidate();
    }

    private void justify() {
        if (adapter == null)
            return;
        lastScrollY = 0;
        int offset = scrollingOffset;
        int itemHeight = getItemHeight();
        // For a positive offset the test is currentItem < adapterCount(), for a negative one
        // currentItem > 0.
        boolean needToIncrease = offset > 0 ? currentItem < adapterCount() : currentItem > 0;
        // Past half a row, the target becomes the next row: with row 72, offset 50 becomes 50 - 73
        // = -23 and the content moves on one item, while offset 30 simply returns to 0.
        if ((isCyclic || needToIncrease) && Math.abs((float) offset) > (float) itemHeight / 2) {
            if (offset < 0)
                offset += itemHeight + MIN_DELTA_FOR_SCROLLING;
            else
                offset -= itemHeight + MIN_DELTA_FOR_SCROLLING;
        }
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            // The Scroller runs from 0 to offset, and animationHandler applies the negated steps,
            // so scrollingOffset moves by -offset in total.
            scroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
            setNextMessage(MESSAGE_JUSTIFY);
        } else {
            finishScrolling();
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners)
                listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            for (OnWheelScrollListener listener : scrollingListeners)
                listener.onScrollingFinished(this);
            isScrollingPerformed = false;
        }
        // Clears whatever pixels remain, such as the extra one that justify adds, and redraws.
        scrollingOffset = 0;
        invalidate();
    }

    private void setNextMessage(int message) {
        // Clears both message kinds first so that only one animation loop runs at a time.
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }
}
