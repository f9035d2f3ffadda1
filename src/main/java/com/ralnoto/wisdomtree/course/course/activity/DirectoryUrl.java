/*
 * Builds and sends the requests for an online course's video lessons: directory, study records,
 * notes, progress, barrage comments, in-video questions, subtitles, scores and grading rules. init
 * hands out one lazily created instance. Each method clears the parameter map inherited from
 * BaseUrl, fills it, and passes it to ThreadPoolUtils with the caller's Handler and code, which
 * the caller then matches in its message handling. Every call reuses that single map, so a request
 * must be filled and sent before the next call clears it.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.os.Handler;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseUrl;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import org.json.JSONObject;

/**
 * 视频课程接口请求
 */
public class DirectoryUrl extends BaseUrl {
	private static DirectoryUrl directoryUrl;
	// 更新课程进度
	private String urlUpdateCourse = IP.HXAPP + "/appstudent/student/tutorial/saveLearningRecordByToken";
	// 在线课程信息接口
	private String urlDirInfo = IP.HXAPP + "/appstudent/appserver/student/getCourseInfo";
	// 在线课程已学记录接口
	private String urlDirInfoLess = IP.HXAPP + "/appstudent/appserver/student/queryStudiedLessons";
	// 笔记列表接口
	private String urlNoteList = IP.ONLINE + "/onlineSchool/app/noteApp/noteList";
	// 获取弹幕接口地址
	private final String urlGetBarrage = IP.BARRAGE + "/able-barrage/app/getAppVideoComments";
	// 发送弹幕接口地址
	private final String urlSendBarrage = IP.BARRAGE + "/able-barrage/app/saveAppVideoComment";
	private String urlVideoExam = IP.HXAPP + "/appstudent/student/tutorial/getQuestionTimeAndIds";
	// 获取视频字幕地址
	private String urlSubtitle = IP.HXAPP + "/appstudent/common/videorelevant/listVideoSubtitleInfos";
	// 我的成绩
	private String importScoreModel = IP.HXAPP + "/appstudent/appserver/student/getImportScoreModel";
	// 考核规则
	private String scoreAssessRule = IP.HXAPP + "/appstudent/appserver/student/getScoreAssessRule";
	// 新保存考试
	private String newSaveExamUrl = IP.HXAPP + "/appstudent/student/tutorial/savePopupQuestionAnswer";
	/**
	 * 获取目录实例
	 */
	public static DirectoryUrl init() {
		// Creates the instance on the first call and returns the same one on every later call.
		if (null==directoryUrl) {
			directoryUrl = new DirectoryUrl();
		}
		return directoryUrl;
	}
	
	/**
	 * 获取在线课程章节
	 */
	public void getCourseDirectory (Handler handler,int code,MyCourse myCourse) {
		// An exception while building the request, such as a null myCourse, is printed and
		// swallowed, so no request goes out.
		try {
			hashMap.clear();
			hashMap.put("userId", AbleApplication.userId);
			hashMap.put("courseId", myCourse.courseId);
			hashMap.put("recruitId", myCourse.recruitId);
			ThreadPoolUtils.execute(handler,urlDirInfo,hashMap,code,code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取在线课程已学记录
	 */
	public void getCourseDirectoryLess (Handler handler,int code,MyCourse myCourse) {
		// Takes the same three parameters as getCourseDirectory, but asks for the study records.
		try {
			hashMap.clear();
			hashMap.put("userId", AbleApplication.userId);
			hashMap.put("courseId", myCourse.courseId);
			hashMap.put("recruitId", myCourse.recruitId);
			ThreadPoolUtils.execute(handler,urlDirInfoLess,hashMap,code,code);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/** 获取笔记列表
	 * @param handler　调用者
	 * @param code 访问代码
	 * @param dirInfo 目录信息
	 * @param pageIndex 起始点
	 * @param pageSize 页面大小
	 * @param noteBookId 笔记ID
	 */
	public void getNoteList (Handler handler,int code, CourseDirInfo dirInfo,int pageIndex, int pageSize, int noteBookId) {
        try {
        	hashMap.clear();
        	hashMap.put("userId", AbleApplication.userId);
        	hashMap.put("lessonId", dirInfo.lessonId+"");
        	// When dType is 3, the entry's own id is sent as lessonVideoId; otherwise an empty
        	// string is sent.
        	hashMap.put("lessonVideoId", dirInfo.dType==3 ? dirInfo.id+"" : "");
        	hashMap.put("pageIndex", pageIndex+"");
        	hashMap.put("pageSize", pageSize+"");
        	hashMap.put("noteContentKind", 1+"");
        	hashMap.put("noteId", noteBookId+"");
        	ThreadPoolUtils.execute(handler,urlNoteList ,hashMap,code,code);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/** 更新课程进度
	 * @param handler
	 * @param code
	 * @param dirInfo
	 * @param videoTime
	 * @param myCourse
	 * @param studyTotalTime
	 */
	public void updateProgress(Handler handler,int code,CourseDirInfo dirInfo,String videoTime,MyCourse myCourse,int studyTotalTime) {
        try {
            // The JSON body is sent twice: as plain jsonStr, and RSA-encrypted by LocalRSAHelper
            // as secretStr, alongside versionKey 1.
            JSONObject jsonValue = new JSONObject();
            jsonValue.put("lessonId", dirInfo.lessonId);
            if (dirInfo.dType == 3) jsonValue.put("lessonVideoId", dirInfo.id);
            // learnTime is left out when videoTime is null or empty.
            if (!TextUtils.isEmpty(videoTime))
                jsonValue.put("learnTime", videoTime);
            // userId and recruitId must be numeric strings. A parse failure throws into the catch
            // below, and no progress is sent.
            jsonValue.put("userId", Long.parseLong(AbleApplication.userId));
            jsonValue.put("personalCourseId", myCourse.linkCourseId);
            jsonValue.put("recruitId", Integer.parseInt(myCourse.recruitId));
            jsonValue.put("chapterId", dirInfo.chapterId);
            jsonValue.put("sourseType", 3); // 来源类型固定为3
            jsonValue.put("playTimes", studyTotalTime);
            jsonValue.put("videoId", dirInfo.videoId);
            jsonValue.put("token", UpdateProgressHelper.toaken);
            jsonValue.put("deviceId", AbleApplication.IMEI);

            hashMap.clear();
            hashMap.put("jsonStr", jsonValue.toString());
            hashMap.put("secretStr",LocalRSAHelper.encrypt(jsonValue.toString()));
			hashMap.put("versionKey","1");
            ThreadPoolUtils.execute(handler,urlUpdateCourse ,hashMap,code,code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * 获取弹幕信息
	 */
	public void getBarrage (Handler handler,int code,CourseDirInfo dirInfo,int barragePart) {
        try {
        	hashMap.clear();
        	// The video id is sent as postId with the same fixed postType as sendBarrage. timeType
        	// is the caller's barragePart, and pageSize is fixed at 200.
        	hashMap.put("postId", dirInfo.videoId+"");
        	hashMap.put("timeType", barragePart+"");
        	hashMap.put("postType", 602+"");
        	hashMap.put("pageSize", 200+"");
        	ThreadPoolUtils.execute(handler,urlGetBarrage ,hashMap,code,code);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/** 发送弹幕
	 * @param dirInfo
	 * @param comment
	 */
	public void sendBarrage (Handler handler,int code, CourseDirInfo dirInfo, String comment, long duration) {
        try {
        	hashMap.clear();
        	hashMap.put("postType", 602+"");
        	hashMap.put("postId", dirInfo.videoId+"");
        	hashMap.put("userId", AbleApplication.userId);
        	// userName is read from the stored realName, and duration is sent as a decimal string.
        	hashMap.put("userName", AbleApplication.config.getUser("realName"));
        	hashMap.put("comment", comment);
        	hashMap.put("duration", duration+"");
        	ThreadPoolUtils.execute(handler,urlSendBarrage ,hashMap,code,code);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/** 获取视频考题信息
	 * @param handler
	 * @param code
	 * @param dirInfo 使用dirInfo.lessonId、dirInfo.id及dType
	 */
	public void getVideoExamIds(Handler handler,int code,CourseDirInfo dirInfo) {
        try {
        	hashMap.clear();
        	hashMap.put("lessonId", dirInfo.lessonId+"");
        	// lessonVideoId is added only for dType 3 entries, as in getNoteList and
        	// commitVideoExam.
        	if (dirInfo.dType == 3) {
				hashMap.put("lessonVideoId", dirInfo.id+"");
			}
        	ThreadPoolUtils.execute(handler,urlVideoExam ,hashMap,code,code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/** 获得我的成绩 */
	public void getImportScoreModel(Handler handler,int code,MyCourse myCourse){
		// The score lookup is keyed by userId and recruitId, while getScoreAssessRule below sends
		// only courseId.
		try {
			hashMap.clear();
			hashMap.put("userId", AbleApplication.userId);
			hashMap.put("recruitId", myCourse.recruitId);
			ThreadPoolUtils.execute(handler,importScoreModel,hashMap,code,code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 获取考核规则 */
	public void getScoreAssessRule(Handler handler,int code,MyCourse myCourse){
		try {
			hashMap.clear();
			hashMap.put("courseId", myCourse.courseId);
			ThreadPoolUtils.execute(handler,scoreAssessRule,hashMap,code,code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交视频考题
	 */
	public void commitVideoExam(Handler handler,int code, CourseDirInfo dirInfo, String jsonString) {
    	// This method and getVideoSubtitle have no try/catch, so an exception such as one from a
    	// null dirInfo reaches the caller.
    	hashMap.clear();
    	hashMap.put("lessonId", dirInfo.lessonId+"");
    	hashMap.put("jsonString", jsonString);
    	hashMap.put("userId", AbleApplication.userId);
    	if (dirInfo.dType == 3) {
			hashMap.put("lessonVideoId", dirInfo.id+"");
		}
    	ThreadPoolUtils.execute(handler,newSaveExamUrl,hashMap,code,code);
    }
	
	/** 获取视频字幕 */
	public void getVideoSubtitle(Handler handler,int code,int videoId) {
		hashMap.clear();
		hashMap.put("videoId", videoId+"");
		hashMap.put("language", "-1");
		ThreadPoolUtils.execute(handler,urlSubtitle,hashMap,code,code);
	}
}
