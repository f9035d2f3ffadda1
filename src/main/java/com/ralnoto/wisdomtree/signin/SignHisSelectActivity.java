/*
 * Lets the user pick a course and a date range as filters for sign-in history, then hands them
 * back to the calling screen. The activity is the single click listener for the top bar, its two
 * selector rows, the popup's confirm and cancel buttons and the course dialog, routing by view id
 * or dialog index. The four selection fields are filled by the popup and the dialog and read only
 * when the confirm button returns them with result code 1. The popup and the dialog are each built
 * lazily on first use and reused.
 */
package com.ralnoto.wisdomtree.signin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.timepick.TimePicker;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 签到历史查询条件
 */
public class SignHisSelectActivity extends BaseActivity implements
		OnClickListener, DialogInterface.OnClickListener {
	private TextView course, time;
	private PageTop pt;
	private TimePickerPopupWindow window;
	private View parent;
	private AlertDialog courseDialog;
	/**
	 * Filtered courses in the same order as the dialog's items, so a dialog index maps straight to
	 * a course here.
	 */
	private ArrayList<MyCourse> list;
	//课程ID和名称
	private String courseId, courseName;
	//开始时间和结束时间
	private String beginTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_his_select_activity);
		parent = findViewById(R.id.main);
		pt = (PageTop) findViewById(R.id.pt);
		pt.setText("签到查询");
		pt.setLeftBtn(R.drawable.cancle, this);
		pt.setRightBtn1(R.drawable.btn_sure, this);
		course = (TextView) findViewById(R.id.checkCourse);
		findViewById(R.id.checkCourseView).setOnClickListener(this);
		time = (TextView) findViewById(R.id.checkTime);
		findViewById(R.id.checkTimeView).setOnClickListener(this);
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
		case R.id.leftBtn:
			finish();
			break;
		// Any filter the user never set is sent as a null extra.
		case R.id.rightBtn1:
			Intent intent = new Intent();
			intent.putExtra("courseId", courseId);
			intent.putExtra("courseName", courseName);
			intent.putExtra("beginTime", beginTime);
			intent.putExtra("endTime", endTime);
			setResult(1, intent);
			finish();
			break;

		// These two ids belong to the popup's buttons, which exist only after the popup was
		// created, so the window is non-null here.
		case R.id.cancle:
			window.dismiss();
			break;
		case R.id.sure:
			beginTime = window.getTime1();
			endTime = window.getTime2();
			// Keeps the first ten characters, the yyyy-MM-dd part, assuming the picker pads month
			// and day to two digits.
			time.setText(beginTime.substring(0, 10) + "\t至\t"
					+ endTime.substring(0, 10));
			window.dismiss();
			break;
		// 时间选择
		case R.id.checkTimeView:
			// Created once and reused, so the pickers keep their last values between openings.
			if (null == window) {
				window = new TimePickerPopupWindow(SignHisSelectActivity.this);
			}
			window.showAtLocation(parent, Gravity.CENTER, 0, 0);
			break;
		// 课程选择
		case R.id.checkCourseView:
			showCourseDialog();
			break;
		default:
			break;
		}
	}

	public class TimePickerPopupWindow extends PopupWindow {
		TimePicker picker1, picker2;

		@SuppressWarnings("deprecation")
		public TimePickerPopupWindow(Context context) {
			super(SignHisSelectActivity.this);
			View view = LayoutInflater.from(context).inflate(
					R.layout.sign_his_select_menu, null);
			picker1 = (TimePicker) view.findViewById(R.id.pick1);
			picker1.init(context, false, false);
			picker1.setTitleText("设置开始时间");
			picker1.setTextSize((int) getResources().getDimension(
					R.dimen.px28));
			picker2 = (TimePicker) view.findViewById(R.id.pick2);
			picker2.init(context, false, false);
			picker2.setTitleText("设置结束时间");
			picker2.setTextSize((int) getResources().getDimension(
					R.dimen.px28));
			this.setContentView(view);
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			this.setFocusable(true);
			this.setAnimationStyle(android.R.style.Animation_InputMethod);
			ColorDrawable dw = new ColorDrawable(0xCC000000);
			this.setBackgroundDrawable(dw);
			view.findViewById(R.id.sure).setOnClickListener(
					SignHisSelectActivity.this);
			view.findViewById(R.id.cancle).setOnClickListener(
					SignHisSelectActivity.this);
		}

		/**
		 * Start of the chosen day, so together with getTime2 the range includes both whole end
		 * days.
		 */
		public String getTime1() {
			String[] time = picker1.getTime();
			return time[0] + "-" + time[1] + "-" + time[2] + " 00:00:00";
		}

		/**
		 * Last second of the chosen day, so records from anywhere in that day still fall inside
		 * the range.
		 */
		public String getTime2() {
			String[] time = picker2.getTime();
			return time[0] + "-" + time[1] + "-" + time[2] + " 23:59:59";
		}
	}

	private void showCourseDialog() {
		// Built only once, so later changes to the shared course list are not reflected in the
		// dialog.
		if (courseDialog == null) {
			if (AbleApplication.ciList == null
					|| AbleApplication.ciList.size() == 0) {
				// No dialog is built here, so the next tap checks the shared list again.
				showToast("你还没有学习课程！");
				return;
			}
			// 只保留 roleFlag 为 1 且 courseState 为 2 的课程
			list = new ArrayList<MyCourse>();
			for (MyCourse mc : AbleApplication.ciList) {
				if (mc.roleFlag == 1 && mc.courseState == 2) {
					list.add(mc);
				}
			}
			// If the filter keeps no course, the dialog still opens with an empty list.
			String[] texts = new String[list.size()];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = list.get(i).courseName;
			}
			courseDialog = new AlertDialog.Builder(this).setTitle("选择课程")
					.setIcon(R.drawable.i)
					.setSingleChoiceItems(texts, -1, this).create();
		}
		courseDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes the texts array, which was built in list order, so it picks the matching
		// course.
		MyCourse mc = list.get(which);
		course.setText(mc.courseName);
		courseId = mc.courseId;
		courseName = mc.courseName;
		dialog.dismiss();
	}
}
