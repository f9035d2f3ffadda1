/*
 * Shows a popup that offers 1x and 1.5x rates as two labels from an inflated layout.
 * currentPosition holds the selection, 0 for the top label and 1 for the bottom. A tap on the
 * other label calls the matching listener method, moves the selection and recolors, and every tap
 * closes the popup. refreshView syncs the selection from a rate value without calling the
 * listener.
 */
package com.ralnoto.wisdomtree.course.course.activity.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

/**
 * 选择一倍速和1.5倍速的弹窗
 */
public class SpinnerRatePopupWindow extends PopupWindow {

    private View mContentView;
    private TextView mOneRateBtn;
    private TextView mOneAndHalfBtn;
    private SpinnerRatePopupClickListener listener;
    /**
     * Starts at 0, the top label, without any recoloring, so the first colors come from the
     * layout.
     */
    private int currentPosition;
    private Context mContext;

    public SpinnerRatePopupWindow(Context context){
        this(context, null);
    }
    public SpinnerRatePopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SpinnerRatePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // init must run first, because initListener attaches handlers to the labels that init
        // looks up.
        init();
        initListener();
    }

    private void initListener() {
        mOneRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the selection does not move either; a tap on the selected
                // label only closes the popup.
                if(SpinnerRatePopupWindow.this.listener != null && currentPosition != 0) {
                    SpinnerRatePopupWindow.this.listener.onOneRateClick(v);
                    currentPosition = 0;
                    changeCurrentSelected(currentPosition);
                }
                SpinnerRatePopupWindow.this.dismiss();
            }
        });

        mOneAndHalfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SpinnerRatePopupWindow.this.listener != null && currentPosition != 1) {
                    SpinnerRatePopupWindow.this.listener.onOneAndHalfRateClick(v);
                    currentPosition = 1;
                    changeCurrentSelected(currentPosition);
                }
                SpinnerRatePopupWindow.this.dismiss();
            }
        });
    }

    /**
     * Any value other than 0 highlights the bottom label.
     */
    private void changeCurrentSelected(int currentPosition) {
        if(currentPosition == 0) {
            mOneRateBtn.setTextColor(mContext.getResources().getColor(R.color.green));
            mOneAndHalfBtn.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            mOneAndHalfBtn.setTextColor(mContext.getResources().getColor(R.color.green));
            mOneRateBtn.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    public int getCurrentSelected() {
        return currentPosition;
    }

    /**
     * A rate of 1 selects position 0 and any other value selects position 1; colors change only
     * when the position does, and the listener is not told.
     */
    public void refreshView(int rate) {
        if (rate == 1) {
            if (currentPosition != 0) {
                changeCurrentSelected(0);
                currentPosition = 0;
            }
        } else {
            if (currentPosition != 1) {
                changeCurrentSelected(1);
                currentPosition = 1;
            }
        }
    }

    private void init() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.jiaochen_rate_spinner_window, null, false);
        mOneRateBtn = (TextView) mContentView.findViewById(R.id.top);
        mOneAndHalfBtn = (TextView)mContentView.findViewById(R.id.bottom);
        setContentView(mContentView);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.SpinnerPopupAnimation);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setRateClickListener(SpinnerRatePopupClickListener listener) {
        this.listener = listener;
    }

    public interface SpinnerRatePopupClickListener
    {
        void onOneRateClick(View v);
        void onOneAndHalfRateClick(View v);
    }
}
