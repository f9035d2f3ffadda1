/*
 * Calls onLoadMore once when the grid scrolls to its last item, then starts no further load until
 * onLoadComplete resets the flags. After onLoadFinal, loading stays off until onLoadComplete is
 * called.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 滑到底部时自动加载下一页的GridView（代码创建时每行三个）
 */
public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

    private onLoadMoreListener loadMoreListener;
    private boolean isLoading;
    private boolean isFinal;

    public LoadMoreGridView(Context context) {
        super(context);
        // Only creation from code sets three columns; the XML constructor keeps the layout's
        // value.
        setNumColumns(3);
        init(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 10dp converted to pixels for both spacings.
        int space = (int) (10 * context.getResources().getDisplayMetrics().density);
        setHorizontalSpacing(space);
        setVerticalSpacing(space);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(onLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * 一页加载完，可以继续加载
     */
    public void onLoadComplete() {
        isLoading = false;
        isFinal = false;
    }

    /**
     * 没有更多数据
     */
    public void onLoadFinal() {
        isLoading = false;
        isFinal = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 9, visible 6 and total 15 give 15 >= 15, which starts a load; isLoading
        // then blocks repeats from later scroll events.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !isLoading && !isFinal && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
    }

    public interface onLoadMoreListener {
        void onLoadMore();
    }
}
