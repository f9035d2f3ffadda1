/*
 * Declares the callback for network state changes, which receives the new network type.
 */
package com.ralnoto.wisdomtree.utils;

/*网络状态变化监听*/
public interface NetStateListener {
	void onNetStateChange(int netType);
}
