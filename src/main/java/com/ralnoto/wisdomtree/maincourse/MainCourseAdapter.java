/*
 * Backs a vertical list in which each row is one course-type section: a title and an optional free
 * badge chosen by courseType, a horizontal RecyclerView of that section's courses, and a load-more
 * view. Each bind creates a new MainCourseRecyclerAdapter from the section's bccList, courseList
 * and courseType and gives it the shared item click listener. All load-more views share one click
 * listener and carry the section's courseType as a string tag, which lets that listener tell the
 * sections apart.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;

import java.util.ArrayList;

public class MainCourseAdapter extends BaseAdapter {

    private ArrayList<MainCourseInfoJson.CourseTypeDto> myCourseList;
    private Context context;
    private MainCourseRecyclerAdapter.RecycleItemClickListener recycleItemClickListener;
    View.OnClickListener onClickListener;

    public MainCourseAdapter(Context context, ArrayList<MainCourseInfoJson.CourseTypeDto> myCourseList, MainCourseRecyclerAdapter.RecycleItemClickListener recycleItemClickListener, View.OnClickListener onClickListener) {
        this.myCourseList = myCourseList;
        this.context = context;
        this.recycleItemClickListener = recycleItemClickListener;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return myCourseList == null ? 0 : myCourseList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data cannot be read back through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_main_course, null);
            holder.mRecyclerView = (RecyclerView) convertView.findViewById(R.id.mRecyclerView);
            holder.isFree = (ImageView) convertView.findViewById(R.id.isFree);
            holder.loadMore = (LinearLayout) convertView.findViewById(R.id.loadMore);
            holder.type = (TextView) convertView.findViewById(R.id.typeName);
            // The horizontal layout manager and the over-scroll mode are set once per inflated row
            // and stay in place when the row is recycled.
            holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainCourseInfoJson.CourseTypeDto courseTypeDto = myCourseList.get(position);
        // A new inner adapter on each bind replaces the one from the row's previous section.
        MainCourseRecyclerAdapter secondAdapter = new MainCourseRecyclerAdapter(context, courseTypeDto.bccList, courseTypeDto.courseList,courseTypeDto.courseType);
        holder.mRecyclerView.setAdapter(secondAdapter);
        holder.secondAdapter = secondAdapter;
        holder.secondAdapter.setItemClickListener(recycleItemClickListener);
        // The tag is courseType as text; for example, type 3 gives "3".
        holder.loadMore.setTag(courseTypeDto.courseType + "");
        holder.loadMore.setOnClickListener(onClickListener);
        // Types 1 and 2 hide the free badge and types 3 to 5 show it; any other type changes
        // neither the title nor the badge, so a recycled row keeps its earlier values.
        if (courseTypeDto.courseType == 1) {
            holder.type.setText("海外学历");
            holder.isFree.setVisibility(View.GONE);
        } else if (courseTypeDto.courseType == 2) {
            holder.type.setText("精选微课");
            holder.isFree.setVisibility(View.GONE);
        } else if (courseTypeDto.courseType == 3) {
            holder.type.setText("职场直通车");
            holder.isFree.setVisibility(View.VISIBLE);
        } else if (courseTypeDto.courseType == 4) {
            holder.type.setText("出国留学");
            holder.isFree.setVisibility(View.VISIBLE);
        } else if (courseTypeDto.courseType == 5) {
            holder.type.setText("四六级/考研");
            holder.isFree.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView isFree;
        private RecyclerView mRecyclerView;
        private LinearLayout loadMore;
        private TextView type;
        private MainCourseRecyclerAdapter secondAdapter;
    }

}
