/*
 * Pins a copy of the current group's header over the top of an ExpandableListView and lets taps on
 * it expand or collapse the group, or report an add action. On every scroll and layout pass,
 * configureHeaderView finds the group of the first visible row, asks the GroupHeaderAdapter for a
 * state, then fills, places and fades the pinned view. dispatchDraw paints that view above the
 * rows. Touches that start and end on it are consumed and sent to onHeaderClick. The header stays
 * hidden unless setHeaderView was called and the adapter implements GroupHeaderAdapter.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ralnoto.wisdomtree.course.note.adapter.GroupListAdapter2;

/**
 * 组头固定在顶部的ExpandableListView。适配器实现GroupHeaderAdapter，由它给出组头状态
 * （0 不显示，1 显示在顶部，2 被下一组顶上去）并填写组头内容。点击固定组头时展开或收起该组；
 * 点到组头上的"添加"控件时通知OnAddClickListener。
 */
public class GroupListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Full opacity for configureGroupHeader; state 2 scales it down as the header is pushed off.
     */
    private static final int MAX_ALPHA = 255;

    /**
     * Never added as a child; this list measures, lays out and draws it by hand.
     */
    private View headerView;
    private View clickView;
    private int headerTop;
    /**
     * Set by configureHeaderView; controls both drawing and touch handling of the pinned header.
     */
    private boolean headerVisible;
    private int headerWidth, headerHeight;
    private GroupHeaderAdapter headerAdapter;
    private GroupListAdapter2.OnAddClickListener oacListener;
    private OnScrollListener scrollListener;
    /**
     * Remembers that ACTION_DOWN landed on the pinned header, so only a press and a release both
     * inside it count as a click.
     */
    private boolean downInHeader;

    public GroupListView(Context context) {
        super(context);
        // Registers with the superclass so header updates always run on scroll; the overridden
        // setOnScrollListener only stores an outside listener, and onScroll forwards events to it.
        super.setOnScrollListener(this);
    }

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    /**
     * header：固定组头；clickView：组头上的"添加"控件；top：组头离顶部的距离（像素）
     */
    public void setHeaderView(View header, View clickView, int top) {
        headerView = header;
        this.clickView = clickView;
        headerTop = top;
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    public void setOACListener(GroupListAdapter2.OnAddClickListener listener) {
        oacListener = listener;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        headerAdapter = adapter instanceof GroupHeaderAdapter ? (GroupHeaderAdapter) adapter : null;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a list child, so it is measured here with the list's own specs;
            // its sizes feed onLayout and configureHeaderView.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, headerTop, headerWidth, headerTop + headerHeight);
            // Runs the header logic after layout so the header matches the rows before any scroll
            // happens.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    private void configureHeaderView(int firstVisiblePosition) {
        // With no header, no GroupHeaderAdapter or no groups, there is nothing to pin.
        if (headerView == null || headerAdapter == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0) {
            headerVisible = false;
            return;
        }
        // The group is negative when the top row is a list header or footer view, and then the
        // pinned header is hidden.
        long packed = getExpandableListPosition(firstVisiblePosition);
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        if (group < 0) {
            headerVisible = false;
            return;
        }
        // State 0 hides the header, 1 pins it fully opaque at headerTop, and 2 moves it up as the
        // next group's row pushes against it.
        int state = headerAdapter.getGroupHeaderState(group, child);
        switch (state) {
            case 0:
                headerVisible = false;
                break;
            case 1:
                headerAdapter.configureGroupHeader(headerView, group, child, MAX_ALPHA);
                // Relayout happens only when the position changed, because this runs on every
                // scroll event.
                if (headerView.getTop() != headerTop)
                    headerView.layout(0, headerTop, headerWidth, headerTop + headerHeight);
                headerVisible = true;
                break;
            case 2: {
                View firstView = getChildAt(0);
                // Bottom edge of the topmost row; with no row it counts as headerHeight, which
                // gives no shift.
                int bottom = firstView == null ? headerHeight : firstView.getBottom();
                int y;
                int alpha;
                // Example: headerHeight 40 and bottom 30 give y = -10 and alpha 255 * 30 / 40 =
                // 191; at bottom 0 the header is fully out with alpha 0.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                headerAdapter.configureGroupHeader(headerView, group, child, alpha);
                if (headerView.getTop() != headerTop + y)
                    headerView.layout(0, headerTop + y, headerWidth, headerTop + y + headerHeight);
                headerVisible = true;
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the pinned header covers them.
        if (headerVisible && headerView != null)
            drawChild(canvas, headerView, getDrawingTime());
    }

    private boolean inView(View v, MotionEvent ev) {
        if (v == null)
            return false;
        Rect r = new Rect();
        v.getHitRect(r);
        // Hit rects are in the parent's coordinates, so a view inside the header is shifted by the
        // header's position; this requires clickView to be a direct child of headerView.
        if (v != headerView) {
            r.offset(headerView.getLeft(), headerView.getTop());
        }
        return r.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerVisible && headerView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Consuming the down keeps the list from starting a press or scroll on the row
                    // beneath the header.
                    downInHeader = inView(headerView, ev);
                    if (downInHeader)
                        return true;
                    break;
                case MotionEvent.ACTION_UP:
                    // downInHeader is cleared on both paths so the next gesture starts fresh.
                    if (downInHeader && inView(headerView, ev)) {
                        downInHeader = false;
                        onHeaderClick(ev);
                        return true;
                    }
                    downInHeader = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void onHeaderClick(MotionEvent ev) {
        // headerAdapter is non-null here, since headerVisible only becomes true after that check;
        // the group is found again from the top row.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group < 0)
            return;
        // A tap on the visible add control goes only to the listener and never toggles the group.
        if (clickView != null && clickView.getVisibility() == VISIBLE && inView(clickView, ev)) {
            if (oacListener != null)
                oacListener.onAddClick(group);
            return;
        }
        // Status 1 marks the group as expanded in the adapter; it is updated with each expand or
        // collapse so the two stay in step.
        if (headerAdapter.getGroupClickStatus(group) == 1) {
            collapseGroup(group);
            headerAdapter.setGroupClickStatus(group, 0);
            // Moves the collapsed group to the top so the list is not left scrolled into rows that
            // vanished.
            setSelectedGroup(group);
        } else {
            expandGroup(group);
            headerAdapter.setGroupClickStatus(group, 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Implemented by the adapter: the header state per position, filling the pinned view with a
     * given alpha, and an expanded (1) or collapsed (0) click status per group.
     */
    public interface GroupHeaderAdapter {
        int getGroupHeaderState(int groupPosition, int childPosition);

        void configureGroupHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }
}
