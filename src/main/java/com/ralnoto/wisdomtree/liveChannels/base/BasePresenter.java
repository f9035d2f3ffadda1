package com.ralnoto.wisdomtree.liveChannels.base;

import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter of a CommonFragment: holds the view V between attachView and deleteAttach, and tells
 * the view through EventBus which request has finished.
 */
public abstract class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public void deleteAttach() {
        this.mView = null;
    }

    public V getView() {
        return mView;
    }

    public abstract void initialize();

    public abstract void getRequestData();

    /**
     * Posts the code on the default bus; the view reads it in onEventMainThread.
     */
    public void postEventBus(int code) {
        EventBus.getDefault().post(new EventCenter<>(code));
    }
}
