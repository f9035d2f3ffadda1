/*
 * Places TagItemView children left to right and wraps to a new row when the next tag would pass
 * the width taken in onMeasure. onLayout calls refreshView, which positions each child from its
 * itemW and measured height and grows this view's height through its layout params on each wrap.
 * After one pass refreshView sets isAdd, so later passes keep that arrangement. clear removes the
 * tags and resets the offsets and the flag so the next set of tags is placed again.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TagView extends RelativeLayout {
    //最大的宽（容器的宽度）
    private int maxW;
    //父容器的参数
    private ViewGroup.LayoutParams param;
    //使用得宽
    private int usedW;
    //使用得高
    private int usedH;
    //是否已完成子项的排列
    private boolean isAdd = false;
    private String content;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context) {
        this(context, null);
    }

    private void init() {
    }

    public void setListener(TagMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Every tag is built with a 14-character limit. content keeps only the latest text, which is
     * what the more listener receives.
     */
    public void addTagView(String content, boolean isContent) {
        this.content = content;
        TagItemView view = new TagItemView(getContext(), content, isContent, 14);
        addView(view);
    }

    private void refreshView() {

        if (param == null) {
            param = getLayoutParams();
        }

        if (!isAdd) {
            for (int i = 0; i < getChildCount(); i++) {
                TagItemView cv = (TagItemView) getChildAt(i);
                // Example: maxW 300, usedW 250 and a tag 80 wide give 330, which exceeds 300, so
                // the tag starts a new row at x 0.
                if (usedW + cv.itemW > maxW) {
                    usedW = 0;
                    // Rows are spaced by the tag height plus 5 px, and the new height reaches the
                    // bottom of the new row.
                    usedH = usedH + cv.getMeasuredHeight() + 5;
                    param.height = usedH + cv.getMeasuredHeight();
                    setLayoutParams(param);
                    // With a listener set, the first wrap notifies it and ends placement; later
                    // layout passes keep the first row until clear() resets the flag.
                    if (listener != null) {
                        listener.moreListener(content);
                        isAdd = true;
                        return;
                    }
                }
                // Coordinates are relative to this view, and each tag is followed by a 5 px gap.
                cv.layout(usedW, usedH, usedW + cv.itemW, usedH + cv.getMeasuredHeight());
                usedW = usedW + cv.itemW + 5;
            }
            isAdd = true;
        }
    }

    public void clear() {
        removeAllViews();
        isAdd = false;
        usedW = 0;
        usedH = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size part of the width spec becomes the row limit that refreshView wraps against.
        maxW = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Super is not called, so RelativeLayout's own child placement does not run and only
        // refreshView positions the children.
        refreshView();
        invalidate();
    }

    public interface TagMoreListener {
        void moreListener(String content);
    }

    private TagMoreListener listener;
}
