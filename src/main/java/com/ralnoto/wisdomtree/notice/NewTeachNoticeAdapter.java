/*
 * Binds TeachNoticeInfo entries into notice rows that show an avatar, author, course, title, an
 * HtmlView content preview and a day label. It reads the list passed in by reference, so the owner
 * changes that list and then calls notifyDataSetChanged. The scroll state set through
 * setScrollView's sibling setScrollState is passed to every HtmlView.setContent call.
 */
package com.ralnoto.wisdomtree.notice;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.TeachNoticeInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.NoteImageView;

import java.util.ArrayList;

public class NewTeachNoticeAdapter extends BaseAdapter {

	private ArrayList<TeachNoticeInfo> infos;
	private NoteImageView.OnImageClickListener listener;
	/**
	 * 0 is the idle scroll state, which is also the starting value.
	 */
	private int scrollState = 0;

	public NewTeachNoticeAdapter(ArrayList<TeachNoticeInfo> infos,
			NoteImageView.OnImageClickListener listener) {
		this.infos = infos;
		this.listener = listener;
	}

	private class Holder {
		private ImageView photo;
		private TextView name;
		private TextView courseName;
		private TextView title;
		private HtmlView content;
		private TextView date;
	}

	/**
	 * Called from NewTeachNoticeActivity's scroll listener; the stored state reaches each row's
	 * HtmlView.setContent on the next bind.
	 */
	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
		// refresh once scrolling has stopped (idle state)
		if (scrollState == 0) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from infos, so getItem and getItemId carry no data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = View.inflate(parent.getContext(), R.layout.new_notice_item,
					null);
			Holder h = new Holder();
			h.photo = (ImageView) v.findViewById(R.id.photo);
			h.name = (TextView) v.findViewById(R.id.name);
			h.courseName = (TextView) v.findViewById(R.id.courseName);
			h.title = (TextView) v.findViewById(R.id.title);
			h.content = (HtmlView) v.findViewById(R.id.content);
			// The preview text colour and end ellipsis are set once per inflated view and kept
			// through reuse.
			h.content.getTextView().setTextColor(Color.parseColor("#999999"));
			h.content.getTextView().setEllipsize(TextUtils.TruncateAt.END);
			h.date = (TextView) v.findViewById(R.id.date);
			v.setTag(h);
		}
		Holder h = (Holder) v.getTag();
		TeachNoticeInfo noticeInfo = infos.get(position);
		if (!TextUtils.isEmpty(noticeInfo.photoUrl)) {
			if (!noticeInfo.photoUrl.startsWith("http://")) {
				noticeInfo.photoUrl = IP.BASE_IMG + noticeInfo.photoUrl;
			}
			AbleApplication.iLoader.displayImage(noticeInfo.photoUrl, h.photo);
		} else {
			// Cancels any load still aimed at this recycled ImageView and clears it, so another
			// row's avatar cannot appear here.
			AbleApplication.iLoader.cancelDisplayTask(h.photo);
			h.photo.setImageDrawable(null);
		}
		h.name.setText(Html.fromHtml(HtmlView
				.getTextFromHtml(noticeInfo.realName)));
		if (TextUtils.isEmpty(noticeInfo.courseName)) {
			// INVISIBLE keeps the course label's space in the row, whereas an empty title is
			// removed with GONE.
			h.courseName.setVisibility(View.INVISIBLE);
		} else {
			h.courseName.setVisibility(View.VISIBLE);
			h.courseName.setText(noticeInfo.courseName);
		}
		if (TextUtils.isEmpty(noticeInfo.title)) {
			h.title.setVisibility(View.GONE);
		} else {
			h.title.setVisibility(View.VISIBLE);
			h.title.setText(Html.fromHtml(HtmlView
					.getTextFromHtml(noticeInfo.title)));
		}
		h.content.setOnImageClickListener(listener);
		// text and imgs were extracted from the HTML content when the entry was added to the list.
		h.content.setContent(noticeInfo.text, noticeInfo.imgs, scrollState);
		h.date.setText(noticeInfo.days);
		return v;
	}
}
