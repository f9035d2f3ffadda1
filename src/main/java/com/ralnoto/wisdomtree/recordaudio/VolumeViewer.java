/*
 * Draws a meter of seven stacked bars: setVolumeValue clamps the level and requests a redraw, and
 * onDraw lights a share of bars from the bottom up, painting the rest translucent.
 */
package com.ralnoto.wisdomtree.recordaudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量条：自下而上若干横条，音量越大亮起的越多（音量按0到100计）
 */
public class VolumeViewer extends View {

    private static final int BARS = 7;
    private static final int MAX_VOLUME = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;
    private final float density;

    public VolumeViewer(Context context) {
        this(context, null);
    }

    public VolumeViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setVolumeValue(int volume) {
        // For example 130 becomes 100 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(volume, MAX_VOLUME));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 30 dp by 56 dp, 8 dp per bar, within the parent's limits.
        setMeasuredDimension(resolveSize((int) (30 * density), widthMeasureSpec),
                resolveSize((int) (BARS * 8 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rounds up, so any nonzero volume lights a bar: 20 gives ceil(1.4) = 2.
        int lit = (int) Math.ceil(volume * BARS / (float) MAX_VOLUME);
        float barHeight = getHeight() / (float) BARS;
        float gap = barHeight / 3;
        for (int i = 0; i < BARS; i++) {
            // 第i条（自下而上），越往上越长
            float width = getWidth() * (i + 2) / (float) (BARS + 1);
            float bottom = getHeight() - i * barHeight;
            paint.setColor(i < lit ? Color.WHITE : Color.argb(0x55, 0xFF, 0xFF, 0xFF));
            // The top third of each slot stays empty as the gap.
            canvas.drawRect(0, bottom - barHeight + gap, width, bottom, paint);
        }
    }
}
