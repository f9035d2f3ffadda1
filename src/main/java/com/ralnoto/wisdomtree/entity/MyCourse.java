package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCourse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String actualProgress, planProgress, courseName, className, schoolName, recruitName, courseId, classId,
            schoolId, recruitId, courseOpener, courseImg, courseStartTime,
            courseEndTime, examStartTime, examEndTime, groupId;

    public int courseState;//课程状态(0：课程在报名前；1：课程在报名中；2：课程报名后，未开课；3：课程已开课)
    /**
     * The sense is inverted: 0 means enrolled, and 0 is also the int default when the field is
     * never set.
     */
    public int isAttend;//是否报名(0：已经报名；1：未报名)
    public int planPro;//计划进度
    public int actualPro;//实际进度
    /**
     * 1：考试
     * 2：计划
     * 3：展示
     */
    public int linkCourseId;
    public Integer recruitType;//	课程类型
    public Integer recruitStatus;// 是否毕业(0:毕业 1:未毕业)
    public Integer courseMode;//	课程模式
    public Integer courseType;//	课程类型
    public Integer classCounts;//	课程班级个数
    public Integer bbsCount;//	课程讨论未读数
    public Integer isSchoolServer;// 是否学校的云机构（1:是  2:不是）
    public Integer isJumpChapter;// 该课程是否允许跨章学习（1:是  2:不是）默认是不允许
    /**
     * Primitive, so it reads 0 until set.
     */
    public long topTime; // 置顶参数

    public int roleFlag;//身份（1：学生；2：老师）
    public int studyStatus;//学习状态（0：在学）
    public String claName, isvisit, myuniCourseId, myuniRecId;
    public ArrayList<MyClass> classes;//所在班级

    /** A class of the course: an entity.MyClass, which the forum screens receive these as. */
    public static class MyClass extends com.ralnoto.wisdomtree.entity.MyClass {
        private static final long serialVersionUID = 1L;
    }
}
