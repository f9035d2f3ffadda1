/*
 * Renders VoteInfo rows for the vote list. setData swaps in the caller's list and notifies the
 * view. Each row shows a fixed type label, the start time and the vote name. It also shows a class
 * count for teachers or the class name otherwise, and a color-coded state label.
 */
package com.ralnoto.wisdomtree.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class VoteListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<VoteInfo> votes=new ArrayList<VoteInfo>();
	private int red,green;
	
	@SuppressLint("SimpleDateFormat")
	public VoteListAdapter(Context context){
		this.context=context;
		// red marks not-started, in-progress and unfinished votes; green, from course_text, marks
		// ended and completed ones.
		red=context.getResources().getColor(R.color.red);green=context.getResources().getColor(R.color.course_text);
	}
	public void setData(ArrayList<VoteInfo> votes){
		// Keeps the caller's list reference rather than a copy, so the caller's later edits show
		// after the next notify.
		this.votes=votes;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return votes.size();
	}

	@Override
	public Object getItem(int position) {
		return votes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoteInfo vm=votes.get(position);
		// A recycled row is reused as is; every text and color is set on each call, so no stale
		// values carry over.
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.adapter_vote_list_item, null);
		}
		if (convertView!=null) {
			TextView vote_type=(TextView) convertView.findViewById(R.id.vote_type);
			TextView vote_time=(TextView) convertView.findViewById(R.id.vote_time);
			TextView vote_title=(TextView) convertView.findViewById(R.id.vote_title);
			TextView vote_class=(TextView) convertView.findViewById(R.id.vote_class);
			TextView vote_isend=(TextView) convertView.findViewById(R.id.vote_isend);
			
			vote_type.setText("课堂投票");
			vote_type.setTextColor(0xffdf5d5d);
			vote_time.setText(vm.startTimeStr);
			vote_title.setText(vm.voteName);
			if("2".equals(vm.roleflag)){//老师
				vote_class.setText("共有\t"+vm.classSize+"\t个班级");
			}else{
				vote_class.setText(vm.className);
			}
			// Checks run in order: ended, then not started, then teacher in progress, then the
			// student's own voted state.
			if ("2".equals(vm.status)) {//已结束
				vote_isend.setText("已结束");vote_isend.setTextColor(green);
			}else if("0".equals(vm.status)){//未开始
				vote_isend.setText("未开始");vote_isend.setTextColor(red);
			}else if("2".equals(vm.roleflag)){//老师
				vote_isend.setText("进行中");vote_isend.setTextColor(red);
			}else{
				if ("0".equals(vm.isVote)) {
					vote_isend.setText("未完成");vote_isend.setTextColor(red);
				}else {
					vote_isend.setText("已完成");vote_isend.setTextColor(green);
				}
			}
		}
		return convertView;
	}

}
