package com.ralnoto.wisdomtree.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the class study-state list (学习状态列表). ProgressStudentsListActivity loads no
 * students yet, so the list stays empty until names are added.
 */
public class ProgressStudentsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> students;

	public ProgressStudentsAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		students = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(students.get(position));
		return convertView;
	}
}
