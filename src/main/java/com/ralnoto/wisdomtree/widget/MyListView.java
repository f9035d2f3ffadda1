/*
 * Adds pull-to-refresh and a clickable load-more footer to a ListView. The header row is hidden by
 * a negative top padding. onTouchEvent turns a downward drag from the top into header padding and
 * moves between DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and setState updates the
 * text and spinner. Releasing past the header height calls onRefreshing, and the caller ends it
 * with onRefreshComplete. The footer has its own MORE, LOADING and FINAL states, set by load,
 * onLoadComplete and onLoadFinal.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、底部"加载更多"的ListView
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉时的头部状态 */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    /** 底部状态 */
    private static final int FOOT_MORE = 0;
    private static final int FOOT_LOADING = 1;
    private static final int FOOT_FINAL = 2;

    /** 拉动距离与头部位移之比 */
    private static final int RATIO = 2;

    /**
     * These public texts may be changed before use; setState and the footer methods read them each
     * time they run.
     */
    public String dropRefresh = "下拉刷新";
    public String loosenRefresh = "松开刷新";
    public String refreshing = "正在刷新……";
    public String nearestUpdate = "最近更新：";
    public String footMore = "加载更多";
    public String footLoading = "正在加载……";
    public String footFinal = "已全部加载";

    private LinearLayout headView;
    private TextView headTip;
    private TextView headTime;
    private ProgressBar headProgress;
    /**
     * Natural header height, measured once in init; both the drag threshold and the hidden padding
     * use it.
     */
    private int headHeight;

    private LinearLayout footView;
    private LinearLayout footContent;
    private TextView footText;
    private ProgressBar footProgress;

    private int state = DONE;
    private int footState = FOOT_MORE;
    private boolean refreshable = true;
    /**
     * True once a drag has a start point taken while the first row was visible.
     */
    private boolean isRecored;
    private float startY;
    /**
     * Cleared by moveHeadView; pulling and the refreshing header are then skipped.
     */
    private boolean hasHead = true;
    private boolean hasFoot = true;

    private OnRefreshListener refreshListener;
    private OnFootClickListener footClickListener;
    private OnScrollStateLisenter scrollStateLisenter;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int pad = DisplayUtil.dip2px(context, 10);

        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.HORIZONTAL);
        headView.setGravity(Gravity.CENTER);
        headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headView.addView(headProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(pad, pad, pad, pad);
        headTip = new TextView(context);
        headTip.setTextColor(Color.GRAY);
        headTip.setGravity(Gravity.CENTER);
        headTime = new TextView(context);
        headTime.setTextColor(Color.GRAY);
        headTime.setGravity(Gravity.CENTER);
        headTime.setTextSize(12);
        texts.addView(headTip);
        texts.addView(headTime);
        headView.addView(texts);
        // Measured unconstrained before it is attached, so headHeight is its full content height.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        // A negative top padding equal to its height hides the header above the first row.
        headView.setPadding(0, -headHeight, 0, 0);
        // Not selectable, so it is not treated as a clickable row.
        addHeaderView(headView, null, false);
        setState(DONE);

        footView = new LinearLayout(context);
        footContent = new LinearLayout(context);
        footContent.setOrientation(LinearLayout.HORIZONTAL);
        footContent.setGravity(Gravity.CENTER);
        footContent.setPadding(pad, pad, pad, pad);
        footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footProgress.setVisibility(View.GONE);
        footText = new TextView(context);
        footText.setTextColor(Color.GRAY);
        footText.setPadding(pad / 2, 0, 0, 0);
        footContent.addView(footProgress);
        footContent.addView(footText);
        footView.addView(footContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        footContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the MORE state reacts; the footer switches to loading before the listener
                // runs, so repeated taps are ignored until onLoadComplete.
                if (footState == FOOT_MORE && footClickListener != null) {
                    load();
                    footClickListener.onClick();
                }
            }
        });
        addFooterView(footView, null, false);
        // Sets the first footer text and hides its spinner.
        onLoadComplete();

        // Scroll events come to this view and are forwarded to scrollStateLisenter.
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnFootClickListener(OnFootClickListener footClickListener) {
        this.footClickListener = footClickListener;
    }

    public void setOnScrollStateLisenter(OnScrollStateLisenter scrollStateLisenter) {
        this.scrollStateLisenter = scrollStateLisenter;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, when disabled, or without a header, touches go straight to the list.
        if (refreshable && hasHead && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getFirstVisiblePosition() == 0) {
                        isRecored = true;
                        startY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that started mid-list begins recording once the first row comes into
                    // view.
                    if (!isRecored && getFirstVisiblePosition() == 0) {
                        isRecored = true;
                        startY = ev.getY();
                    }
                    if (isRecored) {
                        // Example: a 150 px drag with RATIO 2 gives dist 75; with headHeight 60
                        // that is RELEASE_TO_REFRESH and a top padding of 15.
                        int dist = (int) ((ev.getY() - startY) / RATIO);
                        if (dist > 0) {
                            setState(dist >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                            headView.setPadding(0, dist - headHeight, 0, 0);
                            // Keeps the list on its first row while the header is pulled;
                            // returning true stops the list from scrolling with the finger.
                            setSelection(0);
                            return true;
                        } else if (state != DONE) {
                            setState(DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isRecored = false;
                    if (state == RELEASE_TO_REFRESH) {
                        onRefreshing();
                    } else if (state == PULL_TO_REFRESH) {
                        setState(DONE);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int newState) {
        state = newState;
        switch (state) {
            case DONE:
                // DONE hides the header again; the pull states leave the padding to onTouchEvent.
                headView.setPadding(0, -headHeight, 0, 0);
                headProgress.setVisibility(View.GONE);
                headTip.setText(dropRefresh);
                break;
            case PULL_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headTip.setText(dropRefresh);
                break;
            case RELEASE_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headTip.setText(loosenRefresh);
                break;
            case REFRESHING:
                // REFRESHING shows the header at its natural height while the spinner runs.
                headView.setPadding(0, 0, 0, 0);
                headProgress.setVisibility(View.VISIBLE);
                headTip.setText(refreshing);
                break;
        }
    }

    /**
     * 显示正在刷新并通知刷新
     */
    public void onRefreshing() {
        if (hasHead)
            setState(REFRESHING);
        // The listener is still called when the header was removed; nothing is shown then.
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    /**
     * 代码中发起刷新：回到顶部后刷新
     */
    public void doRefresh() {
        // Scrolls to the top first so the refreshing header is on screen.
        setSelection(0);
        onRefreshing();
    }

    /**
     * 刷新结束，收起头部并记下时间
     */
    public void onRefreshComplete() {
        setState(DONE);
        // The time is set only here, so it shows when the last refresh finished.
        headTime.setText(nearestUpdate + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
    }

    /**
     * 底部显示正在加载
     */
    public void load() {
        footState = FOOT_LOADING;
        footProgress.setVisibility(View.VISIBLE);
        footText.setText(footLoading);
    }

    /**
     * 一页加载完，底部显示"加载更多"
     */
    public void onLoadComplete() {
        footState = FOOT_MORE;
        footProgress.setVisibility(View.GONE);
        footText.setText(footMore);
    }

    /**
     * 没有更多数据
     */
    public void onLoadFinal() {
        footState = FOOT_FINAL;
        footProgress.setVisibility(View.GONE);
        footText.setText(footFinal);
    }

    public void moveFootView() {
        if (hasFoot) {
            // Removes the footer once; later calls do nothing.
            removeFooterView(footView);
            hasFoot = false;
        }
    }

    public void moveHeadView() {
        if (hasHead) {
            removeHeaderView(headView);
            hasHead = false;
        }
    }

    public void setFootVisibility(int visibility) {
        // Hides only the footer content; the footer row stays in the list.
        footContent.setVisibility(visibility);
    }

    public void setFootBackground(int color) {
        footContent.setBackgroundColor(color);
    }

    public void setFootTextColor(int color) {
        footText.setTextColor(color);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollStateLisenter != null)
            scrollStateLisenter.onScrollState(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollStateLisenter != null)
            scrollStateLisenter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnFootClickListener {
        void onClick();
    }

    public interface OnScrollStateLisenter {
        void onScrollState(int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
