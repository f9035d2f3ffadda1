/*
 * Holds shared constants for the chat screens: intent extra keys for both sides of a conversation
 * and for class groups, the chat type values, and request and result codes for activity results
 * and message menus.
 */
package com.ralnoto.wisdomtree.chat;

public class ChatParameter {
	/**
	 * USER_TYPE carries the signed-in user's type, which ChatUserInfoActivity reads and forwards.
	 */
	public static final String USER_TYPE = "USER_TYPE";
	public static final String USER_HX_STATE = "USER_HX_STATE";
	
	/** 复制图片的指定路径名称 */
	public static final String COPY_IMAGE = "EASEMOBIMG";
	/** 会话的类型*/
	public static final int CHATTYPE_SINGLE = 1;
	/**
	 * ChatUserInfoActivity puts a literal 1 under chatType, which matches CHATTYPE_SINGLE.
	 */
	public static final int CHATTYPE_GROUP = 2;
	
	//传递的参数
	public static final String TO_REAL_NAME = "toRealName";
	/**
	 * TO_* keys describe the other party and FROM_* keys the sender; ChatUserInfoActivity reads
	 * the TO_* values and passes them on to ConversationActivity.
	 */
	public static final String TO_USER_ID = "toUserId";
	public static final String TO_HEAD_PIC = "toPic";
	public static final String TO_USER_TYPE = "toUserType";
	public static final String FROM_USER_ID = "fromUserId";
	public static final String FROM_USER_TYPE = "fromUserType";
	public static final String FROM_REAL_NAME = "fromRealName";
	public static final String FROM_HEAD_PIC = "fromPic";
	
	/**
	 * Extra keys for a class group chat: group id, class name, picture, class id and number.
	 */
	public static final String GROUP_CLASS_GROUP_ID = "groupId";
	public static final String GROUP_CLASS_NAME = "className";
	public static final String GROUP_CLASS_PIC = "classPic";
	public static final String GROUP_CLASS_ID = "classId";
	public static final String GROUP_CLASS_NUMBER = "classNumber";
	
	/** 复制或者粘贴 */
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	/** 长按消息 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	/** 清空消息*/
	public static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	/** 查看img*/
	public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
	/** 文件消息*/
	public static final int REQUEST_CODE_FILE = 10;
	/** 群组详情*/
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	/** 发送照片消息*/
	public static final int REQUEST_CODE_PICTURE = 7;
	/** 拍摄消息*/
	public static final int REQUEST_CODE_CAMERA = 18;
	/** 本地照片消息*/
	public static final int REQUEST_CODE_LOCAL = 19;
	
	/**
	 * Request codes in this block are all distinct and lie between 2 and 25, so a handler can tell
	 * them apart.
	 */
	public static final int REQUEST_CODE_VIDEO = 14;
	/** 发送视频消息*/
	public static final int REQUEST_CODE_PICK_VIDEO = 12;
	/** 下载视频 */
	public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
	/** 文字消息*/
	public static final int REQUEST_CODE_TEXT = 5;
	/** 语音消息 */
	public static final int REQUEST_CODE_VOICE = 6;
	/** 下载语音 */
	public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
	/** 地图消息*/
	public static final int REQUEST_CODE_MAP = 4;
	/** 地址消息*/
	public static final int REQUEST_CODE_LOCATION = 8;
	/** 网盘*/
	public static final int REQUEST_CODE_NET_DISK = 9;
	/** 选择名片*/
	public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
	/** 发送名片 */
	public static final int REQUEST_CODE_SEND_USER_CARD = 17;
	/** 选择视频 */
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	/** 选择文件 */
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	/** 添加到黑名单 */
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;

	/** 复制*/
	public static final int RESULT_CODE_COPY = 1;
	/** 删除*/
	public static final int RESULT_CODE_DELETE = 2;
	/** 转发*/
	public static final int RESULT_CODE_FORWARD = 3;
	/** 打开*/
	public static final int RESULT_CODE_OPEN = 4;
	/** 下载*/
	public static final int RESULT_CODE_DWONLOAD = 5;
	/** 保存到云盘*/
	public static final int RESULT_CODE_TO_CLOUD = 6;
	
	/**
	 * Result codes 1 through 7 overlap the request code values, so they must be compared against
	 * resultCode, not requestCode.
	 */
	public static final int RESULT_CODE_EXIT_GROUP = 7;
}
