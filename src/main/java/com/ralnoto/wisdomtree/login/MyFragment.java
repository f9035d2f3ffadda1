package com.ralnoto.wisdomtree.login;

import com.ralnoto.wisdomtree.entity.MyCourse;

import java.util.ArrayList;

/**
 * Of the old "my courses" page only the reply of the user's course list
 * (/onlineSchool/app/findCourseByUserId) is still read.
 */
public class MyFragment {

	public static class CourseListResponse {
		public ArrayList<MyCourse> rt;// 用户的课程
		public String curTime;// 服务器的时间
	}
}
