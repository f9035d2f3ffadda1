package com.ralnoto.wisdomtree.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.login.utils.SortModel;

import java.util.ArrayList;

/**
 * A list of names grouped by first letter; the first row of each letter shows the letter above
 * the name.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private ArrayList<SortModel> list;
	private Context ctx;

	public SortAdapter(Context ctx, ArrayList<SortModel> list) {
		this.ctx = ctx;
		this.list = list;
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		SortModel model = list.get(position);
		if (v == null) {
			v = View.inflate(ctx, R.layout.item_sort, null);
			vh = new ViewHolder();
			vh.catalog = (TextView) v.findViewById(R.id.catalog);
			vh.title = (TextView) v.findViewById(R.id.title);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		// 该分类首次出现的位置显示字母
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			vh.catalog.setVisibility(View.VISIBLE);
			vh.catalog.setText(model.getSortLetters());
		} else {
			vh.catalog.setVisibility(View.GONE);
		}
		vh.title.setText(model.getName());
		return v;
	}

	private class ViewHolder {
		private TextView catalog;
		private TextView title;
	}

	/**
	 * 某一字母的分类首次出现的位置，没有时为-1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0 && sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 某一位置所属分类的字母
	 */
	@Override
	public int getSectionForPosition(int position) {
		String sortStr = list.get(position).getSortLetters();
		return sortStr == null || sortStr.length() == 0 ? -1 : sortStr.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
