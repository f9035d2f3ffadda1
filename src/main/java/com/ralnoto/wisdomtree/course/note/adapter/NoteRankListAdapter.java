/*
 * Shows the note ranking as a flat list where each row has a rank number, total score, name and
 * four count fields. A row is highlighted when its userId matches AbleApplication.userId, and
 * every other row gets the default colors. Avatars load through the shared image loader with this
 * adapter as listener. The listener draws a circular image on success and the default head on
 * failure.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.activity.NoteRankListActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 笔记排行榜adapter
 */
public class NoteRankListAdapter extends BaseAdapter implements ImageLoadingListener {
    /**
     * Rows in ranking order; the displayed rank is position plus one.
     */
    private ArrayList<NoteRankListActivity.Rank> ranks;
    private LayoutInflater inflater;
    private Context context;

    public NoteRankListAdapter(Context context, ArrayList<NoteRankListActivity.Rank> ranks) {
        inflater = LayoutInflater.from(context);
        this.ranks = ranks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NoteRankListActivity.Rank rk = ranks.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.note_rank_list_item, null);
        }
        TextView total = (TextView) view.findViewById(R.id.total);
        TextView index = (TextView) view.findViewById(R.id.index);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView totalcount = (TextView) view.findViewById(R.id.totalcount);
        TextView ratingcount = (TextView) view.findViewById(R.id.ratingcount);
        TextView praisecount = (TextView) view.findViewById(R.id.praisecount);
        TextView collectcount = (TextView) view.findViewById(R.id.collectcount);
        ImageView headicon = (ImageView) view.findViewById(R.id.headicon);
        view.setTag(rk);
        // Each color is set in both branches because a recycled row may come from the other case;
        // AbleApplication.userId must be non-null here.
        if (AbleApplication.userId.equals(rk.userId)) {
            view.setBackgroundColor(0xfffffedc);
            name.setTextColor(context.getResources().getColor(R.color.common));
            totalcount.setTextColor(context.getResources().getColor(R.color.redvote));
            ratingcount.setTextColor(context.getResources().getColor(R.color.redvote));
            praisecount.setTextColor(context.getResources().getColor(R.color.redvote));
            collectcount.setTextColor(context.getResources().getColor(R.color.redvote));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.back_ground));
            name.setTextColor(context.getResources().getColor(R.color.small_black));
            totalcount.setTextColor(context.getResources().getColor(R.color.min_black));
            ratingcount.setTextColor(context.getResources().getColor(R.color.min_black));
            praisecount.setTextColor(context.getResources().getColor(R.color.min_black));
            collectcount.setTextColor(context.getResources().getColor(R.color.min_black));
        }
        total.setText("总分 " + rk.activityScore);
        // Example: position 0 shows "1", position 9 shows "10".
        index.setText(1 + position + "");
        name.setText(rk.userName);
        totalcount.setText("总数" + rk.noteContentCount);
        ratingcount.setText("评论" + rk.noteContentCommentCount);
        praisecount.setText("赞" + rk.noteContentPraiseCount);
        collectcount.setText("收藏" + rk.noteContentCollectionCount);
        if (TextUtils.isEmpty(rk.userPic)) {
            headicon.setImageResource(R.drawable.head_default);
        } else {
            // Collapses a doubled IP.BASE_IMG prefix into one; the result is written back into the
            // Rank, so later binds see the cleaned value.
            rk.userPic = rk.userPic.replace(IP.BASE_IMG + IP.BASE_IMG, IP.BASE_IMG);
            String headPic = rk.userPic;
            if (!rk.userPic.contains("http://")) {
                headPic = "http://img.example/download/upload/" + rk.userPic;
            }
            // Passing this adapter routes the result to onLoadingComplete or onLoadingFailed.
            AbleApplication.iLoader.displayImage(headPic, headicon, this);
        }
        return view;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View arg1) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View arg1, Bitmap bm) {
        // The shown image is rebuilt by FileUtil.getImageCircle from the URI with the given size,
        // color and default head; the loaded bitmap is only checked for null.
        if (!TextUtils.isEmpty(imageUri) && bm != null) {
            ((ImageView) arg1).setImageBitmap(FileUtil.getImageCircle(context, imageUri, 5, "#ffffffff", R.drawable.head_default));
        } else {
            ((ImageView) arg1).setImageResource(R.drawable.head_default);
        }
    }

    /**
     * Failed loads show the default head, so a recycled view does not keep another user's avatar.
     */
    @Override
    public void onLoadingFailed(String imageUri, View arg1, FailReason arg2) {
        ((ImageView) arg1).setImageResource(R.drawable.head_default);
    }

    @Override
    public void onLoadingStarted(String imageUri, View arg1) {
    }

}
