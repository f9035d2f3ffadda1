/*
 * Inflates a search layout into itself and routes taps on its search and clear buttons to two
 * optional callbacks. The child views are looked up and wired only outside the layout editor, so
 * in the editor preview the view fields stay null. A search tap hands the EditText to the search
 * listener. A clear tap empties the text first and then passes the clear button to the delete
 * listener.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;

public class SearchBar extends LinearLayout implements View.OnClickListener {

    private OnSearchBtnClickListener listener;
    private EditText searchEt;
    private ImageButton searchBtn;
    private OnDelImageViewClickListener delImagelistener;

    public SearchBar(Context context) {
        super(context);
        initView(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private View clearBtn;

    private void initView(Context context) {
        // Passing this as the parent attaches the layout's views beneath this view, so the
        // findViewById calls on this can reach them.
        LayoutInflater.from(context).inflate(R.layout.search_bar, this);
        if (!isInEditMode()) {
            searchEt = (EditText) findViewById(R.id.searchEt);
            clearBtn = findViewById(R.id.searchClearBtn);
            searchBtn = (ImageButton) findViewById(R.id.searchBtn);
            clearBtn.setOnClickListener(this);
            searchBtn.setOnClickListener(this);
            this.setBackgroundResource(R.color.bg_color);
        }
    }
    @Override
    public void setBackgroundColor(int color) {
     super.setBackgroundColor(color);
    }
    /**
     * Looks up both divider views on every call, so the inflated layout must contain the lineTop
     * and lineBottom ids.
     */
    public void setLineColor(int color) {
        findViewById(R.id.lineTop).setBackgroundColor(color);
        findViewById(R.id.lineBottom).setBackgroundColor(color);
    }


    public void setHint(String s) {
        searchEt.setHint(s);
    }

    public void setText(String s) {
        searchEt.setText(s);
    }

    public EditText getEditText() {
        return searchEt;
    }

    public void setTextSize(float size) {
        searchEt.setTextSize(size);
    }

    public void setOnSearchBtnClickListener(OnSearchBtnClickListener listener) {
        this.listener = listener;
    }

    public void setOnDelImageViewClickListener(OnDelImageViewClickListener delImagelistener) {
        this.delImagelistener = delImagelistener;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and only the two buttons registered in initView carry this
        // listener. Each callback is optional and is skipped when null.
        switch (v.getId()) {
            case R.id.searchBtn:
                if (listener != null) {
                    listener.onClick(searchEt);
                }
                break;
            case R.id.searchClearBtn:
                // The text is cleared before the callback runs, so the delete listener already
                // sees an empty field.
                searchEt.setText("");

                if (delImagelistener != null) {
                    delImagelistener.onClick(clearBtn);
                }
                break;
            default:
                break;
        }
    }

    /**
     * True for null or zero-length text; text made only of spaces counts as not empty.
     */
    public boolean isEmpty() {
        return (searchEt.getText() == null || "".equals(searchEt.getText().toString()));
    }
    public interface OnSearchBtnClickListener {
        void onClick(EditText editText);
    }

    public interface OnDelImageViewClickListener {
        void onClick(View view);
    }
}
