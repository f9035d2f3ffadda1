/*
 * Contract for a MyHorizontalScrollView listener: click handling, the current scroll view, two
 * lock-flag pairs, scrolling by direction and a delete check.
 */
package com.ralnoto.wisdomtree.message;

public interface MessageListener {
	public void onClick(MyHorizontalScrollView scrollView);

	public void setScrollView(MyHorizontalScrollView scrollView);

	public MyHorizontalScrollView getScrollView();

	public void setIsLock(boolean isLock);

	public boolean getIsLock();
	
	public void setLock(boolean islock);
	
	public boolean isLock();
	public void doScroll(int direction);
	
	public boolean isDelete();
}
