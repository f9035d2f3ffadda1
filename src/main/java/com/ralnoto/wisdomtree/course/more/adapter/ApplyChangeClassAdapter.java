/*
 * Binds a list of CourseInfos to list rows, each showing the course image, the course name and the
 * class name after a fixed label. Rows are inflated only when no view is given to reuse. The three
 * child views are found once and kept in a Holder set as the view's tag, so reused rows skip the
 * lookups.
 */
package com.ralnoto.wisdomtree.course.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.CourseInfos;

import java.util.List;

public class ApplyChangeClassAdapter extends BaseAdapter {
    /**
     * Held by reference as passed in, so changes to the list show only after the owner notifies
     * the list view.
     */
    private List<CourseInfos> courseInfos;
    private LayoutInflater li;

    public ApplyChangeClassAdapter(Context ctx, List<CourseInfos> courseInfos) {
        this.courseInfos = courseInfos;
        this.li = LayoutInflater.from(ctx);
    }

    public int getCount() {
        return courseInfos.size();
    }

    public CourseInfos getItem(int position) {
        return courseInfos.get(position);
    }

    public long getItemId(int position) {
        // The position is used as the id, so an id names a place in the list rather than a
        // particular course.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        Holder h;
        if (view == null) {
            h = new Holder();
            // A null parent means the item layout's root layout parameters are not applied from
            // the list.
            view = li.inflate(R.layout.course_more_applychangeclass_item, null);
            h.className = ((TextView) view.findViewById(R.id.className));
            h.name = ((TextView) view.findViewById(R.id.name));
            h.img = ((ImageView) view.findViewById(R.id.img));
            view.setTag(h);
        } else {
            h = (Holder) view.getTag();
        }
        CourseInfos courseInfo = courseInfos.get(position);
        // The image is set on every bind, so a reused row drops the previous course's image.
        AbleApplication.iLoader.displayImage(courseInfo.courseImg, h.img);
        h.name.setText(courseInfo.courseName);
        h.className.setText("班级名：" + courseInfo.className);
        return view;
    }

    public final class Holder {
        private TextView name = null;
        private TextView className = null;
        private ImageView img;

        public Holder() {
        }
    }
}
