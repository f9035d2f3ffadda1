/*
 * Lays out children from left to right and wraps to a new line when the next child would pass the
 * right padding edge. onMeasure walks the visible children to size the view, and onLayout repeats
 * the same wrap walk to place them. Each child's LayoutParams give the gap after it and the extra
 * height it adds to its line. Every LayoutParams this layout makes, from XML or from another type,
 * uses 1-pixel spacing.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子控件从左到右排列，一行放不下时换行。每个子控件右边、下边留出其LayoutParams给的间距。
 */
public class FlowLayout extends ViewGroup {

    private int lineHeight;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED)
            width = Integer.MAX_VALUE - getPaddingLeft();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int lineHeight = 0;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int maxRight = 0;

        int childHeightMeasureSpec;
        // Under AT_MOST or EXACTLY a child may be at most the inner height, and otherwise children
        // choose their own height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        else
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(width, widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), childHeightMeasureSpec);
            int childw = child.getMeasuredWidth();
            // Wraps only when the child would overflow and the line already holds something, so a
            // child wider than the line gets its own line instead of leaving an empty one.
            // Example: with an inner width of 300, children 120 wide and spacing 1 start at 0 and
            // 121, and a third at 242 would end at 362, so it wraps.
            if (xpos + childw > getPaddingLeft() + width && xpos > getPaddingLeft()) {
                xpos = getPaddingLeft();
                ypos += lineHeight;
                // The new line's height starts from this child, and later children on the line can
                // only raise it.
                lineHeight = child.getMeasuredHeight() + lp.vertical_spacing;
            }
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.vertical_spacing);
            xpos += childw + lp.horizontal_spacing;
            // maxRight includes the trailing gap of the widest line and is used only when the
            // width spec is UNSPECIFIED.
            maxRight = Math.max(maxRight, xpos);
        }
        this.lineHeight = lineHeight;

        // The height is the top of the last line plus its height plus the bottom padding, then
        // taken or capped from the spec.
        int totalHeight = ypos + lineHeight + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
            totalHeight = Math.min(totalHeight, MeasureSpec.getSize(heightMeasureSpec));
        // Under EXACTLY or AT_MOST the layout takes the full offered width, even when its children
        // need less.
        int totalWidth = widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST
                ? MeasureSpec.getSize(widthMeasureSpec) : maxRight + getPaddingRight();
        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other LayoutParams type is rejected, so the framework replaces it through
        // generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Uses the laid-out width for the wrap test; lineHeight restarts at 0 and is rebuilt
            // from the children of the new line.
            if (xpos + childw > width - getPaddingRight() && xpos > getPaddingLeft()) {
                xpos = getPaddingLeft();
                ypos += lineHeight;
                lineHeight = 0;
            }
            lineHeight = Math.max(lineHeight, childh + lp.vertical_spacing);
            // Children are top-aligned in their line; vertical_spacing only adds space below the
            // tallest child.
            child.layout(xpos, ypos, xpos + childw, ypos + childh);
            xpos += childw + lp.horizontal_spacing;
        }
    }

    /**
     * 子控件之后的横向、纵向间距（像素）
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Gaps in pixels to the right of and below the child; the width and height given to super
         * are not read by this layout.
         */
        public final int horizontal_spacing;
        public final int vertical_spacing;

        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            super(0, 0);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }
}
