/*
 * Builds request parameters for four student message endpoints under IP.HXAPP. Each one is handed
 * to ThreadPoolUtils.execute with the caller's Handler and code. The two list queries send userId,
 * page and a fixed page size of 20. The two count-clearing calls send only userId.
 */
package com.ralnoto.wisdomtree.message;

import android.os.Handler;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

public class MessageUtil {
	
	private static final String urlMessage = IP.HXAPP + "/appstudent/student/message/findMessage";// 获取消息（消息）数据接口
	private static final String urlNotice = IP.HXAPP + "/appstudent/student/message/findNotice"; // 获取消息（通知）数据接口
	private static final String urlNoticeRead  = IP.HXAPP + "/appstudent/student/message/updateRedisNoticeUserRead";  //清空通知未读数目
	private static final String urlMessageRead  = IP.HXAPP + "/appstudent/student/message/updateMessageInfoByUserId";  //清空消息（消息）未读数目
	
	public static void findMessage(Handler handler,HashMap<String, String> hashMap, int page,int code){
		// The caller's map is cleared and refilled, so any earlier entries are lost and one map
		// can serve every call.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// The page number is sent as text, so page 3 becomes "3".
		hashMap.put("page",""+page);
		hashMap.put("pageSize", "20");
		ThreadPoolUtils.execute(handler, urlMessage, hashMap,code,code);
	}
	
	public static void findNotice(Handler handler,HashMap<String, String> hashMap,int page,int code){
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("page",""+page);
		hashMap.put("pageSize", "20");
		ThreadPoolUtils.execute(handler, urlNotice, hashMap,code,code);
	}
	
	public static void clearNoticeCount(Handler handler,HashMap<String, String> hashMap,int code){
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlNoticeRead, hashMap,code,code);
	}
	
	public static void clearMessageCount(Handler handler,HashMap<String, String> hashMap,int code){
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlMessageRead, hashMap,code,code);
	}
}
