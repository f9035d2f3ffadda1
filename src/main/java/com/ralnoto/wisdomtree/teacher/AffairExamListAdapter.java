package com.ralnoto.wisdomtree.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per exam paper the teacher may pick, showing its name. The list is the one
 * AffairExamListActivity fills, so notifyDataSetChanged shows what it appends.
 */
public class AffairExamListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<AffairExamListActivity.ExamList> examList;

	public AffairExamListAdapter(Context ctx, ArrayList<AffairExamListActivity.ExamList> examList) {
		this.examList = examList;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return examList.size();
	}

	@Override
	public Object getItem(int position) {
		return examList.get(position);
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
		TextView examName = (TextView) convertView.findViewById(android.R.id.text1);
		examName.setText(examList.get(position).examName);
		return convertView;
	}
}
