/*
 * Draws a download status icon with a progress ring: downState picks one of three bitmaps and
 * decides whether a clockwise arc for progress over max is drawn on top. initView sets the first
 * state once from a starting value, setProgressValue moves the state with new progress, and
 * setDownState sets it directly. Each of these paths ends in setProgress, which clamps the value
 * and posts a redraw. States 1 and 4 show a bitmap alone, states 2, 3 and 5 add the arc, and -1
 * draws nothing. The bitmaps are decoded lazily and can be freed with destoryBitmap, after which
 * the next draw decodes them again.
 */
package com.ralnoto.wisdomtree.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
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
 * 功能：下载状态图标与进度圆环
 */
public class RoundProgressBar extends View {
    /**
     * 画笔对象
     */
    private Paint paint;
    /**
     * The arc colour, read once from the course_text resource.
     */
    private int color;
    private int progress;         //当前进度
    private int max;             //最大进度

    /**
     * 圆环的颜色
     */
    private int roundColor;
    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;

    /**
     * 中间数字的字体颜色
     */
    private int textColor;

    /**
     * 中间数字的字体大小
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    private Bitmap logoDown1;//等待下载图标
    private Bitmap logoDown2;//下载图标
    private Bitmap logoDown3;//重新下载图标
    /**
     * Stays -1 until initView or a setter runs; onDraw draws something only for values 1 to 5.
     */
    public int downState = -1;

    public final static int STROKE = 0;
    public final static int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();

        // Attributes are read by position in the styleable array, so these indices follow the
        // order of its entries. The defaults are course_text, text size 15, ring width 5 and max
        // 100.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        //获取自定义属性
        roundColor = mTypedArray.getColor(0, getResources().getColor(R.color.course_text));
        roundProgressColor = mTypedArray.getColor(1, getResources().getColor(R.color.course_text));
        textColor = mTypedArray.getColor(3, getResources().getColor(R.color.course_text));
        textSize = mTypedArray.getDimension(4, 15);
        roundWidth = mTypedArray.getDimension(2, 5);
        max = mTypedArray.getInteger(5, 100);
        mTypedArray.recycle();

        color = getResources().getColor(R.color.course_text);

        initLogo();       //初始化图标

    }

    private void initLogo() {
        // Each bitmap is decoded only when it is missing, so this is cheap on every draw and
        // reloads the bitmaps after destoryBitmap.
        if (logoDown1 == null) {
            logoDown1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_down1);
        }
        if (logoDown2 == null) {
            logoDown2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_down2);
        }
        if (logoDown3 == null) {
            logoDown3 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_down3);
        }
    }

    public void initView(int pro) {
        // Acts only while the state is still -1, so later calls leave both state and progress
        // untouched.
        if (downState == -1) {
            // -1 gives state 1 with progress 0, 100 or more gives state 4, and anything else gives
            // state 5; for example, 40 gives state 5 and a 144-degree arc with max 100.
            if (pro == -1) {
                downState = 1;
                pro = 0;
            } else if (pro >= 100) {
                downState = 4;
            } else {
                downState = 5;
            }
            setProgress(pro);
        }
    }

    public void setProgressValue(int pro) {
        // State 3 ignores progress updates. Any other state becomes 2, or 4 once progress reaches
        // 100, and that check uses 100 whatever max is.
        if (downState == 3) return;
        downState = 2;

        if (pro >= 100) downState = 4;
        setProgress(pro);
    }


    public void setDownState(int downState) {
        // State 1 also resets progress to 0; every state repaints through setProgress with the
        // current value.
        if (downState == 1) {
            progress = 0;
        }
        this.downState = downState;
        setProgress(progress);
    }

    public void destoryBitmap() {
        if (logoDown1 != null) {
            // Recycled bitmaps are set to null so that initLogo decodes fresh ones on the next
            // draw.
            logoDown1.recycle();
            logoDown1 = null;
        }
        if (logoDown2 != null) {
            logoDown2.recycle();
            logoDown2 = null;
        }
        if (logoDown3 != null) {
            logoDown3.recycle();
            logoDown3 = null;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring width is set to 4 pixels on every draw, replacing whatever the attribute or
        // setRoundWidth gave.
        roundWidth = 4;
        initLogo();


        if (downState == 1) {
            paint.setStyle(Paint.Style.STROKE);       //空心
            paint.setStrokeWidth(1);                 //设置线条宽度
            paint.setAntiAlias(true);                  //消除锯齿

            //画图片
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(logoDown1, null, dst, paint);

        } else if (downState == 2) {
            paint.setStyle(Paint.Style.STROKE);       //空心
            paint.setStrokeWidth(1);                 //设置线条宽度
            paint.setAntiAlias(true);                  //消除锯齿

            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(logoDown2, null, dst, paint);

            /**
             * 画圆弧 ，画圆环的进度
             */
            paint.setColor(color);                       //设置进度的颜色
            paint.setStyle(Paint.Style.STROKE);            //空心
            paint.setStrokeWidth(roundWidth);              //设置圆弧的宽度
            paint.setAntiAlias(true);                       //消除锯齿

            // The bounds are inset by the ring width so that the stroke is not clipped at the view
            // edges.
            RectF oval = new RectF(roundWidth, roundWidth, getWidth() - roundWidth, getHeight() - roundWidth);  //用于定义的圆弧的形状和大小的界限

            // Starts at -90 degrees, which is twelve o'clock, and sweeps clockwise; for example,
            // progress 25 of max 100 gives 90 degrees.
            canvas.drawArc(oval, -90, 360.0F * progress / max, false, paint);   //根据进度画圆弧

        } else if (downState == 3) {

            paint.setStyle(Paint.Style.STROKE);       //空心
            paint.setStrokeWidth(1);                 //设置线条宽度
            paint.setAntiAlias(true);                  //消除锯齿

            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            // State 3 draws the same bitmap as state 1, but with the arc added.
            canvas.drawBitmap(logoDown1, null, dst, paint);

            /**
             * 画圆弧 ，画圆环的进度
             */
            paint.setColor(color);                       //设置进度的颜色
            paint.setStyle(Paint.Style.STROKE);            //空心
            paint.setStrokeWidth(roundWidth);              //设置圆弧的宽度
            paint.setAntiAlias(true);                       //消除锯齿

            RectF oval = new RectF(roundWidth, roundWidth, getWidth() - roundWidth, getHeight() - roundWidth);  //用于定义的圆弧的形状和大小的界限

            canvas.drawArc(oval, -90, 360.0F * progress / max, false, paint);   //根据进度画圆弧


        } else if (downState == 4) {
            paint.setStyle(Paint.Style.STROKE);       //空心
            paint.setStrokeWidth(1);                 //设置线条宽度
            paint.setAntiAlias(true);                  //消除锯齿

            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(logoDown3, null, dst, paint);

        } else if (downState == 5) {
            paint.setStyle(Paint.Style.STROKE);       //空心
            paint.setStrokeWidth(1);                 //设置线条宽度
            paint.setAntiAlias(true);                  //消除锯齿

            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(logoDown1, null, dst, paint);

            /**
             * 画圆弧 ，画圆环的进度
             */
            paint.setColor(color);                       //设置进度的颜色
            paint.setStyle(Paint.Style.STROKE);            //空心
            paint.setStrokeWidth(roundWidth);              //设置圆弧的宽度
            paint.setAntiAlias(true);                       //消除锯齿

            RectF oval = new RectF(roundWidth, roundWidth, getWidth() - roundWidth, getHeight() - roundWidth);  //用于定义的圆弧的形状和大小的界限

            canvas.drawArc(oval, -90, 360.0F * progress / max, false, paint);   //根据进度画圆弧

        }

    }


    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Negative values are rejected; the current progress is not clamped again to the new max.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // Clamps into the range 0 to max, so 150 with max 100 becomes 100 and -5 becomes 0; as a
        // result, the check below always passes.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public int getCricleColor() {
        return roundColor;
    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
