// Small working replacement for the com.fly.refreshlibrary pull-to-refresh widgets: pulling the content down past a threshold refreshes, pulling it up loads more.
package com.fly.refreshlibrary.view.commonrefresh;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshLayout extends BasePullLayout {

    private OnRefreshListener listener;

    public PullToRefreshLayout(Context context) {
        super(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    @Override
    void notifyLoadMore() {
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
