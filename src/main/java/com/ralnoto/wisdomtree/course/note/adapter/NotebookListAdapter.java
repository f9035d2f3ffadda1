/*
 * Lists notebooks with name, cover, and browse and collect counts in red, plus the owner name and
 * a badge chosen from ownership flags. getItem and getItemId return null and 0, so callers read
 * the NotebookInfo from the row's tag instead.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.NotebookInfo;

import java.util.ArrayList;

/**
 * 笔记本列表adapter
 */
public class NotebookListAdapter extends BaseAdapter {
    private ArrayList<NotebookInfo> nbList;
    private LayoutInflater inflater;

    public NotebookListAdapter(Context context, ArrayList<NotebookInfo> nbList) {
        inflater = LayoutInflater.from(context);
        this.nbList = nbList;
    }

    @Override
    public int getCount() {
        return nbList.size();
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
        NotebookInfo nb = nbList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.course_note_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.notebookName);
        TextView creater = (TextView) convertView.findViewById(R.id.creater);
        View noteType = convertView.findViewById(R.id.noteType);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        TextView search = (TextView) convertView.findViewById(R.id.search);
        search.setText(Html.fromHtml("浏览<font color='red'>" + nb.browseCount + "</font>"));
        TextView collect = (TextView) convertView.findViewById(R.id.collect);
        collect.setText(Html.fromHtml("收藏<font color='red'>" + nb.collectCount + "</font>"));
        name.setText(nb.name);
        // myNote 0 hides the creator line; any other value shows userName.
        if (nb.myNote == 0) {
            creater.setVisibility(View.GONE);
        } else {
            creater.setText(nb.userName);
            creater.setVisibility(View.VISIBLE);
        }
        // An empty cover URL uses the built-in icon; otherwise the cover loads through the shared
        // image loader.
        if (TextUtils.isEmpty(nb.coverURL)) {
            iv.setImageResource(R.drawable.icon_manager);
        } else {
            AbleApplication.iLoader.displayImage(nb.coverURL, iv);
        }
        // the user's own shared notebooks never show the badge
        if (nb.myNote != 0 || nb.isShare != 1) {
            // The badge shows only when myNote and isCollect are both 1. With myNote 0 and isShare
            // 0 the test is still reached but fails, so the badge is hidden in that case too.
            if (nb.myNote == 1 && nb.isCollect == 1) {
                noteType.setVisibility(View.VISIBLE);
                noteType.setBackgroundResource(R.drawable.note_in);
            } else {
                noteType.setVisibility(View.INVISIBLE);
            }
        } else {
            noteType.setVisibility(View.INVISIBLE);
        }
        // The tag carries the NotebookInfo for click handling, since getItem returns null.
        convertView.setTag(nb);
        return convertView;
    }

}
