/*
 * Static helpers that each send one request to a fixed server endpoint through
 * ThreadPoolUtils.execute, passing the caller's Handler and its `what` code so the reply can be
 * told apart from other requests. Every method except updatePro takes a HashMap from the caller,
 * clears it and refills it, so keys from an earlier request are not sent again. updatePro builds
 * its own map, which holds a JSON payload and an RSA-encrypted copy of that payload. Most requests
 * take the user id from the shared static AbleApplication.userId, so it has to be set before these
 * methods are called.
 */
package com.ralnoto.wisdomtree.study;

import android.os.Handler;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.UpdateProgressHelper;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class StudyUtil {

	/**
	 * Each endpoint URL is built once, when the class loads, by appending a path to IP.HXAPP.
	 */
	private static final String urlCourseList = IP.HXAPP + "/appstudent/student/tutorial/getStudyingCourseList";
	private static final String urlStudyInfo = IP.HXAPP + "/appstudent/student/tutorial/getOnlineProcess";
	private static final String urlMsgUnreadCount = IP.HXAPP + "/appstudent/student/message/getStudyUnreadMessageCount";
	private static final String urlAddFinished = IP.HXAPP + "/appstudent/student/home/addFinishedRecruitCourse";
	private static String signUrl = IP.HXAPP + "/appstudent/student/live/userMeetCourseSign";
	private static String urlTarget = IP.HXAPP + "/appstudent/student/home/getMiniProcessScoreAndTarget";
	private static String urlUpdateCourse = IP.HXAPP + "/appstudent/student/tutorial/saveLearningRecordByToken";
	private static String urlAdMarketingInfo = IP.HXAPP + "/appstudent/student/home/getStudentAdvertisement";
    private static final String urlCheckCourse = IP.HXAPP + "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo";
    private static final String urlDailyRankFirst = IP.HXAPP + "/appstudent/student/tutorial/findDailyRankFirst";
    private static final String urlLiveInfo = IP.HXAPP + "/appstudent/student/live/getRealTimeLive";
    private static final String urlSurvey = IP.HXAPP + "/appstudent/student/tutorial/hasStudentFinishedSystemSurvey";
    private static final String urlScoreDetail = IP.HXAPP + "/appstudent/student/tutorial/getStudentScoreDetail";
    private static final String urlStudentScore = IP.HXAPP + "/appstudent/student/tutorial/getStudentScore";

	//获取学习课程列表
	public static void getCourseList(Handler handler, HashMap<String,String> params, int what){
		params.clear();
		params.put("userId", AbleApplication.userId);
		// Only page 1, with a page size of 500, is requested, so the list holds at most 500
		// courses.
		params.put("page", "1");
		params.put("pageSize", "500");
		ThreadPoolUtils.execute(handler, urlCourseList, params, what, what);
	}
	
	//获取课程学习情况
	public static void getStudyInfo(Handler handler, HashMap<String,String> params, CourseEntity myCourse, int what, int position){
		params.clear();
		params.put("userId", AbleApplication.userId);
		params.put("recruitId", myCourse.recruitId);
		// The caller's position goes to ThreadPoolUtils together with the request;
		// getDailyRankFirst passes its position the same way.
		ThreadPoolUtils.execute(handler, urlStudyInfo, params, what, what, position);
	}

	//获取未读消息条数
	public static void getMsgUnreadCount(Handler handler, HashMap<String,String> params, int what){
		// If no user id is set, no request is sent, so the handler gets no message for this code
		// from here.
		if (AbleApplication.userId != null) {
			params.clear();
			params.put("userId", AbleApplication.userId);
			ThreadPoolUtils.execute(handler, urlMsgUnreadCount, params, what, what);
		}
	}
	//结课
	public static void addFinished(Handler handler, HashMap<String,String> params,
								   String recruitId, int what){
		params.clear();
		params.put("userId", AbleApplication.userId);
		params.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlAddFinished, params, what, what);
	}
	
	
	/**
	 * 获取营销活动信息(广告)
	 */
	public static void getAdMarketingInfo(Handler handler, HashMap<String,String> params, int what){
		params.clear();
		params.put("userId", AbleApplication.userId);

		String schoolId = AbleApplication.config.getUser("schoolId");
		// A schoolId is sent only if it is non-empty and is not "0", "-1" or the literal text
		// "null". For example, a stored "-1" leaves userId as the only parameter.
		if (!TextUtils.isEmpty(schoolId) && !"0".equals(schoolId) && !"-1".equals(schoolId) && !"null".equals(schoolId)) {
			params.put("schoolId", schoolId);
		}
		ThreadPoolUtils.execute(handler, urlAdMarketingInfo, params, what, what);
	}
	
	//获取可签到课程
	public static void getSignCourse(Handler handler, HashMap<String,String> params, int what){
		params.clear();
		params.put("userId", AbleApplication.userId);
		params.put("appType", "1");
		ThreadPoolUtils.execute(handler, urlCheckCourse, params, what, what);
	}

	//上传学习进度，courseData 按下标存放各项进度字段
	public static void updatePro(Handler handler, String[] courseData, int code) throws Exception{
		HashMap<String, String> params = new HashMap<>();
		JSONObject json = new JSONObject();
		json.put("lessonId", Integer.parseInt(courseData[2]));
		if (!TextUtils.isEmpty(courseData[3]) && !"0".equals(courseData[3])){
			json.put("lessonVideoId", Integer.parseInt(courseData[3]));
		}
		if (!TextUtils.isEmpty(courseData[5])){
			json.put("learnTime", courseData[5]);
		}
		json.put("userId", Long.parseLong(AbleApplication.userId));
		json.put("personalCourseId", Integer.parseInt(courseData[7]));
		json.put("recruitId", Integer.parseInt(courseData[1]));
		json.put("chapterId", Integer.parseInt(courseData[8]));
		json.put("sourseType", 3);
		json.put("playTimes", Integer.parseInt(courseData[4]));
		json.put("videoId", Integer.parseInt(courseData[9]));
		json.put("token", UpdateProgressHelper.toaken);
		json.put("deviceId", AbleApplication.IMEI);
		// jsonStr and secretStr are both produced from this same JSON object, so any field added
		// after this point would be in neither of them.
		params.put("jsonStr", json.toString());
		params.put("secretStr", LocalRSAHelper.encrypt(json.toString()));
		params.put("versionKey", "1");
		ThreadPoolUtils.execute(handler, urlUpdateCourse, params, code, code);
	}

    //签到
    public  static void  signPost(Handler handler,HashMap<String,String> params,String liveCourseId,String recruitId,int what){
            try {
                params.clear();
                params.put("userId", AbleApplication.userId);
                params.put("recruitId", recruitId);
                params.put("liveCourseId",liveCourseId);
                // The three ids are joined with no separator before encryption, so "12", "34" and
                // "5" become "12345". If encryption throws, the exception is only printed, execute
                // is never reached and the handler gets no message.
                params.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + recruitId + liveCourseId));
                params.put("appLive", "1");
                params.put("versionKey", "1");
                ThreadPoolUtils.execute(handler, signUrl, params, what, what);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    //获取今日学霸排行
	public static void getDailyRankFirst(Handler handler, HashMap<String, String> params, String recruitIds, int what, int position) {
		params.clear();
		// This is the only request here that carries no userId; recruitIds is sent as one string,
		// exactly as the caller formatted it.
		params.put("recruitIds", recruitIds);
		ThreadPoolUtils.execute(handler, urlDailyRankFirst, params, what, what, position);
	}

	//获取实时直播情况
	public static void getLiveInfo(Handler handler, HashMap<String, String> params, int what) {
		params.clear();
		params.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlLiveInfo, params, what, what);
	}

	// 是否完成体系评价
	public static void getIsFinishedSurvey(Handler handler, HashMap<String, String> params, String recruitId, int what) {
		params.clear();
		params.put("userId", AbleApplication.userId);
		params.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlSurvey, params, what, what);
	}

	/**
	 * 获取 学分进程 分数详情 接口
	 * @param recruitId 招生计划编号
	 */
	public static void getScoreDetail(Handler handler, HashMap<String,String> params, String recruitId,
									  String courseId, int what){
		params.clear();
		params.put("userId", AbleApplication.userId);
		params.put("recruitId", recruitId);
		params.put("courseId", courseId);
		// Unlike getAdMarketingInfo, this sends the stored schoolId without filtering, including
		// empty, "0" or "-1" values.
		params.put("schoolId",AbleApplication.config.getUser("schoolId"));
		ThreadPoolUtils.execute(handler, urlScoreDetail, params, what, what);
	}

	/**
	 * 获取 学生当前得分 接口
	 * @param recruitId 招生计划编号
	 */
	public static void getStudentScore(Handler handler, HashMap<String,String> params, String recruitId, int what){
		params.clear();
		params.put("userId", AbleApplication.userId);
		params.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlStudentScore, params, what, what);
	}
}
