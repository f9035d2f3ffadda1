/*
 * Feeds a RecyclerView of course cards, where the type given to the constructor picks both the row
 * layout and the data. Type 2 binds courseList items, every other type binds the list of
 * BCCourseInfo. Each bound row stores its item as the view's tag, and a click hands the type and
 * that tag to RecycleItemClickListener.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.bumptech.glide.Glide;

import java.util.List;

public class MainCourseRecyclerAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private List<BCCourseInfo> list;
	private List<MainCourseInfoJson.CourseList> courseList;
	/**
	 * Fixed for the adapter's life; every row uses the layout it picks, since getItemViewType is
	 * not overridden.
	 */
	private int type;
	private Context context;

	private RecycleItemClickListener mItemClickListener;

	public MainCourseRecyclerAdapter(Context context,
			List<BCCourseInfo> datas, List<MainCourseInfoJson.CourseList> courseData, int type) {
		this.list = datas;
		this.courseList = courseData;
		this.type = type;
		this.context = context;
	}

	/**
	 * 设置Item点击监听
	 */
	public void setItemClickListener(RecycleItemClickListener listener) {
		// Set this before rows are created: onCreateViewHolder attaches the click handler only
		// when a listener is present, so rows made earlier stay unclickable.
		this.mItemClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View view = null;

		// Type 1 uses recyclerview0, types 2, 3 and 5 recyclerview1, type 4 recyclerview2 and type
		// 6 recyclerview3.
		if (type == 1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_main_course_recyclerview0, viewGroup, false);
		} else if (type == 2 || type == 3) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_main_course_recyclerview1, viewGroup, false);
		} else if (type == 4) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_main_course_recyclerview2, viewGroup, false);
		} else if (type == 5) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_main_course_recyclerview1, viewGroup, false);
		} else if (type == 6) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_main_course_recyclerview3, viewGroup, false);
		}

		RecyclerView.ViewHolder viewHolder = new MyViewHolder(view);
			
		if (mItemClickListener != null) {
			view.setOnClickListener(this);
		}
		return viewHolder;
	}

	@Override
	public void onClick(View v) {
		if (mItemClickListener != null) {
			// The tag is the row's CourseList for type 2 and its BCCourseInfo otherwise, set in
			// onBindViewHolder.
			mItemClickListener.onItemClick(type, v.getTag());
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		if (type == 2) {// 专题推荐
			MainCourseInfoJson.CourseList course = courseList.get(i);
			MyViewHolder holder = (MyViewHolder) viewHolder;
			holder.itemView.setTag(course);
			holder.title.setText(Html.fromHtml(course.courseName));
			// Only an empty price, "0", "0.0" or "免费" shows the green limited-time-free label; any
			// other string shows in black after a yuan sign. Example: "9.9" shows as ￥ 9.9, and
			// "0.00", not in the list, shows as ￥ 0.00.
			if (!TextUtils.isEmpty(course.coursePrice) && !course.coursePrice.equals("0") && !course.coursePrice.equals("免费") && !course.coursePrice.equals("0.0")) {
				holder.content.setText(Html.fromHtml("<font color=#000000>" + "￥ " + course.coursePrice + "</font>"));
			} else{
				holder.content.setText(Html.fromHtml("<font color=#59a955>" + "限时免费" + "</font>"));
			}
			
			Glide.with(context).load(course.coursePicUrl).asBitmap().centerCrop()
					.placeholder(R.drawable.load_default_img).error(R.drawable.load_default_img)
					.into(holder.picture);

		} else {
			BCCourseInfo course = list.get(i);
			MyViewHolder holder = (MyViewHolder) viewHolder;
			holder.itemView.setTag(course);
			holder.title.setText(Html.fromHtml(course.name));
			// Type 1 shows the brief; other types show the learner count, with a null count shown
			// as 0.
			if (type != 1) {
				if (course.studentCount != null) {
					holder.content.setText(course.studentCount + "人在学习");					
				} else {
					holder.content.setText("0人在学习");
				}
			} else {
				holder.content.setText(course.brief);
			}
			
			Glide.with(context).load(course.indexImage).asBitmap().centerCrop()
					.placeholder(R.drawable.load_default_img).error(R.drawable.load_default_img)
					.into(holder.picture);
		}

	}

	@Override
	public int getItemCount() {
		// Returns 0 only when both lists are null; type 2 counts courseList and every other type
		// counts list.
		if (list == null && courseList == null) {
			return 0;
		}
		if (type == 2) {
			return courseList.size();
		} else {
			return list.size();
		}
	}

	/**
	 * ViewHolder
	 */
	public static class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView picture;
		public TextView title;
		public TextView content;

		/**
		 * Every layout above must contain image_view, title and content, since these lookups are
		 * shared by all types.
		 */
		public MyViewHolder(View view) {
			super(view);
			this.picture = (ImageView) view.findViewById(R.id.image_view);
			this.title = (TextView) view.findViewById(R.id.title);
			this.content = (TextView) view.findViewById(R.id.content);
		}
	}

	/**
	 * 单击事件监听器
	 */
	public interface RecycleItemClickListener {
		/**
		 * Receives the adapter's type and the clicked row's tag.
		 */
		void onItemClick(int type, Object object);
	}

}
