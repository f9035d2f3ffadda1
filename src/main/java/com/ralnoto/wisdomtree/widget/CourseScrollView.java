/*
 * ScrollView that forwards each onSizeChanged call, with the new and old width and height, to one
 * optional listener.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 大小变化（如软键盘弹出收起）时通知监听者的ScrollView
 */
public class CourseScrollView extends ScrollView {

    private OnSizeChangedListener listener;

    public CourseScrollView(Context context) {
        super(context);
    }

    public CourseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnsizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs after super, so it sees the view already resized; a height drop from
        // 1800 to 1000 means the visible area shrank.
        if (listener != null)
            listener.onSizeChanged(w, h, oldw, oldh);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
