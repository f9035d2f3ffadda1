/*
 * Shows the enrollment batches (recruits) of one course passed in the intent, marks those the user
 * already belongs to by matching the cached course list, and routes each tap. A tap leads to a
 * closed notice, to login, to an enrollment flow, or to the class group screen. Enrollment
 * branches on the item's enrollWay: a confirm dialog then a free request or payment, a code-entry
 * screen, or a form screen. Login and successful enrollment screens come back through
 * onActivityResult, which refetches the user's course list; handleMessage then re-marks items or
 * restarts enrollType. The field position carries the tapped index across the dialog, payment and
 * network callbacks.
 */
package com.ralnoto.wisdomtree.course.enroll;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.alipay.CoursePayUtil;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment;
import com.ralnoto.wisdomtree.course.course.adapter.CourseRecruitAdapter;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.login.MyFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.teacher.TeacherGroupFragment;
import com.ralnoto.wisdomtree.utils.CommonWisdom;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseRecruitListActivity extends BaseActivity
		implements CourseRecruitAdapter.OnEnrollClickListener, CoursePayUtil.PaySuccessListener {

	/**
	 * Course from the "CourseInfo" extra; its recruits list is handed to the adapter, so setting
	 * item.mc here changes what the list shows.
	 */
	private CourseInfo info;
	/**
	 * Set to PER_URL by enrollType before getEnroll reads it.
	 */
	private String url;
	private String PER_URL = IP.ONLINE+"/CreateCourse/app/applyRecruitForNothing",
			myCourseUrl = IP.ONLINE+"/onlineSchool/app/findCourseByUserId";
	/**
	 * The launching intent, reused for every outgoing start, so extras put earlier stay on it for
	 * later launches.
	 */
	private Intent intent;
	private CourseRecruitAdapter adapter;
	/**
	 * Index of the last tapped recruit, set in onEnrollClick and read later by the dialog
	 * callback, payment and handleMessage.
	 */
	private int position;
	private CoursePayUtil payUtil;
	/**
	 * Day-precision pattern used only by canEnroll to parse courseEndTime.
	 */
	private SimpleDateFormat df;
	
	@SuppressLint({ "ShowToast", "SimpleDateFormat" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_recruit_list);
		intent = getIntent();
		info = (CourseInfo) intent.getSerializableExtra("CourseInfo");
		payUtil = new CoursePayUtil(this, info);
		payUtil.setListener(this);
		df = new SimpleDateFormat("yyyy-MM-dd");
		
		PageTop pt = (PageTop)findViewById(R.id.pt);
		ListView lv = (ListView) findViewById(R.id.lv);
		pt.setText(info.courseName);
		pt.setText2(info.schoolName);
		
		// For each cached course with the same id (courseId compared as a string), the first
		// recruit with a matching recruitId gets that MyCourse attached; a non-null item.mc is
		// what marks a recruit as already joined.
		if(AbleApplication.ciList!=null && AbleApplication.ciList.size()>0){
			for(MyCourse mc:AbleApplication.ciList){
				if(mc.courseId.equals(info.courseId+"")){//找到课程
					for(int i=0;i<info.recruits.size();i++){
						CourseInfo.RecruitItem item = info.recruits.get(i);
						if(mc.recruitId.equals(item.recruitId)){//找到招生任务
							item.mc = mc;
							break;
						}
					}
				}
			}
		}
		adapter = new CourseRecruitAdapter(this,info.recruits);
		adapter.setOnEnrollClickListener(this);
		lv.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void enrollType(CourseInfo.RecruitItem item) {
		url = PER_URL;
		// Courses with courseOpener 3 cannot be enrolled from here; every other value is decided
		// by enrollWay.
		if(info.courseOpener == 3){//企业课程
			showToast("暂不支持企业课程报名");
		}else{
			if("申请即可加入".equals(item.enrollWay)){//申请即可加入
				new AlertDialog.Builder(this).setTitle("确定要报名？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The price comes from the item at position, the one tapped; the free
						// label or an empty charge sends a plain enroll request, any other value
						// goes to payment.
						String price = info.recruits.get(position).courseCharge;
						if("免费".equals(price) || TextUtils.isEmpty(price)){//免费
							getEnroll(position);
						}else{
							payUtil.doCoursePay(null, position);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}else if("加验证码".equals(item.enrollWay)){
				// Code-entry path, marked with type "0"; request code 101 routes the outcome to
				// onActivityResult.
				intent.setClass(this, CourseDetailEnrollActivity.class);
				intent.putExtra("info", info);
				intent.putExtra("index", position);
				intent.putExtra("type", "0");
				startActivityForResult(intent, 101);
			}else if("加报名表".equals(item.enrollWay)){
				// The form path is refused when courseOpener is 2.
				if(info.courseOpener == 2){
					showToast("手机端暂不支持的报名方式");
				}else{
					intent.setClass(this, CourseDetailFormActivity.class);
					intent.putExtra("info", info);
					intent.putExtra("index", position);
					startActivityForResult(intent, 101);
				}
			}else{
				showToast("手机端暂不支持的报名方式，你可以在网站上完成操作！");
			}
		}
	}

	private void getEnroll(int index) {
		// Sends userId and recruitId; handleMessage treats the reply as what 0 and reads the
		// recruit index from arg1.
		pd.show();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", info.recruits.get(index).recruitId);
		ThreadPoolUtils.execute(handler, url, hashMap, 0, index);
	}
	
	private void getCourseList(){
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// Reply is handled as what 2; no index is passed since the tapped item is kept in
		// position.
		ThreadPoolUtils.execute(handler, myCourseUrl, hashMap, 2);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Payment messages are offered to payUtil first; when it claims one, none of the branches
		// below run.
		if(payUtil.handleMessage(msg))
			return true;
		if(msg.what == 0){
			pd.dismiss();
			// Enroll reply: teachingMethods "1" opens the detail screen with type "1" and result
			// 1, "2" only sets result 2, and any other value sets no result; unlike paySuccess
			// this branch does not finish.
			AbleApplication.courseState = 2;
			CourseInfo.RecruitItem item = info.recruits.get(msg.arg1);
			if("1".equals(item.teachingMethods)){//视频
				intent.setClass(this,CourseDetailEnrollActivity.class);
				intent.putExtra("info", info);
				intent.putExtra("index", position);
				intent.putExtra("type", "1");
				startActivity(intent);
				setResult(1);
			}else if("2".equals(item.teachingMethods)){//面授
				setResult(2);
			}
		}else if(msg.what==2){
			// Replaces the cached course list and server time from the response, then repeats the
			// matching done in onCreate.
			AbleApplication.courseState = 0;
			MyFragment.CourseListResponse json = gson.fromJson((String) msg.obj, new TypeToken<MyFragment.CourseListResponse>() {
			}.getType());
			AbleApplication.ciList = CommonWisdom.getList(json);
			AbleApplication.curTime = json.curTime;
			if(AbleApplication.ciList!=null && AbleApplication.ciList.size()>0){
				boolean isEnroll = false;
				for(MyCourse mc:AbleApplication.ciList){
					if(mc.courseId.equals(info.courseId+"")){//找到课程
						for(int i=0;i<info.recruits.size();i++){
							CourseInfo.RecruitItem item = info.recruits.get(i);
							if(mc.recruitId.equals(item.recruitId)){//找到招生任务
								item.mc = mc;
								isEnroll = true;
								break;
							}
						}
					}
					
				}
				// isEnroll turns true when any recruit of this course matched; otherwise the
				// tapped item goes back through enrollType.
				if(isEnroll){
					adapter.notifyDataSetChanged();
				}else{//未报名，请求接口
					enrollType(info.recruits.get(position));
				}
			}else{//未报名，请求接口
				enrollType(info.recruits.get(position));
			}
		}
		return super.handleMessage(msg);
	}
	
	@Override
	public void paySuccess(CourseInfo.RecruitItem item){
		// Same routing as the what-0 reply, but the screen then closes.
		AbleApplication.courseState = 2;
		if("1".equals(item.teachingMethods)){//视频
			intent.setClass(this,CourseDetailEnrollActivity.class);
			intent.putExtra("info", info);
			intent.putExtra("index", position);
			intent.putExtra("type", "1");
			startActivity(intent);
			setResult(1);
		}else if("2".equals(item.teachingMethods)){//面授
			setResult(2);
		}
		finish();
	}
	
	@Override
	public void onEnrollClick(int position) {
		this.position = position;
		CourseInfo.RecruitItem item = info.recruits.get(position);
		// Checks run in order: closing date, then login, then joined state; an empty courseEndTime
		// skips the date check.
		if(!TextUtils.isEmpty(item.courseEndTime) && !canEnroll(item.courseEndTime)){//已过招生结束日期
			showToast("招生任务已终止！");
		}else if(TextUtils.isEmpty(AbleApplication.userId)){//未登陆
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, 101);
		}else{//已经登陆
			if(item.mc == null){//未报名
				enrollType(item);
			}else{
				// Extras for the group screen; isTeacher starts true and is overwritten with false
				// on the student path.
				intent.putExtra("courseId", info.courseId+"");// 课程id
				intent.putExtra("courseName", info.courseName);
				intent.putExtra("classes", item.mc.classes);
				intent.putExtra("isTeacher", true);// 是否老师
				intent.putExtra("recruitId",item.recruitId);
				// roleFlag 2 opens the teacher screen; roleFlag 1 waits with a notice while
				// courseState is 1 and opens the study screen when it is 2.
				if(item.mc.roleFlag == 2){//老师
					intent.setClass(this, TeacherGroupFragment.class);
				}else if(item.mc.roleFlag == 1){
					if(item.mc.courseState == 1){
						showToast("请等待开课");
						return;
					}else if(item.mc.courseState == 2){
						intent.putExtra("isTeacher", false);
						intent.setClass(this, StudyGroupFragment.class);
					}
				}
				startActivity(intent);
				setResult(1);
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from a request-101 screen means enrollment succeeded; -100 is taken as a return
		// from login; both refetch the course list so handleMessage can re-mark items.
		if(requestCode == 101 && resultCode == 1){//报名成功
			setResult(1);
			pd.show();
			getCourseList();
		}else if(requestCode == 101 && resultCode == -100){//登陆
			pd.show();
			getCourseList();
		}
	}
	
	private boolean canEnroll(String endTime){
		boolean canEnroll = false;
		try {
			// The day parses to its first moment, and the recruit stays open while that moment is
			// not before now; a parse failure leaves the result false.
			Date endDate = df.parse(endTime);  
			Date now = new Date();  
			if(endDate.getTime()>=now.getTime())
				canEnroll = true;
			else
				canEnroll = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canEnroll;
	}

}
