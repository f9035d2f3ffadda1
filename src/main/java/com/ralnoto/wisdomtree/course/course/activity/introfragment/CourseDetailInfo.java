/*
 * Serializable holders for a course detail reply: a status, a message, a server time and rt. rt
 * groups the course video, the course description with its speakers, and the recruitment details.
 * Every class declares serialVersionUID 1L.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程详情实体类
 */
public class CourseDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public String msg;
    public CourseDetail rt;
    public String currentTime;

    /**
     * The nested classes are inner, not static, so each instance references its enclosing
     * CourseDetailInfo, which is serialized along with it and must stay Serializable.
     */
    public class CourseDetail implements Serializable{
        private static final long serialVersionUID = 1L;
        public CourseVideo courseVideo;
        public CourseInfoNew courseInfo;
        public RecruitInfoNew recruitInfo;
    }
    public class CourseVideo implements Serializable{
        private static final long serialVersionUID = 1L;
        public String duration;
        public String id;
        public String letvUnique;
        public String size;
        public String storage;
    }
    public class RecruitInfoNew implements Serializable{
        private static final long serialVersionUID = 1L;
        public String acquireType;
        public String code;
        public String courseEndTime;
        public String courseId;
        public String courseName;
        public String courseStartTime;
        public String limitCount;
        /**
         * Numeric fields use Integer, so an absent value stays null instead of 0, and unboxing it
         * without a check throws.
         */
        public Integer recruitFor;
        public String recruitId;
        public String recruitName;
        public Integer recruitStatus;
        public Integer recruitType;
        public String schoolId;
    }
    public class CourseInfoNew implements Serializable{
        private static final long serialVersionUID = 1L;
        public String courseId;
        public Integer courseMode;
        public Integer courseOpener;
        public Integer courseType;
        public String headPicUrl;
        public String img;
        public String introduction;
        public Integer isJumpChapter;
        public String linkCourseId;
        public String name;
        public String schoolName;
        public Integer stuCount;
        public Integer type;
        public String userName;
        public String videoId;
        public String videoImage;
        public ArrayList<TeacherInfo> speakerInfos;
        /**
         * Each TeacherInfo holds a reference to its CourseInfoNew, so serializing a speaker also
         * writes that course info.
         */
        public class TeacherInfo implements Serializable{
            private static final long serialVersionUID = 1L;
            public String avatar;
            public Integer courseId;
            public String descrption;
            public String jobstatus;
            public String name;
        }
    }
}
