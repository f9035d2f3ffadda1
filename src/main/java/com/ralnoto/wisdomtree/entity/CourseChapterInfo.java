/*
 * Models a course's chapter response: status and msg, then rt with course, class, exam and recruit
 * details and a list of chapters. Each chapter holds lessons, and a lesson may in turn hold child
 * lessons with their own video URL and learning state.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseChapterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status;
	public String msg;
	public Integer courseType;
	public Rt rt;

	/**
	 * Non-static inner class, so building one in code needs an enclosing CourseChapterInfo
	 * instance.
	 */
	public class Rt {
		public Integer courseId;
		public String courseName;
		public String img;
		public String courseTypeName;
		public String createTime;
		public String updateTime;
		public Integer recruitFor;
		public Integer recruitId;
		public String recruitName;
		public Integer myuniCourseId;
		public String myuniClassId;
		public Integer myuniRecruId;
		public String schoolName;
		public String teacherName;
		public String teacherHeadPic;
		public Integer isFree;
		public Integer price;
		public Integer pcourseId;
		public String className;
		public Integer classId;
		public Integer isJumpChapter;
		public Integer courseExamIsStart;
		public String examName;
		public Integer examState;
		public String examScore;
		public Integer status;
		public Integer noteId;
		public Integer schoolId;
		public Integer courseSource;
		/**
		 * The chapters of this course.
		 */
		public ArrayList<ChapterWebApps> chapterWebApps;
	}

	/**
	 * Also an inner class; it holds a chapter's exam flags, study time limits, lock flag and
	 * lessons.
	 */
	public class ChapterWebApps {
		public Integer chapterId;
		public Integer isExam;
		public Integer isTested;
		public String examScore;
		public String chapterName;
		public Integer orderNumber;
		public Integer remainStudyTime;
		public Integer limitStudyTime;
		public String limitStudyTimeUnit;
		public Integer limitChecked;
		public Integer type;
		public Integer badgeId;
		public String chapterBadgeUrl;
		public Integer isLock;
		public String startLearnDate;
		public ArrayList<LessonListApps> lessonListApps;
	}

	/**
	 * Static nested class, so unlike its siblings it can be created without an outer instance.
	 */
	public static class LessonListApps {
		public Integer lessonId;
		public Integer videoId;
		public String lessonName;
		public String videoUrl;
		public String lessonVideoSize;
		public Integer orderNumber;
		public String learnTime;
		public Integer learnStatus;
		public Integer haveNote;
		public Integer haveExam;
		public Integer isKnowledgeCards;
		public Integer isData;
		public Integer chapterId;
		/**
		 * Sub-lessons of this lesson.
		 */
		public ArrayList<ChildrenLessonApp> childrenLessonApps;
	}
	
	/**
	 * Inner class, but unlike Rt and ChapterWebApps it is Serializable.
	 */
	public class ChildrenLessonApp implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public int lessonId;
		public int videoId;
		public String name;
		public String videoUrl;
		public String lessonVideoSize;
		public int orderNumber;
		public String learnTime;
		public int learnStatus;	//0:正在学习 1:学习完成
	}
}
