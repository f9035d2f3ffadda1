package com.ralnoto.wisdomtree.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.CalendarInfo;

import java.util.ArrayList;

/**
 * 今日日程列表。Each row carries its CalendarInfo as the view tag, which the screen reads on a
 * click; rows of entries without an id show no arrow.
 */
public class CalendarTodayAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CalendarInfo> list;

	public CalendarTodayAdapter(Context context, ArrayList<CalendarInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.calendar_today_lv_item, parent, false);
		}
		CalendarInfo info = list.get(position);
		TextView task = (TextView) convertView.findViewById(R.id.task_type);
		TextView time = (TextView) convertView.findViewById(R.id.task_time);
		task.setText("课程任务");
		task.setTextColor(0xff17b592);
		// Important entries show their time in red.
		if (info.isImportant == 0) {
			time.setTextColor(0xff999999);
		} else {
			time.setTextColor(0xfffd5f5e);
		}
		if (info.isTimeLimit == 0) {
			time.setText("全天");
		} else {
			// calendarDate looks like 2016-05-04T09:30:00; the row shows 09:30.
			String[] s = info.calendarDate.split("T")[1].split(":");
			time.setText(s[0] + ":" + s[1]);
		}
		convertView.findViewById(R.id.view).setVisibility(info.id == null ? View.GONE : View.VISIBLE);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		content.setText(info.content);
		content.setTextColor(0xff262626);
		convertView.setTag(info);
		return convertView;
	}
}
