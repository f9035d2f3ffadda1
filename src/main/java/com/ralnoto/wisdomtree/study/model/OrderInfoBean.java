/*
 * Plain mutable holder for one course order. Every field is a public String with no validation,
 * and callers set and read the fields directly.
 */
package com.ralnoto.wisdomtree.study.model;

public class OrderInfoBean {

	public String orderId;
	/**
	 * 课程ID
	 */
	public String COURSE_ID;
	/**
	 * 订单编号
	 */
	public String ORDER_NO;
	/**
	 * 全额
	 */
	public String TOTAL_FEE;
	/**
	 * 订单状态
	 */
	public String ORDER_STATUS;
	/**
	 * 服务方式
	 */
	public String SERVICE_NAME;
	/**
	 * 服务方式ID
	 */
	public String SERVICE_NO;
	/**
	 * 上课地址
	 */
	public String ADDRESS;
	/**
	 * 手机
	 */
	public String PHONEON;
	/**
	 * 上课人姓名
	 */
	public String STUNAME;
}
