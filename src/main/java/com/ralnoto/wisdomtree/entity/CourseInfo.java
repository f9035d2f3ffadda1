/*
 * Holds one course as shown to the user: teacher and school, image and clip, dates, intro text,
 * price, ownership and type flags, and the recruit rounds a student can sign up for.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程相关信息
 */
public class CourseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long teacherId;
	public String schoolName;
	public String teacherName;
	public String teacherHeadPic;
	public Integer courseId;
	public String courseImg;
	public String movieclipsScreenshot;
	public String courseName;
	public Integer recruitId;
	public String recruitName;
	public String courseStartTime;
	public String courseEndTime;
	public String introduce;
	public String recommend;
	public String courseLable;
	public String subject;
	public String courseMovieClipsSrc;
	public String videoId;
	/**
	 * Kept as a float here, while CourseIntroInfo keeps price as text.
	 */
	public float price;
	public boolean myCourse;// （true:我的专属课程 false:学生）
	public Integer isRecentlyData; // 是否只能查看最近的视频，0：否，1:是
	/**
	 * Each entry is one recruit round.
	 */
	public ArrayList<RecruitItem> recruits;
	public int courseOpener;// 是否是周一开课：0 周一开课制 1:非周一开课制
	public int type;// 课程类型：0：录播课, 3:直播课
	public int limitDay;// 相对组办时间
	/**
	 * Static nested and Serializable, so a CourseInfo with recruits can be serialized as long as
	 * mc can be too.
	 */
	public static class RecruitItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public Integer applyNUmber;// 已报名人数
		public String recruitId;
		public String recruitScope;// 招生适用
		public String courseStartTime;
		public int recruitFor;
		public String courseEndTime;
		public String teachingMethods;// 查课方式：0.录播 1.直播
		public String authCode;// 激活码：0 不约束 1.约束
		public int linkId;
		public String enrollWay;// 报名处理方式：0.审核 1.拍档
		public Integer recruitNumber;// 招生人数
		public String courseCharge;// 费用类型：0.收费 1.免费 2.公益
		public String recruitStartTime;// 招生开始时间
		public Integer alreadyEnroll;// 是否报名（0:否 1:是）
		public String recruitStopTime;// 招生结束时间
		public MyCourse mc;
	}
}
