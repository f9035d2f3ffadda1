/*
 * Caches the learner's enrolled-course data and derives display fields for it. saveMyCourseJson
 * parses a server response, sets each study-list course's state and clamped progress, writes the
 * result to private shared preferences and keeps it in a static field. getMyCourseJson returns
 * that field, loading it from storage only when it is empty, and the lookup methods search its
 * study and ended lists by recruit, course or class id. saveMyCourseInfo separately parses the
 * home-page course response, can store the raw text in the app config, and sets each course's
 * state. clearAll wipes both storage and the cache; the preferences, Gson and date-format helpers
 * are created lazily on first use.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.study.CourseEntity;
import com.ralnoto.wisdomtree.study.StudyFragment;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MyCourseUtils {
	
	private static final String FILE_NAME = "my_fragment_course_list";
	private static final String LIST_KEY = "my_fragmente_list_key";
	/**
	 * Parse result shared by saveMyCourseJson, getMyCourseJson and every lookup; null means not
	 * yet loaded or just cleared.
	 */
	private static Json json = null;
	/**
	 * Built from the first context passed in and reused for every later call, whatever context
	 * those calls pass.
	 */
	private static SharedPreferences share = null;
	private static void initSharedPreferences(Context context){
		if(share==null){
			share = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
	}
	private static SimpleDateFormat format = null;
	private static void initFormat(){
		if(format==null){
			// Start and end times must match this pattern exactly, with kk taking hours 1 to 24;
			// any other shape fails to parse, which handleStudyState treats as an error.
			format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss",Locale.CHINA);
		}
	}
	private static Gson gson = null;
	private static void initGson(){
		if(gson==null){
			gson = new Gson();
		}
	}
	/**
	 * 保存数据
	 * @param context
	 * @param jsonStr
	 * @return
	 */
	public static Json saveMyCourseJson(Context context, String jsonStr) {
		initSharedPreferences(context);
		initGson();
		if(!TextUtils.isEmpty(jsonStr)){
			// Replaces the static cache, so later getMyCourseJson calls return this object without
			// reading storage.
			json = gson.fromJson(jsonStr, Json.class);
			if(!isStudyListNull(json)){
				for(MyCourse temp:json.rt.studyList){
					// State and progress are derived before serialising, so the stored copy
					// already holds them and getMyCourseJson can reload it without recomputing.
					handleStudyState(temp, json.currentTime);
					handleProgress(temp);
				}
			}
			String saved = gson.toJson(json);
			// commit writes synchronously. When jsonStr is empty nothing is parsed or saved, and
			// the existing cache is returned unchanged.
			share.edit().putString(LIST_KEY, saved).commit();
		}
		return json;
	}
	/**
	 * 解析APP首页“课程”数据，并处理每个课程的进行状态
	 * @param isSave 是否设置缓存
	 * @param jsonStr
	 * @return
	 */
	public static StudyFragment.CourseResponse saveMyCourseInfo(boolean isSave, String jsonStr) {
		// A local that shadows the static cache, so this method never changes what getMyCourseJson
		// returns; empty input gives null.
		StudyFragment.CourseResponse json = null;
		initGson();
		if(!TextUtils.isEmpty(jsonStr)){
			json = gson.fromJson(jsonStr, StudyFragment.CourseResponse.class);
			if(!isCoursetNull(json)){
				if(isSave){
					// The raw text is stored rather than the processed object, with the save time
					// kept under a key built from the user id.
					AbleApplication.config.setMyCourses(jsonStr);
					AbleApplication.config.setTime(AbleApplication.userId + "courseJsonStringTime", 
							System.currentTimeMillis());
				}
				for(CourseEntity course:json.rt){
					// Only courseState is derived for these entries; progress is left as parsed.
					handleStudyState(course, json.currentTime);
				}
			}
		}
		return json;
	}
	/**
	 * 获取数据内容
	 * @param context
	 * @return
	 */
	public static Json getMyCourseJson(Context context){
		// Storage is read only on a cache miss; an absent or empty stored value leaves the result
		// null.
		if(json==null){
			initSharedPreferences(context);
			initGson();
			String jsonStr = share.getString(LIST_KEY, null);
			if(!TextUtils.isEmpty(jsonStr)){
				json = gson.fromJson(jsonStr, Json.class);
			}
		}
		return json;
	}
	/**
	 * 返回学员正在学习的课程列表是否为空
	 * @param json
	 * @return
	 */
	public static boolean isStudyListNull(Json json){
		// A present but empty list does not count as null here, so callers may still receive a
		// list with no items.
		return json==null || json.rt==null || json.rt.studyList==null;
	}
	/**
	 * APP首页“课程”数据源是否为空
	 * @param json
	 * @return
	 */
	public static boolean isCoursetNull(StudyFragment.CourseResponse json){
		return json==null || json.rt==null;
	}
	/**
	 * 返回学员所有已结束课程列表是否为空
	 * @param json
	 * @return
	 */
	public static boolean isEndListNull(Json json){
		return json==null || json.rt==null || json.rt.endList==null;
	}
	/**
	 * 返回学员所有已报名课程
	 * @param context
	 * @return
	 */
	public static List<MyCourse> getMyStudyList(Context context){
		Json json = getMyCourseJson(context);
		// Hands back the cached list itself, so any change the caller makes to it also changes the
		// cache.
		return isStudyListNull(json)?null:json.rt.studyList;
	}
	/**
	 * 返回学员所有已结束报名课程
	 * @param context
	 * @return
	 */
	public static List<MyCourse> getMyEndList(Context context){
		Json json = getMyCourseJson(context);
		return isEndListNull(json)?null:json.rt.endList;
	}
	/**
	 * 该课程是否已报名
	 * @param context
	 * @param id 要查找的编号
	 * @param type 1：招生计划；2：课程；3：班级
	 * @return
	 */
	private static MyCourse isMyStudyCourse(Context context, String id, int type){
		// Linear scan returning the first course whose id of the chosen kind equals id; a type
		// other than 1, 2 or 3 never matches and yields null.
		List<MyCourse> list = getMyStudyList(context);
		if(list!=null){
			for(MyCourse course:list){
				if(type==1){
					if(id.equals(course.recruitId)){
						return course;
					}
				}else if(type==2){
					if(id.equals(course.courseId)){
						return course;
					}
				}else if(type==3){
					if(id.equals(course.classId)){
						return course;
					}
				}
			}
		}
		return null;
	}
	/**
	 * 该课程是否已结束报名
	 * @param context
	 * @param id 要查找的编号
	 * @param type 1：招生计划；2：课程；3：班级
	 * @return
	 */
	private static MyCourse isMyEndCourse(Context context, String id, int type){
		List<MyCourse> list = getMyEndList(context);
		if(list!=null){
			for(MyCourse course:list){
				if(type==1){
					if(id.equals(course.recruitId)){
						return course;
					}
				}else if(type==2){
					if(id.equals(course.courseId)){
						return course;
					}
				}else if(type==3){
					if(id.equals(course.classId)){
						return course;
					}
				}
			}
		}
		return null;
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param recruitId
	 * @return
	 */
	public static MyCourse isMyStudyCourseByRecruitId(Context context, String recruitId){
		return isMyStudyCourse(context, recruitId, 1);
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param recruitId
	 * @return
	 */
	public static MyCourse isMyEndCourseByRecruitId(Context context, String recruitId){
		return isMyEndCourse(context, recruitId, 1);
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param courseId
	 * @return
	 */
	public static MyCourse isMyStudyCourseByCourseId(Context context, String courseId){
		return isMyStudyCourse(context, courseId, 2);
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param courseId
	 * @return
	 */
	public static MyCourse isMyEndCourseByCourseId(Context context, String courseId){
		return isMyEndCourse(context, courseId, 2);
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param classId
	 * @return
	 */
	public static MyCourse isMyStudyCourseByClassId(Context context, String classId){
		return isMyStudyCourse(context, classId, 3);
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param classId
	 * @return
	 */
	public static MyCourse isMyEndCourseByClassId(Context context, String classId){
		return isMyEndCourse(context, classId, 3);
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param recruitId
	 * @return
	 */
	public static MyCourse isMyCourseByRecruitId(Context context, String recruitId){
		// The in-progress list is searched first, so an id found in both lists returns the
		// study-list entry.
		MyCourse temp = isMyStudyCourseByRecruitId(context, recruitId);
		if(temp==null){
			temp = isMyEndCourseByRecruitId(context, recruitId);
		}
		return temp;
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param courseId
	 * @return
	 */
	public static MyCourse isMyCourseByCourseId(Context context, String courseId){
		MyCourse temp = isMyStudyCourseByCourseId(context, courseId);
		if(temp==null){
			temp = isMyEndCourseByCourseId(context, courseId);
		}
		return temp;
	}
	/**
	 * 通过对应类型的id查找
	 * @param context
	 * @param classId
	 * @return
	 */
	public static MyCourse isMyCourseByClassId(Context context, String classId){
		MyCourse temp = isMyStudyCourseByClassId(context, classId);
		if(temp==null){
			temp = isMyEndCourseByClassId(context, classId);
		}
		return temp;
	}
	/**
	 * 课程的进行状态处理
	 * @param course
	 * @param currentTime
	 */
	private static void handleStudyState(MyCourse course,long currentTime){
		// Set when a time string fails to parse; it turns an otherwise in-range course into state
		// 1 instead of 2.
		boolean hasError = false;
		initFormat();
		// Yields 1 when the start is missing, not yet reached or the end is missing or unreadable,
		// 3 once the end has passed, and 2 otherwise. Example: start 08:00 and end 18:00 on one
		// day, currentTime at 12:00 triggers neither early return and has no error, so the state
		// is 2; at 19:00 it is 3.
		if(TextUtils.isEmpty(course.courseStartTime)){
			course.courseState = 1;
		}else{
			try {
				long courseStartTime = format.parse(course.courseStartTime).getTime();
				if(currentTime < courseStartTime){
					course.courseState = 1;
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				hasError = true;
			}
			if(TextUtils.isEmpty(course.courseEndTime)){
				course.courseState = 1;
			}else{
				try {
					long courseEndTime = format.parse(course.courseEndTime).getTime();
					if(currentTime > courseEndTime){
						course.courseState = 3;
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					hasError = true;
				}
				if(!hasError){
					course.courseState = 2;
				}else{
					course.courseState = 1;
				}
			}
		}
	}
	/**
	 * 课程的进行状态处理
	 * @param course
	 * @param currentTime
	 */
	private static void handleStudyState(CourseEntity course,long currentTime){
		// Same rules as the MyCourse overload, applied to the startTime and endTime fields.
		boolean hasError = false;
		initFormat();
		if(TextUtils.isEmpty(course.startTime)){
			course.courseState = 1;
		}else{
			try {
				long courseStartTime = format.parse(course.startTime).getTime();
				if(currentTime < courseStartTime){
					course.courseState = 1;
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				hasError = true;
			}
			if(TextUtils.isEmpty(course.endTime)){
				course.courseState = 1;
			}else{
				try {
					long courseEndTime = format.parse(course.endTime).getTime();
					if(currentTime > courseEndTime){
						course.courseState = 3;
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					hasError = true;
				}
				if(!hasError){
					course.courseState = 2;
				}else{
					course.courseState = 1;
				}
			}
		}
	}
	/**
	 * 课程的百分比处理
	 * @param course
	 */
	private static void handleProgress(MyCourse course){
		try {
			// Strips the percent sign and truncates toward zero, e.g. "45.7%" becomes 45.7 and
			// then 45; on any failure the field keeps the value it already had.
			course.actualPro =  (int)Float.parseFloat(course.actualProgress.replace("%", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			course.planPro =  (int)Float.parseFloat(course.planProgress.replace("%", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both values are then clamped to 0 to 100 whether or not parsing succeeded, e.g. 120
		// becomes 100 and -5 becomes 0.
		if(course.actualPro>=100){
			course.actualPro = 100;
		}else if(course.actualPro<=0){
			course.actualPro = 0;
		}
		if(course.planPro>=100){
			course.planPro = 100;
		}else if(course.planPro<=0){
			course.planPro = 0;
		}
	}
	/**
	 * 清除数据
	 * @param context
	 */
	public static void clearAll(Context context){
		initSharedPreferences(context);
		// Resetting the cache as well makes the next getMyCourseJson reread the now empty storage
		// and return null.
		share.edit().clear().commit();
		json = null;
	}
	/**
	 * Gson target for the course-list response; saveMyCourseJson writes this same shape back to
	 * storage.
	 */
	public class Json{
		public Rt rt;//包含studyList和endList数据对象，如下
		public long currentTime;// 服务器的时间，配合课程的开课和结课时间来对课程状态判断
		public ArrayList<RecruitList> recruitStudentList;
		
		public Json() {
			super();
		}
	}
	public class Rt{
		public ArrayList<MyCourse> studyList;//包含多个课程属性
		public ArrayList<MyCourse> endList;
		
		public Rt() {
			super();
		}
	}
}
