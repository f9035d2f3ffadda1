/*
 * Turns groups of courses into one flat list and draws each course as a list row with picture,
 * school and teacher, date range, price or joined state, and a type header. divideType rebuilds
 * the backing list that getCount, getItem, getItemContent and getView read. getView uses the info
 * and prevInfo fields as scratch state for the current and previous rows. Each price view shares
 * the listener passed to the constructor and carries its row's CourseList as a tag.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson.Course;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson.CourseList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CourseFragmentAdapter extends BaseAdapter {

	/**
	 * Rows in input order, so a group's items sit next to each other; each row's typeName was
	 * copied from its group by divideType.
	 */
	private ArrayList<CourseList> courseDetList = new ArrayList<CourseList>();
	private Context ctx;
	private OnClickListener listener;
	private SimpleDateFormat sf;
	/**
	 * Set by every getView call; prevInfo is reassigned only for positions above 0.
	 */
	private CourseList info;
	private CourseList prevInfo;

	@SuppressLint("SimpleDateFormat")
	public CourseFragmentAdapter(Context ctx, OnClickListener listener) {
		this.ctx = ctx;
		this.listener = listener;
		sf = new SimpleDateFormat("MM/dd");
	}

	/**
	 * Clears first, so null or empty input leaves the adapter empty; skips groups with a null
	 * typeName or an empty list, and items with a null courseId.
	 */
	public void divideType(ArrayList<MainCourseInfoJson.Course> list) {
		courseDetList.clear();
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Course cdList = list.get(i);
			if (cdList == null || cdList.typeName == null
					|| (cdList.list == null || cdList.list.size() <= 0)) {
				continue;
			}
			for (CourseList courseDet : cdList.list) {
				if (courseDet == null || courseDet.courseId == null) {
					continue;
				}
				// Writes into the caller's object so getView can compare adjacent rows' typeName
				// to decide where a header goes.
				courseDet.typeName = cdList.typeName;
				courseDetList.add(courseDet);
			}
		}
	}

	public void refreshListView() {
		for (CourseList courseDet : courseDetList) {
		}
	}

	@Override
	public int getCount() {
		return courseDetList.size();
	}

	@Override
	public Object getItem(int position) {
		return courseDetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when divideType reorders the data.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is built only when a row is inflated; recycled rows reuse the one stored in the
		// tag.
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_type_course, null);
			holder = new ViewHolder();
			holder.picImg = (ImageView) convertView.findViewById(R.id.picImg);
			holder.courseName = (TextView) convertView.findViewById(R.id.courseName);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.tv_course_type = (TextView) convertView.findViewById(R.id.tv_course_type);
			holder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
			// Keeps the layout's original price background so recycled rows can get it back after
			// a joined row cleared it.
			holder.priceBg = holder.priceTv.getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		info = courseDetList.get(position);
		if (position > 0) {
			prevInfo = courseDetList.get(position - 1);
		}
		holder.priceTv.setOnClickListener(listener);
		// The tag lets the shared click listener tell which course's price view was tapped.
		holder.priceTv.setTag(info);
		// Restores the background first, because a recycled view may still have it removed from an
		// earlier joined row.
		holder.priceTv.setBackgroundDrawable(holder.priceBg);
		holder.nameTv.setText(info.courseSchool + "\n\n" + info.teacherName);
		// The joined label needs a non-empty user id and isMy equal to 1; otherwise a price of
		// "99" shows as "￥  99", and "0", "0.0", the free word or an empty price shows the free
		// label.
		if (!TextUtils.isEmpty(AbleApplication.userId)
				&& info.isMy != null && info.isMy == 1) {
			holder.priceTv.setText("已加入");
			// setBackground exists only from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				holder.priceTv.setBackground(null);
			} else {
				holder.priceTv.setBackgroundDrawable(null);
			}
		} else if (!TextUtils.isEmpty(info.coursePrice)
				&& !info.coursePrice.equals("0")
				&& !info.coursePrice.equals("免费")
				&& !info.coursePrice.equals("0.0")) {
			holder.priceTv.setText("￥  " + info.coursePrice);
		} else {
			holder.priceTv.setText("限时免费");
		}
		holder.courseName.setText(info.courseName);
		holder.timeTv.setText(getFormatTime(info.courseSTime, info.courseETime));
		// show the type header only on the first item of each type group
		if (position == 0
				|| !info.typeName.equals(prevInfo.typeName)) {
			// Row 0 gets here through the short-circuit, so prevInfo is never read for it;
			// typeName is non-null because divideType keeps only named groups.
			holder.tv_course_type.setText(info.typeName);
			holder.tv_course_type.setVisibility(View.VISIBLE);
		} else {
			holder.tv_course_type.setVisibility(View.GONE);
		}
		AbleApplication.iLoader.displayImage(info.coursePicUrl,
				holder.picImg);
		return convertView;
	}

	/**
	 * 课程时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getFormatTime(String startTime, String endTime) {
		// Times are epoch-millisecond strings parsed by Long.valueOf, so text that is not a number
		// throws NumberFormatException; an empty end time returns the default label.
		String retTime = "随时加入";
		if (TextUtils.isEmpty(endTime)) {
			return retTime;
		}
		if (sf == null) {
			sf = new SimpleDateFormat("MM/dd");
		}
		StringBuffer sb = new StringBuffer();
		// The result has three lines, "MM/dd", "-" and "MM/dd"; with no start time the first line
		// is blank.
		if (!TextUtils.isEmpty(startTime)) {
			sb.append(sf.format(new Date(Long.valueOf(startTime)))).append(
					"\n-\n");
		} else {
			sb.append("\n-\n");
		}
		sb.append(sf.format(new Date(Long.valueOf(endTime))));
		retTime = sb.toString();
		return retTime;
	}

	/**
	 * Returns null past the end, including position 0 on an empty list; a negative position still
	 * reaches get and throws.
	 */
	public CourseList getItemContent(int position) {
		if (position > courseDetList.size() - 1) {
			return null;
		} else {
			return courseDetList.get(position);
		}
	}

	public static class ViewHolder {
		public ImageView picImg;
		public TextView courseName;
		public TextView nameTv;
		public TextView tv_course_type;
		public TextView timeTv;
		public TextView priceTv;
		public Drawable priceBg;
	}

}
