/*
 * Hosts two child activities as tabs inside one container and swaps them when the bottom bar
 * selection changes. Each child is started once through the LocalActivityManager under its own id,
 * and its decor view is cached. Later switches only swap views, so each child keeps its state. Tab
 * 0, course materials, shows CourseLibActivity; tab 1, my materials, shows
 * CourseDocCategoryActivity for the current userId.
 */
package com.ralnoto.wisdomtree.knowledgelib;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.CourseDocCategoryActivity;
import com.ralnoto.wisdomtree.entity.BottomItem;
import com.ralnoto.wisdomtree.widget.PageBottom;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class GroupActivity extends ActivityGroup implements PageBottom.OnCheckedChangeListener {
	private LinearLayout con;
	private View MyLib, courseLib;
	private PageBottom pb;
	private PageTop pt;
	private ArrayList<BottomItem> res;
	/**
	 * One Intent serves both tabs: if tab 1 is opened first, its userId and courseName extras are
	 * still set when CourseLibActivity is started.
	 */
	private Intent intent;
	private LocalActivityManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_group);
		intent = new Intent();
		manager = getLocalActivityManager();
		pt = (PageTop) findViewById(R.id.pt);
		pt.setText("资料");
		pt.getLeftTv().setVisibility(View.GONE);
		con = (LinearLayout) findViewById(R.id.container);
		pb = (PageBottom) findViewById(R.id.pb);
		res = new ArrayList<BottomItem>();
		res.add(new BottomItem(R.drawable.icon_alldoc_nor_course,
				R.drawable.icon_alldata_sel_course, "课程资料"));
		res.add(new BottomItem(R.drawable.icon_mydoc_nor_course,
				R.drawable.icon_mydoc_sel_course, "我的资料"));
		pb.init(res, this, -1, 0);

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
	public void onCheckedChange(int index) {
		// The container holds only the selected tab's view. Removing views first keeps a cached
		// view from being added while it still has a parent, which would throw.
		con.removeAllViews();
		switch (index) {
		case 0:
			if (MyLib == null) {
				intent.setClass(this, CourseLibActivity.class);
				// Started under the id "lib"; the decor view is kept so this branch runs once per
				// GroupActivity.
				MyLib = manager.startActivity("lib", intent).getDecorView();
			}
			con.addView(MyLib, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			break;
		case 1:
			if (courseLib == null) {
				intent.setClass(this, CourseDocCategoryActivity.class);
				intent.putExtra("userId", AbleApplication.userId);
				intent.putExtra("courseName", "我的资料");
				courseLib = manager.startActivity("courseLib", intent)
						.getDecorView();
			}
			con.addView(courseLib, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			break;
		default:
			break;
		}
	}
}
