/*
 * A flow layout whose direct RadioButton children act as one radio group. Each RadioButton added
 * gets the same shared listener, and when one becomes checked that listener unchecks every other
 * RadioButton among the direct children. A button added already checked takes over from the one
 * checked before it.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * 换行排列的单选组：其中的RadioButton同时只能选中一个
 */
public class RadioGroupFlowLayout extends FlowLayout {

    /**
     * Set while the listener itself unchecks the others, so the changes it causes do not start
     * another round.
     */
    private boolean protectFromCheckedChange;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange || !isChecked)
                return;
            protectFromCheckedChange = true;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v != buttonView && v instanceof RadioButton)
                    ((RadioButton) v).setChecked(false);
            }
            protectFromCheckedChange = false;
        }
    };

    public RadioGroupFlowLayout(Context context) {
        super(context);
    }

    public RadioGroupFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            // This runs before super.addView, so the new button is not yet a child and the loop
            // unchecks only the buttons already present.
            if (button.isChecked()) {
                // 后加入的已选按钮取代之前选中的
                childListener.onCheckedChanged(button, true);
            }
            // This replaces any checked-change listener the button already had.
            button.setOnCheckedChangeListener(childListener);
        }
        super.addView(child, index, params);
    }
}
