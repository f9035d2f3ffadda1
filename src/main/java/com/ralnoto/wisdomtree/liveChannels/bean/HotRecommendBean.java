/*
 * Plain holder for one hot item with twelve public String fields. LiveListPresenter copies these
 * from HotRecommendBeanResponse.rt into HotBean pages, and LiveListBean.hotRecommendLists also
 * holds them.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

/**
 * 热门推荐
 */
public class HotRecommendBean implements Serializable {

    public String storage;
    public String videoSource;
    public String duration;
    public String watchCount;
    public String recruitId;
    public String channelName;
    public String logoPic;
    public String liveId;
    public String backDuration;
    public String liveName;
    public String speakerName;
    public String videoSize;
}
