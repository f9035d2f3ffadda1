/*
 * Shows the details of a course passed in as the "MyCourse" extra and links to three follow-up
 * screens: the teaching plan, the study group, and dropping the course. onCreate builds an HTML
 * summary in a TextView, then hides actions according to the user's role. onClick reuses the
 * launching intent, so the original MyCourse extra travels to every target screen, including the
 * drop-course screen that reads it back.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseTeachPlanActivity;
import com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/**
 * 课程详情
 * 
 */
public class CourseManagerDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Kept so onClick can retarget it with setClass; retargeting keeps every extra already on it.
	 */
	private Intent intent;
	private MyCourse info;
	private TextView infoTv;
	private View courseData, courseTime, courseExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.course_more_manager_detail);
		intent = getIntent();
		// The extra is required: if it is absent, info is null and the next use of it throws.
		info = (MyCourse) intent.getSerializableExtra("MyCourse");
		PageTop title = (PageTop) findViewById(R.id.title);
		title.setText(info.courseName);
		infoTv = (TextView) findViewById(R.id.info);
		courseData = findViewById(R.id.courseData);
		courseTime = findViewById(R.id.courseTime);
		courseExit = findViewById(R.id.courseExit);
		String name = "课程：<font color=grey>" + info.courseName + "</font><br>";
		String recName = "招生：<font color=grey>" + info.recruitName
				+ "</font><br>";
		// Starts empty so that only students (roleFlag 1) get a class row in the summary.
		String claName = "";
		if (info.roleFlag == 1) {
			claName = "班级：<font color=grey>" + info.claName + "</font><br>";
		}
		// Stays null for any studyStatus other than 0 or 1.
		String studyStatus = null;
		if (info.studyStatus == 1) {
			studyStatus = "状态：<font color=grey>已结束</font><br>";
		} else if (info.studyStatus == 0) {
			studyStatus = "状态：<font color=grey>进行中</font><br>";
		}
		infoTv.setText(Html.fromHtml(name + recName + claName + studyStatus));
		courseData.setOnClickListener(this);
		courseTime.setOnClickListener(this);
		courseExit.setOnClickListener(this);
		// Teachers never see the drop action, and see the schedule only when courseState is 2.
		// Students lose both the schedule and the drop action once studyStatus is 1 (finished).
		if (info.roleFlag == 2) {// 老师
			courseExit.setVisibility(View.GONE);
			if (info.courseState != 2) {
				courseTime.setVisibility(View.GONE);
			}
		}else if(info.roleFlag == 1){//学生的状态
			if (info.studyStatus == 1) {	// 课程已经结束，就不能查看课程表和退课
				courseTime.setVisibility(View.GONE);
				courseExit.setVisibility(View.GONE);
			}
		}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.courseTime:
			// Extras added here stay on the shared intent, so a later tap on another entry still
			// carries them.
			intent.setClass(this, CourseTeachPlanActivity.class);
			intent.putExtra("courseName", info.courseName);
			intent.putExtra("courseId", info.courseId);
			intent.putExtra("recruitId", info.recruitId);// 这里是recruitId
			startActivity(intent);
			break;
		case R.id.courseData:
			intent.setClass(this, StudyGroupFragment.class);
			intent.putExtra("courseId", info.courseId);
			intent.putExtra("courseName", info.courseName);
			intent.putExtra("recruitId", info.recruitId);// 这里是recruitId
			startActivity(intent);
			break;
		case R.id.courseExit:
			// Adds nothing, because the drop-course screen reads the "MyCourse" extra that is
			// still on the reused intent.
			intent.setClass(this, CourseManagerDetailExitCourseActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
