/*
 * Draws the letters A to Z and # in equal vertical slots and turns touches into letter picks.
 * onTouchEvent maps the touch height to a slot, stores it in choose for the highlight and reports
 * each change to the listener. Lifting or cancelling clears the highlight.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条：按下或滑过字母时通知监听者
 */
public class ListViewIndex extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint();
    private OnTouchLetterChangeListenner listenner;
    /**
     * Index of the highlighted letter, or -1 when untouched.
     */
    private int choose = -1;

    public ListViewIndex(Context context) {
        super(context);
        init();
    }

    public ListViewIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp text; scaledDensity follows the user's font size setting.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.listenner = listenner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#008573") : Color.GRAY);
            // The baseline sits at three quarters of the slot so the glyph appears roughly
            // centred; x is the middle because the paint is centre-aligned.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 and y 100 give 100 / 540 * 27 = 5, which is F.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of letter notifies, so sliding within one slot does not repeat the
                // callback; out-of-range indexes are ignored.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    if (listenner != null)
                        listenner.onTouchLetterChange(event, LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(MotionEvent event, String letter);
    }
}
