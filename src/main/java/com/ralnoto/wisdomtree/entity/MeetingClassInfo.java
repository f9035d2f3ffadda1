/*
 * Models a list of live class sessions. rt holds LiveList entries with class, course and speaker
 * fields, planned start and end times as strings, attendance and leave flags, and replay videos.
 * advanceJoinTime and currentTime come with the list.
 */
package com.ralnoto.wisdomtree.entity;

import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingClassInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<LiveList> rt;
    public String status;
    public String advanceJoinTime;
    /**
     * A primitive long, so an absent value reads as 0 rather than null.
     */
    public long currentTime;//请求时间

    public class LiveList implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both fields are marked custom; a response that lacks them leaves index null and isExpand
         * false.
         */
        public Integer index;//自定义
        public boolean isExpand;//自定义
        public String schoolId;
        public String schoolName;
        public String recruitId;
        public String classId;//班级id
        public String className;//班级名
        public String courseId;//创课id
        public String courseName;//创课名
        public Integer liveId;//课程id
        public String liveName;//课程name
        public String speakerName;//老师名
        public String speakerHeaderImg;//老师头像
        public String status;
        public String planStartTime;//直播开始时间
        public String planEndTime;//直播结束的时间
        public Integer isWatchOnline;//是否能获取在线列表1为能看，0不能
        public Integer isDoAttendance; // 0未听直播，1听直播，2请假（0表示未签到）
        public String watchTimes;
        public Integer isAgreeLeave;//0未申请请假，1已申请请假
        public String liveType;//注：录播卡级费用为0元时，判定为免费试听课，应跳转到回放观看页面
        public Integer isCourseEnd;//0为未结课，1结课。0时可签到等操作。

        public ArrayList<LiveSystemInfo.BackVideo> backVideos;//回放列表

    }
}
