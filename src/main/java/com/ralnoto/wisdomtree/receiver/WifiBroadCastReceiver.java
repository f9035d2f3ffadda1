/*
 * Turns connectivity broadcasts into message codes posted to the Handler given at construction,
 * and shows a "no network" toast once. The once-only rule is kept by the global
 * AbleApplication.isFirstShowToast flag.
 */
package com.ralnoto.wisdomtree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.ralnoto.wisdomtree.base.AbleApplication;

public class WifiBroadCastReceiver extends BroadcastReceiver {
	private Handler handler;
	private boolean isMobliNet;// 已弹出无网络提示时为false

	public WifiBroadCastReceiver() {
	}

	public WifiBroadCastReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {

			intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,

			0);

		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();// 当前活动的网络
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Reset on every broadcast, so code 0 is suppressed only in the same broadcast that shows
		// the toast.
		isMobliNet = true;
		// Counts as "no network" only when both the wifi and mobile infos exist and neither is
		// connected.
		if (wifiInfo != null && !wifiInfo.isConnected() && mobileInfo != null && !mobileInfo.isConnected()) {// 当前无可用网络
			handler.sendEmptyMessage(22);
			// Because the flag is global, the toast appears once across all instances until the
			// flag is set back to true elsewhere.
			if (AbleApplication.isFirstShowToast) {
				AbleApplication.isFirstShowToast = false;
				Toast.makeText(context, "当前没有可用的网络！", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(25, 5000);
				isMobliNet = false;
			}
		}
		// Codes 1 and 0 are sent only for CONNECTIVITY_ACTION broadcasts and depend on the active
		// network's type.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			if (activeNetInfo != null) {// 有可用网络
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					handler.sendEmptyMessage(1);
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && isMobliNet) {
					handler.sendEmptyMessage(0);
				}
			}
		}
	}
}
