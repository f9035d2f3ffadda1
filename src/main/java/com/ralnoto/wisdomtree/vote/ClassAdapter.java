/*
 * The list may be null, and then the adapter shows no rows; getView inflates
 * adapter_vote_class_list2 only when no recycled row is given and fills the cb and tv views on
 * every call.
 */
package com.ralnoto.wisdomtree.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

/**
 * Class rows with a check box that shows each class's isChecked flag. The screen toggles the
 * flags itself and redraws the rows through notifyDataSetChanged.
 */
public class ClassAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<RecInfo.RecClass> classes;

	public ClassAdapter(Context ctx, ArrayList<RecInfo.RecClass> classes) {
		this.classes = classes;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view asks getItem and getView, which read
		// the list directly, for no position.
		return classes == null ? 0 : classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecInfo.RecClass rc = classes.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_vote_class_list2, null);
		}
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		// The check state is set on every call because a recycled row still shows the state of the
		// class it held before.
		cb.setChecked(rc.isChecked);
		tv.setText(rc.className);
		return convertView;
	}

}
