/*
 * Builds and sends the home-page course requests. Each method clears the caller's shared parameter
 * map, fills it, and hands the handler, URL, map and code to ThreadPoolUtils.execute. Because the
 * map is cleared first, a reused map carries no parameters from an earlier call.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.os.Handler;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

public class MainCourseUtil {
	private static final String urlCourse = IP.HXAPP
			+ "/appstudent/student/home/findNewHomeData";
	private static final String urlRecommendCourse = IP.HXAPP
			+ "/appstudent/student/home/findRecommendCourse";
	private static final String urlPlacard = IP.HXAPP
			+ "/appstudent/student/home/findPlacard";
	private static final String urlIsPlacardRegist = IP.HXAPP
			+ "/appstudent/student/home/isPlacardRegist";
	private static final String urlplacardRegist = IP.HXAPP
			+ "/appstudent/student/home/placardRegist";

	/**
	 * 获取首页数据
	 */
	public static void getAllCourse(Handler handler,
			HashMap<String, String> map, String schoolId, int code) {
		// userId and schoolId are each sent only when non-empty.
		map.clear();
		if (!TextUtils.isEmpty(AbleApplication.userId)) {
			map.put("userId", AbleApplication.userId);
		}
		if (!TextUtils.isEmpty(schoolId)) {
			map.put("schoolId", schoolId);
		}
		ThreadPoolUtils.execute(handler, urlCourse, map, code, code);
	}

	/**
	 * 获取首页推荐课程
	 */
	public static void getRecommendCourse(Handler handler,
			HashMap<String, String> map, String pageSize, String page, int code) {
		// page and pageSize are always put in the map; userId only when logged in.
		map.clear();
		if (!TextUtils.isEmpty(AbleApplication.userId)) {
			map.put("userId", AbleApplication.userId);
		}
		map.put("page", page);
		map.put("pageSize", pageSize);
		ThreadPoolUtils.execute(handler, urlRecommendCourse, map, code, code);
	}

	/**
	 * 专题更多课程
	 */
	public static void getPlacardCourse(Handler handler,
			HashMap<String, String> map, String pageSize, String page,
			String type, int code) {
		// Placard lists send no userId.
		map.clear();
		map.put("type", type);
		map.put("page", page);
		map.put("pageSize", pageSize);
		ThreadPoolUtils.execute(handler, urlPlacard, map, code, code);
	}

	/**
	 * 查询课程是否报名
	 */
	public static void isPlacardRegist(Handler handler,
			HashMap<String, String> map, String placardId, int code) {
		// Without a userId nothing is sent, so the handler gets no message for this code.
		map.clear();
		if (!TextUtils.isEmpty(AbleApplication.userId)) {
			map.put("userId", AbleApplication.userId);
			map.put("placardId", placardId);
			ThreadPoolUtils.execute(handler, urlIsPlacardRegist, map, code, code);
		}
	}

	/**
	 * 报名课程
	 */
	public static void placardRegist(Handler handler,
			HashMap<String, String> map, String placardId, int code) {
		// Unlike isPlacardRegist, this request is sent even without a userId, carrying only
		// placardId.
		map.clear();
		if (!TextUtils.isEmpty(AbleApplication.userId)) {
			map.put("userId", AbleApplication.userId);
		}
		map.put("placardId", placardId);
		ThreadPoolUtils.execute(handler, urlplacardRegist, map, code, code);
	}
}
