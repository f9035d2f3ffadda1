/*
 * Carries an event code, with optional data and list position, as one EventBus event.
 */
package com.ralnoto.wisdomtree.liveChannels.utils;

/**
 * EventBus事件：事件码，可带数据和位置
 */
public class EventCenter<T> {

    /**
     * Every constructor overwrites the -1; position stays 0 unless the three-argument constructor
     * is used.
     */
    private int eventCode = -1;

    private T data;

    private int position;

    public EventCenter(int eventCode) {
        this(eventCode, null);
    }

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public EventCenter(int eventCode, T data, int position) {
        this.eventCode = eventCode;
        this.data = data;
        this.position = position;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }
}
