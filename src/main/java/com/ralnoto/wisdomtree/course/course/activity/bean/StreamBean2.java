/*
 * Same reply shape as StreamBean, except that rt is a plain string.
 */
package com.ralnoto.wisdomtree.course.course.activity.bean;

public class StreamBean2 {
    public String status;
    public long currentTime;
    public String rt;
}
