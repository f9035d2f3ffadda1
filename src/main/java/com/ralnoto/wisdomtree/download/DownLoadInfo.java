/*
 * Plain mutable holder for one download's name, length and time, with no checks on any field.
 */
package com.ralnoto.wisdomtree.download;

public class DownLoadInfo {
	public  String name;
	public  long length;
	public  String time;
}
