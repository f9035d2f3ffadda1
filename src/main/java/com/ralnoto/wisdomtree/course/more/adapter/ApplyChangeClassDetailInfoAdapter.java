/*
 * Lists the teaching sessions of a class, one ClassDetailTeach per row: the day joined to the
 * time, the classroom, and a text label for the session type. Rows are inflated only when no view
 * is given to reuse, and a Vholder kept in the view's tag holds the three text views.
 */
package com.ralnoto.wisdomtree.course.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.ClassDetailTeach;

import java.util.List;

public class ApplyChangeClassDetailInfoAdapter extends BaseAdapter {
    private List<ClassDetailTeach> classDetailTeachs;
    private LayoutInflater li;

    public ApplyChangeClassDetailInfoAdapter(Context ctx, List<ClassDetailTeach> classDetailTeachs) {
        this.classDetailTeachs = classDetailTeachs;
        li = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return classDetailTeachs.size();
    }

    @Override
    public ClassDetailTeach getItem(int position) {
        return classDetailTeachs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Vholder vholder;
        if (convertView == null) {
            vholder = new Vholder();
            convertView = li.inflate(R.layout.course_more_applychangeclass_detail_info_item, null);
            vholder.teachTime = (TextView) convertView.findViewById(R.id.teachTime);
            vholder.classRoom = (TextView) convertView.findViewById(R.id.classRoom);
            vholder.teachType = (TextView) convertView.findViewById(R.id.teachType);
            convertView.setTag(vholder);
        } else {
            vholder = (Vholder) convertView.getTag();
        }
        ClassDetailTeach classDetailTeach = classDetailTeachs.get(position);
        // day and teachTime are joined with no separator between them.
        vholder.teachTime.setText(classDetailTeach.day + classDetailTeach.teachTime);
        vholder.classRoom.setText(classDetailTeach.classRoom);
        // Type codes 0 and 3 give the same label. Any code outside 0 to 6 leaves the label text as
        // it was, which for a reused row is the text from the item it showed before.
        switch (classDetailTeach.type) {
            case 0:

                vholder.teachType.setText("面授");
                break;
            case 1:
                vholder.teachType.setText("小组在线讨论");
                break;
            case 2:
                vholder.teachType.setText("网络面授");
                break;
            case 3:

                vholder.teachType.setText("面授");
                break;
            case 4:
                vholder.teachType.setText("答疑");
                break;
            case 5:

                vholder.teachType.setText("作业");
                break;
            case 6:

                vholder.teachType.setText("考试");
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Filled once when a row is inflated and kept as that row's tag.
     */
    class Vholder {
        TextView teachTime = null, classRoom = null, teachType = null;
    }

}
