package com.ralnoto.wisdomtree.course.course.activity;

import java.io.Serializable;

/**
 * CourseFragment中课程下的JSON对象的实体类
 */
public class MyCourseInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/** 课件：ID **/
	public int c_id = 0;
	/** 习课程id **/
	public int pcourseId;
	/** 习课程类型 [0:双课；1：MOOC；2：智能辅导] courseType=2表示是智能辅导可以体验 **/
	public String courseType;
	/** 程章id **/
	public int a_chapterId;
	/** 程章名 **/
	public String a_chapterName;
	/** 程章排序 **/
	public int a_orderNumber;
	/** 程章勋章类型Key **/
	public String a_chapterBadgeUrl;
	/** 程章考试状态 1:已开启（请完成学习后考试） 0:待开启（请完成学习后考试） 2:暂未章末考试 **/
	public int a_examState;
	/** 程章学习开始时间 **/
	public String a_startLearnDate;
	/** 程章分数(已达标：100) **/
	public String a_examScore;
	/** 程章限时学习时长（0:没有限制） **/
	public int a_limitStudyTime;
	/** 程章限时学习时长单位 **/
	public String a_limitStudyTimeUnit;
	/** 程章剩余学习时长(0:没有限制) **/
	public int a_remainStudyTime;
	/**是否数据请求，如果为0，没数据，是1，有数据**/
	public int b_isData;
	/** 程章讲次学习状态: 1 已学习,0 未学习" **/
	public int b_learnStatus;
	/** 程章讲次 **/
	public int b_lessonId;
	/** 程章讲次名 **/
	public String b_lessonName;
	/** 程章讲次点播视频地址 **/
	public String b_videoUrl;
	/** 程章讲次视频大小 **/
	public String b_lessonVideoSize;
	/** 程章讲次学习上报时间 **/
	public String b_learnTime;
	/** 课件：是否有笔记 **/
	public int c_haveNote;
	/** 课件：状态：1:有操作；0:无操作 **/
	public int c_learnStatus;
	/** 课件：名字 **/
	public String c_name;
	/** 课件：点播视频地址 **/
	public String c_videoUrl;
	/** 课件：视频大小 **/
	public String c_lessonVideoSize;
	/** 课件：学习上报时间 **/
	public String c_learnTime;
	/** 是否通过章末考试 **/
	public boolean misChapterExam = false;
	/** 下载（智能辅导）：课程视频（小视频）url **/
	public String videoUrl_;
	/** 下载（智能辅导）：视频id **/
	public int videoId;
	/** 下载（智能辅导）：local文件路径（视频总路径） **/
	public String local_videoUrl;
	/** 下载（智能辅导）：courseId **/
	public String courseId;
	/** 分数 **/
	public String score;
	/** 考试状态 **/
	public int examState;
	/**是否是否有章末考试(1为有,0为没有)**/
	public int courseExamIsStart;
	/** 双课,播放器 **/
	/**学习中播放哪个视频(1)章节考试(2)提示(3)mindex结尾提示(4)**/
	public int mtype;
	/**看哪个视频**/
	public int mvideo;
	/**保存ppt索引，当前显示的ppt界面**/
	public int mindex;
	/**是否跳节**/
	public int misJumpChapter = 0;
}
