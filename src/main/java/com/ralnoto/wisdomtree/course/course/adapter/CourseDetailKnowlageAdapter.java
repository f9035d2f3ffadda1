/*
 * Shows lesson knowledge cards, one card per row, as a title above a body text. Rows are built in
 * code by getLayout rather than inflated. The ids getLayout gives the two TextViews are what
 * getView later looks up and caches in a Holder, so a recycled row can be reused.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.CourseKnowlage.LessonCard;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.util.List;

/**
 * 课程详情 详细知识点
 */
public class CourseDetailKnowlageAdapter extends BaseAdapter {
	private Context context;
	private List<LessonCard> lessonCards;

	public CourseDetailKnowlageAdapter(Context context, List<LessonCard> lessonCards) {
		this.context = context;
		this.lessonCards = lessonCards;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list never asks getView for any position.
		return lessonCards == null ? 0 : lessonCards.size();
	}

	@Override
	public Object getItem(int position) {
		return lessonCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LessonCard lessonCard = lessonCards.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = getLayout();
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.detail_knowlage_title);
			holder.content = (TextView) convertView.findViewById(R.id.detail_knowlage_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Clears any listener a recycled row carried; View.setOnClickListener still marks the row
		// clickable even when it is given null.
		convertView.setOnClickListener(null);
		holder.title.setText(lessonCard.title);
		holder.content.setText(lessonCard.content);
		return convertView;
	}

	private LinearLayout getLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Sets 10 dp of padding on all four sides, converted to pixels for the current screen
		// density by DisplayUtil.dip2px.
		layout.setPadding(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 10),
				DisplayUtil.dip2px(context, 10));
		TextView title = new TextView(context);
		title.setTextSize(18);
		// Assigning the R.id values here is what lets findViewById in getView find these views
		// inside a layout built in code.
		title.setId(R.id.detail_knowlage_title);
		title.setTextColor(Color.parseColor("#FF333333"));
		layout.addView(title);

		TextView content = new TextView(context);
		content.setTextSize(14);
		content.setId(R.id.detail_knowlage_content);
		content.setTextColor(Color.parseColor("#FFACACAC"));
		layout.addView(content);
		return layout;
	}

	private class Holder {
		private TextView title;
		private TextView content;
	}
}
