/*
 * Adapter for VoteMess rows: setData swaps in a new list and a reference time, and getView shows
 * each vote's start time, its numbered title and its state. The state compares parsed start and
 * end times with that reference time, so a row only changes state when setData passes a newer
 * time.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.vote.VoteMess;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LiveVoteListAdapter extends BaseAdapter {
	private Context con;
	private ArrayList<VoteMess> votes;
	private SimpleDateFormat sdf;
	private long systemTime;
	private int red;
	private int green;
	@SuppressLint("SimpleDateFormat")
	public LiveVoteListAdapter(Context context) {
		con =context;
		votes  = new ArrayList<>();
		// kk gives hours 1 to 24; startTime and endTime must match this pattern, or the row goes
		// to the ParseException branch.
		sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		red = con.getResources().getColor(R.color.redvote);
		green = con.getResources().getColor(R.color.course_text);
	}

	/**
	 * st is compared with Date.getTime() values, so it must be epoch milliseconds.
	 */
	public void setData(ArrayList<VoteMess> votes, long st) {
		this.votes = votes;
		systemTime  = st;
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
	public View getView(int position, View v, ViewGroup parent) {
		VoteMess vm = votes.get(position);
		Holder h;
		if(v == null){
			v = View.inflate(con,R.layout.live_vote_list_item,null);
			h = new Holder();
			h.vote_time = (TextView) v.findViewById(R.id.vote_time);
			h.vote_title = (TextView) v.findViewById(R.id.vote_title);
			h.wancheng = (ImageView) v.findViewById(R.id.wancheng);
			h.weiwancheng = (TextView) v.findViewById(R.id.weiwancheng);
			v.setTag(h);
		}else{
			h = (Holder)v.getTag();
		}
		// In this pattern, characters 11 to 15 are hour and minute, so only that part is shown;
		// strings of 16 characters or fewer show in full.
		if(vm.startTime.length() > 16){
			h.vote_time.setText(vm.startTime.substring(11,16));
		}else{
			h.vote_time.setText(vm.startTime);
		}
		h.vote_title.setText("第"+FileUtil.getTextNumber(con,-1, position)+"次投票");
		try {
			// isVote "0" shows a text badge reading ended, not started or not done, depending on
			// where the reference time falls; any other value shows the done image. 8 is View.GONE
			// and 0 is View.VISIBLE.
			if("0".equals(vm.isVote)){
				if(sdf.parse(vm.endTime).getTime() < systemTime){
					//已经结束
					setVisibility(h,8, 8, 0);
					h.weiwancheng.setText("已结束");
					h.weiwancheng.setBackgroundResource(R.drawable.live_vote_notstart);
				}else if(sdf.parse(vm.startTime).getTime() > systemTime){
					//未开始
					h.weiwancheng.setText("未开始");
					h.weiwancheng.setBackgroundResource(R.drawable.live_vote_notstart);
					setVisibility(h,8, 8, 0);
				}else{
					h.weiwancheng.setText("未完成");
					h.weiwancheng.setBackgroundResource(R.drawable.live_vote_weiwancheng);
					setVisibility(h,8, 8, 0);
				}
			}else{
				h.wancheng.setImageResource(R.drawable.live_vote_wancheng);
				setVisibility(h, 0, 0, 8);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// Times that cannot be parsed hide both badges.
			setVisibility(h, 8, 8, 8);
		}
		return v;
	}
	private void setVisibility(Holder holder,int wanchengVisibility,int otherVisibility,int weiwanchengVisibility) {
		holder.wancheng.setVisibility(wanchengVisibility);
		holder.weiwancheng.setVisibility(weiwanchengVisibility);
	}

	public class Holder{
		private TextView vote_time;
		private TextView vote_title;
		private ImageView wancheng;
		private TextView weiwancheng;
		
	}

}
