package com.ralnoto.wisdomtree.course.course.activity;

import java.io.File;
import java.io.Serializable;

/**
 * 课程目录的每个条目
 * 
 */
public class CourseDirInfo implements Serializable {

	/**
	 * The UID is fixed so that changing fields does not alter it. Changing this number makes
	 * previously serialized CourseDirInfo instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 课程File对象
	 */
	public File videoFile;
	/**
	 * 课程条目下载状态
	 */
	public int downState = 3;   

	public int videoId;
	public String uuid;

	public String videoUrl;
	// 列表中显示的名字
	public String name;
	
	// 课程名字
	public String lessonName;
	
	// 视频的时长
	public String orderText;
	// 视频播放进度
	public float studyPer;
	// 视频时间
	public String learnTime;

	// 当前id
	public int id;
	// 上级id
	public int lastId;

	// 上级type
	public int lastType;
	// 课程学习状态
	public int learnState;

	// 视频大小
	public String videoSize;

	// 视频声音版本
	public Object[] rates;
	// 乐视云 id
	public String letvId;

	// 乐视云 state
	public String letvState;

	// 乐视云 uuid
	public String letvUnique;
	// 是否是视频
	public boolean isVideo;
	// 是否显示
	public boolean isShow;

	// 文件的下标顺序
	public int dIndex;

	// 文件的类型 0 video 1 png 2 pdf 3 ppt 4 word 5 excel 6 zip 7 txt 8 video_file 9 video_wangsu_file 10 video_letv_file
	public int dType;
	// 文件名
	public int fileName;
	
	public String content;//文库的名字 含博文，知识卡，数据，知识卡在课中
	public int isData;
	public String txtNum;
	
	public String chapterName;
	public int chapterId;

	// 课时id
	public int lessonId;
	public int noteId;
	public int courseId;
	public String courseName;
	public int pcourseId;
	// 是否可以自由跳转 1 可以
	public int isJump;
	// 本地缓存视频路径
	public String localUrl;
	// 课程考试是否开始 0 未开始 1 开始
	public int isExamStart;
	// 考试状态 0:未开始 1:不用考试 2:正在考试 3:已通过 4:未通过
	public int examState;
	public String examScore;
	public int courseType;
	public String imgUrl;
	public boolean isOver;
	public int order;
}
