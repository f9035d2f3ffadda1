/*
 * Lists notebooks with a cover image and a name, and lets the user pick one by tapping its row.
 * The pick is highlighted and reported to a NotebookChooseListener. Row views are cached per
 * position instead of recycled. The selected position and its indicator view are kept in the
 * adapter, so a new pick can clear the old highlight.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.NotebookInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseNotebookAdapter extends BaseAdapter {
	private ArrayList<NotebookInfo> notebooks;
	private LayoutInflater li;
	/**
	 * Row views keyed by the position as a string; once a position is inflated, it always gets the
	 * same view back.
	 */
	private HashMap<String, View> vs;
	/**
	 * Selected position, or -1 while nothing has been chosen.
	 */
	private int index = -1;
	/**
	 * Indicator view of the current selection, whose background is cleared when another row is
	 * picked.
	 */
	private View previous;
	private NotebookChooseListener listener;

	public ChooseNotebookAdapter(Context context,
			ArrayList<NotebookInfo> notebooks) {
		this.notebooks = notebooks;
		li = LayoutInflater.from(context);
		vs = new HashMap<String, View>();
	}

	public void setListener(NotebookChooseListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return notebooks.size();
	}

	@Override
	public Object getItem(int arg0) {
		return notebooks.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View itemView;
		if (vs.get("" + position) == null) {
			itemView = li.inflate(R.layout.course_note_notebookschoose_item,
					null);
			vs.put("" + position, itemView);
		} else {
			itemView = vs.get("" + position);
		}
		final NotebookInfo info = notebooks.get(position);
		final View seleted = itemView.findViewById(R.id.notebookSelected);
		ImageView logo = (ImageView) itemView.findViewById(R.id.notebookLogo);
		TextView name = (TextView) itemView.findViewById(R.id.notebookName);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row that is already selected does nothing. For example, picking row
				// 2 and then row 5 clears row 2's indicator, highlights row 5, sets index to 5 and
				// reports notebooks.get(5).
				if (index != position) {
					if (previous != null) {
						previous.setBackgroundColor(0);
					}
					seleted.setBackgroundResource(R.drawable.notebook_choose_sel);
					previous = seleted;
					index = position;
					listener.chooseListener(notebooks.get(position));
				}
			}
		});
		
		// An empty or null cover URL falls back to a bundled icon; otherwise the shared image
		// loader in AbleApplication fetches the cover.
		if (TextUtils.isEmpty(info.coverURL)) {
			logo.setImageResource(R.drawable.icon_make_homework);
		} else {
			AbleApplication.iLoader.displayImage(info.coverURL, logo);
		}
		name.setText(info.courceName);
		// Re-applies the highlight on redraw and points previous at this row's indicator, so a
		// later pick clears the right view.
		if (index == position) {
			seleted.setBackgroundResource(R.drawable.notebook_choose_sel);
			previous = seleted;
		} else {
			seleted.setBackgroundColor(0);
		}
		return itemView;
	}

	public interface NotebookChooseListener {
		public void chooseListener(NotebookInfo info);
	}
}
