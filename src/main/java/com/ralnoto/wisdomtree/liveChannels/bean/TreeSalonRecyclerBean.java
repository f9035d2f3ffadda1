/*
 * Holder for one item inside a TreeSalonBean channel list, also used by LiveListBean.recyclers.
 * All seventeen fields are Strings, including status and the timing fields, so callers must
 * convert them before comparing or computing.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

/**
 *  子列表
 */
public class TreeSalonRecyclerBean implements Serializable {

    public String backDuration;
    public String courseId;
    public String recommendedVideo;
    public String speakerName;
    public String planEndTime;
    public String watchCount;
    public String planStartTime;
    public String recruitId;
    public String logoPic;
    public String liveId;
    public String duration;
    public String liveName;
    public String status;
    public String courseName;
    public String videoSource;
    public String videoSize;
    public String storage;
}
