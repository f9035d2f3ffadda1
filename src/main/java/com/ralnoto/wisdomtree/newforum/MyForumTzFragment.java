/*
 * Fragment for the "my posts" tab that builds a list view in code and fills it with a fixed three
 * rows of the post item layout. Rows are inflated once and reused, and no data is bound to them.
 * The nested holder class can look up each field of a row by id.
 */
package com.ralnoto.wisdomtree.newforum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.widget.FlowLayout;
import com.ralnoto.wisdomtree.widget.MyListView;

/**
 * 类功能描述：我的帖子-帖子列表
 */

public class MyForumTzFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 我的帖子
        final MyListView myListView = new MyListView(ctx);
        // Fills the parent in both directions. The params type comes from FlowLayout, but only
        // width and height are set here.
        ViewGroup.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myListView.setLayoutParams(params);
        // Turns off the overscroll glow, and the transparent selector means a pressed row shows no
        // highlight.
        myListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        myListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        MyTzListViewAdapter adapter = new MyTzListViewAdapter();
        myListView.setAdapter(adapter);

        return myListView;
    }

    class MyTzListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Fixed at three rows, whatever data exists.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // There is no backing data, so every row returns null and id 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with the parent so the row gets layout params, but not attached,
                // because the list adds the row itself. Recycled rows are returned unchanged.
                convertView = LayoutInflater.from(ctx).inflate(R.layout.my_forum_tz_item, parent, false);
            }
            return convertView;
        }
        class ViewHolder {
            public View rootView;
            public TextView title;
            public CopyableTextView content;
            public CustomGridView gridview;
            public TextView zan;
            public TextView comment;
            public LinearLayout teacherScore;
            public FrameLayout delete;
            public TextView from;

            /**
             * Resolves each child once from the row root. The content field is a CopyableTextView,
             * so long-pressing it offers a copy action.
             */
            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.title = (TextView) rootView.findViewById(R.id.title);
                this.content = (CopyableTextView) rootView.findViewById(R.id.content);
                this.gridview = (CustomGridView) rootView.findViewById(R.id.gridview);
                this.zan = (TextView) rootView.findViewById(R.id.zan);
                this.comment = (TextView) rootView.findViewById(R.id.comment);
                this.teacherScore = (LinearLayout) rootView.findViewById(R.id.teacher_score);
                this.delete = (FrameLayout) rootView.findViewById(R.id.delete);
                this.from = (TextView) rootView.findViewById(R.id.from);
            }
        }
    }

}
