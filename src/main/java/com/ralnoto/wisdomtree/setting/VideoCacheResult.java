/*
 * Serializable record of one cached video's stored metadata strings, passed to players as the
 * "data" extra.
 */
package com.ralnoto.wisdomtree.setting;

import java.io.Serializable;

public class VideoCacheResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String urlHC, courseName, chapterName, lessonName, videoSize, videoId,
			recruitId, lessonId, lessonVideoId, courseId, position, pcourseId, chapterId,
			isDown,dir;
}
