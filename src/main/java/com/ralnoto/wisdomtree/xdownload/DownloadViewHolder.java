/*
 * Binds one download view to at most one DownloadTask and turns the task's DownloadState into a
 * call to one of the abstract hooks that subclasses implement. Attaching a task also registers
 * this holder with it, so later state changes redraw the holder.
 */
package com.ralnoto.wisdomtree.xdownload;

import android.view.View;

import org.xutils.x;

public abstract class DownloadViewHolder {
    protected DownloadTask task;

    protected abstract void onWaiting();

    protected abstract void onStopped();

    protected abstract void onLoading(long total, long current);

    protected abstract void onSuccess();

    protected abstract void onNoneTask();

    protected abstract void onError();

    public DownloadViewHolder() {
    }

    public DownloadViewHolder(View view) {
        // Uses xUtils view injection to fill this holder's fields from the given view.
        x.view().inject(this, view);
    }


    /**
     * 下载任务更新
     */
    public void updateDownloadTask(DownloadTask task) {
        // Detaches from the old task first, so that it stops refreshing this holder.
        if (this.task != null && this.task != task) {
            this.task.removeViewHolder(this);
        }
        if (task == null) {
            onNoneTask();
        } else {
            task.updateViewHolder(this);
            // Renders the current state immediately instead of waiting for the next event.
            refreshView(task);
        }
        this.task = task;
    }

    protected void refreshView(DownloadTask task) {
        switch (task.getDownloadInfo().getState()) {
            case WAITING:
                onWaiting();
                break;
            case LOADING:
                onLoading(task.getDownloadInfo().getTotal(), task.getDownloadInfo().getCurrent());
                break;
            case STOPPED:
                onStopped();
                break;
            case SUCCESS:
                onSuccess();
                break;
            case ERROR:
                onError();
                break;
            // Any other state draws nothing.
            default:
                break;
        }
    }
}
