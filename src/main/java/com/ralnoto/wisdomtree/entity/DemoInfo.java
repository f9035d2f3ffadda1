/*
 * Holds one course material item from the self-study tools page, with its name, server URL,
 * suffix, size, open mode, local path and upload time.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

/**
 * 自主学习页面(小工具箱下的课程资料)
 */
public class DemoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	// "dataId":"id",
	// "dataName":"资料名称",
	// "dataUrl":"资料地址",
	// "suffix":"后缀",
	// "dataSize":"资料大小",
	// "dataType":"0:查看 1:文件类型可打开(手机有默认软件),
	// 2:文件类型可打开(手机无默认软件)",
	// "dataSrc":"app本地地址",
	// "uploadTime":"资料对应时间"

	public String dataId;
	public String dataName;
	public String dataUrl;
	public String suffix;
	public int dataSize;
	public int dataType;
	public String dataSrc;
	public String uploadTime;

}
