/*
 * Shows a list of chapters and lets the user pick exactly one. A row is drawn as selected when its
 * chapterId, as a string, equals `chapter`. Binding that row reports it to the listener with
 * isDefault true. Tapping another row makes it the new `chapter`, reports it with isDefault false,
 * then redraws the list so only that row looks selected. The listener must be set before the list
 * binds, because getView calls it for the matching row without a null check.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirResult;

import java.util.ArrayList;

public class NoteDetailTagChapterAdapter extends BaseAdapter {

	private ArrayList<CourseDirResult.ChapterInfo> cwas;
	
	private LayoutInflater li;
	
	private String chapter;
	/**
	 * Position of the selected row, or -1 until a row matches or is tapped; the click handler
	 * compares against it so that tapping the current row is ignored.
	 */
	private int index = -1;
	
	private ChapterItemListener listener;
	
	public interface ChapterItemListener {
		public void chapterClick(CourseDirResult.ChapterInfo cwa, String txtNum, boolean isDefault);
	}
	
	public void setListener(ChapterItemListener listener) {
		this.listener = listener;
	}

	public NoteDetailTagChapterAdapter(Context context, String chapter, ArrayList<CourseDirResult.ChapterInfo> cwas) {
		li = LayoutInflater.from(context);
		this.chapter = chapter;
		this.cwas = cwas;
	}
	
	@Override
	public int getCount() {
		return cwas.size();
	}

	@Override
	public Object getItem(int position) {
		return cwas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = li.inflate(R.layout.course_note_details_edit_tag_chapter, null);
		}
		
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout);
		View line1 = convertView.findViewById(R.id.line1);
		View check = convertView.findViewById(R.id.check);
		TextView text = (TextView) convertView.findViewById(R.id.name);
		View line2 = convertView.findViewById(R.id.line2);
		View line3 = convertView.findViewById(R.id.line3);
		
		final CourseDirResult.ChapterInfo cwa = cwas.get(position);
		
		// Concatenating with "" turns the id into a string, so chapterId 12 matches chapter "12".
		// This branch runs every time the selected row is bound, so the listener can hear
		// isDefault true many times as the list scrolls or refreshes.
		if (chapter.equals(cwa.chapterId + "")) {
			check.setBackgroundResource(R.drawable.cb_checked);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.VISIBLE);
			layout.setBackgroundColor(Color.parseColor("#FFFFFBEE"));
			
			index = position;
			
			listener.chapterClick(cwa, cwa.txtNum, true);
		} else {
			check.setBackgroundResource(R.drawable.cb_unchecked);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.GONE);
			layout.setBackgroundColor(Color.parseColor("#FFF6F6F6"));
		}
		
		text.setText(cwa.txtNum);
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a tap, notifyDataSetChanged rebinds the visible rows, so the old row
				// reverts to unchecked. Binding the new row then also fires chapterClick with
				// isDefault true, right after the false call made here.
				if (index != position) {
					chapter = cwa.chapterId + "";
					index = position;
					listener.chapterClick(cwa, cwa.txtNum, false);
					notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}
	
}
