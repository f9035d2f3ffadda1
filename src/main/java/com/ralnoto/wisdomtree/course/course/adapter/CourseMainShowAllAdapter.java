/*
 * Binds a list of recommended courses to a list view, one row per course showing its cover image,
 * course name, school, teacher and fee. Rows are reused by the list view, so every field is
 * written on each call to getView.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.CourseMainShowAllActivity;

import java.util.ArrayList;

public class CourseMainShowAllAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<CourseMainShowAllActivity.RecomCourse> courses;
	public CourseMainShowAllAdapter(Context context,ArrayList<CourseMainShowAllActivity.RecomCourse> course)
	{
		this.context = context;
		// The caller's list is stored as given, not copied, so getCount and getView always read
		// its current contents.
		this.courses = course;
	}
	@Override
	public int getCount()
	{
		return courses.size();
	}

	@Override
	public Object getItem(int position)
	{
		return courses.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A layout is inflated only when the list view has no recycled row to hand back. A
		// recycled row still holds the old text, which is why each field below is set
		// unconditionally.
		if(convertView==null)
		{
			convertView = View.inflate(context, R.layout.search_course_item_1, null);
		}
		
		CourseMainShowAllActivity.RecomCourse course = courses.get(position);
		
		// The image view sits inside the imgFrame container, and loading is handed to the
		// application's shared image loader.
		ImageView img  = (ImageView) convertView.findViewById(R.id.imgFrame).findViewById(R.id.frame_image_view);
		AbleApplication.iLoader.displayImage(course.img,img);
		
		TextView courseName = (TextView) convertView.findViewById(R.id.textView1);
		courseName.setText(course.courseName);
		
		TextView schoolName = (TextView) convertView.findViewById(R.id.textView2);
		
		TextView subjectCategory = (TextView) convertView.findViewById(R.id.textView3);
		
		TextView money = (TextView) convertView.findViewById(R.id.textView4);
		
		// A null or empty school name falls back to a fixed label for personal courses.
		if(course.schoolName!=null&&!"".equals(course.schoolName))
			schoolName.setText(course.schoolName);
		else
			schoolName.setText("个人课程");
		// textView3 receives the teacher name.
		subjectCategory.setText(course.teacherName);
		// "0", "0.0", empty or null fees show the free label, while "0.00" is not matched and is
		// shown as is. The literal-first equals calls cannot throw on null, so the null test can
		// come last.
		if("0.0".equals(course.courseFee)||"0".equals(course.courseFee)||"".equals(course.courseFee)||course.courseFee==null)
			money.setText("免费");
		else
			money.setText(course.courseFee);
		
		
		return convertView;
	}
}
