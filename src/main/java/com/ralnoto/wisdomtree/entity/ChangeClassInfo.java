/*
 * Serializable data holder for one teaching class; courseTime is an int, while studentCount is
 * kept as a String.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class ChangeClassInfo implements Serializable {

	/**
	 * 对象  可申请换班的老师一览
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Plain int ids default to 0 when not set.
	 */
	public int id;
	public int linkId;
	//可申请换班的老师的课程编号
	public int courseId;
	//可申请换班的老师的课程名
	public String courseName;
	//可申请换班的老师的教学班名称
	public String name;
	//可申请换班的老师的教学班上课时间
	public int courseTime;
	//可申请换班的老师的姓名
	public String teacherName;
	//可申请换班的老师的学生数
	public String studentCount;



}
