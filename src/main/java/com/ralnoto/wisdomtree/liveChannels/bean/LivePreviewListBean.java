/*
 * Holder for one preview or live item in LivePreviewListBeanResponse.rt. Most fields are Strings,
 * but type and isLive are ints and isPreview is a boolean, so unset values read as 0 and false
 * rather than null.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

public class LivePreviewListBean implements Serializable {

    public String liveName;
    public String planEndTime;
    public String courseName;

    public String videoSource;
    public String watchCount;
    public String planStartTime;
    public String recruitId;
    public String logoPic;
    public String liveId;
    public String status;
    public String speakerName;
    public String courseId;
    public int type;//1：预播 2：直播
    public int isLive;//1：是 0：否免费
    public String isPreLive;//0：是 1：填写昵称

    public String videoSize;
    public boolean isPreview;//是否试听 true:是，false:否
}
