package com.ralnoto.wisdomtree.newforum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.widget.MyListView;

/**
 * 类功能描述：我的帖子-与我相关
 */

public class MyForumRelationFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 与我相关
        final MyListView myListView = new MyListView(ctx);
        myListView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        myListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        myListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        myListView.setAdapter(new MyRelationListViewAdapter());
        return myListView;
    }

    /**
     * Same rows as the posts page: three rows of the post item, none of them bound to data.
     */
    class MyRelationListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 3;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.my_forum_tz_item, parent, false);
            }
            return convertView;
        }
    }
}
