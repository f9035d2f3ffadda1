package com.ralnoto.wisdomtree.study;

import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;

import java.io.Serializable;

public class CourseEntity implements Serializable{

	/**
	 * The fixed serialVersionUID lets serialized instances still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String courseId;
	
	public int classId;
	
	public String examEndTime;
	
	public String examStartTime;
	
	public String schoolName;
	
	public String courseImg;
	
	public int courseState;
	
	public String recruitId;
	
	public String schoolId;
	
	/**
	 * The boxed Integer fields may be null, unlike the int fields.
	 */
	public Integer courseType;
	
	public String className;
	
	public String startTime;
	
	public String onlineProcess;
	
	public int turnType;
	
	public String endTime;
	
	public String planProgress;
	
	public String courseName;
	
	public double totalScore;
	
	public Integer isJumpChapter;
	
	public String isHasCert;
	
	public Integer linkCourseId;

	public int studentCount;

	public CourseStudyDto courseStudy;

	/**
	 * The student's own state in this course: score, where study stopped and the meeting class.
	 * target goes on to ExamActivity as its "target" extra.
	 */
	public static class CourseStudyDto implements Serializable {
		private static final long serialVersionUID = 1L;
		public ScoreDto score;
		public StudyInfoDto studyInfo;
		public LiveInfoDto liveInfo;
		public int target;
	}

	public static class ScoreDto implements Serializable {
		private static final long serialVersionUID = 1L;
		public double finalResult;
		/**
		 * Boxed: null until the final score is out, then totalScore is shown instead.
		 */
		public Double finalScore;
		public double totalScore;
	}

	/**
	 * Ids of the last studied chapter, lesson and section; they may arrive as "12.0".
	 */
	public static class StudyInfoDto implements Serializable {
		private static final long serialVersionUID = 1L;
		public String chapterId;
		public String lessonId;
		public String sectionId;
	}

	public static class LiveInfoDto implements Serializable {
		private static final long serialVersionUID = 1L;
		public Integer isInnerSchool;
		public LiveReplayInfo live;
	}
}
