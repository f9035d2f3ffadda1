/*
 * Hosts a pager of salon channel pages: each channel name passed in the starting intent becomes
 * one TreeSalonFragment, and the same names serve as the tab labels. onCreate must build the
 * fragment list before initView, because the adapter created there reads that list for its count
 * and items. A back button in the title bar closes the screen.
 */
package com.ralnoto.wisdomtree.liveChannels.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.scan.ACache;
import com.fly.refreshlibrary.view.tab.SlidingTabLayout;

import java.util.ArrayList;

public class TreeSalonActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Filled in onCreate with one fragment per infoList entry, in the same order, so adapter
     * positions match tab titles.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> infoList;
    ACache cache;
    private TreeSalonPagerAdapter mAdapter;
    /**
     * Holds the int "type" extra; initView passes it to setCurrentItem as the opening page, 0 if
     * the extra is absent.
     */
    private int title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_salon);
        cache = ACache.get(this, true);
        if (getIntent() != null) {
            infoList = getIntent().getStringArrayListExtra("infoList");
            title = getIntent().getIntExtra("type", 0);
        }
        mFragments.clear();
        if (null != infoList && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                // The list index i becomes the fragment's count argument.
                mFragments.add(TreeSalonFragment.getInstance(infoList.get(i),i));
                LogUtil.e("****fly*****"+infoList.get(i)+"*****fly****");
            }
        }
        initView();
        initEvent();
        initData();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        // Applies a default-initialized Configuration on every lookup, so settings it carries,
        // such as font scale, revert to their defaults instead of following the device.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.live_title_bar_title);
        tv_title.setText("树下沙龙");
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.activity_tree_salon_tab);
        LogUtil.e("SlidingTabLayout = " + slidingTabLayout);
        ViewPager vp = (ViewPager) findViewById(R.id.activity_tree_salon_pager);
        mAdapter = new TreeSalonPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        if (null != infoList && infoList.size() > 0) {
            // More than four tabs take widths from their text; four or fewer split the width
            // equally.
            if (infoList.size() > 4) {
                slidingTabLayout.setTabSpaceEqual(false);
            } else {
                slidingTabLayout.setTabSpaceEqual(true);
            }
            LogUtil.e("ViewPager = " + vp);
            slidingTabLayout.setViewPager(vp);
            // A limit equal to the page count keeps every channel fragment alive once created, so
            // switching tabs doesn't rebuild them.
            vp.setOffscreenPageLimit(infoList.size());
        }
        vp.setCurrentItem(title);
    }

    private void initEvent() {
        findViewById(R.id.live_title_bar_back).setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.live_title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hands out the prebuilt fragments from mFragments; getPageTitle relies on infoList having the
     * same length.
     */
    private class TreeSalonPagerAdapter extends FragmentPagerAdapter {
        public TreeSalonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (null != infoList && infoList.size() > 0) {
                return infoList.get(position);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
