package com.ralnoto.wisdomtree.course.course.newCourse.base;

import java.io.Serializable;

/**
 * 数据实体基类
 * 
 */
public abstract class Entity implements Serializable {
	
	/**
	 * Subclasses may hide this. AtAnyTimeLearnBean declares a String id.
	 */
	public int id;
	public int type;	       // 0代表选中的item  1代表正在直播的item  2代表保存的item  3代表正在播放的item
	
}
