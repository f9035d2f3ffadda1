/*
 * Models the course directory reply: a status, a message, the server time, and rt holding the
 * course type and the chapter list. Chapters hold lessons, and lessons may hold sections; both
 * lessons and sections carry a study record and video details. Every class is Serializable, so the
 * whole tree can be put into an Intent or Bundle.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import java.io.Serializable;
import java.util.ArrayList;

/** 课程目录接口响应 */
public class DirectoryResponse implements Serializable{

	public static final long serialVersionUID = 1L;

	// 状态
	public String status;

	public String msg;

	// 时间戳
	public long currentTime;

	public Integer isInnerSchool;//是否是校内 1:校内，0:校外

	public DirectoryResult rt;


	public class DirectoryResult implements Serializable{
		public static final long serialVersionUID = 1L;
		public Integer isJumpChapter;// 是否跳转第一章
		public ArrayList<ChapterInfo> chapterList;

		/**
		 * 1：在线课程
		 * 4:名师直播
		 */
		public Integer courseType;

		public Integer linkCourseId;
		public int isSchoolServer;
		public int noteId;
	}

	/**
	 * This and the other nested classes are non-static inner classes. Each instance keeps a
	 * reference to its enclosing DirectoryResponse, and Java serialization writes that instance
	 * out along with it.
	 */
	public class ChapterInfo implements Serializable{

		public static final long serialVersionUID = 1L;
		public String name;

		public int id;

		public ArrayList<LessonInfo> lessonList;

		public int rank;

		public int limitDay;
	}

	public class LessonInfo implements Serializable{
		public static final long serialVersionUID = 1L;
		public String name;
		public int id;

		public ArrayList<SectionInfo> sectionList;

		public int chapterId;

		/**
		 * true: dType 2 ,false:dType 3
		 */
		public boolean haveChildren;

		public int rank;

		public StudyInfo studiedLessonDto;

		public VideoInfo videoDto;

		public int videoSec;

		public int videoId;  //视频Id,下载笔记使用

		/**
		 * 知识卡片数
		 */
		public int knowledgeCardTotal;

		/**
		 * 资料数
		 */
		public int courseDataTotal;
	}

	/**
	 * Sections repeat the lesson's study and video fields, and add lessonId.
	 */
	public class SectionInfo implements Serializable{

		public static final long serialVersionUID = 1L;
		public String name;
		public int id;
		public int rank;

		public StudyInfo studiedLessonDto;

		public VideoInfo videoDto;

		/** 视频id用于笔记 */
		public int videoId;
		/** 视频时长用于笔记 */
		public int videoSec;
		public int lessonId;
	}

	public class StudyInfo implements Serializable{

		public static final long serialVersionUID = 1L;

		public String learnTime;

		public int watchState;

		public int lessonId;

		public int lessonVideoId;
	}

	public class VideoInfo implements Serializable{

		public static final long serialVersionUID = 1L;

		public String videoUrl;

		public int videoId;

		public String videoName;

		/*视频缩略图*/
		public String videoImg;

		public int videoDuration;

		//乐视状态id  0-2  分别是 接收 转码中  转码完毕
		public String leTvStatus;

		public String letvUnique;
		
		//分析使用
		public String convertUrl;
	}

}
