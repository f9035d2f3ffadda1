/*
 * Feeds an AdapterView with two kinds of rows, chosen by each LiveListBean's flag. Flag 0 rows
 * show a bounce grid of hot recommendations under a banner image and a count. Flag 1 rows show a
 * titled, horizontal RecyclerView of entries. getView asks getItemViewType for the flag, then
 * either builds and tags a holder for a new view or takes the holder back from a recycled one, and
 * binds a fresh child adapter for that position's nested list. Taps on the look text go back to
 * the caller through OnClickLookListener, while the banner image and the more text open
 * TreeSalonActivity from the stored Activity.
 */
package com.ralnoto.wisdomtree.liveChannels.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.bean.LiveListBean;
import com.ralnoto.wisdomtree.liveChannels.view.TreeSalonActivity;
import com.bumptech.glide.Glide;
import com.fly.refreshlibrary.view.scrollview.BounceGridView;

import java.util.List;

public class LiveListAdapter1 extends BaseAdapter {
    /**
     * May be null, and getCount then reports zero; getItem, getView and getItemViewType index it
     * without a check, so they rely on being asked only for positions below getCount.
     */
    List<LiveListBean> liveLists;
    private OnClickLookListener mOnClickLookListener;

    /**
     * An Activity rather than a plain Context, because it is used for inflation, for Glide
     * requests and for startActivity in the click handlers.
     */
    Activity context;

    public LiveListAdapter1(List<LiveListBean> liveLists, Activity context, OnClickLookListener monClickLookListener) {
        this.liveLists = liveLists;
        this.context = context;
        this.mOnClickLookListener = monClickLookListener;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0, so the view shows no rows instead of failing.
        int size = 0;
        if (liveLists != null && liveLists.size() > 0) {
            size = liveLists.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return liveLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderOne viewHolderOne;
        ViewHolder1 viewHolder1;
        // The flag picks both the layout and the holder type; getView handles only the values 0
        // and 1.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                if (convertView == null) {
                    viewHolder1 = new ViewHolder1();
                    convertView = LayoutInflater.from(context).inflate(R.layout.group_fragment_channel_other, parent, false);
                    viewHolder1.gridView = (BounceGridView) convertView.findViewById(R.id.live_list_grid);
                    viewHolder1.look_look = (TextView) convertView.findViewById(R.id.live_list_change_see);
                    viewHolder1.image = (ImageView) convertView.findViewById(R.id.live_list_tree_image);
                    viewHolder1.count = (TextView) convertView.findViewById(R.id.live_list_tree_salon_count);

                    // Storing the holder as the tag lets a recycled view skip the findViewById
                    // lookups.
                    convertView.setTag(viewHolder1);
                } else {

                    // The AdapterView hands back only views of the same view type, so this cast
                    // matches the flag 0 holder.
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                }

                // A new adapter is built on every bind, so a recycled row always shows this
                // position's hotRecommendLists rather than the previous row's.
                HotRecommendAdapter mHotRecommendAdapter = new HotRecommendAdapter(context, liveLists.get(position).hotRecommendLists);
                viewHolder1.gridView.setAdapter(mHotRecommendAdapter);
                viewHolder1.mHotRecommendAdapter = mHotRecommendAdapter;

                // A new listener is made on each bind, so the position it reports is the row
                // currently shown in this view.
                viewHolder1.look_look.setOnClickListener(new MyOnClick(position));
                viewHolder1.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TreeSalonActivity.class);
                        context.startActivity(intent);
                    }
                });
                // An empty image URL falls back to the bundled tree_banner_image, loaded without
                // animation, so a recycled row does not keep another row's banner.
                if (!TextUtils.isEmpty(liveLists.get(position).image)) {
                    Glide.with(context).load(liveLists.get(position).image).asBitmap().into(viewHolder1.image);
                } else {
                    Glide.with(context).load(R.mipmap.tree_banner_image).asBitmap().dontAnimate().into(viewHolder1.image);
                }

                viewHolder1.count.setText(liveLists.get(position).count);
                break;
            case 1:
                if (convertView == null) {
                    viewHolderOne = new ViewHolderOne();
                    convertView = LayoutInflater.from(context).inflate(R.layout.group_fragment_channel, parent, false);
                    viewHolderOne.mRecyclerView = (RecyclerView) convertView.findViewById(R.id.adapter_tree_salon_item_recycler_view);
                    viewHolderOne.type = (TextView) convertView.findViewById(R.id.adapter_tree_salon_item_title_type);
                    viewHolderOne.tag = (TextView) convertView.findViewById(R.id.adapter_tree_salon_item_title_tag);
                    viewHolderOne.more = (TextView) convertView.findViewById(R.id.adapter_tree_salon_item_title_more);

                    // The layout manager and overscroll mode are set once, when the view is
                    // created, because the holder and its RecyclerView live on with the recycled
                    // view.
                    viewHolderOne.mRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                            LinearLayoutManager.HORIZONTAL, false));
                    viewHolderOne.mRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                    viewHolderOne.mRecyclerView.smoothScrollBy(0, 0);
                    convertView.setTag(viewHolderOne);

                } else {
                    viewHolderOne = (ViewHolderOne) convertView.getTag();
                }
                viewHolderOne.type.setText(liveLists.get(position).type);
                viewHolderOne.tag.setText(liveLists.get(position).tag);

                // The more click carries the position, so MoreOnClick can read that row's type1
                // when tapped.
                viewHolderOne.more.setOnClickListener(new MoreOnClick(position));
                // The child adapter also receives the row position, along with that row's
                // recyclers list.
                TreeRecyclerViewAdapter mAdapter = new TreeRecyclerViewAdapter(context, liveLists.get(position).recyclers, position);
                viewHolderOne.mRecyclerView.setAdapter(mAdapter);
                break;
        }

        // For a flag other than 0 or 1, neither branch runs and convertView is returned as passed
        // in.
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The flag must be 0 or 1, because getViewTypeCount reports two types and the AdapterView
        // needs type values in that range.
        LiveListBean liveListBean = liveLists.get(position);
        return liveListBean.flag;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the views of a flag 1 row, inflated from group_fragment_channel.
     */
    class ViewHolderOne {
        TextView type;
        TextView tag;
        TextView more;
        RecyclerView mRecyclerView;
        private TreeRecyclerViewAdapter secondAdapter;
    }

    /**
     * Holds the views of a flag 0 row, inflated from group_fragment_channel_other.
     */
    class ViewHolder1 {
        BounceGridView gridView;
        private TextView count;
        TextView look_look;
        HotRecommendAdapter mHotRecommendAdapter;
        private ImageView image;
    }

    /**
     * Implemented by the caller and passed to the constructor; it receives the row position when
     * that row's look text is tapped.
     */
    public interface OnClickLookListener {
        void onClickLookListener(int position);
    }

    class MyOnClick implements View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Uses the listener given to the constructor, so that listener must be non-null by the
            // time the text is tapped.
            mOnClickLookListener.onClickLookListener(position);

        }
    }

    class MoreOnClick implements View.OnClickListener {
        int position;

        public MoreOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TreeSalonActivity.class);
            // The extra named "type" carries the row's type1 field, not the type text shown in the
            // title.
            intent.putExtra("type", liveLists.get(position).type1);
            context.startActivity(intent);
        }
    }
}
