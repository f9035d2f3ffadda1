/*
 * Lists notes, each with a creation time, a supplement count, HTML content cut to 140 characters,
 * a tag strip and an image strip. Each row's view lookups are held in a Holder stored under tag_0.
 * The bound NoteInfo is stored under tag_1, so code holding a row can find its note. The image
 * click listener passed to the constructor is attached to every row's image view.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.NoteInfo;
import com.ralnoto.wisdomtree.widget.MyTagView;
import com.ralnoto.wisdomtree.widget.NoteImageView;

import java.util.ArrayList;

public class NoteListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private NoteImageView.OnImageClickListener listener;
	private ArrayList<NoteInfo> nis;
	/**
	 * Both margins come from the same dp10 dimension and are passed to each row's tag view through
	 * setMaxW.
	 */
	private float l, r;

	public NoteListAdapter(Context context, ArrayList<NoteInfo> nis,
			NoteImageView.OnImageClickListener listener) {
		inflater = LayoutInflater.from(context);
		this.nis = nis;
		this.listener = listener;
		l = context.getResources().getDimension(R.dimen.dp10);
		r = context.getResources().getDimension(R.dimen.dp10);
	}

	/**
	 * Swaps in a new list reference and redraws the list view.
	 */
	public void setData(ArrayList<NoteInfo> nis) {
		this.nis = nis;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nis.size();
	}

	@Override
	public Object getItem(int position) {
		return nis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NoteInfo ni = nis.get(position);
		Holder holder;
		// The holder is built once per inflated row, so findViewById runs only for new views;
		// recycled rows reuse the stored lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.course_note_list_item, null);
			holder = new Holder();
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.count = (TextView) view.findViewById(R.id.count);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.tagView = (MyTagView) view.findViewById(R.id.tagView);
			holder.niView = (NoteImageView) view.findViewById(R.id.niView);
			view.setTag(R.id.tag_0, holder);
		}else{
			holder = (Holder) view.getTag(R.id.tag_0);
		}
		view.setTag(R.id.tag_1, ni);
		holder.time.setText(ni.createTime);
		holder.count.setText(String.valueOf(ni.supplementCount));
		CharSequence text = Html.fromHtml(ni.content);
		holder.content.setText(text);
		// The 140 limit counts displayed characters, and the cut is made after parsing.
		if (text.length() > 140) {
			// A 200-character text becomes its first 140 characters plus "...", 143 characters in
			// all. Styling spans in the kept part survive, because the cut is made on the parsed
			// text.
			holder.content.setText(TextUtils.concat(text.subSequence(0, 140),
					"..."));
		}
		holder.tagView.setMaxW(l, r);
		// Tags are cleared before refilling because the row may be recycled. Custom tag names come
		// first, then chapter-lesson numbers, and each is skipped when empty.
		holder.tagView.clearView();
		for (NoteInfo.CustomTag ct : ni.noteContentTagDtos) {
			if (!TextUtils.isEmpty(ct.name)) {
				holder.tagView.setData(ct.name, true);
			}
		}
		for (int i=0;i<ni.noteContentChapterLessonDtos.size();i++) {
			if (!TextUtils.isEmpty(ni.noteContentChapterLessonDtos.get(i).number)) {
				holder.tagView.setData(ni.noteContentChapterLessonDtos.get(i).number,true);
			}
		}
		String[] urls = getUrls(ni);
		holder.niView.setUrls(urls);
		holder.niView.setOnImageClick(listener);
		
		return view;
	}

	/**
	 * Returns null, not an empty array, when the note has no data apps. Otherwise it returns their
	 * URLs in list order, so three apps give a three-element array.
	 */
	private String[] getUrls(NoteInfo info) {
		String[] urls = null;
		if (info.dataApps.size() != 0) {
			int size = info.dataApps.size();
			urls = new String[size];
			for (int i = 0; i < size; i++) {
				urls[i] = info.dataApps.get(i).url;
			}
		}
		return urls;
	}

	private class Holder {
		private TextView time;
		private TextView count;
		private MyTagView tagView;
		private TextView content;
		private NoteImageView niView;
	}
}
