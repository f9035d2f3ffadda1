package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 直播信息
 */
public class LiveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		// Prints only liveName.
		return "LiveInfo [liveName=" + liveName + "]";
	}

	// "img": "直播预览地址",
	// "advanceJoinTime": "可提前进入时间",
	// "status": "直播状态",//FUTURE,即将开始;INTERRUPT,
	// 已中断;LIVE,直播中;PAUSED,已暂停;RECORD,直播回放
	// "liveTime": "直播开始时间",
	// "livePlanEndTime": "直播结束时间",
	// "liveName": "直播名称",
	// "liveId": "直播id" ,根据 liveid
	// 来获取 liveUrllist 里面的url 也可以使用LiveCourseMap 判断
	// "vedioId": "vedioId",
	// "liveUrlList": [
	// {
	// "kind": 1,
	// "url": "rtmp://live.example:80/live?token=yyy&zoneId=4&@s:100",
	// "protocol": "rtmp",
	// "title": "流畅"
	// }
	// ]
	public String recruitId;
	public String livePath;//直播地址
	public String zoomId;//会议号
	public Integer liveId;
	public String liveName;
	public String status;
	public String img;
	public String liveTime;
	public String advanceJoinTime;
	public String livePlanEndTime;
	public String vedioId;
	public boolean isShowDate = false;
	public String showDate, showTime;

	public LiveFromCourseDto liveFromCourseDto;
	public LiveFromLiveCourseDto liveFromLiveCourseDto;
	public ArrayList<LiveUrlList> liveUrlList;
	public String speakerName;//演讲人
	public String courseId;
	public long t;//毫秒
	public String liveType;//1：直播课	2：公开课
	public String schoolName;//所属学校
	/**
	 * These Integer flags may be null when absent, so check for null or use equals before
	 * unboxing.
	 */
	public Integer schoolCourseType;//是否代表学校直播课程(0：否 1：是)
	
	/**校内老师传值*/
	public int role;//0：老师 1：学生
	public String permissionMge;//直播流的控制,05000001=;为字母+数字具体字母暂未定义	例如:h030001=;h050001=;h010001=	 暂不处理
	public Integer permissionType;
	public Integer isSchoolUrl;//是否使用学校地址的标识	0:否	1:是
	public int cutLine;//只给isSchoolUrl==1时使用	1:m3u8地址	2:b3u8地址	3:rtmp地址
	public Integer type;//0录播课 3直播课
	
	/**
	 * 是否是模拟数据
	 */
	public Integer isTestAccount;// 是否测试账号 1:测试账号
	public CourseState map;//直播课上课状态
	
	/**
	 * Static, so a CourseState can exist without a LiveInfo. The inner DTO classes below cannot.
	 */
	public static class CourseState implements Serializable{
		private static final long serialVersionUID = 1L;
		public String applyStatus;//申请连麦为空代表未申请操作，0：待处理 1：同意申请
		public String allowJoin;//是否允许申请连麦(0:否 1:是)
		public int allowNum;//允许最多连麦人数
		public String allowType;//此类型 区分是由用户操作返回状态 还是定时任务返回状态
		public int applyAgreeNum;//申请&允许连麦人数
		public int teaCount;//总的老师连麦人数
		public int liveCourseId;//正在进行的task所属的直播课
		public int stuCount;//总的学生连麦人数
		public int taskId;//正在进行的直播任务id
	}

	/**
	 * An inner Serializable class, so serializing it also writes its enclosing LiveInfo.
	 */
	public class LiveFromCourseDto implements Serializable {
		private static final long serialVersionUID = 1L;
		public Integer isDoAttendance;
		public Integer schoolId;
		public String schoolName;
		public Integer classId;
		public String className;
		public Integer isAttendance;
		public Integer role;
		public Integer isInvestigate;
	}

	public class LiveFromLiveCourseDto implements Serializable {
		private static final long serialVersionUID = 1L;
		public Integer permissionType;//-1无状态 1老师 2学生 直播权限
		public String permissionMge;
		public Integer role;
	}

	public class LiveUrlList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url;
		public String protocol;
		/**
		 * kind is a String here, although the sample above shows a number.
		 */
		public String kind;
		public String title;
	}
}
