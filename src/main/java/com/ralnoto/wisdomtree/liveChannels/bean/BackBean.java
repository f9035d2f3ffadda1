/*
 * Plain data holder with ten public String fields and no logic; BackBeanResponse.rt and
 * LiveListBean.playBackLists both hold these.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

/**
 * 精彩回放
 */
public class BackBean implements Serializable {

    public String courseId;
    public String channelType;
    public String liveName;
    public String speakerName;
    public String videoSize;
    public String watchCount;
    public String recruitId;
    public String logoPic;
    public String liveId;
    public String courseName;

}
