/*
 * Adds nothing of its own: both constructors pass straight to FlowLayout, so children wrap the
 * same way they do there.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 换行排列的多选组：放CheckBox，各自独立选中
 */
public class CheckBoxGroupFlowLayout extends FlowLayout {

    public CheckBoxGroupFlowLayout(Context context) {
        super(context);
    }

    public CheckBoxGroupFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
