/*
 * Renders a mixed list where each LiveListBean's flag picks one of three layouts: a tree-salon
 * header with a count, a titled section holding a horizontal RecyclerView, or a footer grid of
 * playback entries. getItemViewType returns the flag and getViewTypeCount reports three kinds, so
 * ListView recycles a row only into another row of the same kind. getView first creates or
 * recovers the matching holder from the view tag, then binds the data for that kind. The section's
 * "more" link opens TreeSalonActivity with the bean's type1 extra, and the footer's see-all link
 * opens PlayBackActivity.
 */
package com.ralnoto.wisdomtree.liveChannels.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.bean.LiveListBean;
import com.ralnoto.wisdomtree.liveChannels.view.PlayBackActivity;
import com.ralnoto.wisdomtree.liveChannels.view.TreeSalonActivity;
import com.fly.refreshlibrary.view.scrollview.BounceGridView;

import java.util.ArrayList;

public class LiveListAdapter extends BaseAdapter {
    ArrayList<LiveListBean> liveLists;
    Context context;
    /**
     * These view type ids are the values expected in LiveListBean.flag and must stay between 0 and
     * getViewTypeCount() - 1.
     */
    public static final int TWO = 0;
    public static final int THREE = 1;
    public static final int FOUR = 2;

    public LiveListAdapter(ArrayList<LiveListBean> liveLists, Context context) {
        super();
        this.liveLists = liveLists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return liveLists != null && liveLists.size() > 0 ? liveLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return liveLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        LiveListBean bean = liveLists.get(position);
        int type = getItemViewType(position);
        ViewHolderTwo holdTwo = null;
        ViewHolderThree holdThree = null;
        ViewHolderFour holdFour;
        // A new row inflates the layout for its type and stores its holder in the view tag for
        // later reuse.
        if (convertView == null) {
            switch (type) {
                case TWO:
                    holdTwo = new ViewHolderTwo();
                    convertView = LayoutInflater.from(context).inflate(R.layout.live_list_first, viewGroup, false);
                    holdTwo.tree = (RelativeLayout) convertView.findViewById(R.id.live_list_tree_salon);
                    holdTwo.count = (TextView) convertView.findViewById(R.id.live_list_tree_salon_count);
                    convertView.setTag(holdTwo);
                    break;
                case THREE:
                    holdThree = new ViewHolderThree();
                    convertView = LayoutInflater.from(context).inflate(R.layout.live_list_two, viewGroup, false);
                    holdThree.mRecyclerView = (RecyclerView) convertView.findViewById(R.id.adapter_tree_salon_item_recycler_view);
                    holdThree.type = (TextView) convertView.findViewById(R.id.adapter_tree_salon_item_title_type);
                    holdThree.tag = (TextView) convertView.findViewById(R.id.adapter_tree_salon_item_title_tag);
                    holdThree.more = (TextView) convertView.findViewById(R.id.adapter_tree_salon_item_title_more);
                    holdThree.myView = convertView.findViewById(R.id.adapter_tree_salon_item_view);
                    convertView.setTag(holdThree);
                    break;
                case FOUR:
                    holdFour = new ViewHolderFour();
                    convertView = LayoutInflater.from(context).inflate(R.layout.foot_live_change, viewGroup, false);
                    holdFour.live_list_grid_playback = (BounceGridView) convertView.findViewById(R.id.live_list_grid_playback);
                    holdFour.live_list_see_all = (TextView) convertView.findViewById(R.id.live_list_see_all);
                    convertView.setTag(holdFour);
                    break;
                // A flag outside 0 to 2 matches no case, so nothing is inflated and convertView
                // stays null.
                default:
                    break;
            }
        } else {
            // ListView only hands back a convertView created for the same view type, so the tag
            // holds the holder class that matches type.
            switch (type) {
                case TWO:
                    holdTwo = (ViewHolderTwo) convertView.getTag();
                    break;
                case THREE:
                    holdThree = (ViewHolderThree) convertView.getTag();
                    break;
                case FOUR:
                    holdFour = (ViewHolderFour) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case TWO:
                // The header row binds only the count text; the tree layout is looked up but not
                // changed.
                holdTwo.count.setText(bean.count);
                break;
            case THREE:
                holdThree.type.setText(liveLists.get(position).type);
                holdThree.tag.setText(liveLists.get(position).tag);
                holdThree.more.setOnClickListener(new MyOnClick(position));
                // A fresh horizontal LinearLayoutManager and TreeRecyclerViewAdapter are created
                // on every bind, so a recycled row shows the current bean's recyclers together
                // with its position.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holdThree.mRecyclerView.setLayoutManager(linearLayoutManager);
                // Turns off the overscroll effect at the edges of the horizontal list.
                holdThree.mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                holdThree.mRecyclerView.smoothScrollBy(0, 0);
                TreeRecyclerViewAdapter mAdapter = new TreeRecyclerViewAdapter(context, liveLists.get(position).recyclers, position);
                holdThree.mRecyclerView.setAdapter(mAdapter);
                break;
            case FOUR:
                holdFour = (ViewHolderFour) convertView.getTag();
                // A new PlayBackAdapter built from the bean's playBackLists replaces the grid's
                // adapter on every bind.
                PlayBackAdapter mPlayBackAdapter = new PlayBackAdapter(context, liveLists.get(position).playBackLists);
                holdFour.live_list_grid_playback.setAdapter(mPlayBackAdapter);
                holdFour.live_list_see_all.setOnClickListener(new AllOnClick(position));
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        LiveListBean liveListBean = liveLists.get(position);
        // The flag is used unchanged as the view type, with no mapping.
        return liveListBean.flag;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of flag values in use: TWO, THREE and FOUR.
        return 3;
    }

    /**
     * Holder for the footer row: the playback grid and its see-all link.
     */
    class ViewHolderFour {
        BounceGridView live_list_grid_playback;
        TextView live_list_see_all;
    }

    /**
     * Holder for the section row; myView is looked up but not bound.
     */
    class ViewHolderThree {
        RecyclerView mRecyclerView;
        TextView type;
        TextView tag;
        TextView more;
        View myView;
    }

    class ViewHolderTwo {
        private RelativeLayout tree;
        private TextView count;
    }

    class AllOnClick implements android.view.View.OnClickListener {
        int position;

        public AllOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The intent carries no extras, so every see-all link opens the same screen.
            Intent intent = new Intent(context, PlayBackActivity.class);
            context.startActivity(intent);
        }
    }

    class MyOnClick implements android.view.View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TreeSalonActivity.class);
            // TreeSalonActivity receives type1 under the key "type", not the type text shown in
            // the row.
            intent.putExtra("type", liveLists.get(position).type1);
            context.startActivity(intent);
        }
    }
}
