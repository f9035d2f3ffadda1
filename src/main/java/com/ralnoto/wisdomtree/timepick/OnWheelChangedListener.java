package com.ralnoto.wisdomtree.timepick;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * <li> New wheel item is selected
 * <li> Wheel itself scrolled
 */
public interface OnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current item changed
	 *
	 * @param wheel 为正在被改变的wheel
	 *
	 * @param oldValue 旧的被选中value
	 *
	 * @param newValue 新的被选中value
	 */

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
