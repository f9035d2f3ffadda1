/*
 * Feeds a caller-built list of fragments to a ViewPager, one page per list entry, in list order.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnoto.wisdomtree.base.BaseFragment;

import java.util.ArrayList;

/**
 * 课程详情页 简介/章节/评论 三个页面的适配器
 */
public class CourseViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<BaseFragment> fragments;

	public CourseViewPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return fragments == null ? 0 : fragments.size();
	}
}
