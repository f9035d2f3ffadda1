/*
 * A title bar inflated from its own layout, with a title and a left button whose text and click
 * handler the caller supplies.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class Quit extends LinearLayout implements View.OnClickListener {
    private TextView leftBtn_quit;
    private TextView title;
    private boolean isHtml = true;

    public Quit(Context context) {
        super(context);
        init(context);
    }

    public Quit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Views are looked up only outside the layout editor, so setText and setText2 work only in a
     * running app.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.quit, this);
        if (!isInEditMode()) {
            leftBtn_quit = (TextView) findViewById(R.id.leftBtn_quit);
            title = (TextView) findViewById(R.id.title);
        }
    }

    public void setText(String s) {
        // Html.fromHtml is applied unless isHtml(false) was called beforehand.
        title.setText(isHtml ? Html.fromHtml(s) : s);
        if (!title.isShown()) {
            title.setVisibility(View.VISIBLE);
        }
    }

    public void setText2(String s, OnClickListener l) {
        leftBtn_quit.setText(s);
        // The given listener replaces any earlier listener on the button.
        leftBtn_quit.setOnClickListener(l);
        if (!leftBtn_quit.isShown()) {
            leftBtn_quit.setVisibility(View.VISIBLE);
        }
    }

    public void isHtml(boolean is) {
        isHtml = is;
    }

    public TextView getText2() {
        return leftBtn_quit;
    }

    @Override
    public void onClick(View v) {
        // Finishes the host when given the leftBtn_quit view, so the context must be an Activity.
        switch (v.getId()) {
            case R.id.leftBtn_quit:
                Activity activity = (Activity) getContext();
                activity.finish();
                break;
        }

    }
}
