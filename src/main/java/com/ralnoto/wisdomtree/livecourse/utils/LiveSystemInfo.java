/*
 * Serializable record of one live course's details, the current student's status for it and its
 * replay videos, with nested StudentInfo and BackVideo types holding those parts.
 */
package com.ralnoto.wisdomtree.livecourse.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveSystemInfo implements Serializable {

	/**
	 * Kept at 1, so serialization compares this value instead of one computed from the shape of
	 * the class.
	 */
	private static final long serialVersionUID = 1L;
	public String recruitId;
	public String courseId;
	public int liveId;
	public String logoPic;
	public String liveName;
	public String courseName;

	public StudentInfo studentInfo;
	public int isNeedIdentifyingCode;// 是否需要识别码 0.不需要 1.需要
	public ArrayList<BackVideo> backVideos;// 回放地址
	public String showTime;
	public long t;
	public String showDate;// 2016-08-27
	public boolean isShowDate = false;
	public String speakerName;// 讲座人名称
	public String speakerHeaderImg;// 讲座人头像
	public int isStudent;// 是否为其他学校的学生
	public String videoSize;

	public String permissionMge;
	public int canSendQuestionAndBarrage;
	public boolean isExpand;
	public String watchTimes;

	public static class StudentInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String schoolId;
		public String schoolName;
		public String classId;
		public String className;
		/**
		 * These four fields are Integer rather than int, so each can also be null in addition to
		 * the listed codes.
		 */
		public Integer isWatchOnline;// 是否在线回看 -1未选择 1. 需要 2.不需要
		public Integer isAgreeLeave;// 是否同意请假 -1未处理 1. 同意 2. 不同意
		public Integer isDoAttendance;// 是否参加直播 -1未进行 1. 参加 2. 请假
		public Integer isCourseEnd;// 课程是否结束 -1未进行 1. 完成 2.未完成
	}

	public static class BackVideo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String storage;// string true 视频地址
		public int duration;// 播放时长
		public Integer watchTime;
		public String letvUnique;
	}
}
