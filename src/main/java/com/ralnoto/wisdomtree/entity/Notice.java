/*
 * String constants that hold negative numeric codes; each name repeats the digits without the
 * sign, e.g. state102 holds "-102". Because they are Strings, compare them with equals, not ==,
 * and never against ints.
 */
package com.ralnoto.wisdomtree.entity;

public class Notice {

	public final static String state102 = "-102";
	public final static String state103 = "-103";
	public final static String state105 = "-105";
	public final static String state111 = "-111";
	public final static String state104 = "-104";
	
	public final static String state124 = "-124";
	public final static String state125 = "-125";
	
	public final static String state119 = "-119";// 来自排课通知详情失败
	public final static String state120 = "-120";// 来自排课通知详情失败
	public final static String state116 = "-116"; // 来自我要提问我要回答
	public final static String state117 = "-117";
	public final static String state118 = "-118"; // 来自添加学生或者人员,content返回已处理
	public final static String state113 = "-113"; // 来自开课申请
	public final static String state110 = "-110"; // 来自家长邀请
}
