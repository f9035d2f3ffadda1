/*
 * Models the course detail response: status and msg, rt with the course fields and its recruits,
 * and a separate courseLabelStr. Every rt field is kept as text except courseOpener.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** 课程详情 */
public class CourseIntroInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String msg;
	public String status;
	public Rt rt;
	public String courseLabelStr;

	/**
	 * Non-static inner class, like IntroCourseInfo nested within it.
	 */
	public class Rt {
		public String courseId;
		public String schoolName;
		public String recruitId;
		public String recruitName;
		public String courseName;
		public String courseStartTime;
		public String courseEndTime;
		public String introduce;
		public String teacherId;
		public String teacherName;
		public String teacherHeadPic;
		public String courseLable;
		public String subject;
		public String isRecentlyData;
		public String courseMovieClipsSrc;
		public String movieclipsScreenshot;
		public String videoId;
		public String courseImg;
		public String price;
		public String limitDay;
		public String type;
		public Integer courseOpener;
		public ArrayList<IntroCourseInfo> recruits;

		/**
		 * Inner class of Rt, so a new instance needs an Rt, which itself needs a CourseIntroInfo.
		 */
		public class IntroCourseInfo {
			public String recruitId;
			public String recruitScope;
			public String teachingMethods;
			public String enrollWay;
			public String authCode;
			public String recruitNumber;
			public String alreadyEnroll;
			public String applyNUmber;
			public String courseCharge;
			public String recruitStartTime;
			public String recruitStopTime;
			public String courseStartTime;
			public String courseEndTime;
			public String linkId;
			public String recruitFor;
		}
	}
}
