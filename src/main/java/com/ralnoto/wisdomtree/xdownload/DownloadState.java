/*
 * Download states with fixed numbers 0 to 4, which the converter stores in the database;
 * valueOf(int) maps a number back to its state.
 */
package com.ralnoto.wisdomtree.xdownload;

/**
 * 下载状态，value依次增大：等待 < 下载中 < 已暂停 < 出错 < 已完成
 */
public enum DownloadState {
    WAITING(0), LOADING(1), STOPPED(2), ERROR(3), SUCCESS(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static DownloadState valueOf(int value) {
        switch (value) {
            case 0:
                return WAITING;
            case 1:
                return LOADING;
            case 2:
                return STOPPED;
            case 3:
                return ERROR;
            case 4:
                return SUCCESS;
            // Any other number, negative or above 4, reads back as STOPPED, the same state a new
            // DownloadInfo starts in.
            default:
                return STOPPED;
        }
    }
}
