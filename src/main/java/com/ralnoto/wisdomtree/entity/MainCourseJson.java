/*
 * Models a course-list response: rt is a list of CourseType groups, each with a name, an int mark
 * and a list of CourseDet entries. Each CourseDet can carry a MyCourse and its own type code.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MainCourseJson implements Serializable {

    private static final long serialVersionUID = 1L;
    public ArrayList<CourseType> rt;
    public String status;
    public String msg;

    public static class CourseDet implements Serializable {
        private static final long serialVersionUID = 1L;
        public MyCourse myCourse;
        public int type;//1 普通直播；2 推荐课程；3 热门课程
        public String courseName;
        public String convertCoursePicUrl;
        public String coursePrice;
        public String subjectTypeCode;
        public String typeName;
        public String teacherName;
        public String courseETime;
        public String courseSTime;
        public String lessType;
        public String courseSchool;
        public String reportType;
        public String teacherHeadPic;
        public String recruitId;
        public String courseId;
        public String introduction;
        public int isSupperCourse;

    }

    /**
     * An inner class, so creating one outside parsing needs an enclosing MainCourseJson instance.
     */
    public class CourseType implements Serializable {
        private static final long serialVersionUID = 1L;
        public String typeName;
        public int typeMark;
        public ArrayList<CourseDet> list;

    }
}
