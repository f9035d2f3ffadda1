/*
 * Lists course material search results, showing each file's name, an icon chosen from its suffix,
 * an upload date and a size line. Views are looked up on every bind, with no holder cache.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.DemoInfo;
import com.ralnoto.wisdomtree.utils.FileIcon;

import java.util.ArrayList;

/**
 * 课程目录处 点击搜索的Activity中的adapter
 *
 */

public class SearchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DemoInfo> list;

    public SearchAdapter(Context context, ArrayList<DemoInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        DemoInfo info = list.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.course_material_item,
                    null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        View icon = convertView.findViewById(R.id.icon);
        TextView size = (TextView) convertView.findViewById(R.id.size);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        // A longer upload time keeps only its first 10 characters, and each '-' then becomes '.'.
        // A value of 10 characters or fewer is kept whole. uploadTime must be non-null.
        if (info.uploadTime.length() > 10) {
            time.setText(info.uploadTime.substring(0, 10).replace("-", "."));
        } else {
            time.setText(info.uploadTime.replace("-", "."));
        }
        name.setText(info.dataName);
        // The suffix gets a leading dot before FileIcon picks the icon, so a suffix of pdf is
        // passed as .pdf.
        FileIcon.setImageByFileType(icon, "." + info.suffix);
        // Only data types 1, 2 and 3 show a formatted size; any other type shows a fixed unknown
        // label.
        if (info.dataType == 1 || info.dataType == 2 || info.dataType == 3) {
            size.setText("大小：" + FileIcon.parseFileSize(info.dataSize));
        } else if (info.dataType == 2) {
            size.setText("大小：" + FileIcon.parseFileSize(info.dataSize));
        } else if (info.dataType == 3) {
            size.setText("大小：" + FileIcon.parseFileSize(info.dataSize));
        } else {
            size.setText("未知");
        }
        return convertView;
    }
}
