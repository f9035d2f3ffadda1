/*
 * Shows a grid of course-related entries and opens the matching screen when one is tapped. Each
 * row of items pairs a label, a target Activity class and an icon resource. The same array feeds
 * MoreAdapter and the click handler, so the two stay in step.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.more.adapter.MoreAdapter;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/**
 * 课程相关的功能
 */
public class MoreActivity extends BaseActivity {
	/**
	 * Row layout is [label, Activity class, drawable id]; a row's index is its grid position.
	 */
	private Object[][] items;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.course_more);
		init();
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

	private void init() {
		items = new Object[][] {
				{ getString(R.string.course_more3), CourseManagerActivity.class,
						R.drawable.icon_manager },// 课程管理
				{ getString(R.string.course_more4), ApplyChangeClassActivity.class,
						R.drawable.icon_appy_exchange_class },// 申请换班
				{ getString(R.string.course_more9), CourseBadgeActivity.class,
						R.drawable.icon_bage }// 我的徽章
		};
		// One intent is reused for every tap; only its target class changes, and it carries no
		// extras.
		intent = new Intent();
		((PageTop) findViewById(R.id.pt)).setText("更多");
		GridView entryView = (GridView) findViewById(R.id.course_e_gridview);
		entryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes items directly. For example, position 1 casts item[1] to
				// ApplyChangeClassActivity.class and opens that screen.
				Object[] item = items[position];
				intent.setClass(MoreActivity.this, (Class<?>) item[1]);
				startActivity(intent);
			}
		});
		entryView.setAdapter(new MoreAdapter(items));
	}
}
