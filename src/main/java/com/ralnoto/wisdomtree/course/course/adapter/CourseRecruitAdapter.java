/*
 * Shows one row per recruitment batch of a course, each with an enroll button and two
 * HTML-formatted info columns. The button label depends on the batch's mc object: no object, a
 * roleFlag with a courseState, or a managing role. The adapter itself is the click listener for
 * every button. Each button carries its row position in its content description, and onClick
 * parses that back and forwards it to the listener registered through setOnEnrollClickListener.
 * Until a listener is set, clicks do nothing.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.CourseInfo;

import java.util.ArrayList;

/**
 * 课程详情的:拓班列表
 * */
public class CourseRecruitAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	/**
	 * Stays null until setOnEnrollClickListener is called, and onClick ignores clicks while it is
	 * null.
	 */
	private OnEnrollClickListener listener;
	private ArrayList<CourseInfo.RecruitItem> items;
	
	public CourseRecruitAdapter(
		Context context, ArrayList<CourseInfo.RecruitItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View v, ViewGroup parent) {
		CourseInfo.RecruitItem item = items.get(position);
		
		if (v == null) {
			v = View.inflate(context, R.layout.adapter_course_recruit, null);
		}

		Button enroll = (Button) v.findViewById(R.id.enroll);
		enroll.setOnClickListener(this);
		// The position is stored as text because one shared listener serves all rows. onClick
		// turns it back into an int, so row three reports 2.
		enroll.setContentDescription(position + "");
		// The tag holds the row's mc object, which may be null.
		enroll.setTag(item.mc);
		// The label is cleared first because a recycled button keeps its old text. Some roleFlag
		// and courseState combinations below set no label and leave the button blank.
		enroll.setText("");
		
		// 按钮的值
		if (item.mc == null) {
			enroll.setText("报名");
		} else if (item.mc.roleFlag == 1) {
			// 课程状态：1未开始；2去学习
			if (item.mc.courseState == 1) {
				enroll.setText("未开始");
			} else if (item.mc.courseState == 2) {
				enroll.setText("去学习");
			}
		} else if (item.mc.roleFlag == 2) {
			enroll.setText("去管理");
		}

		TextView recruitName = (TextView) v.findViewById(R.id.recruitName);
		TextView infoLeft = (TextView) v.findViewById(R.id.infoLeft);
		TextView infoRight = (TextView) v.findViewById(R.id.infoRight);
		
		// 拓班名字
		recruitName.setText("招生<" + (position + 1) + ">");
		
		// 左边的信息
		String infoRec = "截止：" + (TextUtils.isEmpty(item.recruitStopTime) ? "无限" : item.recruitStopTime.substring(0, 10)) + "<br>";
		String enrollWay = "录取：" + item.enrollWay + "<br>";
		String recruitNum = "招生：" + item.recruitNumber + "人<br>";
		String hasEnrolledNum = "已录：" + item.alreadyEnroll + "人";
		// Html.fromHtml turns the br separators into line breaks, so the four pieces become four
		// lines.
		infoLeft.setText(Html.fromHtml(infoRec + enrollWay + recruitNum + hasEnrolledNum));
		
		// 右边的信息
		String startCourse = "开课：" + item.courseStartTime + "<br>";
		// Only teachingMethods "1" gives the join-anytime label; any other value, including null,
		// gives the unified-start label.
		String teachMethod = "教学：" + ("1".equals(item.teachingMethods) ? "随时加入" : "统一开课") + "<br>";
		String enrolledNum = "报名：" + item.applyNUmber + "人<br>";
		String cost = "";
		// An empty, "0" or "0.0" charge shows the free label. Either way the fee is coloured red
		// through a font tag, which fromHtml renders.
		if (TextUtils.isEmpty(item.courseCharge) || "0".equals(item.courseCharge) || "0.0".equals(item.courseCharge))
			cost = "费用：<font color=red>免费</font>";
		else
			cost = "费用：<font color=red>" + item.courseCharge + "</font>";
		infoRight.setText(Html.fromHtml(startCourse + teachMethod + enrolledNum + cost));
		
		return v;
	}
	
	public void setOnEnrollClickListener(OnEnrollClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Reads back the position written in getView.
			int position = Integer.parseInt(v.getContentDescription().toString());
			listener.onEnrollClick(position);
		}
	}
	
	public interface OnEnrollClickListener {
		public void onEnrollClick(int position);
	}

}
