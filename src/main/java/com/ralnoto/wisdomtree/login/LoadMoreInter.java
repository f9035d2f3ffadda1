/*
 * Callbacks for loading more items from a URL and for signing up to a course entry.
 */
package com.ralnoto.wisdomtree.login;

import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;

public abstract interface LoadMoreInter {

	public abstract void loadMoreCallBack(String url);

	public abstract void signUpCallBack(MainCourseInfoJson.CourseList courseList);
}
