/*
 * A Serializable data holder for one live replay entry. It carries the live, course, task and
 * recruit identifiers, the speaker's name and avatar, the replay video ids as a string and an ids
 * array, and LiveVideoWatchWebDto entries keyed by string.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import com.ralnoto.wisdomtree.entity.LiveVideoWatchWebDto;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 直播回放信息实体类
 */
public class LiveReplay implements Serializable {

	/**
	 * A fixed value keeps earlier serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String speaker;
	/**
	 * 直播ID
	 */
	public String liveId;
	/**
	 * 课程ID
	 */
	public String courseId;
	/**
	 * 直播回放的视频Id
	 */
	public String videoIds;
	public String[] ids;
	public boolean isExpand;
	/**
	 * 任务名
	 */
	public String taskName;
	/**
	 * 老师头像
	 */
	public String speakerImg;
	public Integer taskId;
	public int role;
	public int isAttendance;
	public int isDoAttendance;
	public String recruitId;
	public HashMap<String, LiveVideoWatchWebDto> videoInfos;

}
