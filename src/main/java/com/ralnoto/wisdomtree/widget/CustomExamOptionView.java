/*
 * Shows one lettered option of an exam question: an inflated layout with an order label and a
 * content text, whose colours and background the caller switches between selected and unselected.
 * The caller passes the raw colour and drawable values, and both style methods apply them in the
 * same way.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class CustomExamOptionView extends LinearLayout {

    private TextView orderNumber;
    private TextView contentTextView;

    public CustomExamOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skips inflation in the layout editor preview, which leaves both text fields null there.
        if (!isInEditMode()) {
            View.inflate(getContext(), R.layout.item_view_video_exam_option, this);
            initView();
        }
    }

    public CustomExamOptionView(Context context) {
        super(context);

        if (!isInEditMode()) {
            View.inflate(getContext(), R.layout.item_view_video_exam_option, this);
            initView();
        }
    }

    private void initView() {
        orderNumber = (TextView) this.findViewById(R.id.option);
        contentTextView = (TextView) this.findViewById(R.id.content);
    }

    public void setSelectedStyle(int orderNumberColor, int orderNumberBg, int contentColor) {
        orderNumber.setTextColor(orderNumberColor);
        orderNumber.setBackgroundResource(orderNumberBg);
        contentTextView.setTextColor(contentColor);
    }

    public void setUnSelectedStyle(int orderNumberColor, int orderNumberBg, int contentColor) {
        orderNumber.setTextColor(orderNumberColor);
        orderNumber.setBackgroundResource(orderNumberBg);
        contentTextView.setTextColor(contentColor);
    }

    /**
     * Maps a zero-based position to a capital letter by adding 65 to its code point: 0 gives "A",
     * 2 gives "C" and 25 gives "Z"; any position above 25 shows "." instead.
     */
    public void setTextContent(int position) {
        if (position > 25) {
            orderNumber.setText(String.valueOf("."));
        } else {
            char[] toChars = Character.toChars(position + 65);
            char order = toChars[0];
            orderNumber.setText(String.valueOf(order));
        }
    }

    public TextView getContentTv() {
        return contentTextView;
    }

}
