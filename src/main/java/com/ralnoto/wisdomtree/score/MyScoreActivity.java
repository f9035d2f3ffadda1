/*
 * Loads the logged-in user's course score list from the server, shows it through MyScoreAdapter
 * and decides what a tap on each course does from its courseType and state. onCreate builds the
 * list over the shared crs list and sends the request. handleMessage parses the JSON reply into
 * crs and refreshes the adapter. A tap stores the chosen course in cr, which the survey dialog
 * reads later. A survey started from that dialog reloads the list when it returns result code 1.
 */
package com.ralnoto.wisdomtree.score;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 我的成绩
 * 
 */
public class MyScoreActivity extends BaseActivity {

	private Dialog surveyDialog;
	/**
	 * Posted with loginUserId only; handleMessage expects a JSON object holding a courseList array
	 * in reply.
	 */
	private String urlCourse = IP.ONLINE + "/onlineSchool/app/stuResult/resultList";
	/**
	 * Built once in init so gson can parse the reply into the private CourseListResponse wrapper.
	 */
	private Type clrType;
	private LinearLayout picScoreNone;
	/**
	 * Course tapped last; the click listener sets it before calling showSurveyDialog, and the
	 * dialog's text and confirm button both read it.
	 */
	private CourseReport cr;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and
	 * notifyDataSetChanged shows the new rows without a new adapter.
	 */
	private ArrayList<CourseReport> crs;

	private MyScoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscore);
		init();
		pd.show();
		getCourseList();
	}

	private void init() {
		clrType = new TypeToken<CourseListResponse>() {
		}.getType();
		crs = new ArrayList<CourseReport>();
		((PageTop) findViewById(R.id.title)).setText("我的成绩");

		picScoreNone = (LinearLayout) findViewById(R.id.picScoreNone);
		picScoreNone.setVisibility(View.GONE);

		MyListView myListView = (MyListView) findViewById(R.id.myListView);

		adapter = new MyScoreAdapter(MyScoreActivity.this, crs);

		myListView.setAdapter(adapter);
		myListView.moveFootView();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The click position runs one ahead of the crs index, so position 1 reads crs
				// index 0.
				cr = crs.get(position - 1);
				// For courseType "1": state "1" asks for the survey, "2" opens the score page with
				// the stored result, "3" only shows a wait toast, and any other state does
				// nothing.
				if ("1".equals(cr.courseType)) {
					if ("1".equals(cr.state)) {// 未填写调查报告
						showSurveyDialog();

					} else if ("2".equals(cr.state)) {// 已查看成绩
						Intent it = new Intent(MyScoreActivity.this, CourseScoreActivity.class);
						it.putExtra("recruitId", cr.recruitId);
						it.putExtra("courseName", cr.courseName);
						it.putExtra("stuResult", cr.stuResult);
						startActivity(it);
					} else if ("3".equals(cr.state)) {// 成绩统计中
						cancelToast(-1);
						showToast("成绩统计中,请耐心等待");
					}
				} else if ("0".equals(cr.courseType)) {
					if (!"1".equals(cr.state)) {
						Intent it = new Intent(MyScoreActivity.this, MyScoreInfoActivity.class);
						it.putExtra("courseName", cr.courseName);
						startActivity(it);
					} else {
						showSurveyDialog();

					}

				}

			}
		});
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
	protected void onDestroy() {
		// The reused dialog is dismissed so it does not stay attached to the destroyed activity.
		if (surveyDialog != null) {
			surveyDialog.dismiss();
			surveyDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * The dialog is built once and then reused. Its message text is set from cr's courseType at
	 * every call. The button listeners read cr when clicked, so they always act on the item
	 * clicked last.
	 */
	private void showSurveyDialog() {
		if (surveyDialog == null) {
			surveyDialog = new Dialog(MyScoreActivity.this, R.style.dialogStyle);
			View v = View.inflate(MyScoreActivity.this, R.layout.activity_myscore_dialog, null);
			TextView cancel = (TextView) v.findViewById(R.id.cancel);
			TextView sure = (TextView) v.findViewById(R.id.sure);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					surveyDialog.dismiss();
				}
			});
			sure.setTextColor(getResources().getColor(R.color.course_text));
			sure.setText("确认");
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					surveyDialog.dismiss();
					Intent it = new Intent(MyScoreActivity.this, SurveyReportActivity.class);
					it.putExtra("recruitId", cr.recruitId);
					it.putExtra("courseName", cr.courseName);
					it.putExtra("courseType", cr.courseType);
					it.putExtra("stuResult", cr.stuResult);
					// Request code 1 is the value onActivityResult checks before reloading the
					// scores.
					startActivityForResult(it, 1);
				}
			});
			surveyDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
		}
		// Looked up on every call, not only when the dialog is built, because the text depends on
		// the current cr.
		TextView mess = (TextView) surveyDialog.findViewById(R.id.mess);
		// A courseType other than "0" or "1" leaves the message from the previous call unchanged.
		if ("1".equals(cr.courseType)) {
			mess.setText(Html.fromHtml("你需要完成一份调查报告<br/>才能查看当前成绩"));
		} else if ("0".equals(cr.courseType)) {
			mess.setText("请先完成一份调查报告吧");
		}
		surveyDialog.show();
	}

	private void getCourseList() {
		// hashMap belongs to the base class and is shared, so it is cleared to drop parameters
		// left from earlier requests.
		hashMap.clear();
		hashMap.put("loginUserId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlCourse, hashMap, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// Cleared before parsing so that a reload replaces the rows instead of appending to
			// them.
			crs.clear();
			// Resetting arg1 keeps the arg1 == 1 check below from firing for this list reply.
			msg.arg1 = -1;
			CourseListResponse clr = gson.fromJson(msg.obj.toString(), clrType);
			if (clr != null && clr.courseList != null) {
				crs.addAll(clr.courseList);
			}
			adapter.notifyDataSetChanged();
			// The empty-state view appears when parsing gives null or when the course list is
			// missing or empty.
			if (clr == null || crs.size() == 0) {
				picScoreNone.setVisibility(View.VISIBLE);
			}
		}
		// Any other message that arrives with arg1 1 also shows the empty-state view.
		if (msg.arg1 == 1) {
			picScoreNone.setVisibility(View.VISIBLE);
		}

		return super.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the survey request with result code 1 shows the progress dialog again
		// and reloads.
		if (requestCode == 1 && resultCode == 1) {
			pd.show();
			getCourseList();
		}
	}

	/**
	 * Gson fills one of these from each courseList entry; the fields are public because
	 * MyScoreAdapter reads them.
	 */
	public class CourseReport {

		public String recruitId;

		public String courseName;

		public String courseImg;

		public String courseEndDate;

		public String state;// 1：填写问卷，2：查看成绩，3：成绩统计中

		public String stuResult;// 成绩

		/**
		 * Only "0" and "1" are handled, both here and in MyScoreAdapter; other values give no tap
		 * action and no status label.
		 */
		public String courseType;

	}

	private class CourseListResponse {
		private ArrayList<CourseReport> courseList;
	}

}
