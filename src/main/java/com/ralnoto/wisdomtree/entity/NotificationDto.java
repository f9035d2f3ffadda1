package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

/**
 * Unset ints read 0, except state, which starts at -1.
 */
public class NotificationDto implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String inviteId;//学生家长邀请单id
	    public int senderId;//消息发送者id
	    /**
	     * isDel is a boolean while isDelete holds "0"/"1" text; both fields exist.
	     */
	    public boolean isDel;
		public int receiverId;//消息接收者
		public String recruitId;//招生id
		public String groupId;//班级云id
		public String bbsId;//招生teamId
		public String courseId;//课程Id
		public String classId;//班级教学id
		public String returnType;
		/**
		 * Times are longs and read 0 when the payload omits them.
		 */
		public long createTime;//排课通知时间
	    public long updateTime;//排课通知时间    
		public String isRead;//0：未读，1：已读
		public String isDelete;//0：正常，1：删除
		public String content;//排课通知内容
		/**
		 * relationId is an int, although recruitId is a String.
		 */
		public int relationId;//专递编号relationId等于recruitId（bbs_id）
		public int type;////类型type(1:排课通知2：作业3：教学班邀请4：考勤通知  5:远程教育  6:社区)
		public String relationType;//介质类型relationType(1:高中，2远程教育)

		
		/*******************排课通知界面部分******************************/
		//课程名称
		public String courseName;
		//课程信息模块名称
		public String moduleName;
		
		
		public String headUrl;
		public String realName;
		//作业信息
		public String message;
		public int sourceId;
		//不同模块进行不同的接口处理
		public int moduleId;
		//设置数据来源 state等于前台所用常量时候，进行界面判断处理 
		public int state = -1;
}
