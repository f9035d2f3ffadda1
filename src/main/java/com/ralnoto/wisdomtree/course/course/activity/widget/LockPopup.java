/*
 * Shows a floating 60 dp lock icon at the left edge of an activity's window and forwards taps on
 * the icon to a registered listener. Showing and dismissing are both gated by isShow, which is set
 * through setVisibility, so a caller must mark the popup visible before show has any effect.
 */
package com.ralnoto.wisdomtree.course.course.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

/**
 * 锁定按钮浮层
 */
public class LockPopup extends PopupWindow implements View.OnClickListener {
    private final Context context;
    private View.OnClickListener listener;
    /**
     * Set only by setVisibility: true for VISIBLE, false for every other value.
     */
    private boolean isShow = false;


    public LockPopup(Context context) {
        this(context, null);
    }

    public LockPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init() {
        ImageView inflate = new ImageView(context);
        inflate.setImageResource(R.drawable.lock_lan);
        this.setContentView(inflate);
        this.setAnimationStyle(R.style.LockPopipAnimation);
        this.setBackgroundDrawable(new ColorDrawable());
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        this.setHeight(DisplayUtil.dip2px(context, 60));
        this.setWidth(DisplayUtil.dip2px(context, 60));
        inflate.setOnClickListener(this);
    }

    public void show(Activity activity) {
        if (isShow) {
            // Anchored to the window's decor view at the left, shifted 20 dp inward.
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT, DisplayUtil.dip2px(context, 20), 0);
        }
    }

    @Override
    public void dismiss() {
        // While isShow is false this call is ignored, so if the popup is up, setVisibility with a
        // non-visible value should come after dismiss, not before it.
        if (isShow) {
            super.dismiss();
        }
    }

    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            isShow = true;
        } else {
            isShow = false;
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps on the icon are dropped when no listener is set.
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
