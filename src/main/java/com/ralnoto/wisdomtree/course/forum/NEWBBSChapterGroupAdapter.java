/*
 * Feeds a list of chapter groups to an AdapterView, one text row per chapter showing its label and
 * question count. setData swaps in a new list and asks attached views to redraw, and a null or
 * empty list yields zero rows.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class NEWBBSChapterGroupAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<Chapter.ChapterDtoApps> chapterDtoApps;

    public NEWBBSChapterGroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Chapter.ChapterDtoApps> chapterDtoApps) {
        this.chapterDtoApps = chapterDtoApps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null != chapterDtoApps && chapterDtoApps.size() > 0)
            return chapterDtoApps.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return chapterDtoApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so the label is rewritten on every call rather than only when the
            // view is inflated.
            convertView = View.inflate(context, R.layout.item_activity_talk_plate, null);
        }
        TextView tv_talkcontent = (TextView) convertView.findViewById(R.id.tv_talkcontent);
        // Position 0 with id 0 is labelled by its own name; every other row uses its Chinese order
        // number, e.g. chineseOrderNumber 三 with askCount 5 gives 第三章(5).
        if (null != chapterDtoApps) {
            Chapter.ChapterDtoApps chapter = chapterDtoApps.get(position);
            int count = chapter.askCount;
            if (chapter.id == 0 && position == 0) {
                tv_talkcontent.setText(chapter.name + "(" + count + ")");
            } else
                tv_talkcontent.setText("第" + chapter.chineseOrderNumber + "章" + "(" + count + ")");
        }
        return convertView;
    }
}
