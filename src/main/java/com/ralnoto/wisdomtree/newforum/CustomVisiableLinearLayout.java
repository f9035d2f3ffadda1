/*
 * A LinearLayout that reports each setVisibility call to one optional listener after the change
 * has been applied.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomVisiableLinearLayout extends LinearLayout {

    private VisiableStateChangeListener mVisiableStateChangeListener;

    public CustomVisiableLinearLayout(Context context) {
        super(context);
    }

    public CustomVisiableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVisiableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds a single listener: a later call replaces it, and null stops notifications.
     */
    public void setVisiableStateChangeListener(VisiableStateChangeListener listener) {
        mVisiableStateChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Fires on every call, even when the visibility does not change, and INVISIBLE and GONE
        // both report false. The listener is reached only through this override, so visibility
        // changes of an ancestor are not reported.
        if (mVisiableStateChangeListener != null) {
            if (visibility == CustomVisiableLinearLayout.VISIBLE) {
                mVisiableStateChangeListener.onVisiableStateChanged(true);
            } else {
                mVisiableStateChangeListener.onVisiableStateChanged(false);
            }
        }
    }

    public interface VisiableStateChangeListener {
        void onVisiableStateChanged(boolean visiable);
    }
}
