/*
 * Lists the comments on a notice using the shared course_share_item row layout. For each CList it
 * loads the commenter's photo, shows the time text and the commenter's name as HTML, and fills an
 * HtmlView with the comment text and images. The layout's title and wide divider are hidden when a
 * row is inflated. Its teacher badge and comment preview are hidden on every bind.
 */
package com.ralnoto.wisdomtree.course.more.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.CList;
import com.ralnoto.wisdomtree.widget.HtmlView;

import java.util.ArrayList;

/**
 * 评论界面
 */
public class NoticeCommentAdapter extends BaseAdapter {
    /**
     * Held by reference as passed in.
     */
    private ArrayList<CList> cList;
    private Context ctx;

    public NoticeCommentAdapter(Context ctx, ArrayList<CList> cList) {
        this.cList = cList;
        this.ctx = ctx;
    }

    public int getCount() {
        return cList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CList com = cList.get(position);
        if (convertView == null) {
            // Title and divider are hidden only at inflation. Nothing here shows them again, so
            // reused rows keep them hidden.
            convertView = View.inflate(ctx, R.layout.course_share_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setVisibility(View.GONE);
            View wide_line = convertView.findViewById(R.id.wide_line);
            wide_line.setVisibility(View.GONE);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.frame_image_view);
        // Logs each row's photo address at error level on every bind.
        Log.e("com.photoUrl", String.valueOf(com.photoUrl));
        AbleApplication.iLoader.displayImage(com.photoUrl, img);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        // &nbsp; keeps the spaces from collapsing in HTML. The commenter's name follows "来自：" in
        // green.
        String str = com.diffDateTime + "&nbsp;&nbsp;来自：&nbsp;" + "<font color=#17B592>" + com.commentRealName
                + "</font>";
        name.setText(Html.fromHtml(str));

        HtmlView hv = (HtmlView) convertView.findViewById(R.id.hv);
        // Text and images come from the same CList entry and are set on every bind.
        hv.setContent(com.text, com.imgs);
        // Hidden on every bind, unlike the title and divider, which are hidden once when the row
        // is inflated.
        View teacher = convertView.findViewById(R.id.teacherImg);
        teacher.setVisibility(View.GONE);
        View com1 = convertView.findViewById(R.id.com);
        com1.setVisibility(View.GONE);
        return convertView;
    }
}
