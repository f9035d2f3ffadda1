/*
 * Screen with a back button and a two-page swipe view, "my posts" and "related to me", linked to a
 * sliding tab strip. The pager adapter builds both fragments up front and serves them by position.
 */
package com.ralnoto.wisdomtree.newforum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.ralnoto.wisdomtree.R;

/**
 * 类功能描述：我的贴子
 */

public class MyForumActivity extends MyBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_forunm);
        initData();
        initView();
    }


    private void initData() {

    }

    private void initView() {
        PagerSlidingTab pagerSlidingTab = (PagerSlidingTab) findViewById(R.id.pager_sliding_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is attached before the pager is handed to the tab strip, so the strip
        // receives a pager that already has its pages.
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myFragmentPagerAdapter);
        pagerSlidingTab.setViewPager(viewPager);

        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button only finishes the activity; other ids are ignored.
            case R.id.leftBtn: {
                finish();
                break;
            }
        }
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private MyForumTzFragment myTzFragment;
        private MyForumRelationFragment myReplyFragment;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            // Both fragments are created eagerly with empty argument bundles, and the same
            // instances are returned for the adapter's lifetime.
            initTzFragment();
            initReplyFragment();
        }

        private void initReplyFragment() {
            myReplyFragment = new MyForumRelationFragment();
            Bundle bundle = new Bundle();
            myReplyFragment.setArguments(bundle);
        }

        private void initTzFragment() {
            myTzFragment = new MyForumTzFragment();
            Bundle bundle = new Bundle();
            myTzFragment.setArguments(bundle);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the posts fragment. Any other position, which given getCount means 1,
            // is the related fragment.
            return position == 0 ? myTzFragment : myReplyFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles follow the same order as getItem.
            return position == 0 ? "我的贴子" : "与我相关";
        }
    }
}
