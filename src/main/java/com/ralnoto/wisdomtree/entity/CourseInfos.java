/*
 * Serializable course and class record. Most string fields start as empty strings. isRecentlyData,
 * type, linkId and recruitId have no initializer, so they start null and need null checks before
 * use.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class CourseInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	public String courseId = "";
	public String linkCourseId = "";// 教学班课程编号
	public String courseName = "";// 课程名称
	public String recruitName = "";// 招生名称
	public String courseImg = "";
	public String courseType = "";
	public String courseState = "";
	public String classId = "";
	public String linkClassId = "";// 教学班云编号
	public String className = "";// 班级名称
	public String status = "";
	public String score = "";
	public String credit = "";// 学分
	public String tutorial = "";// 教学指南
	public String introduction = "";
	public String demo = "";
	public String teachingProgram = "";
	public String teachingPlan = "";
	public String teamData = "";
	public String openCourseId = "";
	public String openCourseName = "";

	/**
	 * A boxed Long that may be null; auto-unboxing it then throws NullPointerException.
	 */
	public Long isRecentlyData;

	public String type;
	public String linkId;
	public String recruitId; // 招生编号
	
	public String startTime = "";//开课时间
	public String endTime = "";//结课时间
	public String schoolName = "";//学校名称
	public String num = "";//学生人数
	public String teacher = "";//老师
}
