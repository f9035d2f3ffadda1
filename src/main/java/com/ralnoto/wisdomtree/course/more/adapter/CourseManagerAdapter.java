/*
 * Lists the user's courses by recruit name, with a status line taken from studyStatus. Rows are
 * reused when one is given, but the child views are looked up again on each bind.
 */
package com.ralnoto.wisdomtree.course.more.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.MyCourse;

import java.util.ArrayList;

public class CourseManagerAdapter extends BaseAdapter {
    private ArrayList<MyCourse> infos;
    private Context context;

    public CourseManagerAdapter(Context context, ArrayList<MyCourse> infos) {
        this.context = context;
        this.infos = infos;
    }


    public int getCount() {
        return infos.size();
    }


    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, so callers read items
        // from the list they passed in.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View view, ViewGroup parent) {
        MyCourse info = infos.get(position);
        if (view == null) {
            view = View.inflate(context, R.layout.course_more_manager_item, null);
        }
        TextView courseName = (TextView) view.findViewById(R.id.courseName);
        TextView infoTv = (TextView) view.findViewById(R.id.info);
        courseName.setText(info.recruitName);
        // studyStatus 1 gives the finished label and 0 gives the in-progress label. Any other
        // value leaves the status text empty.
        String status = "";
        if (info.studyStatus == 1) {
            status = "状态：已结束\t\t";
        } else if (info.studyStatus == 0) {
            status = "状态：进行中\t\t";
        }
        // The status goes through Html.fromHtml, so an empty status gives an empty line.
        infoTv.setText(Html.fromHtml(status));
        return view;
    }
}
