/*
 * Serializable record for one cached video: course, chapter and lesson metadata as strings, plus
 * its local state.
 */
package com.ralnoto.wisdomtree.videocache;

import java.io.Serializable;

public class VideoCacheResult implements Serializable{
	
    private static final long serialVersionUID = 1L;
    public String courseName;
	public String chapterName;
	public String lessonName; 
	public String videoSize; 
	public String videoId;
	public String videoUrl;
	public String recruitId;
	public String courseId;
	public String chapterId;
	public String lessonId;
	public String position;
	public String pcourseId;
	public String lessonVideoId;
	
	public String courseState; 
	/**
	 * CheckOldCacheUtil sets this to "1" when the file reaches its recorded length and "0"
	 * otherwise. Only "1" lets a row play.
	 */
	public String isDown; //视频是否下载完成
	public String uniqueID;
	public String dir; 
	public String fileName; 
}
