/*
 * Payload of StudentInfoResponse: a LiveSystemInfo.StudentInfo, a list of
 * LiveSystemInfo.BackVideo, and String settings that repeat the banner item's liveBear, liveType,
 * permissionMge and liveBaerTimeInterval fields.
 */
package com.ralnoto.wisdomtree.liveChannels.bean;

import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学员状态直播信息;
 */

public class StudentInfoBean implements Serializable {

    public LiveSystemInfo.StudentInfo studentInfo;
    public ArrayList<LiveSystemInfo.BackVideo> backVideos;//回放集合
    public String advanceJoinTime;//提前进入时间 0：5 1：10 2：15
    public String liveBear;//进入正在直播
    public String liveType;
    public String permissionMge;
    public String liveBaerTimeInterval;//进入正在直播，回放允许拖动时间间隔 永久0，其他2，5
}
