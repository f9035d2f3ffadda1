/*
 * Draws a download icon chosen by downState, stretched over the view. In states 2 and 3 it also
 * draws a ring in the course_text color whose sweep is progress out of maxSize. The setters only
 * store a value and post a redraw, so they can be called off the UI thread. The icons are decoded
 * on the first draw and kept after that.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnoto.wisdomtree.R;

/**
 * 下载状态图标与进度圆环（字节数进度）。downState：1 等待，2 下载中（带圆环），3 暂停（带圆环），4 已下载
 */
public class RoundProgressBarNew extends View {

    private Paint paint;
    private int color;
    private long progress;
    private long maxSize;
    private int downState = 1;
    private float roundWidth = 4;

    private Bitmap logoDown1;//等待、暂停图标
    private Bitmap logoDown2;//下载中图标
    private Bitmap logoDown3;//已下载图标

    public RoundProgressBarNew(Context context) {
        this(context, null);
    }

    public RoundProgressBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        color = getResources().getColor(R.color.course_text);
    }

    private void initLogo() {
        if (logoDown1 == null)
            logoDown1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_down1);
        if (logoDown2 == null)
            logoDown2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_down2);
        if (logoDown3 == null)
            logoDown3 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_down3);
    }

    public void setDownState(int downState) {
        this.downState = downState;
        postInvalidate();
    }

    public int getDownState() {
        return downState;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initLogo();
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        // State 2 uses logoDown2 and state 4 uses logoDown3; any other value, 3 included, falls
        // back to logoDown1.
        Bitmap logo = downState == 2 ? logoDown2 : (downState == 4 ? logoDown3 : logoDown1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        if (logo != null)
            canvas.drawBitmap(logo, null, dst, paint);
        // Without a positive maxSize no ring is drawn, which keeps the sweep from being divided by
        // zero.
        if ((downState == 2 || downState == 3) && maxSize > 0) {
            paint.setColor(color);
            paint.setStrokeWidth(roundWidth);
            // The oval is inset by the stroke width, so the 4-pixel stroke, centred on the oval's
            // edge, stays inside the view.
            RectF oval = new RectF(roundWidth, roundWidth, getWidth() - roundWidth, getHeight() - roundWidth);
            // The arc starts at -90 degrees, the top, and sweeps clockwise. Progress 512 of
            // maxSize 2048 gives 90 degrees, a quarter ring; a progress above maxSize gives more
            // than 360, which draws the whole ring.
            canvas.drawArc(oval, -90, 360.0F * progress / maxSize, false, paint);
        }
    }
}
