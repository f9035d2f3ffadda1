/*
 * Serializable holder for the course picked after a sign-in. ZxSignSuccessActivity copies one
 * CourseEntity's ids, names and endTime into it, then passes each field as an Intent extra.
 * toString prints all seven fields for logging.
 */
package com.ralnoto.wisdomtree.signin;

import java.io.Serializable;

// 课程
public class Mettingbean implements Serializable {

    public String recruitId;
    public String classId;
    public String className;
    public String courseId;
    public String courseName;
    public String endTime;
    public int state;

    @Override
    public String toString() {
        return "Mettingbean{" +
                "recruitId='" + recruitId + '\'' +
                ", classId='" + classId + '\'' +
                ", className='" + className + '\'' +
                ", courseId='" + courseId + '\'' +
                ", courseName='" + courseName + '\'' +
                ", endTime='" + endTime + '\'' +
                ", state=" + state +
                '}';
    }
}
