/*
 * Serializable model of a course directory as a three-level tree. The top level carries
 * course-wide exam and free-jump flags plus a list of chapters, each chapter holds its lessons,
 * and each lesson may hold a list of child sections.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程目录的解析类
 * 
 */
public class CourseDirResult implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 课程人的视频学习进度
	 */
	public int pcourseId;
	
	
	public int courseExamIsStart;// 是否开始结课考试 0：未开始，1:开始了

	public int isJumpChapter;//是否可以自由跳转
	/*
	 * 结课考试的考试名称
	 */
	public String examName;

	/*
	 * 结课考试的考试分数
	 */
	public String examScore;
	/* 考试状态（0：未参加考试 1：已结课 2：考试中 3：已考试）
	 */
	public int examState;
	

	public ArrayList<ChapterInfo> chapterWebApps;// 章节列表
	public int noteId;
	/**
	 * `ChapterInfo`, `LessonInfo` and `LittleInfo` are non-static inner classes, so each instance
	 * keeps a reference to its enclosing `CourseDirResult` and needs one to be created;
	 * serializing a chapter alone also serializes that enclosing object.
	 */
	public class ChapterInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int chapterId;
		public String chapterName;
		public String examScore;
		public int isTested;// 章节状态（0:未开始,1:不用考试2：正在章节考试,3：已通过,4：未通过）
		public ArrayList<LessonInfo> lessonListApps;// 课程列表
		public int orderNumber;
		public String txtNum;
		/**
		 * The two time limits use different units: a limit of 2 hours corresponds to 120 in the
		 * minute-based `remainStudyTime`.
		 */
		public int limitStudyTime;//单位是小时
		public int remainStudyTime;//单位是分钟
		public String limitStudyTimeUnit;//单位的对应字符串
		public String startLearnDate;//文字描述
		public String chapterBadgeUrl;	
		public int type;//1:考试 2：直播 3：作业
	}

	public class LessonInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int lessonId;
		public String lessonName;
		public int learnStatus;//课程的状态（0:未学习 1：正在学习 2：已学完）
		public String learnTime;

		public int videoId;
		public String lessonVideoSize;

		public int orderNumber;
		public String videoUrl;

		public int isData;//为博文
		public String txtNum;
		public ArrayList<LittleInfo> childrenLessonApps;// 子课程列表
	}

	public class LittleInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
		public int learnStatus;
		public int lessonId;
		public int orderNumber;
		public int videoId;
		public String videoUrl;
		public String learnTime;
		public String lessonVideoSize;
	}
	

}
