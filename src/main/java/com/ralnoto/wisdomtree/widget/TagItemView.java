/*
 * Shows one tag in one of two forms chosen by isContent: plain content text, or text with a delete
 * icon. Content mode truncates text longer than limitText to that many characters plus "...".
 * Delete mode shows the full text in a scrollable TextView. The delete icon reports this view's
 * index to a TagItemListener, and onMeasure stores the measured width in itemW for the parent to
 * use when placing the tag.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class TagItemView extends RelativeLayout {

    public TextView conView;

    public TagItemView(Context context, String content, boolean isContent, int limitText) {
        super(context);
        init(content, isContent, limitText);
    }

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(String content, boolean isContent, int limitText) {
        if (isContent) {
            // Inflated without a parent, then added as this layout's only child.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_note_tag_item_content, null);
            conView = (TextView) view.findViewById(R.id.content);
            String s;
            // A limitText of zero or less turns truncation off. For example, a limit of 14 and a
            // 20-character string keep the first 14 characters and append "...".
            if (limitText > 0 && content.length() > limitText) {
                s = content.substring(0, limitText) + "...";
            } else {
                s = content;
            }
            conView.setText(s);
            addView(view);
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_note_tag_item_del, null);
            conView = (TextView) view.findViewById(R.id.content);
            ImageView del = (ImageView) view.findViewById(R.id.del);

            conView.setMovementMethod(ScrollingMovementMethod.getInstance());
            conView.setText(content);

            // A tap forwards index, so setIndex and setTagItemListener should be called before the
            // icon can be tapped.
            del.setOnClickListener(new MyListener());

            addView(view);
        }
    }

    /**
     * Returns the displayed text, which in content mode may be the truncated form ending in "...".
     */
    public String getContent() {
        return conView.getText().toString();
    }

    public void updateContent(String content) {
        conView.setText(content);
    }

    /**
     * 删除事件
     */
    private class MyListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            listener.itemClick(index);
        }
    }

    /**
     * The position reported to the listener on delete; it is 0 until setIndex is called.
     */
    public int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public int itemW;

    public interface TagItemListener {
        void itemClick(int position);
    }

    private TagItemListener listener;

    public void setTagItemListener(TagItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the measured width of this tag; TagView reads it to place this tag. It stays 0
        // until the first measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        itemW = getMeasuredWidth();
    }
}
