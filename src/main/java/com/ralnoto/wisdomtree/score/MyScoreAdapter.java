/*
 * Binds each CourseReport in the activity's shared list to a row with image, course name, end date
 * and a status label chosen from courseType and state. getView reuses the row passed in, so each
 * call first hides both labels and shows the end-time view, then sets what this row needs. The two
 * label colors are read from resources once, in the constructor.
 */
package com.ralnoto.wisdomtree.score;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;

import java.util.ArrayList;

public class MyScoreAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The activity changes this same list and then calls notifyDataSetChanged.
	 */
	private ArrayList<MyScoreActivity.CourseReport> crs;
	private int green;
	private int red;

	public MyScoreAdapter(Context mContext, ArrayList<MyScoreActivity.CourseReport> mCrs) {
		this.context = mContext;
		this.crs = mCrs;
		this.green = mContext.getResources().getColor(R.color.course_text);
		this.red = mContext.getResources().getColor(R.color.red);
	}

	@Override
	public int getCount() {
		return crs.size();
	}

	@Override
	public Object getItem(int position) {
		return crs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int p, View cv, ViewGroup parent) {
		if (cv == null) {
			cv = View.inflate(context, R.layout.activity_myscore_item, null);
		}
		MyScoreActivity.CourseReport cr = crs.get(p);

		ImageView img = (ImageView) cv.findViewById(R.id.img);
		TextView resulting = (TextView) cv.findViewById(R.id.resulting);
		// Reset because a recycled row may still show the previous row's label.
		resulting.setVisibility(View.GONE);
		TextView resulted = (TextView) cv.findViewById(R.id.resulted);
		resulted.setVisibility(View.GONE);
		TextView courseName = (TextView) cv.findViewById(R.id.courseName);
		TextView endTime = (TextView) cv.findViewById(R.id.endTime);
		endTime.setVisibility(View.VISIBLE);

		AbleApplication.iLoader.displayImage(cr.courseImg, img);

		// courseType "1" maps state "1" and "3" to red text in resulting and state "2" to the
		// score in green in resulted, e.g. stuResult "85" shows "85分".
		if ("1".equals(cr.courseType)) {
			if ("1".equals(cr.state)) {
				resulting.setVisibility(View.VISIBLE);
				resulting.setTextColor(red);
				resulting.setText("查看成绩");
			} else if ("2".equals(cr.state)) {
				resulted.setVisibility(View.VISIBLE);
				resulted.setTextColor(green);
				resulted.setText(cr.stuResult + "分");
			} else if ("3".equals(cr.state)) {
				resulting.setVisibility(View.VISIBLE);
				resulting.setTextColor(red);
				resulting.setText("成绩统计中");
			}
		} else if ("0".equals(cr.courseType)) {
			// 查看详情
			resulting.setVisibility(View.VISIBLE);
			// Every courseType "0" row gets the same red label, whatever its state.
			resulting.setTextColor(red);
			resulting.setText("查看详情");
		}

		courseName.setText(cr.courseName);
		// An empty date hides the text but keeps its space; otherwise at most ten characters are
		// kept and dashes become dots, so yyyy-MM-dd HH:mm shows as yyyy.MM.dd.
		if (TextUtils.isEmpty(cr.courseEndDate)) {
			endTime.setVisibility(View.INVISIBLE);
		} else {
			endTime.setText("结束时间  "
					+ (cr.courseEndDate.length() > 10 ? cr.courseEndDate.substring(0, 10) : cr.courseEndDate).replace("-", "."));
		}

		return cv;
	}

}
