/*
 * Lists the courses from the application-wide course list that the calendar tab offers: role 1
 * with studyStatus 0, or role 2 with courseState 2. Tapping a row copies that course's recruit id,
 * name and role into one reused intent and opens the course detail screen.
 */
package com.ralnoto.wisdomtree.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.calendar.adapter.CalendarCourseListAdapter;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class CalendarCourseListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView lv;
	private Intent intent;
	private CalendarCourseListAdapter adapter;
	private ArrayList<MyCourse> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One intent is reused for every tap, and each click overwrites the same three extras
		// before starting.
		intent = new Intent(this, CalendarCourseDetailActivity.class);
		
		lv = new ListView(this);
		lv.setDivider(getResources().getDrawable(R.color.bebebe));
		lv.setDividerHeight(1);
		lv.setOnItemClickListener(this);
		
		data = new ArrayList<MyCourse>();
		// When ciList is null, the list is shown empty.
		if(AbleApplication.ciList != null){
			for (MyCourse info : AbleApplication.ciList) {
				if(info.roleFlag == 1 && info.studyStatus == 0){//学员是否学完
					data.add(info);
				}else if(info.roleFlag == 2 && info.courseState == 2 ){//教员是否已授课
					data.add(info);
				}
			}
		}
		
		adapter = new CalendarCourseListAdapter(this, data);
		lv.setAdapter(adapter);
		setContentView(lv);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes data directly, which holds because the adapter was built on this same
		// list.
		MyCourse info = data.get(position);
		intent.putExtra("recruitId", info.recruitId);
		intent.putExtra("courseName", info.recruitName);
		intent.putExtra("roleFlag", info.roleFlag);
		startActivity(intent);
	}

}
