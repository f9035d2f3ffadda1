/*
 * Adapts a list of MyCourse to one-line text rows and reuses recycled rows; a null list counts as
 * empty.
 */
package com.ralnoto.wisdomtree.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.entity.MyCourse;

import java.util.ArrayList;

/**
 * One row per course, showing the course name (the recruit name when the course has none).
 */
public class CalendarCourseListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MyCourse> list;

	public CalendarCourseListAdapter(Context context, ArrayList<MyCourse> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks for no items.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent for its layout params but not attached, because attaching
			// is the ListView's job.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		MyCourse course = list.get(position);
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		// An empty courseName still wins over recruitName; only a null courseName falls back.
		tv.setText(course.courseName != null ? course.courseName : course.recruitName);
		return convertView;
	}
}
