/*
 * Holder for one search result in SearchBeanResponse.rt. It mixes types: videoSize is a long
 * beside the String videoSize1, and videoSource is an int beside the String videoSource1.
 * duration, imageDefault and liveId are ints that default to 0.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

public class SearchBean implements Serializable {

    public String id;
    public String title;
    public String date;
    public String keyText;
    public String videoName;
    public int videoSource;
    public int imageDefault;
    public String videoSize1;
    public long videoSize;
    public int duration;
    public String image;
    public String uploadTime;
    public int liveId;
    public String liveName;
    public String channelName;
    public String logoPic;
    public String speakerName;
    public String name;
    public String recruitId;
    public String videoSource1;
    public String sort;
}
