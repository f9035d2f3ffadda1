/*
 * Data holder for one banner item in BannnerBeanResponse.rt. Every field is a String, including
 * the coded ones, so a code such as status "1" has to be compared as text, not as a number. The
 * inline comments give what each code means.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import java.io.Serializable;

public class BannnerBean implements Serializable {

    public String liveBear;
    public String backVideo;
    public String speakerName;
    public String planEndTime;
    public String videoSource;
    public String watchCount;
    public String planStartTime;
    public String recruitId;
    public String duration;
    public String logoPic;
    public String liveId;
    public String liveName;
    public String courseName;
    public String courseId;
    //banner点击item 跳转时调用私聊答疑班接口，参数 1：可以进行私聊和资料上传   2：可以进行上课资料上传 其他：不能进行任何操作
    public String permissionMge;

    //进入正在直播，回放允许拖动时间间隔 永久0，其他2，5
    public String liveBaerTimeInterval;
    public String liveType;//1一对一直播，2一对二直播，3录播视频，4树下子直播，5树客厅直播
    public String status;//0表示直播未开始，1表示直播已开始未结束，2表示直播已结束

    public String videoSize;
}
