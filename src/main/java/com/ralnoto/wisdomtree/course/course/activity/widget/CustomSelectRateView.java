/*
 * Provides a two-choice playback rate picker whose selected label is green and whose other label
 * is white. currentRate holds the choice and is the only state: setRate recolors on a change,
 * refreshView(int) recolors without that check, and a tap changes the rate and tells
 * OnRateChangeListener. The panel slides in and out with the same AnimationUtil calls as the line
 * panel.
 */
package com.ralnoto.wisdomtree.course.course.activity.widget;

import android.content.Context;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

/**
 * 倍速选择视图
 */
public class CustomSelectRateView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private TextView mRate1;
    private TextView mRate2;
    public static final int RATE_ONE = 1;
    public static final int RATE_ONE_HALF = 2;
    /**
     * Starts at 1 without any recoloring, so until the first change the label colors are whatever
     * the layout sets.
     */
    private int currentRate = 1; //默认 1、1.5

    private OnRateChangeListener listener;

    public CustomSelectRateView(Context context) {
        this(context, null);
    }

    public CustomSelectRateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CustomSelectRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_rate_select, this, true);
        mRate1 = (TextView) findViewById(R.id.rate_one);
        mRate2 = (TextView) findViewById(R.id.rate_two);
        mRate1.setOnClickListener(this);
        mRate2.setOnClickListener(this);
    }

    /**
     *
     * @param value 1 or 2
     */
    public void setRate(int value) {
        // Recolors only on a real change; setting the current rate again does nothing.
        if (currentRate != value) {
            currentRate = value;
            refreshView();
        }
    }

    private void refreshView() {
        // Any value other than RATE_ONE, not just RATE_ONE_HALF, highlights the second label.
        if (currentRate == RATE_ONE) {
            mRate1.setTextColor(context.getResources().getColor(R.color.green));
            mRate2.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            mRate1.setTextColor(context.getResources().getColor(R.color.white));
            mRate2.setTextColor(context.getResources().getColor(R.color.green));
        }

    }

    /**
     * Colors first, then stores the rate; because setRate recolors again only on a change, the
     * colors are applied even when rate already equals currentRate.
     */
    public void refreshView(int rate) {
        if (rate == RATE_ONE) {
            mRate1.setTextColor(context.getResources().getColor(R.color.green));
            mRate2.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            mRate1.setTextColor(context.getResources().getColor(R.color.white));
            mRate2.setTextColor(context.getResources().getColor(R.color.green));
        }
        setRate(rate);
    }


    public int getCurrentRate() {
        return currentRate;
    }

    public void setVisibilityWithAnimation(int visibility, ViewPropertyAnimatorListener
            listener) {
        if (visibility == View.VISIBLE) {
            AnimationUtil.getInstance().translateToShow(this, listener);
        } else {
            AnimationUtil.getInstance().translateToGone(this, listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_one:
                // A tap on the already selected label does nothing; otherwise the rate is stored
                // and recolored before the listener hears 1 or 2.
                if (currentRate != 1) {
                    setRate(1);

                    if (listener != null) {
                        listener.onRateChange(1);
                    }
                }
                break;
            case R.id.rate_two:
                if (currentRate != 2) {
                    setRate(2);
                    if (listener != null) {
                        listener.onRateChange(2);
                    }
                }
                break;
        }
    }

    public void setOnRateChangeListener(OnRateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRateChangeListener {
        void onRateChange(int value);
    }
}
