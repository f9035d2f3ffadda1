package com.ralnoto.wisdomtree.message;

import java.io.Serializable;

/**
 * Filled from server JSON via gson. It is Serializable so it can be passed as an Intent extra to
 * MessageDetailActivity.
 */
public class MessageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The info classes are non-static inner classes, so each instance refers to its enclosing
	 * entity.
	 */
	public BBSInfo bbsInfo;
	public HomeworkInfo homeworkInfo;
	public InviteInfo inviteInfo;
	public String id;  //消息通知id
	public String param;  //通知内容
	public String title;  //通知标题
	public String content;  //内容
	public int fromType; //消息来源1。通知2.邀请3.group分享4.作业
	public String createTime;  //更新时间
	/**
	 * Not sent by the server. MessageNoticeActivity fills it from createTime.
	 */
	public String showTime;  //自己加
	public String senderName;// 发送人
	public String courseName;// 班级名称
	public int isImportant;//判断是否是重要通知

	public class BBSInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String bbsId; // 话题id
		public String type; // 话题 1：话题； 2： 提问
		public String returnType; // 1.课程话题
		public String groupId; // 话题来自分享，群组id
		public String claId; // 课程id
		public String courseId; // 实验楼id
		public String recruitId;//精英联赛ID

	}

	public class HomeworkInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String type; // 0：普通课程作业；1：精英作业
		public int subType;//作业完成情况 0：未交2：已交
		public int status;//1、未提交作业
	}

	public class InviteInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String uuId;//邀请ID
		public String recruitId;   //活动ID
		public String inviterId;   //邀请人ID
		public String userId;	   //被邀请人ID
		public String status;	   //状态11.邀请已发出 2.已同意 3.已拒绝 4.已接受不合格 5.已接受合格 6.活动开始 7.活动结束
		public String type;        //0.普通邀请 1.小队邀请
		public String claId;	   //普通邀请时需要此字段
		public String courseName;   //普通邀请需此字段
	}
}
