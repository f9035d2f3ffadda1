/*
 * Models the home course response: rt carries a MainCourseInfo whose banner list, course list and
 * Integer-keyed map of live course lists sit beside the status string. The static nested types
 * (Inner, Share, AuthSchoolCourse, Banner, CourseTypeDto, CourseList) can be created on their own,
 * and the push receiver does this with Banner. AuthInfo, MainCourseInfo and Course are inner
 * classes, so each needs an enclosing MainCourseInfoJson instance. AuthSchoolCourse groups an
 * Inner and a Share, and each of those holds its own purchased count as a string.
 */
package com.ralnoto.wisdomtree.entity;

import com.ralnoto.wisdomtree.maincourse.BCCourseInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainCourseInfoJson implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Typed as the inner MainCourseInfo, so building one outside parsing takes outer.new
     * MainCourseInfo(). Java serialization of it also writes the enclosing object through the
     * implicit outer reference.
     */
    public MainCourseInfo rt;
    public String status;

    public static class Inner implements Serializable {

        private static final long serialVersionUID = 1L;
        public String count;//内部专享已购课程

    }

    public static class Share implements Serializable {

        private static final long serialVersionUID = 1L;
        public String selectStart;//共享课程申请开始时间
        public String selectEnd;//共享课程申请结束时间
        public String quitStart;//取消课程开始时间
        public String quitEnd;// 取消课程结束时间
        /**
         * Both count and limitCount are strings, so comparing purchased against limit means
         * parsing them first. A null or non-numeric value fails that parse.
         */
        public String count;//已购课程
        public String limitCount;//限购课程

    }

    public static class AuthSchoolCourse implements Serializable {

        private static final long serialVersionUID = 1L;
        public Inner inner;//内部专享
        public Share share;//共享

    }

    /**
     * Non-static, unlike the nested types around it, so it can only be instantiated through a
     * MainCourseInfoJson instance.
     */
    public class AuthInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public Integer id;
        public String image;
        public String name;
        public Integer enrollmentYear;
        public Integer collegeId;

    }

    public static class Banner implements Serializable {// 首页轮播

        private static final long serialVersionUID = 1L;

        public String img;
        public String title;
        public String recruitId;
        public String courseId;
        public String reportType;
        /**
         * Integer rather than int, so a response without the field leaves null, and unboxing it in
         * a test such as type == 1 would throw.
         */
        public Integer type;//1.进课程 2.买课程
        public String courseName;
        public String price;
        public String htmlFive;

    }

    public class MainCourseInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public ArrayList<Banner> banner;//首页轮播的课程
        public ArrayList<CourseList> course;//首页要展示的课程
        /**
         * Keyed by Integer, so lookups must pass an Integer; a String key such as "1" finds
         * nothing.
         */
        public Map<Integer, List<BCCourseInfo>> bcCourse;//首页的直播课程

    }

    public class Course implements Serializable {

        private static final long serialVersionUID = 1L;
        public Integer typeMark;
        public String typeName;
        public ArrayList<CourseList> list;

    }

    public static class CourseTypeDto implements Serializable {
        public List<CourseList> courseList;
        public int courseType;//1 普通直播；2 推荐课程；3 热门课程
        public List<BCCourseInfo> bccList;

    }


    public static class CourseList implements Serializable {

        private static final long serialVersionUID = 1L;

        public String coursePicUrl;
        public String courseName;
        public Integer courseId;
        public Integer isMy;//要展示的课程是不是我已经订购的
        public Integer recruitId;
        public String typeName;
        public String courseSTime;
        public String courseETime;
        public String courseSchool;
        public String reportType;
        public String teacherHeadPic;
        public String teacherName;
        public String introduction;
        /**
         * A primitive int, so a missing value reads as 0, while the Integer fields around it read
         * as null.
         */
        public int courseState;
        public String coursePrice;

        public String startTime;
        public String endTime;
        public String subjectTypeCode;

        public Integer isCompleted;// 0：已毕业 1：未毕业
        public Integer isSupperCourse;// 是否是双优课程  0：否1：是
        public String lessType;// 课程类型，1满意度课程  2综合课程

    }

}
