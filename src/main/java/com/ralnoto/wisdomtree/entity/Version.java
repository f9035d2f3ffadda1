package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class Version implements Serializable {

	private static final long serialVersionUID = 1L;
	public Integer verCode;//当前版本号
	public String verName;//当前版本名称
	public String updateContent;//版本更新内容
	public String apkUrl;//APK下载地址
	public String updateTime; //更新的时间
	public String apkMD5;//APK的MD5
	public long apkSize;//APK的大小
	public Integer latestUpdateVersion;// 三个月累计强制更新版本值
	public String studentRegisterFlag = "";// 是否添加参加创课的标记位
	public String patchUrl; // 增量更新的地址
	public String patchMD5;//补丁改变的MD5值(新旧差异的MD5)
	public long patchSize;//补丁文件的大小
	/**
	 * Defaults to "0", and studentRegisterFlag defaults to "", so both are non-null even when
	 * never set.
	 */
	public String isLetvFlag = "0";//0：儿童节标记  1:儿童节不显示标记
}
