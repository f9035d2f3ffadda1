/*
 * A two-state switch drawn from three bitmaps that callers supply through setImageResource: the on
 * or off background is stretched over the whole view, and a thumb sits at the right edge when on
 * and at the left edge when off. Its size comes from the on bitmap. A lifted finger flips
 * isSwitchOn and tells the listener, while updateSwitchState sets the state from code without
 * telling it. Until setImageResource runs, nothing is drawn and the framework's default measuring
 * applies.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：开、关两张底图加一个滑块，点击切换
 */
public class MySlipSwitch extends View {

    /**
     * All three stay null until setImageResource; onMeasure and onDraw check for null before using
     * them.
     */
    private Bitmap switchOn, switchOff, thumb;
    private boolean isSwitchOn;
    private OnSwitchListener onSwitchListener;
    private final Paint paint = new Paint();

    public MySlipSwitch(Context context) {
        super(context);
    }

    public MySlipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResource(int switchOnRes, int switchOffRes, int thumbRes) {
        switchOn = BitmapFactory.decodeResource(getResources(), switchOnRes);
        switchOff = BitmapFactory.decodeResource(getResources(), switchOffRes);
        thumb = BitmapFactory.decodeResource(getResources(), thumbRes);
        // requestLayout is needed because the measured size depends on the on bitmap; invalidate
        // alone would keep the old size.
        requestLayout();
        invalidate();
    }

    public boolean getSwitchState() {
        return isSwitchOn;
    }

    /**
     * 只改显示，不通知监听者
     */
    public void updateSwitchState(boolean switchState) {
        isSwitchOn = switchState;
        invalidate();
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        onSwitchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (switchOn != null)
            setMeasuredDimension(resolveSize(switchOn.getWidth(), widthMeasureSpec),
                    resolveSize(switchOn.getHeight(), heightMeasureSpec));
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bg = isSwitchOn ? switchOn : switchOff;
        if (bg == null)
            return;
        canvas.drawBitmap(bg, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        if (thumb != null) {
            // The thumb is scaled to the view height and keeps its aspect ratio: a 30x30 thumb in
            // a 100x40 view gives scale 1.33 and width 40, so when on it spans 60 to 100.
            float scale = getHeight() / (float) thumb.getHeight();
            int tw = (int) (thumb.getWidth() * scale);
            int left = isSwitchOn ? getWidth() - tw : 0;
            canvas.drawBitmap(thumb, null, new Rect(left, 0, left + tw, getHeight()), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of the finger toggles. Returning true for every event, the down included,
        // is what keeps the gesture coming to this view until its up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isSwitchOn = !isSwitchOn;
            invalidate();
            if (onSwitchListener != null)
                onSwitchListener.onSwitched(isSwitchOn);
        }
        return true;
    }

    public interface OnSwitchListener {
        void onSwitched(boolean isSwitchOn);
    }
}
