/*
 * Binds a table of feature entries to a grid cell layout, one cell per row of the Object array.
 */
package com.ralnoto.wisdomtree.course.more.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

/**
 * 课程更多功能的九宫格，每项为 {名称, 目标Activity, 图标}
 */
public class MoreAdapter extends BaseAdapter {
    /**
     * Each row holds the name String at index 0 and an Integer drawable id at index 2. Index 1
     * isn't read here, so callers take it from the row that getItem returns.
     */
    private Object[][] items;

    public MoreAdapter(Object[][] items) {
        this.items = items;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        Object[] item = items[position];
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.course_more_item, null);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        // Wrong element types throw ClassCastException when the cell is bound.
        icon.setImageResource((Integer) item[2]);
        name.setText((String) item[0]);
        return view;
    }
}
