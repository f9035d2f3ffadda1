/*
 * Handles taps on app notifications and decides which screen to open from the "fromType" extra.
 * When that extra is empty, an article notification opens the article screen, or the main screen
 * if MainGroupActivity is not running. A logged-in user with the main screen open gets the message
 * list, and every other case opens the main screen. Types "15" and "16" work the same way, using
 * the static activity references to finish an open instance before starting it again. Type "14"
 * with the main screen open starts a network request with this receiver as the Handler.Callback.
 * handleMessage then uses the context saved in onReceive to open a list of upcoming courses.
 */
package com.ralnoto.wisdomtree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseUtil;
import com.ralnoto.wisdomtree.course.course.activity.OverseasActivity;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.login.CourseDetailFromViewPagerActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.message.MessageNoticeActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.NewForumFragment;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/*
 * 通知广播类，用来处理用户点击广播后的相关操作
 */
public class NotificationReceiver extends BroadcastReceiver implements Handler.Callback {
	@Override
	public void onReceive(final android.content.Context context, Intent mIntent) {
		// Kept in a field because handleMessage runs after onReceive has returned and still needs
		// a Context to start CourseListActivity.
		this.context = context;
		Intent intent = new Intent();
		// 判断点击广播的类型
		String fromType = mIntent.getStringExtra("fromType");
		if (TextUtils.isEmpty(fromType)) {
			// 类型为空时，处理文章或消息通知的点击
			NewForumFragment.ArticleDailyDto info = (NewForumFragment.ArticleDailyDto) mIntent.getSerializableExtra("articleDailyDto");
			// A non-null articleDailyDto extra marks the notification as an article notification.
			if (info != null) {
				// The static instance is used as a test of whether the main screen is alive.
				if (MainGroupActivity.activityInstance == null) {
					// 如果主页没有开启，就开启主页界面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, MainGroupActivity.class);
				} else {
					// 如果专题界面已打开，就先关闭
					if (OverseasActivity.overseasActivity != null) {
						// Finishing the old instance first means the activity started below is
						// built from this notification's extras.
						OverseasActivity.overseasActivity.finish();
					}
					intent.setClass(context, OverseasActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				// These extras are added whichever class was chosen above, so MainGroupActivity
				// receives the article as well.
				intent.putExtra("from", "4");
				intent.putExtra("articleDailyDto", info);
				intent.putExtra("xinxianshiUrl", info.articleLink);
			} else if (AbleApplication.userId != null && MainGroupActivity.activityInstance != null) {
				// 如果都不为空，说明是消息推送消息，打开消息通知列表
				if (MessageNoticeActivity.messageNoticeActivity != null) {
					MessageNoticeActivity.messageNoticeActivity.finish();
				}
				intent.setClass(context, MessageNoticeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, MainGroupActivity.class);
			}
		} else {
			if ("14".equals(fromType)) { // 待办课程
				if (MainGroupActivity.activityInstance != null) {
					// No activity is started on this path; any screen opens later from
					// handleMessage, and only if upcoming courses come back.
					getSignCourse();
					return;
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, MainGroupActivity.class);
					// fromType is passed on so the main screen can see which notification opened
					// it.
					intent.putExtra("fromType", fromType);
				}

			} else if ("15".equals(fromType)) { // 推广链接
				MainCourseInfoJson.Banner vpInfo = (MainCourseInfoJson.Banner) mIntent.getSerializableExtra("vpInfo");
				if (MainGroupActivity.activityInstance == null) {
					// 如果主页没有开启，就开启主页界面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, MainGroupActivity.class);
				} else {
					// 如果课程详情界面已打开，就先关闭
					if (CourseDetailFromViewPagerActivity.activity != null) {
						CourseDetailFromViewPagerActivity.activity.finish();
					}
					intent.setClass(context, CourseDetailFromViewPagerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				intent.putExtra("fromType", fromType);
				intent.putExtra("vpInfo", vpInfo);
			} else if ("16".equals(fromType)) { // 营销广告
				if (AbleApplication.config != null) {
					// Stores the tap time in milliseconds under "adMarketingTime" before routing,
					// skipped when config is null.
					AbleApplication.config.setTimeLong("adMarketingTime", System.currentTimeMillis());
				}
				String serviceUrl = mIntent.getStringExtra("serviceUrl");
				if (MainGroupActivity.activityInstance == null) {
					// 如果主页没有开启，就开启主页界面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, MainGroupActivity.class);
				} else {
					// 如果专题界面已打开，就先关闭
					if (OverseasActivity.overseasActivity != null) {
						OverseasActivity.overseasActivity.finish();
					}
					intent.setClass(context, OverseasActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// "from" is only added on the OverseasActivity path; the main-screen path gets
					// only fromType and serviceUrl.
					intent.putExtra("from", "3");
				}
				intent.putExtra("fromType", fromType);
				intent.putExtra("serviceUrl", serviceUrl);
			}
		}
		// Failures to start the activity are logged and ignored.
		try {
			// 启动界面
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Context context;
	private final String cUrl = IP.HXAPP + "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo";
	private void getSignCourse() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AbleApplication.userId);
		map.put("appType", "1");
		// The Handler is created on the thread running onReceive, so handleMessage runs on that
		// thread's Looper. Only a message whose what is 11 is handled.
		ThreadPoolUtils.execute(new Handler(this), cUrl, map, 11, 11);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 11:
			Gson gson = BaseUtil.initGson();
			// The reply's string form is parsed as JSON into the course list type.
			CourseListActivity.DoClassCourseJson dccJson = gson.fromJson(msg.obj.toString(), CourseListActivity.DoClassCourseJson.class);
			if(dccJson.rt!=null && dccJson.rt.size()>0){
				ArrayList<RecruitList> recruitLists = new ArrayList<RecruitList>();
				for(int i=0;i<dccJson.rt.size();i++){
					// The pattern has seconds precision and uses the default time zone.
					SimpleDateFormat fb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					if(!TextUtils.isEmpty(dccJson.rt.get(i).examStartTime)){
						try {
							Date date = fb.parse(dccJson.rt.get(i).examStartTime);
							// Formatting and re-parsing the current time cuts it to whole seconds,
							// e.g. 10:00:00.750 becomes 10:00:00.000, which matches the precision
							// of examStartTime.
							String str = fb.format(new Date(System.currentTimeMillis()));
							Date date1 = fb.parse(str);
							// Keeps only courses whose exam starts more than one second from now:
							// 10:00:01 against 10:00:00 is exactly 1000 ms and is dropped, while
							// 10:00:02 is kept. Empty or unparseable times are skipped.
							if(date.getTime()>date1.getTime()){
								if(date.getTime()-date1.getTime()>1000){
									recruitLists.add(dccJson.rt.get(i));
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				// If every course is filtered out, nothing is opened.
				if(recruitLists!=null && !recruitLists.isEmpty()){
					Intent intent = new Intent();
					if (CourseListActivity.courseListActivity != null) {
						CourseListActivity.courseListActivity.finish();
					}
					// ArrayList is Serializable, so the list goes through the Serializable
					// putExtra overload.
					intent.putExtra("list", recruitLists);
					intent.setClass(context, CourseListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				}
			}
			break;
		}
		// Returning false lets the Handler also call its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
}
