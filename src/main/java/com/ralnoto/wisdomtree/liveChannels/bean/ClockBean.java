/*
 * Three String fields that are null until set; the explicit no-argument constructor adds no setup
 * of its own.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

/**
 * 闹钟提醒课程的时间和课程名称
 */
public class ClockBean implements Serializable {
    public String planStartTime;
    public String courseName;
    public String liveId;

    public ClockBean() {

    }
}
