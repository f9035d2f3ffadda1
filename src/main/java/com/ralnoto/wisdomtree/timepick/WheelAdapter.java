package com.ralnoto.wisdomtree.timepick;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
	/**
	 *
	 * @return the items count 轮子数量（滚轮的条目数量，类似与listview的条目数量）
	 */
	public int getItemsCount();
	
	/**
	 *根据索引返回项目
	 *
	 * @param index the item index
	 * @return 滚轮项目（类似与listView的条目）
	 */
	public String getItem(int index);
	
	/**
	 * 返回最大值
	 *
	 * @return the maximum length
	 */
	public int getMaximumLength();
}
