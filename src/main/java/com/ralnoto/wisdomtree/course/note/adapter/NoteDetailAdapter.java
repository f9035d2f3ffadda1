package com.ralnoto.wisdomtree.course.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.note.activity.NoteDetailActivity2;

import java.util.ArrayList;

/**
 * Comment list of a note in NoteDetailActivity2: author, time and text of each comment.
 */
public class NoteDetailAdapter extends BaseAdapter {
	private LayoutInflater li;
	private ArrayList<NoteDetailActivity2.Com> list;
	
	public NoteDetailAdapter(Context context, ArrayList<NoteDetailActivity2.Com> list) {
		this.list = list;
		li = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		// getItem returns null and every id is 0, so callers must read the list directly.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NoteDetailActivity2.Com c = list.get(position);
		if (view == null) {
			view = li.inflate(R.layout.course_note_detail_item, null);
		}
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(c.userName);
		TextView time = (TextView) view.findViewById(R.id.time);
		// createTime must be at least 16 characters long. It shows characters 2 to 15, so
		// "yyyy-MM-dd HH:mm:ss" gives "yy-MM-dd HH:mm".
		time.setText(c.createTime.subSequence(2, 16));
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText(c.content);
		return view;
	}
}
