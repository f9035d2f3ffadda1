/*
 * Lists subtitle choices for a video as single text rows, labelling each by its language code and
 * painting the row at currentPosition green and every other row white. The caller swaps data with
 * setData and moves the highlight with setCurrentSelect. Neither call refreshes the list, so
 * notifyDataSetChanged must follow for the change to show.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew.SubtiltleInfo;

import java.util.List;

public class ChoseSubtitleAdapter extends BaseAdapter {

	private List<SubtiltleInfo> list;
	private Context context;
	/**
	 * Starts at 0, so the first row is highlighted until setCurrentSelect is called.
	 */
	private int currentPosition;

	public ChoseSubtitleAdapter(Context context, List<SubtiltleInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<SubtiltleInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_view_subtitle, null);
			holder.typeTextView = (TextView) convertView.findViewById(R.id.typeName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubtiltleInfo mInfo = list.get(position);
		// Codes 0, 1 and -2 each get their own label; every other code falls back to the same
		// label as code 1.
		if(mInfo.language == 0){
			holder.typeTextView.setText("中文");
		}else if(mInfo.language == 1){
			holder.typeTextView.setText("英文");
		}else if(mInfo.language == -2){
			holder.typeTextView.setText("隐藏");
		}else{
			holder.typeTextView.setText("英文");
		}
		if (position == currentPosition) {
			holder.typeTextView.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			holder.typeTextView.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	public void setCurrentSelect(int position) {
		currentPosition = position;
	}

	public class ViewHolder {
		public TextView typeTextView;
	}

}
