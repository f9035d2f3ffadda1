/*
 * Holds the request address shared by the at-any-time and interest course lists, both built on
 * IP.HXAPP, plus two adapter result codes.
 */
package com.ralnoto.wisdomtree.course.course.newCourse.base;

import com.ralnoto.wisdomtree.network.IP;

/**
 * 
 * 网络请求地址接口
 *
 */
public interface CourseRequestInf {

	public final static  String  atAnyTime = IP.HXAPP+"/appstudent/student/live/findLiveBanner";
	public final static String interestCourse = IP.HXAPP+"/appstudent/student/live/findLiveBanner";
	
	/**第一个adapter返回的值*/
	public final static int  ONE_CODE = 1;
	
	/**第二个adapter返回的值*/
	public final static int  TWO_CODE = 2;
}
