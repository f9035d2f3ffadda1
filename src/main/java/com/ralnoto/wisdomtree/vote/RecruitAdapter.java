/*
 * Adapts a list of RecInfo objects to an Android list view, showing each recruit's name
 * left-aligned in one text view. A row view handed back by the framework is reused rather than
 * inflated again.
 */
package com.ralnoto.wisdomtree.vote;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class RecruitAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<RecInfo> ris;
	
	public RecruitAdapter(Context ctx, ArrayList<RecInfo> ris){
		this.ris = ris;
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return ris.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than the RecInfo, so code that needs the item must index the list
		// given to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecInfo re = ris.get(position);
		if (convertView == null) {
			// Inflated with a null parent, so the row root gets no layout params from the list.
			convertView = inflater.inflate(R.layout.vote_create_adapter_opts_num3, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		// Gravity and text are set on every call because a recycled row may come in with another
		// recruit's state.
		tv.setGravity(Gravity.LEFT);
		tv.setText(re.recruitName);
		return convertView;
	}

}
