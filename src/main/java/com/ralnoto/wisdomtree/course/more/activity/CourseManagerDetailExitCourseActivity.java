/*
 * Lets the user pick a reason for dropping a course and submits the drop request. Five preset
 * reason rows and a free-text option act as a single-choice group; img and reason mark the
 * highlighted choice and isCheck records that any choice was made. The title's right button checks
 * the input, fills content, shows the progress dialog and calls dropCourse. dropCourse picks a
 * personal or organisation parameter set and posts it through ThreadPoolUtils with request code 1,
 * which handleMessage answers by closing the screen.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

public class CourseManagerDetailExitCourseActivity extends BaseActivity
		implements View.OnClickListener {
	private MyCourse info;
	private LinearLayout[] layouts;
	private View[] imgs;
	private TextView[] reasons;
	public static String url = IP.ONLINE+"/onlineSchool/app/doEduHandlingForNet";
	private View img6;
	private EditText reason6;
	/**
	 * Set by every selection branch and never cleared, so once anything is chosen, submitting is
	 * allowed.
	 */
	private boolean isCheck = false;
	private String content;
	/**
	 * Point at the currently highlighted choice. They start at the first preset so that the first
	 * tap's "unhighlight previous" step has a target, even though nothing is highlighted yet.
	 */
	private View img;
	private TextView reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.course_more_manager_detail_exitcourse);
		info = (MyCourse) this.getIntent().getSerializableExtra("MyCourse");
		layouts = new LinearLayout[] { (LinearLayout) findViewById(R.id.layout1),
				(LinearLayout) findViewById(R.id.layout2),
				(LinearLayout) findViewById(R.id.layout3),
				(LinearLayout) findViewById(R.id.layout4),
				(LinearLayout) findViewById(R.id.layout5),
				};
		imgs = new View[]{findViewById(R.id.img1),findViewById(R.id.img2),findViewById(R.id.img3),findViewById(R.id.img4),findViewById(R.id.img5)};
		reasons = new TextView[] { (TextView) findViewById(R.id.reason1),
				(TextView) findViewById(R.id.reason2),
				(TextView) findViewById(R.id.reason3),
				(TextView) findViewById(R.id.reason4),
				(TextView) findViewById(R.id.reason5),
				};
		layouts[0].setOnClickListener(this);
		layouts[1].setOnClickListener(this);
		layouts[2].setOnClickListener(this);
		layouts[3].setOnClickListener(this);
		layouts[4].setOnClickListener(this);
		img = imgs[0];
		reason = reasons[0];
		final PageTop title = (PageTop) findViewById(R.id.title);
		title.setText("退订课程");
		if (!TextUtils.isEmpty(info.courseName)) {
			title.setText2(info.courseName);
		}
		title.setText2(info.courseName);
		// Routes the confirm button to this activity's onClick, where the rightBtn1 branch handles
		// it.
		title.setRightBtn1(R.drawable.btn_sure, this);
		img6 =  findViewById(R.id.img6);
		reason6 = (EditText) findViewById(R.id.reason6);
		// The free-text choice is selected by tapping its icon, not a row.
		img6.setOnClickListener(this);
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
	
	public void dropCourse() {
		// The shared parameter map is emptied so that keys from an earlier attempt are not sent
		// again.
		hashMap.clear();
		CourseManager o ;
		// A null or empty myuniCourseId selects the personal parameter set; otherwise the
		// organisation set is used.
		if(TextUtils.isEmpty(info.myuniCourseId)){
			o = getPerson();
		}else{
			o = getOrganize();
		}
		hashMap.put("targetId", o.targetId);
		hashMap.put("typeId", o.typeId);
		hashMap.put("reson", o.reson);
		hashMap.put("userId", o.userId);
		hashMap.put("tagerName", o.tagerName);
		hashMap.put("courseId", o.courseId);
		hashMap.put("classid", o.classid);
		hashMap.put("recrid", o.recrid);
		hashMap.put("linkId", o.linkId);
		hashMap.put("linkCourseId", o.linkCourseId);
		hashMap.put("type", o.type);
		hashMap.put("courseType", o.courseType);
		// The 1 passed here is the code that handleMessage checks for.
		ThreadPoolUtils.execute(handler, url, hashMap, 1);
	}
	/**
	 * Personal drop: the recruit id is both target and recrid, typeId is "6", type is "1", and the
	 * link fields are null.
	 */
	private CourseManager getPerson(){
		CourseManager o = new CourseManager();
		o.targetId = info.recruitId;
		o.typeId = "6";
		o.tagerName = info.recruitName;
		o.courseId = info.courseId;
		o.recrid = info.recruitId;
		o.classid = "-1";
		o.linkId = null;
		o.linkCourseId = null;
		o.type = "1";
		o.courseType = "2";
		o.reson = content;
		o.userId = AbleApplication.userId;
		return o;
	}
	/**
	 * Organisation drop: the myuni ids become target and course, while the plain recruit and
	 * course ids move into the link fields; typeId and type are both "2".
	 */
	private CourseManager getOrganize(){
		CourseManager o = new CourseManager();
		o.targetId = info.myuniRecId;
		o.typeId = "2";
		o.tagerName = info.recruitName;
		o.courseId = info.myuniCourseId;
		o.recrid = info.myuniRecId;
		o.classid = "-1";
		o.linkId = info.recruitId;
		o.linkCourseId = info.courseId;
		o.type = "2";
		o.courseType = "2";
		o.reson = content;
		o.userId = AbleApplication.userId;
		return o;
	}

	/**
	 * Holds the request values; each field name matches the key dropCourse sends, spelling
	 * included.
	 */
	private class CourseManager{
		public String targetId;
		public String typeId;
		public String reson;
		public String userId;
		public String tagerName;
		public String courseId;
		public String classid;
		public String recrid;
		public String linkId;
		public String linkCourseId;
		public String type;
		public String courseType;
	}

	/**
	 * Each selection branch first resets the previous choice to the unchecked look and then
	 * highlights the tapped one. Example: tapping layout3 after layout1 unchecks imgs[0], greys
	 * reasons[0], checks imgs[2] and moves img and reason to index 2.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layout1){
			img.setBackgroundResource(com.ralnoto.wisdomtree.R.drawable.check);
			reason.setTextColor(getResources().getColor(
					com.ralnoto.wisdomtree.R.color.text_color9));
			imgs[0].setBackgroundResource(R.drawable.checked);
			reasons[0].setTextColor(getResources().getColor(R.color.course_text));
			img = imgs[0]; 
			reason = reasons[0];
			isCheck = true;
		}if(v.getId() == R.id.layout2 ){
			img.setBackgroundResource(com.ralnoto.wisdomtree.R.drawable.check);
			reason.setTextColor(getResources().getColor(
					com.ralnoto.wisdomtree.R.color.text_color9));
			imgs[1].setBackgroundResource(R.drawable.checked);
			reasons[1].setTextColor(getResources().getColor(R.color.course_text));
			img = imgs[1]; 
			reason = reasons[1];
			isCheck = true;
		}if(v.getId() == R.id.layout3 ){
			img.setBackgroundResource(com.ralnoto.wisdomtree.R.drawable.check);
			reason.setTextColor(getResources().getColor(
					com.ralnoto.wisdomtree.R.color.text_color9));
			imgs[2].setBackgroundResource(R.drawable.checked);
			reasons[2].setTextColor(getResources().getColor(R.color.course_text));
			img = imgs[2]; 
			reason = reasons[2];
			isCheck = true;
		}if(v.getId() == R.id.layout4){
			img.setBackgroundResource(com.ralnoto.wisdomtree.R.drawable.check);
			reason.setTextColor(getResources().getColor(
					com.ralnoto.wisdomtree.R.color.text_color9));
			imgs[3].setBackgroundResource(R.drawable.checked);
			reasons[3].setTextColor(getResources().getColor(R.color.course_text));
			img = imgs[3]; 
			reason = reasons[3];
			isCheck = true;
		}if( v.getId() == R.id.layout5){
			img.setBackgroundResource(com.ralnoto.wisdomtree.R.drawable.check);
			reason.setTextColor(getResources().getColor(
					com.ralnoto.wisdomtree.R.color.text_color9));
			imgs[4].setBackgroundResource(R.drawable.checked);
			reasons[4].setTextColor(getResources().getColor(R.color.course_text));
			img = imgs[4]; 
			reason = reasons[4];
			isCheck = true;
		}if( v.getId() == R.id.img6){
			img.setBackgroundResource(com.ralnoto.wisdomtree.R.drawable.check);
			reason.setTextColor(getResources().getColor(
					com.ralnoto.wisdomtree.R.color.text_color9));
			img6.setBackgroundResource(R.drawable.checked);
			// reason is left on the last preset text, so moving from free text back to a preset
			// greys a text that is already grey.
			img = img6; 
			isCheck = true;
		}
		// The confirm button's id matches none of the selection branches above, so a tap either
		// changes the selection or submits, never both.
		if(v.getId() == R.id.rightBtn1){
			if(!isCheck){
				showToast("请选择退订原因");
			}else{
				// The free-text choice sends what was typed, with all spaces stripped, so input made
				// only of spaces counts as empty and blocks the request; a preset sends its text.
				if(img6 == img){
					content = reason6.getText().toString().replaceAll(" ", "");
					if(TextUtils.isEmpty(content)){
						showToast("请填写退订原因");
						return;
					}
				}else{
					content = reason.getText().toString();
				}
				// The dialog is dismissed only in handleMessage, when code 1 arrives.
				pd.show();
				dropCourse();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// An exception while dismissing or finishing is printed instead of propagating, and the
		// superclass handler still runs.
		try {
			if(msg.what == 1){
				pd.dismiss();
				showToast("退课申请成功");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.handleMessage(msg);
	}
	
}
