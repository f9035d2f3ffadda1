/*
 * Negative status codes that network code sends as Message.what and BaseFragment.handleMessage
 * matches, plus one shared Gson created lazily.
 */
package com.ralnoto.wisdomtree.base;

import com.google.gson.Gson;

public class BaseUtil {
	public static Gson gson;
	/** 链接异常 */
	public static final int connectException = -5;
	/** 返回值不是200 */
	public static final int not200 = -2;
	/** json解析异常 */
	public static final int jsonException = -4;
	/** 没有网络 */
	public static final int noNet = -3;
	/** 超时 */
	public static final int timeout = -1;
	/** 其他异常 **/
	public static final int other = -6;

	public static Gson initGson(){
		if (gson==null){
			gson=new Gson();
		}
		return gson;
	}
}
