/*
 * Describes one homework file by its id, name, URL and suffix.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

/**
 * 作业查看 保存 回来的answer 上传作业信息
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String url;
	public String suffix;
}
