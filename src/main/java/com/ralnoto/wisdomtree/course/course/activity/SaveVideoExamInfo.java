/*
 * Serializable pair of strings, a questionId and its optionIds, with serialVersionUID 1.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import java.io.Serializable;

/**
 * 保存本地视频问答题答案<br>
 */
public class SaveVideoExamInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String questionId;
	/** optionIds **/
	public String optionIds;
}
