/*
 * Lists earned course badges, showing for each PcourseBadgeInfo its course name, creation time
 * text and a badge image loaded from the badge address. Rows are inflated only when no view is
 * given to reuse, and the child views are kept in a ViewHolder set as the view's tag.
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
import com.ralnoto.wisdomtree.entity.PcourseBadgeInfo;

import java.util.List;

public class CourseBadgeAdapter extends BaseAdapter {
    private List<PcourseBadgeInfo> pcourseBadgeInfos;
    private LayoutInflater li;

    public CourseBadgeAdapter(Context ctx, List<PcourseBadgeInfo> pcourseBadgeInfos) {
        this.pcourseBadgeInfos = pcourseBadgeInfos;
        li = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return pcourseBadgeInfos.size();
    }

    @Override
    public PcourseBadgeInfo getItem(int position) {
        return pcourseBadgeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            h = new ViewHolder();
            convertView = li.inflate(R.layout.course_more_badge_item, null);
            h.badgeUrl = (ImageView) convertView.findViewById(R.id.badgeUrl);
            h.createTime = (TextView) convertView.findViewById(R.id.createTime);
            h.courseName = (TextView) convertView.findViewById(R.id.courseName);
            convertView.setTag(h);
        } else {
            // Rows inflated by this method carry a ViewHolder tag, so the cast holds for views
            // this adapter created.
            h = (ViewHolder) convertView.getTag();
        }
        PcourseBadgeInfo pcourseBadgeInfo = pcourseBadgeInfos.get(position);
        h.courseName.setText(pcourseBadgeInfo.courseName);
        h.createTime.setText(pcourseBadgeInfo.createTime);
        // badgeUrl names both the address field and the ImageView it is loaded into. The loader
        // runs on every bind, so a reused row drops the old badge.
        AbleApplication.iLoader.displayImage(pcourseBadgeInfo.badgeUrl, h.badgeUrl);
        return convertView;
    }

    public final class ViewHolder {
        private TextView courseName = null;
        private TextView createTime = null;
        private ImageView badgeUrl = null;
    }
}
