/*
 * Builds a modal loading dialog in code: a spinner above a white message on a rounded, partly
 * transparent dark panel. setMessage changes the text.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.utils.DisplayUtil;

/**
 * 加载中的进度对话框：转圈加提示文字
 */
public class MyProgressDialog extends Dialog {

    private TextView message;

    public MyProgressDialog(Context context) {
        // Theme 0 leaves the choice of theme to Dialog.
        this(context, 0);
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        int pad = DisplayUtil.dip2px(context, 15);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        // The corner radius is half of the 15dp padding.
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setPadding(0, pad / 2, 0, 0);
        layout.addView(message);
        setContentView(layout);
        // Touches outside do not close it; the back key can still cancel it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence msg) {
        message.setText(msg);
    }
}
