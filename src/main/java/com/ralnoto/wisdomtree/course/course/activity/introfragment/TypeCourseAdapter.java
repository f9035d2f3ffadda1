/*
 * Backs a list of courses, where each row shows the cover picture, name, school and teacher, a
 * date range and a price or joined label. Rows are recycled through a ViewHolder kept in the
 * view's tag. The price view carries the row's course object as its tag, so the shared click
 * listener can tell which course was tapped.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TypeCourseAdapter extends BaseAdapter {
	private List<MainCourseInfoJson.CourseList> courseList;
    private SimpleDateFormat sf;
	private Context ctx;
	/**
	 * Overwritten on every getView with the row being bound; the click listener gets its course
	 * from the price view's tag, not from this field.
	 */
	private MainCourseInfoJson.CourseList info;
	private View.OnClickListener listener;

	@SuppressLint("SimpleDateFormat")
	public TypeCourseAdapter(Context ctx, View.OnClickListener listener, List<MainCourseInfoJson.CourseList> list) {
		this.ctx = ctx;
		this.listener = listener;
		sf = new SimpleDateFormat("MM/dd");
		courseList = list;
	}

	public int getCount() {
		return courseList.size();
	}

	public Object getItem(int position) {
		return courseList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_type_course, null);
			holder = new ViewHolder();
			holder.picImg = ((ImageView) convertView.findViewById(R.id.picImg));
			holder.courseName = ((TextView) convertView
					.findViewById(R.id.courseName));
			holder.nameTv = ((TextView) convertView.findViewById(R.id.nameTv));
			holder.timeTv = ((TextView) convertView.findViewById(R.id.timeTv));
			holder.tv_course_type = ((TextView) convertView.findViewById(R.id.tv_course_type));
			/**
			 * 不显示课程种类
			 */
			holder.tv_course_type.setVisibility(View.GONE);
			holder.priceTv = ((TextView) convertView.findViewById(R.id.priceTv));
			// Saved from the freshly inflated view, so a recycled row that showed "joined" with no
			// background can get its price background back.
			holder.priceBg = holder.priceTv.getBackground();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		info = courseList.get(position);

		holder.priceTv.setOnClickListener(listener);
		holder.priceTv.setTag(info);

		holder.nameTv.setText(info.courseSchool + "\n\n" + info.teacherName);
		//已登陆 已加入
        if (!TextUtils.isEmpty(AbleApplication.userId)&&info.isMy!=null&&info.isMy==1) {
            holder.priceTv.setText("已加入");
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                holder.priceTv.setBackground(null);
            } else {
                holder.priceTv.setBackgroundDrawable(null);
            }
            //未加入
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                holder.priceTv.setBackground(holder.priceBg);
            } else {
                holder.priceTv.setBackgroundDrawable(holder.priceBg);
            }
            // An empty value, "0", the free label and "0.0" show the limited-time-free text; any
            // other value, "0.00" included, is shown after a ￥ sign.
            if (TextUtils.isEmpty(info.coursePrice)
                    || info.coursePrice.equals("0")
                    || info.coursePrice.equals("免费")
                    || info.coursePrice.equals("0.0")) {
                holder.priceTv.setText("限时免费");
            } else {
                holder.priceTv.setText("￥  " + info.coursePrice);
            }
        }
		holder.courseName.setText(info.courseName);
		// Date strings hold MM-dd at characters 5 to 9. Only the side that is present is shown,
		// with a dash marking the missing side; when both are missing the text is cleared, so a
		// recycled row shows no stale date.
		if (TextUtils.isEmpty(info.startTime) || TextUtils.isEmpty(info.endTime)) {
			if (TextUtils.isEmpty(info.startTime)) {
				if (TextUtils.isEmpty(info.endTime)) {
					holder.timeTv.setText("");
				} else {
					holder.timeTv.setText("-" + info.endTime.substring(5, 10).replace("-", "/"));
				}
			} else {
				holder.timeTv.setText(info.startTime.substring(5, 10).replace("-", "/") + "-");
			}
		} else {
			holder.timeTv.setText(info.startTime.substring(5, 10).replace("-", "/") + "-" + info.endTime.substring(5, 10).replace("-", "/"));
		}
		AbleApplication.iLoader.displayImage(info.coursePicUrl, holder.picImg);
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private String getFormatTime(String startTime, String endTime) {
		if (sf == null) {
			sf = new SimpleDateFormat("MM/dd");
		}
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(startTime)) {
			sb.append(sf.format(new Date(Long.valueOf(startTime))));
		}
		if (!TextUtils.isEmpty(endTime)) {
			sb.append("\n-\n" + sf.format(new Date(Long.valueOf(endTime))));
		}
		return sb.toString();
	}

	public static class ViewHolder {
		public ImageView picImg;
		public TextView courseName;
		public TextView timeTv;
		public TextView tv_course_type;
		public TextView nameTv;
		public TextView priceTv;
		public Drawable priceBg;
	}
}
