package com.ralnoto.wisdomtree.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂
 */
public class ClassInfo {

	/**
	 * Strings start empty rather than null, and numbers such as sum, credit and score are kept as
	 * text.
	 */
	public String id = "";
	public String courseClassId = "";// 课程id
	public String teacherName = "";// 老师名称
	public String teacherTitle = "";// 老师头像
	public String teachAddress = "";// 授课地点
	public String teachTime = "";// 授课时间
	public String fitScope = "";// 适用范围
	public String courseClassName = "";// 课程班级
	public String courseName = "";// 课程名称
	public String sum = "";// 课程人数
	public String classRoom = "";// 授课教室
	public String day = "";// 日期
	/**
	 * Starts as an empty list, so it can be iterated until something replaces it.
	 */
	public List<ClassDetailTeach> classDetailTeachs = new ArrayList<ClassDetailTeach>();
	public String courseManageId = "";
	public String schoolName = "";// 学校名称
	public String courseId = "";// 课程id
	public String credit = "";// 课程学分
	public String hour = "";// 课程课时
	public String className = "";// 课程班级id
	public String score = "";// 课程成绩
	public String beginDate = "";// 开始日期
	public String endDate = "";// 结束日期
	public String typeName = "";// 分组名称
}
