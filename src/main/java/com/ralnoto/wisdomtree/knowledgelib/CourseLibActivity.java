/*
 * Lists the user's study courses from MyCourseUtils and opens the document categories of a tapped
 * course. onCreate copies the courses into the list field, which both the adapter and the click
 * handler read by position. When MyCourseUtils returns null, the nodata view is shown instead.
 * Baidu StatService is told of each resume and pause for page statistics.
 */
package com.ralnoto.wisdomtree.knowledgelib;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDocCategoryActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class CourseLibActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView lv;
	private ArrayList<MyCourse> list;
	private LinearLayout nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_course_lib);
		lv = (ListView) findViewById(R.id.mlv);
		lv.setOnItemClickListener(this);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		list = new ArrayList<MyCourse>();
		List<MyCourse> studyList = MyCourseUtils.getMyStudyList(this);
		// Only a null result shows nodata; an empty list still shows an empty ListView.
		if (studyList != null) {
			list.addAll(studyList);
			MyAdapter adapter = new MyAdapter();
			lv.setAdapter(adapter);
		} else {
			lv.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes list directly; no header views are added to this ListView, so the two
		// line up.
		MyCourse info = list.get(position);
		Intent intent = new Intent(this, CourseDocCategoryActivity.class);
		intent.putExtra("courseName", info.courseName);
		intent.putExtra("courseId", info.courseId);
		intent.putExtra("recruitId", info.recruitId);
		startActivity(intent);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * getItem and getItemId return placeholders; the rest of the class reads list instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the image is cleared when a course has no image URL; otherwise
			// the recycled row would keep the picture it showed before.
			if (convertView == null) {
				convertView = View.inflate(CourseLibActivity.this,
						R.layout.new_simple_text_2_item, null);
			}
			ImageView courseImage = (ImageView) convertView
					.findViewById(R.id.courseImage);
			if (!TextUtils.isEmpty(list.get(position).courseImg)) {
				AbleApplication.iLoader.displayImage(
						list.get(position).courseImg, courseImage);
			} else {
				courseImage.setImageDrawable(null);
			}
			TextView courseName = (TextView) convertView
					.findViewById(R.id.courseName);
			courseName.setText(list.get(position).courseName);
			return convertView;
		}

	}

}
