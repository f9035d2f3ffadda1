/*
 * Shows a course's catalog as one flat list and sends each tapped row to video playback, a chapter
 * exam, the course exam or the materials screen. Each server call goes through
 * ThreadPoolUtils.execute with a numeric code, and handleMessage dispatches on that code: 1
 * catalog, 3 exam info, 4 video ids, 6 progress upload reply, plus internal codes -1, 2 and 5.
 * initDirectoryInfo flattens chapters, lessons, sub-lessons and exam rows into dis, in order. The
 * field di holds the row being acted on and is read by the later request builders and result
 * handlers. A background timer counts study seconds and triggers a progress upload.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkGradeActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult;
import com.ralnoto.wisdomtree.course.homework.activity.MakeIntelligentActivity1;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 课程目录
 */
public class CourseDirectoryFragment1 extends BaseFragment implements CourseDirectoryAdapter.OnDirectoryListener, View.OnClickListener, StudyGroupFragment.OnKeyDownListener{
	// 课程ID
	private String courseId;
	// 任务ID
	private String recruitId;
	// 课程名称
	private String courseName;
	// 是否是老师（默认不是）
	private boolean isTeacher;
	// 查询章节列表
	private String urlDirectory2 = IP.ONLINE + "/CreateCourse/app/findPCourseCatalog2"; 
	// 自动查询考试ID
	private String urlFindExamId = IP.EXAM + "/onlineExam/app/findExamIdByRidAndCourseIdOrChapterId1";
	// letv联合ID
	private String urlFindLEId = IP.BASE1 + "/able-commons/video/findLetvIdById";
	// 更新课程进度
	private String urlUpdateCourse = IP.ONLINE + "/CreateCourse/app/saveLearningRecord";
	private Resources res;
	private PageTop title;
	private MyListView myListView; // listView
	private CourseDirectoryAdapter adapter; // 适配器
	/**
	 * Flat catalog rows in display order; each row's dIndex equals its position here, so stored
	 * indexes can be used directly with dis.get.
	 */
	private ArrayList<CourseDirInfo> dis; // 动态集合
	private DownLoadManger dlm; // 下载的一些封装
	// 章节目录
	private Type dirType;
	// 考试
	private Type examType;
	// letvId
	private Type idType;

	/**
	 * Set by onDirectoryClick, the resume button and onActivityResult before findExamID,
	 * findleTVId or updatePro run, since those read it without a null check.
	 */
	private CourseDirInfo di; // 汇总（列表数据+listView中的头部数据，头部数据是一个章节）（点击item，下载文件，判断完成情况）
	/**
	 * Set to true by onActivityResult when the course exam screen returns result 1, which then
	 * keeps onDirectoryClick from reopening that exam.
	 */
	private boolean isExamCommit = false; // 进入答题页面后，是否提交

	private Dialog examDialog;
	private TextView sure;
	/**
	 * Seconds left on the exam dialog's confirm countdown; -1 means no countdown is active, and
	 * both the tick handler and ButThread stop on it.
	 */
	private int second = -1;
	/**
	 * Each countdown creates a new instance here; an older ButThread sees it is no longer the
	 * current one and exits.
	 */
	private volatile ButThread butThread;
	private SimpleDateFormat sdf;
	/**
	 * The study timer counts only while this is exactly 1; onDestroy and the back key set -1,
	 * which ends the timer loop within about a second.
	 */
	private int runState = 0; // 大于-1运行，0暂停，-1结束
	/**
	 * Seconds of study counted since the last upload or offline save.
	 */
	private int studyTotalTime = 0; // 总汇时长
	private volatile boolean timerRunning = false; // 计时线程是否在运行
	private int totalTime = 0;
	private String videoTime;

	private int historyIndex = -1, progress; // 历史位置
	private boolean firstPlay = true;

	private String recruitType; // 任务类型
	private boolean isStop = false;

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		butThread = new ButThread();
		// Gson targets used by handleMessage for codes 1, 3 and 4.
		dirType = new TypeToken<DirectoryResponse>(){}.getType();
		examType = new TypeToken<HomeworkResult.ExamInfo>(){}.getType();
		idType = new TypeToken<IDResponse>(){}.getType();
		dis = new ArrayList<CourseDirInfo>();
		// Used both to parse a chapter's start date and to format its computed deadline.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dlm = new DownLoadManger(getCtx());
		res = getResources(); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.course_details_directory, null);
		init(v);
		// The loading dialog stays up until code 1 gets an unusable reply or code 2 arrives.
		dialog.show();
		getCourseDirectory();
		return v;
	}

	/**
	 * 初始化控件
	 * @param v
	 */
	private void init(View v) {
		Intent intent = getActivity().getIntent();
		courseId = intent.getStringExtra("courseId");
		recruitId = intent.getStringExtra("recruitId");
		courseName = intent.getStringExtra("courseName");
		isTeacher = intent.getBooleanExtra("isTeacher", false);
		recruitType = intent.getStringExtra("recruitType");
		// Lets the hosting activity pass back key presses to onKeyListener.
		if (getActivity() instanceof StudyGroupFragment) {
			((StudyGroupFragment) getActivity()).setKeyDownListener(this);
		}
		title = (PageTop) v.findViewById(R.id.title);
		// Teachers get no resume-last-video button.
		if (!isTeacher) {
			title.setRightBtn1(R.drawable.course_detail_dir_video, this);
		}
		title.isHtml(false);
		title.setText(courseName);
		myListView = (MyListView) v.findViewById(R.id.myListView);
		myListView.moveFootView();
		myListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				dialog.show();
				getCourseDirectory();
			}
		});
		// The adapter is given the same dis list that later rebuilds fill, so notifyDataSetChanged
		// is enough to show new rows.
		adapter = new CourseDirectoryAdapter(this, dis);
		adapter.setDirectoryListener(this);
		myListView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * 记录播放点
	 * @param index
	 * @param learnTime
	 */
	private void saveProgressAction(int index, String learnTime) {
		// Stores "index-size" under the key userId-courseId-file; getProgressAction and the resume
		// button read this key and treat the first part as a position in dis. Without a colon in
		// learnTime, the size part is 0.
		if(!TextUtils.isEmpty(learnTime)&&learnTime.indexOf(":")!=-1){
			AbleApplication.config.setVideo(AbleApplication.userId+"-"+courseId+"-"+"file",
					index+"-"+FileUtil.formatSize(learnTime));
		}else{
			AbleApplication.config.setVideo(AbleApplication.userId+"-"+courseId+"-"+"file",
					index+"-0");
		}
	}

	/**
	 * 获取课程目录
	 */
	private void getCourseDirectory() {
		// hashMap is shared by every request builder, so it is cleared first to keep parameters
		// from an earlier call out of this one.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", courseId);
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlDirectory2, hashMap, 1);
	}

	/**
	 * 获取考试ID
	 */
	private void findExamID() {
		hashMap.clear();
		// The course-level exam row (isOver) is looked up by courseId, and a chapter exam by
		// chapterId; the reply comes back as code 3.
		if (di.isOver) {
			hashMap.put("courseId", courseId);
		} else {
			hashMap.put("chapterId", di.chapterId + "");
		}
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlFindExamId, hashMap, 3);
	}

	/**
	 * 获取letvID
	 */
	private void findleTVId() {
		hashMap.clear();
		// The reply comes back as code 4, which starts playback.
		hashMap.put("videoId", di.videoId + "");
		ThreadPoolUtils.execute(handler, urlFindLEId, hashMap, 4);
	}

	/**
	 * 更新进度
	 * @return
	 */
	private boolean updateProgress() {
		// 如果没网络，记录（播放总时间、老师进入不能统计播放时间）
		boolean isflag = true; // 是否记录
		// Saves locally only when offline and some time has been counted; it returns true in that
		// case so updatePro skips the upload.
		if (!AbleApplication.netWorkFlag && studyTotalTime != 0) {
			String str = "";
			if (!TextUtils.isEmpty(AbleApplication.userId)) { // 用户ID
				str += AbleApplication.userId;
				if (!TextUtils.isEmpty(recruitId)) { // 任务ID
					str += "-" + recruitId;
					str += "-" + di.lessonId; // 课程ID
					str += "-" + di.id; // 课件ID
					// 播放总时间
					String studyTotalTimeStr = ""; // 应该上传的总时长
					// The key is userId-recruitId-lessonId-dIndex, and the value is
					// userId-recruitId-lessonId-id-total-videoTime-videoSize.
					String key = new StringBuilder(String.valueOf(AbleApplication.userId)).append("-").append(recruitId).append("-").append(di.lessonId).append("-")
							.append(di.dIndex).toString();
					String value = AbleApplication.config.getProMess(key, "");
					if (TextUtils.isEmpty(value)) { 
						studyTotalTimeStr = studyTotalTime+""; // 没有记录的
					} else {
						// Part 4 of the stored value is the total so far; for example, a stored
						// total of 60 plus 120 new seconds saves 180.
						String strs = value.split("-")[4]; // 已有记录的
						if (!TextUtils.isEmpty(strs)) {
							studyTotalTimeStr = (studyTotalTime + Long.parseLong(strs)+"");
						} else {
							studyTotalTimeStr = studyTotalTime+"";
						}
					}
					str += "-" + studyTotalTimeStr;
					str += "-" + videoTime;
					str += "-" + di.videoSize;
					AbleApplication.config.setProMess(key, str);
					// Cleared so the saved seconds are not counted again.
					studyTotalTime = 0;
				}
			}
		} else {
			isflag = false;
		}
		return isflag;
	}

	/**
	 * 更新进度
	 */
	private void updatePro() {
		// Teachers' time is never reported. When updateProgress did not save offline, the counted
		// seconds are uploaded, and the reply arrives as code 6.
		if(!isTeacher){
			if(!updateProgress()){
				AbleApplication.courseState = 4;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", AbleApplication.userId);
				// In practice pcourseId and chapterId are sent only when they are nonzero.
				if (!TextUtils.isEmpty(di.pcourseId + "") && di.pcourseId != 0) {
					map.put("PcourseId", di.pcourseId + "");
				}
				if (!TextUtils.isEmpty(di.chapterId + "") && di.chapterId != 0) {
					map.put("chapterId", di.chapterId + "");
				}
				if (!TextUtils.isEmpty(recruitId)) {
					map.put("recruitId", recruitId);
				}
				map.put("lessonId", di.lessonId + "");
				// lessonVideoId is added only for sub-lesson rows (dType 3).
				if (di.dType == 3) {
					map.put("lessonVideoId", di.id + "");
				}
				map.put("studyTotalTime", studyTotalTime+"");
				map.put("videoTime", videoTime);
				map.put("videoSize", totalTime+"");
				map.put("sourseType", "3");
				ThreadPoolUtils.execute(handler, urlUpdateCourse, map, 6);
				studyTotalTime = 0;
			}
		}
	}

	/**
	 * 课程目录转换
	 * @param dr
	 */
	private void initDirectoryInfo(DirectoryResponse dr) {
		// The local di here is separate from the selected-row field, so rebuilding the list leaves
		// the current selection unchanged.
		CourseDirInfo dia, dib, dic, di;
		// class1 hands out dIndex values in list order; class4 counts numbered chapters, starting
		// at -1 so the first one becomes 0.
		int class1 = 0, class4; 
		class4 = -1;
		CourseDirResult.ChapterInfo ci;
		CourseDirResult.LessonInfo lib;
		CourseDirResult.LittleInfo lic;
		for (int i = 0; i < dr.rt.chapterWebApps.size(); i++) {
			// 章节
			ci = dr.rt.chapterWebApps.get(i);
			dia = new CourseDirInfo();
			dia.dIndex = class1++;
			dia.id = ci.chapterId;
			// A chapter with orderNumber 0 is the prologue and is left out of class4; for example,
			// a prologue followed by two chapters gives class4 values 0 and 1.
			if (ci.orderNumber == 0) { // 绪章
				dia.txtNum = "绪章 ";
			} else {
				class4 += 1;
				dia.txtNum = FileUtil.getTextNumber(ctx, 0, class4);
			}
			dia.chapterId = ci.chapterId;
			dia.name = ci.chapterName;
			dia.order = ci.orderNumber;
			dia.examScore = ci.examScore;
			dia.examState = ci.isTested;
			dia.imgUrl = ci.chapterBadgeUrl;
			// Throws NumberFormatException if the courseId extra is not numeric.
			dia.courseId = Integer.parseInt(courseId);
			dia.courseType = dr.courseType;
			dia.courseName = courseName;
			// An isJump value of 1 lets the user open any row without the order check in
			// onDirectoryClick.
			if (isTeacher) {
				dia.isJump = 1;
			} else {
				dia.isJump = dr.rt.isJumpChapter;
			}
			dia.pcourseId = dr.rt.pcourseId;
			dia.dType = 1;
			dia.isVideo = false;
			// Before learning starts, the row shows only the time limit; after that, it shows the
			// limit, the remaining time and a deadline.
			if (TextUtils.isEmpty(ci.startLearnDate)) { // 时间没开始之前，显示时间信息
				dia.content = res.getString(R.string.course_detail_dir_limit_no, ci.limitStudyTime + ci.limitStudyTimeUnit);
			} else { // 时间开始之后，显示学习时间和截止时间
				try {
					Date d = sdf.parse(ci.startLearnDate);
					// 24L keeps the product in long arithmetic; for example, a limit of 30 adds
					// 2,592,000,000 ms, which would overflow an int.
					d.setTime(d.getTime() + ci.limitStudyTime * 24L * 60 * 60 * 1000); // 学习多少天
					dia.content = res.getString(R.string.course_detail_dir_limit, ci.limitStudyTime, ci.remainStudyTime > 0 ? Integer.valueOf(ci.remainStudyTime) : "0",
							sdf.format(d));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dis.add(dia);
			for (int j = 0; ci.lessonListApps != null && j < ci.lessonListApps.size(); j++) {
				// 课件
				lib = ci.lessonListApps.get(j);
				dib = new CourseDirInfo();
				// Called for every lesson with a nonzero learnStatus, so the last such row in list
				// order is the one left stored.
				if(lib.learnStatus!=0){
					getLastPoint(1, class4, j, 0);
				}
				dib.dIndex = class1++;
				if (ci.orderNumber == 0) { // 绪章
					dib.txtNum = (j + 1) + " ";
				} else {
					// For example, class4 = 1 and j = 2 give "2.3", and a child at k = 0 gives
					// "2.3.1".
					dib.txtNum = (class4 + 1) + "." + (j + 1);
				}
				dib.chapterId = ci.chapterId;
				dib.chapterName = ci.chapterName;
				dib.lessonId = lib.lessonId;
				dib.videoId = lib.videoId;
				dib.id = lib.lessonId;
				dib.name = lib.lessonName;
				dib.order = lib.orderNumber;
				dib.videoUrl = lib.videoUrl;
				dib.videoSize = lib.lessonVideoSize;
				dib.learnState = lib.learnStatus;
				dib.isData = lib.isData;
				dib.learnTime = lib.learnTime;
				dib.dType = 2;
				dib.courseType = dr.courseType;
				dib.courseName = courseName;
				dib.courseId = Integer.parseInt(courseId);
				if (isTeacher) {
					dib.isJump = 1;
				} else {
					dib.isJump = dr.rt.isJumpChapter;
				}
				dib.pcourseId = dr.rt.pcourseId;
				// A lesson with no children is itself playable; otherwise it is a header row
				// followed by its playable children.
				if (lib.childrenLessonApps == null || lib.childrenLessonApps.size() <= 0) {
					dib.isVideo = true;
					dis.add(dib);
				} else {
					dib.isVideo = false;
					dis.add(dib);
					for (int k = 0; k < lib.childrenLessonApps.size(); k++) {
						// 子课程
						lic = lib.childrenLessonApps.get(k);
						dic = new CourseDirInfo();
						if(lic.learnStatus!=0){
							getLastPoint(2, class4, j, k);
						}
						dic.dIndex = class1++;
						if (ci.orderNumber == 0) { // 绪章
							dic.txtNum = (j + 1) + "." + (k + 1);
						} else {
							dic.txtNum = (class4 + 1) + "." + (j + 1) + "." + (k + 1);
						}
						dic.id = lic.id;
						dic.chapterName = ci.chapterName;
						dic.chapterId = ci.chapterId;
						dic.lessonId = lib.lessonId;
						dic.videoId = lic.videoId;
						dic.name = lic.name;
						dic.videoUrl = lic.videoUrl;
						dic.learnState = lic.learnStatus;
						dic.learnTime = lic.learnTime;
						dic.videoSize = lic.lessonVideoSize;
						dic.dType = 3;
						dic.isVideo = true;
						dic.courseType = dr.courseType;
						dic.courseName = courseName;
						if (isTeacher) {
							dic.isJump = 1;
						} else {
							dic.isJump = dr.rt.isJumpChapter;
						}
						dic.pcourseId = dr.rt.pcourseId;
						dic.courseId = Integer.parseInt(courseId);
						dis.add(dic);
					}
				}
			}
			// Only courseType 1 adds a chapter exam row (dType 4) after each chapter's lessons.
			if (dr.courseType == 1) { // 必修
				di = new CourseDirInfo();
				di.chapterId = ci.chapterId;
				di.examScore = ci.examScore; // 考试分数
				di.examState = ci.isTested; // 考试状态
				di.dType = 4;
				di.dIndex = class1++;
				di.isOver = false;
				if (isTeacher) {
					di.isJump = 1;
				} else {
					di.isJump = dr.rt.isJumpChapter;
				}
				di.pcourseId = dr.rt.pcourseId;
				di.courseId = Integer.parseInt(courseId);
				dis.add(di);
			}
		}
		// A single course exam row (dType 5, isOver true) always ends the list.
		di = new CourseDirInfo();
		di.examScore = dr.rt.examScore; // 考试分数
		di.examState = dr.rt.examState; // 考试状态
		di.isExamStart = dr.rt.courseExamIsStart;	// 课程考试是否开始标识
		di.dType = 5;
		di.dIndex = class1++;
		di.isOver = true;
		if (isTeacher) {
			di.isJump = 1;
		} else {
			di.isJump = dr.rt.isJumpChapter;
		}
		di.pcourseId = dr.rt.pcourseId;
		di.courseId = Integer.parseInt(courseId);
		dis.add(di);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message code, which ends any pull-to-refresh spinner.
		myListView.onRefreshComplete();
		// Countdown tick from ButThread: it shows the seconds left, and at 0 it enables confirm
		// and removes the number.
		if (msg.what == -1 && second > -1) {
			sure.setText("确认(" + second + "s)");
			if (second == 0) {
				sure.setTextColor(res.getColor(R.color.course_text));
				sure.setEnabled(true);
				sure.setText("确认");
			}
		} else if (msg.what == 1) { 
			// Cleared before rebuilding so that dIndex values, which start again at 0, match list
			// positions.
			dis.clear();
			final DirectoryResponse dr = gson.fromJson(msg.obj.toString(), dirType);
			if (dr != null && dr.rt != null && dr.rt.chapterWebApps != null) {
				if (getActivity() instanceof StudyGroupFragment) {
					((StudyGroupFragment) getActivity()).cr = dr.rt;
				}
				initDirectoryInfo(dr);
				// setData runs on a pool thread; code 2 then brings the list refresh back onto the
				// handler.
				ThreadPoolUtils.execute(new Runnable() {					
					@Override
					public void run() {
						adapter.setData(dis, dr.lastLearnLessonType, dr.lastLearnId);
						handler.sendEmptyMessage(2);
					}
				});
			} else {
				dialog.dismiss();
			}
			isStop = false;
			return true;
		} else if (msg.what == 2) {
			myListView.onRefreshComplete();
			dialog.dismiss();
			adapter.notifyDataSetChanged();
		} else if (msg.what == 3) {
			dialog.dismiss();
			HomeworkResult.ExamInfo ei = gson.fromJson(msg.obj.toString(), examType);
			// A lateState of "2" blocks entry to the exam.
			if ("2".equals(ei.lateState)) { // 申请审核中，禁止答题
				showToast("申请审核中");
				return false;
			}
			Intent intent = new Intent();
			// A graded exam (examState 4) opens the grade screen. A chapter exam with examState 3
			// does the same when recruitType is "1" and a score exists; every other case opens the
			// answering screen.
			if(di.isOver){ // 课程
				if(di.examState==4){ // 批阅考试
					intent.setClass(ctx, HomeworkGradeActivity.class);
				}else{
					intent.setClass(ctx, MakeIntelligentActivity1.class);
				}
			}else{ // 章节 
				if(di.examState==4){ // 批阅考试
					intent.setClass(ctx, HomeworkGradeActivity.class);
				}else if(di.examState==3){ 
					if("1".equals(recruitType)&&!TextUtils.isEmpty(di.examScore)){
						intent.setClass(ctx, HomeworkGradeActivity.class);
					}else{
						intent.setClass(ctx, MakeIntelligentActivity1.class);
					}
				}else{
					intent.setClass(ctx, MakeIntelligentActivity1.class);
				}
			}
			intent.putExtra("data", ei);	
			// Throws NumberFormatException if nowTime is missing or not numeric.
			intent.putExtra("sysTime", Long.parseLong(ei.nowTime));
			intent.putExtra("recruitType", recruitType);
			intent.putExtra("from", "3");
			// A course exam whose state is "1" first shows the countdown dialog; every other case
			// opens the exam at once with request code 1.
			if (di.isOver) {
				if ("1".equals(ei.state)) {
					showExamDialog(intent, ei);
				} else {
					startActivityForResult(intent, 1);
				}
			} else {
				startActivityForResult(intent, 1);
			}
		} else if (msg.what == 4) {
			IDResponse ir = gson.fromJson(msg.obj.toString(), idType);
			// Without a letvId the selected row is not played.
			if (ir == null || TextUtils.isEmpty(ir.letvId)) {
				showToast("找不到视频ID");
				return super.handleMessage(msg);
			}
			di.letvUnique = ir.letvUnique;
			di.letvId = ir.letvId;
			toPlay();
		} else if (msg.what == 5) { // 更新进度
			// Sent by the study timer at 120 seconds.
			updatePro();
		} else if (msg.what == 6) {
			// Upload reply: the catalog is reloaded only when isStop is set.
			if (isStop) {
				getCourseDirectory();
				return false;
			}
		}
		return super.handleMessage(msg);
	}

	/**
	 * 显示考试dialog
	 * @param it
	 * @param ei
	 */
	private void showExamDialog(final Intent it, HomeworkResult.ExamInfo ei) {
		// Shows the exam's start and end times and its limit in a full-screen dialog. Cancel,
		// dismiss and back all reset second to -1, which stops the countdown.
		examDialog = new Dialog(getCtx(), R.style.dialogStyle);
		View v = View.inflate(getActivity(), R.layout.course_homework_dialog, null);
		TextView time1 = (TextView) v.findViewById(R.id.time1); // 开始时间
		TextView time2 = (TextView) v.findViewById(R.id.time2); // 结束时间
		TextView limit = (TextView) v.findViewById(R.id.limit); // 限时
		TextView mess = (TextView) v.findViewById(R.id.mess);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		sure = (TextView) v.findViewById(R.id.sure);
		time1.setText(ei.beginTime);
		time2.setText(ei.endTime);
		limit.setText(Html.fromHtml("限时&nbsp;&nbsp;&nbsp;<font color=#fd5f5e>(" + ei.limitTime + "分钟)</font>"));
		mess.setText(Html.fromHtml("结束后系统将<font color=#fd5f5e>自动收卷</font>"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				examDialog.dismiss();
				examDialog = null;
				second = -1;
			}
		});
		// Confirm stays disabled until the countdown reaches 0.
		sure.setEnabled(false);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				examDialog.dismiss();
				examDialog = null;
				startActivityForResult(it, 1);
			}
		});
		examDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
		examDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				second = -1;
			}
		});
		examDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				second = -1;
			}
		});
		examDialog.show();
		// With second = 9 the button shows 9 down to 0, about ten seconds in all; replacing
		// butThread makes any earlier thread exit.
		second = 9;
		butThread = new ButThread();
		ThreadPoolUtils.execute(butThread);
	}
	
	/**
	 * Type 1 records a lesson and type 2 a sub-lesson. The readable position label is stored under
	 * userId_recruitId_lastPoint, and isLook is also set.
	 */
	private void getLastPoint(int type, int chapter, int lesson, int little){
		AbleApplication.isLook = true;
		if(type==1){
			// A chapter value of -1 means the row is in the prologue, before any numbered chapter.
			if(chapter==-1){ 
				AbleApplication.config.setUser(AbleApplication.userId+"_"+recruitId+"_lastPoint", "绪章"+FileUtil.getTextNumber(ctx, 1, lesson));
			}else{
				AbleApplication.config.setUser(AbleApplication.userId+"_"+recruitId+"_lastPoint", 
						FileUtil.getTextNumber(ctx, 0, chapter)+FileUtil.getTextNumber(ctx, 1, lesson));
			}
		}else if(type==2){
			if(chapter==-1){ 
				AbleApplication.config.setUser(AbleApplication.userId+"_"+recruitId+"_lastPoint", "绪章"+FileUtil.getTextNumber(ctx, 1, lesson)+FileUtil.getTextNumber(ctx, 2, little));
			}else{
				AbleApplication.config.setUser(AbleApplication.userId+"_"+recruitId+"_lastPoint", 
						FileUtil.getTextNumber(ctx, 0, chapter)+FileUtil.getTextNumber(ctx, 1, lesson)+FileUtil.getTextNumber(ctx, 2, little));
			}
		}
	}

	/**
	 * 检测是否有本地
	 */
	private void checkLocal() {
		// The cached file sits under a folder derived from the video URL's hash and the user id.
		// localUrl is set only when dlm has a positive expected length, the file is at least that
		// long, and encode succeeds.
		if (FileUtil.isSDCard()) {
			int hc = di.videoUrl.hashCode();
			String dir = FileUtil.downDir + (AbleApplication.userId + hc).hashCode();
			File f = new File(dir + "/" + hc);
			if (f.exists()) {
				long l = dlm.getCache(hc + "", -1);
				if (l > 0 && f.length() >= l) {
					if (dlm.encode(hc + "", dir)) {
						di.localUrl = dir + "/" + hc;
					}
				}
			}
		}
	}
	
	@Override
	public void onDirectoryClick(CourseDirInfo di) {
		this.di = di;
		if(isTeacher){
			di.isJump = 1;
		}
		// Taps less than 2 seconds after the last accepted one are ignored; a dropped tap does not
		// move lastTime.
		if(lastTime==-1){
			lastTime = System.currentTimeMillis();
		}else{
			if((System.currentTimeMillis()-lastTime)<2000){
				return;
			}else{
				lastTime = System.currentTimeMillis();
			}
		}
		// Lesson and sub-lesson rows lead to playback, but when jumping is off they are first
		// checked for study order.
		if (di.dType == 2 || di.dType == 3) {
			checkLocal();
			if(di.isJump!=1){
				int currentChapterId = -1, currentDindex = -1;
				for (int j = 0; j < dis.size(); j++) {
					CourseDirInfo dic = dis.get(j);
					// Finds the first playable row not yet learned (learnState != 1).
					if((dic.dType == 2&&dic.isVideo)||dic.dType == 3){
						if(dic.learnState!=1){
							currentChapterId = dic.chapterId;
							currentDindex = dic.dIndex;
							break;
						}
					}
				}
				// For example, if the first unfinished row is dIndex 5 in chapter A, tapping
				// dIndex 8 in chapter B is refused, while any row in chapter A or any earlier row
				// is allowed.
				if(currentChapterId!=-1){ // 没有学完成
					if(currentChapterId!=di.chapterId){ // 不是同一章节
						if(di.dIndex>=currentDindex){ // 不在当前目录之前
							showToast("请先完成上一章的学习");
							// The refused row's local copy goes back through dencode, because
							// checkLocal already ran encode on it.
							if(!TextUtils.isEmpty(di.localUrl)){
								if(new File(di.localUrl).exists()){
									dlm.dencode(di.localUrl);
								}
							}
							return;
						}
					}
				}
				
			} 
			// Fetches the video ids; the code 4 reply then calls toPlay.
			getDialog().show();
			findleTVId();
		} else if (di.dType == 4) { // 章节考试
			if(isTeacher){
				showToast("不可进入测试");
			}else{
				dialog.show();
				findExamID();
			}
		} else if (di.dType == 5) { // 课程考试
			if (isTeacher) {
				showToast("不可进入考试");
			} else {
				// An isExamStart value of 0 means the course exam has not opened yet.
				if(di.isExamStart==0){
					showToast("请等待开考");
				}else{
					// An examState of 3 or a submission in this session shows the waiting message
					// instead.
					if(di.examState!=3&&!isExamCommit){
						dialog.show();
						findExamID();
					}else{
						showToast("试卷已提交，请等待老师批阅");
					}
				} 
			}
		} else if (di.dType == 6) { // 课程资料
			Intent intent = new Intent(ctx, CourseMaterialSearchActivity.class);
			intent.putExtra("courseName", courseName);
			intent.putExtra("lessonId", di.id+"");
			intent.putExtra("title", "课程资料");
			intent.putExtra("flag", true);
			startActivity(intent);
		}
	}
	
	private void toPlay(){
		if(!isTeacher){
			getProgressAction();
			// Only one timer thread runs at a time; timerRunning is cleared when its loop ends.
			if (timerRunning) {
				return;
			}
			timerRunning = true;
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					try {
						while (runState > -1) {
							if(runState==1){
								studyTotalTime++; // 上传记录的时间
								// Fires once when the count reaches 120. updatePro resets the
								// count to 0, so another 120 seconds must pass before it fires
								// again.
								if(studyTotalTime==120){ // 两分钟后，更新
									handler.sendEmptyMessage(5);
								}
							}
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						timerRunning = false;
					}
				}
			});
		}
	}

	/**
	 * Same key as the other saveProgressAction, storing the current row's dIndex and a position.
	 */
	private void saveProgressAction(long pro){
		AbleApplication.config.setVideo(AbleApplication.userId+"-"+courseId+"-"+"file", 
				di.dIndex+"-"+pro);
	}

	private void getProgressAction(){
		String str = AbleApplication.config.getVideo(AbleApplication.userId+"-"+courseId+"-"+"file");
		if(!TextUtils.isEmpty(str)&&str.indexOf("-")!=-1){
			// Expects the "index-progress" format; parseInt throws if either part is not numeric.
			historyIndex = Integer.parseInt(str.split("-")[0]);
			progress = Integer.parseInt(str.split("-")[1]);
		}
	}
	
	/**
	 * Time of the last accepted catalog tap; -1 means no tap yet.
	 */
	private long lastTime=-1;
	@Override
	public void onClick(View v){
		if(v.getId()==R.id.rightBtn1){
			if(dis.size()==0){
				showToast("数据有误");
			}else{
				String str = AbleApplication.config.getVideo(AbleApplication.userId+"-"+courseId+"-"+"file");
				if(TextUtils.isEmpty(str)){
					showToast("暂无本课程播放记录");
				}else{
					// The stored index is a position in dis; indexes beyond the current list are
					// rejected.
					int index = Integer.parseInt(str.split("-")[0]); // 取位置
					if(index>=dis.size()){
						showToast("数据有误");
					}else{
						di = dis.get(index);
						getDialog().show();
						findleTVId();
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		// Closes any open exam dialog, and its dismiss listener then stops the countdown.
		if (examDialog != null) {
			examDialog.dismiss();
			examDialog = null;
		}
		super.onStop();
	}
	
	// 计时线程
	private class ButThread implements Runnable {
		@Override
		public void run() {
			// Sends one tick per second and exits when the countdown is cleared or a newer thread
			// replaces this one.
			while (second > -1 && butThread == this) {
				try {
					handler.sendEmptyMessage(-1);
					Thread.sleep(1000);
					// A replaced thread does not decrement, so it cannot change the new countdown.
					if (butThread == this) {
						second--;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gson target for the code 1 reply; lastLearnLessonType and lastLearnId are passed on to the
	 * adapter.
	 */
	public class DirectoryResponse {
		public CourseDirResult rt; // 数据
		public int courseType;
		public int lastLearnLessonType;
		public int lastLearnId;
	}

	/**
	 * Gson target for the code 4 reply; only letvId and letvUnique are read.
	 */
	public class IDResponse {
		public String code; // 返回码
		public String desc; // 描述
		public String videoId; // 点播视屏id
		public String videoStatus; // 视频状态
		public String letvUnique; // letv视频唯一标识符
		public String letvId; // letv视频id
	}

	@Override
	public void onDestroy() {
		if(dlm!=null){
			// A local copy that checkLocal passed through encode is sent through dencode before
			// the fragment goes away.
			if(di!=null&&!TextUtils.isEmpty(di.localUrl)){
				if(new File(di.localUrl).exists()){
					dlm.dencode(di.localUrl);
				}
			}
		}
		if(adapter!=null){
			adapter.destory();
		}
		runState = -1;
		super.onDestroy();
	}

	@Override
	public boolean onKeyListener(int keyCode, KeyEvent event) {
		// On the back key, stops the adapter and the study timer; returning false leaves the key
		// for normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
			if(adapter!=null){
				adapter.destory();
			}
			runState = -1;
		}
		return false;
	}

	@Override
	public boolean changeStateListener(boolean isShow) {
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is an exam screen; result 1 from the course exam marks it as submitted.
		if(requestCode==1&&resultCode==1){
			if(di.dType==5){
				isExamCommit = true;
			}
		}else if(requestCode==2&&resultCode==1){
			dialog.show();
			getCourseDirectory();
		}else if(requestCode==2 && resultCode==2){
			// Request 2 with result 2 selects the row at the returned index (default 0) and
			// fetches its exam.
			int index = data.getIntExtra("index", 0);
			di = dis.get(index);
			dialog.show();
			findExamID();
		}
	}
}
