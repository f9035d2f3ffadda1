/*
 * Models the studied-lessons reply: status, message and server time, with rt holding study records
 * in a string-keyed map and the inner-school flag. Its boxed Integer fields stay null when the
 * reply omits them.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import java.util.Map;

/** 课程目录学习记录 */
public class DirectoryResponseLess {

	// 状态
	public String status;

	public String msg;

	// 时间戳
	public long currentTime;

	public DirectoryResultLess rt;

	public class DirectoryResultLess {
		public Map<String, StudiedInfo> studiedInfos;
		public Integer isInnerSchool;//是否是校内 1:校内，0:校外
	}

	public class StudiedInfo {
		public String learnTime;

		public Integer watchState;

		public Integer lessonId;

		public Integer lessonVideoId;
	}

}
