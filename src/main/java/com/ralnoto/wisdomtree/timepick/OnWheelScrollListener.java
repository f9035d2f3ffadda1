package com.ralnoto.wisdomtree.timepick;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() and onScrollingFinished() method are called
 * respectively when wheel starts or stops scrolling
 */
public interface OnWheelScrollListener {
	
	/**
	 * Callback method to be invoked when scrolling started.
	 *
	 * @param wheel 滑动开始
	 */
	
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 *
	 * @param wheel 滑动结束
	 */
	void onScrollingFinished(WheelView wheel);
}
