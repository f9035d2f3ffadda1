/*
 * Serializable course detail with fee, teacher, school and image strings, an int roleFlag, a
 * comma-separated label string and a myCourse flag.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class CourseDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String courseId;
	public String courseType;
	public String courseFee;
	public String teacherName;
	public String schoolName;
	public String img;
	public String teacherHeadPic;
	public String studentCounts;
	public String courseDetail;
	public int roleFlag;
	public String courseName;
	public String type;
	/**
	 * 课程标签 M 免费、新课 地区播放 以逗号隔开
	 */
	public String courseLable;

	/**判断是否是我的课程*/
	public boolean myCourse;

	@Override
	public String toString() {
		// Only courseType and courseName appear, with no separator between them, giving e.g.
		// "CourseDetailInfo [courseType=1courseName=Math]".
		return "CourseDetailInfo [" +
				"courseType=" + courseType + "" +
				"courseName=" + courseName + "]";
	}
}
