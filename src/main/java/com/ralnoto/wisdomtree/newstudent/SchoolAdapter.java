/*
 * Supplies a ListView with one plain TextView per school showing its name, built in code rather
 * than from a layout, with padding and colour worked out once in the constructor.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * 描述：学校列表的adapter
 */
public class SchoolAdapter extends BaseAdapter {

    /**
     * Held by reference, and getCount reads its size on each call, so changes the caller makes
     * appear after a refresh.
     */
    private ArrayList<StudentInfoActivity.School> list;
    private Context ctx;
    private int padding;
    private int color;

    public SchoolAdapter(Context ctx, ArrayList<StudentInfoActivity.School> list) {
        super();
        this.list = list;
        this.ctx = ctx;
        // 15dp converted to pixels once, instead of for every row.
        padding = DisplayUtil.dip2px(ctx, 15);
        color = ctx.getResources().getColor(R.color.text_color3);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up by position directly in list, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new views get styled; recycled views keep that styling and only their text is
        // replaced.
        if (convertView == null) {
            convertView = new TextView(ctx);
            ((TextView) convertView).setPadding(padding, padding, padding, padding);
            ((TextView) convertView).setTextColor(color);
            ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
        TextView tv = (TextView) convertView;
        tv.setText(list.get(position).name);
        return convertView;
    }

}
