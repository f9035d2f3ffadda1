/*
 * Binds a list of exam records to reusable list rows and picks, for each row, which of the
 * optional views to show. A `Holder` stored in the row's tag keeps the looked-up child views, so
 * recycled rows skip `findViewById`. `setList` replaces the data and the `recruitType` and then
 * asks the list to redraw. `getView` first hides every optional view. It then shows views by exam
 * `type` and `state`, and finally lets `lateState` override the score and state views.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class HomeworkAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<HomeworkResult.ExamInfo> examInfos = null;

	/**
	 * Stays null until `setList` is called; it is read only for a type "1", state "3" exam that
	 * already has a score.
	 */
	private String recruitType = null;
	/**
	 * Both colours are resolved once in the constructor; `getView` uses them for type "2" (red)
	 * and type "1" (black) names, and red again for `lateState` "1".
	 */
	private int red = 0, black = 0;

	public HomeworkAdapter(Context context,
			ArrayList<HomeworkResult.ExamInfo> examInfos) {
		this.context = context;
		this.examInfos = examInfos;

		red = context.getResources().getColor(R.color.red);
		black = context.getResources().getColor(R.color.text_color3);
	}

	public void setList(ArrayList<HomeworkResult.ExamInfo> examInfos, String recruitType) {
		this.examInfos = examInfos;
		this.recruitType = recruitType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list is used as given and never null-checked, so callers must pass a non-null list
		// to both the constructor and `setList`.
		return examInfos.size();
	}

	@Override
	public HomeworkResult.ExamInfo getItem(int position) {
		return examInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null;
		// A null `convertView` means no row to recycle, so one is inflated and its holder is
		// attached as the tag; otherwise the earlier holder is reused.
		if (convertView == null) {
			h = new Holder();
			convertView = View.inflate(context,
					R.layout.course_homework_item, null);

			h.itemIcon = (ImageView) convertView.findViewById(R.id.icon);
			h.name = (TextView) convertView.findViewById(R.id.item_name);
			h.hint = (TextView) convertView.findViewById(R.id.hint);
			h.startTimeLayout = (LinearLayout) convertView
					.findViewById(R.id.start_time_layout);
			h.startTime = (TextView) convertView
					.findViewById(R.id.start_time);
			h.endTimeLayout = (LinearLayout) convertView
					.findViewById(R.id.end_time_layout);
			h.endTime = (TextView) convertView.findViewById(R.id.end_time);
			h.availableTime = (TextView) convertView
					.findViewById(R.id.available_time);
			h.score = (TextView) convertView.findViewById(R.id.score);
			h.state = (TextView) convertView.findViewById(R.id.state);

			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		HomeworkResult.ExamInfo examInfo = examInfos.get(position);
		// `replace` removes newlines and tabs anywhere in the name, while `trim` only strips the
		// ends; for example "Unit\n 1\t" becomes "Unit 1".
		h.name.setText(examInfo.name.replace("\n", "").replace("\t", "").trim());
		h.startTime.setText(examInfo.beginTime);
		h.availableTime.setText("限时" + examInfo.limitTime + "分钟");

//		无截止时间
		if(TextUtils.isEmpty(examInfo.endTime.trim())) {
			h.endTime.setText("未设置");
		}else {
			h.endTime.setText(examInfo.endTime);
		}
		

		// A recycled row still carries the visibility set for an earlier item, so every optional
		// view is hidden here and each branch below shows only what it needs.
		h.itemIcon.setVisibility(View.GONE);
		h.hint.setVisibility(View.GONE);
		h.startTimeLayout.setVisibility(View.GONE);
		h.endTimeLayout.setVisibility(View.GONE);
		h.availableTime.setVisibility(View.GONE);
		h.score.setVisibility(View.GONE);
		h.state.setVisibility(View.GONE);

		// 补考
		if ("2".equals(examInfo.type)) {
			h.name.setTextColor(red);
			if ("1".equals(examInfo.state)) {
				// The make-up hint and icon appear only when `parentId` is non-empty and not "0".
				if(!TextUtils.isEmpty(examInfo.parentId) && !"0".equals(examInfo.parentId)) {
					h.hint.setText("补考");
					h.hint.setVisibility(View.VISIBLE);
					h.itemIcon.setVisibility(View.VISIBLE);
				}
				h.startTimeLayout.setVisibility(View.VISIBLE);
				h.endTimeLayout.setVisibility(View.VISIBLE);
				h.availableTime.setVisibility(View.VISIBLE);
			} else if ("2".equals(examInfo.state)) {
				h.startTimeLayout.setVisibility(View.VISIBLE);
				h.endTimeLayout.setVisibility(View.VISIBLE);
				h.availableTime.setVisibility(View.VISIBLE);
				h.hint.setVisibility(View.VISIBLE);
				h.hint.setText("未完成");
			} else if ("3".equals(examInfo.state)) {
				h.startTimeLayout.setVisibility(View.VISIBLE);
				h.endTimeLayout.setVisibility(View.VISIBLE);
				h.availableTime.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(examInfo.score)) {
					h.hint.setText("待批阅");
				}else {
					h.hint.setText("已批阅");
				}
				
				h.hint.setVisibility(View.VISIBLE);
			} else if ("4".equals(examInfo.state)) {
				// This writes "0" back into the shared `ExamInfo`, so the item itself now holds a
				// score after being drawn once.
				if(TextUtils.isEmpty(examInfo.score)) {
					examInfo.score = "0";
				}
				h.score.setText(examInfo.score);
				h.score.setVisibility(View.VISIBLE);
			} else if ("5".equals(examInfo.state)) {
				h.hint.setText("退回重做");
				h.hint.setVisibility(View.VISIBLE);
				h.itemIcon.setVisibility(View.VISIBLE);
				h.startTimeLayout.setVisibility(View.VISIBLE);
				h.endTimeLayout.setVisibility(View.VISIBLE);
				h.availableTime.setVisibility(View.VISIBLE);
			}
		}else if("1".equals(examInfo.type)) { // 正考
			h.name.setTextColor(black);
			if ("1".equals(examInfo.state)) {
				h.endTimeLayout.setVisibility(View.VISIBLE);
			} else if ("2".equals(examInfo.state)) {
				h.endTimeLayout.setVisibility(View.VISIBLE);
			} else if ("3".equals(examInfo.state)) {
				if(TextUtils.isEmpty(examInfo.score)){
					h.hint.setText("待批阅");
					h.hint.setVisibility(View.VISIBLE);
					h.endTimeLayout.setVisibility(View.VISIBLE);
				}else {
					// With `recruitType` "1" the actual score is shown; any other value, including
					// null, shows the "已批阅" hint with the end time instead.
					if("1".equals(recruitType)) {
						h.score.setText(examInfo.score);
						h.score.setVisibility(View.VISIBLE);
					}else {
						h.hint.setText("已批阅");
						h.hint.setVisibility(View.VISIBLE);
						h.endTimeLayout.setVisibility(View.VISIBLE);
					}
				}
			} else if ("4".equals(examInfo.state)) {
				if(TextUtils.isEmpty(examInfo.score)) {
					examInfo.score = "0";
				}
				h.score.setText(examInfo.score);
				h.score.setVisibility(View.VISIBLE);
			} else if ("5".equals(examInfo.state)) {
				h.itemIcon.setVisibility(View.VISIBLE);
				h.hint.setText("退回重做");
				h.hint.setVisibility(View.VISIBLE);
				h.endTimeLayout.setVisibility(View.VISIBLE);
			} 
		}

		// 迟交
		if ("3".equals(examInfo.lateState)) {
			h.state.setText("已拒绝");
			h.state.setVisibility(View.VISIBLE);
			h.score.setVisibility(View.GONE);
		} else if ("2".equals(examInfo.lateState)) {
			h.state.setText("审核中");
			h.state.setVisibility(View.VISIBLE);
			h.score.setVisibility(View.GONE);
		} else if ("1".equals(examInfo.lateState)) {
			h.name.setTextColor(red);
		}

		return convertView;
	}

	/**
	 * One holder per inflated row, reached through the row's tag; its fields are filled once on
	 * inflation.
	 */
	private final class Holder {
		private ImageView itemIcon = null;
		private TextView name = null;
		private LinearLayout startTimeLayout = null;
		private TextView startTime = null;
		private LinearLayout endTimeLayout = null;
		private TextView endTime = null;
		private TextView availableTime = null;
		private TextView hint = null;
		private TextView score = null;
		private TextView state = null;
	}
}
