/*
 * Serializable record of one class whose fields are all strings, the student count included, so
 * callers must parse that count themselves.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class NewClassInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String classidString;// 班级Id
	public String classnameString;// 班级名称
	public String courseString;// 科目
	public String classImg;// 班级图片
	public String groupId;// 组Id
	public String classStuCount;// 班级学生人数
}
