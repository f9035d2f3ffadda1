/*
 * Shows one channel's tree-salon list in a pull-to-refresh list. The view is inflated into the
 * view field, and initViewsAndEvents then finds the widgets and the cache. Next, initData, called
 * from onActivityCreated, restores title and count from the arguments and sends a request for the
 * channel named by title. It also attaches an adapter over an empty list. The reply arrives in
 * handleMessage, which parses it, caches it under treeSalonBeanResponse4 and hands the first
 * result's channel data to the adapter.
 */
package com.ralnoto.wisdomtree.liveChannels.view.test;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.liveChannels.adapter.TreeSalonFragmentAdapter;
import com.ralnoto.wisdomtree.liveChannels.base.RequestInter;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonRecyclerBean;
import com.ralnoto.wisdomtree.scan.ACache;
import com.ralnoto.wisdomtree.scan.GsonUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.fly.refreshlibrary.view.commonrefresh.PullToRefreshLayout;
import com.fly.refreshlibrary.view.commonrefresh.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class FourFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = FourFragment.class.getSimpleName();
    PullToRefreshLayout mpullToRefreshLayout;
    PullableListView listView;
    TreeSalonFragmentAdapter adapter;
    List<TreeSalonRecyclerBean> datas = new ArrayList<TreeSalonRecyclerBean>();
    ACache cache;


    String title;
    int count;

    /**
     * title and count are set here and also kept in the argument bundle, so they are restored on
     * instances the system recreates.
     */
    public static FourFragment getInstance(String title, int count) {
        FourFragment tf = new FourFragment();
        Log.e(TAG, "创建fragment");
        tf.title = title;
        tf.count = count;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("count", count);
        tf.setArguments(args);
        return tf;
    }

    protected View view;

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initViewsAndEvents finds its widgets from this view rather than
        // from the onViewCreated parameter.
        view = inflater.inflate(R.layout.fragment_tree_salon, container, false);
        return view;
    }

    @Override
    @Nullable
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The widgets and cache must exist before initData runs from onActivityCreated, because it
        // sets the adapter on listView and handleMessage writes to cache.
        initViewsAndEvents();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }


    @Override
    public void onClick(View v) {

    }

    protected void initViewsAndEvents() {
        cache = ACache.get(getCtx(), true);
        mpullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        mpullToRefreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.content_view);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // On an instance the system restores, title stays null until initData copies it back
            // from the arguments, so this log can show null.
            Log.e("树下沙龙详情", title + "显示");
        } else {
            Log.e("树下沙龙详情", title);
        }
    }


    protected void initData(Bundle savedInstanceState) {
        // hashMap comes from BaseFragment and is cleared so that no entries from an earlier
        // request are sent with this one.
        hashMap.clear();
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            count = args.getInt("count");
        }
        hashMap.put("channelName", title);
        // Asks for page 1 with a page size of 1; handleMessage reads only the first element of the
        // reply.
        hashMap.put("page", "1");
        hashMap.put("pageSize", "1");
        // Both 6 values passed here match the numbers handleMessage checks in arg1 and what.
        ThreadPoolUtils.execute(handler, RequestInter.treeChild, hashMap, 6, 6);
        datas.clear();

        adapter = new TreeSalonFragmentAdapter(datas, getCtx());
        listView.setAdapter(adapter);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only replies with arg1 of 6 are handled. A what other than 6 is logged as a failed
        // fetch, and a null obj is ignored.
        switch (msg.arg1) {
            case 6:
                if (msg.what == 6) {
                    if (msg.obj != null) {
                        TreeSalonBeanResponse treeSalonBeanResponse = GsonUtils.toObject(msg.obj.toString(), TreeSalonBeanResponse.class);
                        // The reply is cached before rt is checked, so a reply with an empty rt
                        // list is still cached.
                        if (treeSalonBeanResponse != null) {
                            // 缓存三小时
                            cache.put("treeSalonBeanResponse4", treeSalonBeanResponse, 10800);
                            Log.e("树下子列表的数据", GsonUtils.toJson(treeSalonBeanResponse));
                            if (treeSalonBeanResponse.rt != null && treeSalonBeanResponse.rt.size() > 0) {
                                adapter.setRefreshData(treeSalonBeanResponse.rt.get(0).channel);
                            }
                        }

                    }
                } else {
                    Log.e("树下子列表的数据", "获取数据失败");
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Ends the pull-down at once with -1 and sends no request, so the list keeps the data from
        // the first load.
        mpullToRefreshLayout.refreshFinish(-1);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.loadmoreFinish(-1);
    }
}
