/*
 * Binds TalkUtils chat messages to rows of item_livecourse_talk. Each row contains two layouts and
 * shows only one: "my" when the message's userId equals AbleApplication.userId, "other" otherwise.
 * When converType is 1, the school name is shown in whichever layout is visible. Relative avatar
 * paths are prefixed with IP.BASE_IMG before Glide loads them. setData swaps the list and type and
 * refreshes, while setConverType only stores the new type. Clicks are passed to an
 * OnLiveClickListener set from outside.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LiveCourseSystemTalkAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Compared only against 1: value 1 shows the school name and any other value hides it.
     */
    private int converType;
    private ArrayList<TalkUtils> list1;
    private Context ctx;

    public LiveCourseSystemTalkAdapter(Context ctx, ArrayList<TalkUtils> list1, int converType, int roleflag) {
        super();
        this.list1 = list1;
        this.ctx = ctx;
        this.converType = converType;
    }

    @Override
    public int getCount() {
        return list1.size();
    }

    @Override
    public Object getItem(int position) {
        return list1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder h;
        // A fresh row gets its views looked up for both layouts at once, since a recycled row may
        // be bound to either sender later.
        if (v == null) {
            v = View.inflate(ctx, R.layout.item_livecourse_talk, null);
            h = new ViewHolder();
            h.other = (RelativeLayout) v.findViewById(R.id.other);
            h.my = (RelativeLayout) v.findViewById(R.id.my);

            h.name = (TextView) v.findViewById(R.id.name);
            h.content = (TextView) v.findViewById(R.id.content);
            h.mSchoolName = (TextView) v.findViewById(R.id.school_name);
            h.head = (ImageView) v.findViewById(R.id.head);

            h.name_my = (TextView) v.findViewById(R.id.name_my);
            h.content_my = (TextView) v.findViewById(R.id.content_my);
            h.mSchoolName_my = (TextView) v.findViewById(R.id.school_name_my);
            h.head_my = (ImageView) v.findViewById(R.id.head_my);
            v.setTag(h);
        } else {
            h = (ViewHolder) v.getTag();
        }
        TalkUtils tk1;
        tk1 = list1.get(position);
        // An empty or missing userId always counts as another user's message.
        if (!TextUtils.isEmpty(tk1.userId) && tk1.userId.equals(AbleApplication.userId)) {
            h.other.setVisibility(View.GONE);
            h.my.setVisibility(View.VISIBLE);
            if (converType == 1) {
                h.mSchoolName_my.setVisibility(View.VISIBLE);
                h.mSchoolName_my.setText(tk1.schoolName);
            } else {
                h.mSchoolName_my.setVisibility(View.GONE);
            }

            h.name_my.setText(tk1.realName);
            h.content_my.setText(tk1.content);
            if (!TextUtils.isEmpty(tk1.fullHeadPicPath) && !tk1.fullHeadPicPath.startsWith("http://")) {
                tk1.fullHeadPicPath = IP.BASE_IMG + tk1.fullHeadPicPath;
            }
            // The unlogin_head placeholder is shown while the avatar loads.
            Glide.with(ctx).load(tk1.fullHeadPicPath).placeholder(R.drawable.unlogin_head).into(h.head_my);
        } else {
            // Mirrors the "my" branch for other users' messages, filling the other layout's name,
            // school, content and avatar views.
            h.other.setVisibility(View.VISIBLE);
            h.my.setVisibility(View.GONE);
            if (converType == 1) {
                h.mSchoolName.setVisibility(View.VISIBLE);
                h.mSchoolName.setText(tk1.schoolName);
            } else {
                h.mSchoolName.setVisibility(View.GONE);
            }
            h.name.setText(tk1.realName);

            h.content.setText(tk1.content);

            if (!TextUtils.isEmpty(tk1.fullHeadPicPath) && !tk1.fullHeadPicPath.startsWith("http://")) {
                tk1.fullHeadPicPath = IP.BASE_IMG + tk1.fullHeadPicPath;
            }
            Glide.with(ctx).load(tk1.fullHeadPicPath).placeholder(R.drawable.unlogin_head).into(h.head);
        }
        return v;
    }

    /**
     * Replaces the whole list and type and calls notifyDataSetChanged, so every visible row is
     * rebound.
     */
    public void setData(ArrayList<TalkUtils> list, int converType) {
        this.list1 = list;
        this.converType = converType;
        notifyDataSetChanged();

    }

    /**
     * No refresh follows, so rows already on screen keep the old school-name visibility until they
     * are rebound.
     */
    public void setConverType(int converType) {
        this.converType = converType;
    }

    @Override
    public void onClick(View v) {
        // Treats the clicked view's tag as the TalkUtils item, so the listener must be set before
        // any click arrives.
        listener.OnLiveClick((TalkUtils) v.getTag(), v);
    }

    private OnLiveClickListener listener;

    public void setOnLiveClickListener(OnLiveClickListener listener) {
        this.listener = listener;

    }

    public interface OnLiveClickListener {
        void OnLiveClick(TalkUtils tag, View view);
    }

    /**
     * Caches both layouts' child views for one row; the "_my" fields belong to the current user's
     * layout.
     */
    private class ViewHolder {
        TextView name;
        TextView content;
        TextView mSchoolName;
        ImageView head;
        ImageView head_my;

        TextView name_my;
        TextView content_my;
        TextView mSchoolName_my;
        RelativeLayout my, other;
    }
}
