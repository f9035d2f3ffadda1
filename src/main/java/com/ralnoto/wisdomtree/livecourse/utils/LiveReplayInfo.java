package com.ralnoto.wisdomtree.livecourse.utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The fixed serialVersionUIDs keep serialized instances loadable across compatible edits to these
 * classes.
 */
public class LiveReplayInfo implements Serializable{
	
	private static final long serialVersionUID = 1L ;
	public String recruitId;
	public String courseId;
	public String logoPic;
	public String liveName;
	public String courseName;
	public String liveType;//	直播类型
	public Object liveStreams;//直播地址
	public String planStartTime;//	课程开始时间
	public String status;
	public StudentInfo studentInfo;
	public int isNeedIdentifyingCode;//是否需要识别码 0.不需要   1.需要
	public ArrayList<BackVideo> backVideos;//回放地址
	public String planEndTime;//结束时间
	public String showTime;
	public long t;
	public String showDate;//2016-08-27
	public boolean isShowDate = false;
	public String speakerName;//讲座人名称
	public String speakerHeaderImg;//讲座人头像
	public int isStudent;//是否为其他学校的学生
	/**
	 * Boxed Integer fields stay null when unset, unlike int fields, which default to 0.
	 */
	public Integer liveBear;//Q宝
	public Integer liveBaerTimeInterval;//Q宝赠送时长间隔分钟数
	public String permissionMge;
	public int canSendQuestionAndBarrage;
	public Integer position;
	public int liveId;
	public boolean isExpand;
	
	
	/**
	 * This class is not static, so each instance refers to a LiveReplayInfo, which gets serialized
	 * along with it.
	 */
	public class LiveUrlList implements Serializable{
		private static final long serialVersionUID = 1L;
		public String protocol;
		public String url;
		public String title;
		public String kind;
	}
	
	public static class StudentInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public String schoolId;//学校id
		public String schoolName;//	String true	学校名
		public String classId;
		public String className;

		public int isDoAttendance;//是否参加直播   -1未进行   1. 参加  2. 请假
		public Integer isAgreeLeave;//是否同意请假  -1未处理  1. 同意   2. 不同意
		public Integer isWatchOnline;//是否在线回看   -1未选择   1. 需要  2.不需要
		public Integer isCourseEnd;//课程是否结束   -1未进行   1. 完成  2.未完成
		
	}
	
	public static class BackVideo implements  Serializable{
		private static final long serialVersionUID = 1L;
		public int id;
		public String storage;//	string	true	视频地址
		public int duration;//播放时长
		public Integer watchTime;
		/**
		 * This is an Integer here but a String in LiveSystemInfo.BackVideo, so the two classes are
		 * not interchangeable.
		 */
		public Integer letvUnique;
	}
}
