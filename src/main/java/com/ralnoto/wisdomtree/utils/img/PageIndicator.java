/*
 * Contract for a page indicator that follows a HackyViewPager, receives its page changes and can
 * pass them on to another listener.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(HackyViewPager view);

	void setViewPager(HackyViewPager view, int initialPosition);

	void notifyDataSetChanged();

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
