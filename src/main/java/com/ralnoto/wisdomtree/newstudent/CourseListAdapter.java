/*
 * Renders each RecruitList course as a row with a rounded cover image, its name and a month/day
 * date range. It reads the caller's list by reference, so changes show after notifyDataSetChanged.
 * The adapter is also its own image-loading listener and replaces each loaded or failed image with
 * a rounded bitmap.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class CourseListAdapter extends BaseAdapter implements ImageLoadingListener{

	private Context ctx;
	private ArrayList<RecruitList> list;

	public CourseListAdapter(Context ctx, ArrayList<RecruitList> list) {
		this.list = list;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// A null list still reports one row, which getView hides by setting the course layout to
		// GONE.
		return list == null ? 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Recycled rows are reused as is, so every field below is set again for each position.
		if (v == null) {
			v = View.inflate(ctx, R.layout.adapter_cousre_list_item, null);
		}

		LinearLayout course = (LinearLayout) v.findViewById(R.id.course);
		ImageView courseImage = (ImageView) v.findViewById(R.id.courseImage);
		TextView courseName = (TextView) v.findViewById(R.id.courseName);
		TextView courseTime = (TextView) v.findViewById(R.id.courseTime);
		if (list != null) {
			RecruitList rl = list.get(position);

			if (!TextUtils.isEmpty(rl.courseImg)) {
				AbleApplication.iLoader.displayImage(rl.courseImg, courseImage, this);
			} else {
				// Cancelling any pending load on a recycled view stops an earlier course's image
				// from replacing this placeholder.
				AbleApplication.iLoader.cancelDisplayTask(courseImage);
				courseImage.setImageBitmap(FileUtil.getImageCircle(ctx, R.drawable.head_default, 5, "#ffffffff"));
			}
			courseName.setText(rl.courseName);
			String s = "";
			// Dates are read by position, characters 5-7 as month and 8-10 as day, so a yyyy-MM-dd
			// value becomes MM/dd. The length check keeps the substrings in range. Start and end
			// give MM/dd-MM/dd, start only gives MM/dd-, end only gives -MM/dd, and neither leaves
			// the text empty.
			if (rl.startRunTime != null && rl.startRunTime.length() >= 10) {
				s += rl.startRunTime.substring(5, 7) + "/" + rl.startRunTime.substring(8, 10);
				if (rl.endRunTime != null && rl.endRunTime.length() >= 10) {
					s += "-" + rl.endRunTime.substring(5, 7) + "/" + rl.endRunTime.substring(8, 10);
				} else {
					s += "-";
				}
				s = "课程时间: " + s;
			} else if (rl.endRunTime != null && rl.endRunTime.length() >= 10) {
				s += "-" + rl.endRunTime.substring(5, 7) + "/" + rl.endRunTime.substring(8, 10);
				s = "课程时间: " + s;
			}
			courseTime.setText(s);
		} else {
			course.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	/**
	 * A failed load falls back to the rounded default picture.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		((ImageView) view).setImageBitmap(FileUtil.getImageCircle(ctx, R.drawable.head_default, 5, "#ffffffff"));
	}

	/**
	 * The rounded bitmap is built from the image URI, with the default picture as its fallback.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		((ImageView) view).setImageBitmap(FileUtil.getImageCircle(ctx, imageUri, 5, "#ffffffff", R.drawable.head_default));
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

}
