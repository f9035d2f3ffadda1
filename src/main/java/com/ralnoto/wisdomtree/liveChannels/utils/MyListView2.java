package com.ralnoto.wisdomtree.liveChannels.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnoto.wisdomtree.widget.MyListView;

/**
 * 直播频道首页的下拉刷新列表，与MyListView相同
 */
public class MyListView2 extends MyListView {

    public MyListView2(Context context) {
        super(context);
    }

    public MyListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
