/*
 * Pairs any Serializable course object with a video's name, path, size text and int progress.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class Video implements Serializable{

	private static final long serialVersionUID = 1L;
	public Serializable obj;//创课对象
	public int progress; //进度
	public String videoName;//视频名称
	public String videoPath; //路径
	
	public String videoSize;//文件大小
	
}
