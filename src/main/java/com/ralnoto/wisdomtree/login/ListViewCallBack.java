/*
 * Callback that passes a list view's scroll position and item counts to its implementer.
 */
package com.ralnoto.wisdomtree.login;

import android.widget.AbsListView;

public interface ListViewCallBack {
	public void scrollingCallBack(AbsListView view, int firstVisibleItem,
								  int visibleItemCount, int totalItemCount);
}
