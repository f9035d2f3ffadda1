/*
 * Hosts a set of tab fragments switched from a bottom bar and shows a network-status banner. A
 * subclass calls init with its tabs after onCreate. Each bottom-bar selection reaches
 * onCheckedChange, which creates a tab's fragment on first use, shows it, and hides the one shown
 * before. Incoming message broadcasts go first to this activity's onMqttMessageReceived, then to
 * every tab fragment that has been added. Connectivity broadcasts are listened for only after a
 * two-second delay, and both receivers are unregistered in onDestroy.
 */
package com.ralnoto.wisdomtree.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.BottomItem;
import com.ralnoto.wisdomtree.frame.Action;
import com.ralnoto.wisdomtree.network.NetWorkUtils;
import com.ralnoto.wisdomtree.widget.PageBottom;

import java.util.ArrayList;

public class BaseFragmentGroupActivity extends FragmentActivity implements PageBottom.OnCheckedChangeListener {

	protected PageBottom bottom;
	protected RelativeLayout chatguide;
	protected FragmentManager manager;
	/**
	 * Index of the tab now shown; -1 means none yet, so the first selection has nothing to hide.
	 */
	protected int position = -1;
	private MqttReceiver receiver;
	private ArrayList<Tab> tabs;
	// 网络变化
	private NetWorkStatusChangeReceiver netReceiver;
	private View netStatus;
	private Handler netHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_main_group);
		manager = getSupportFragmentManager();
		bottom = (PageBottom) findViewById(R.id.bottom);
		chatguide = (RelativeLayout) findViewById(R.id.chatguide);

		netStatus = findViewById(R.id.net_status);
		netStatus.setVisibility(View.GONE);
		// Message 1 registers the connectivity receiver on the main thread, and netReceiver stays
		// null until then.
		netHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					netReceiver = new NetWorkStatusChangeReceiver();
					registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				}
				return false;
			}
		});
		netHandler.sendEmptyMessageDelayed(1, 2000);
		receiver = new MqttReceiver();
		Action.setOnMqttMessageReceiver(this, receiver);
	}

	/**
	 * Must run before any selection, because onCheckedChange reads tabs without a null check;
	 * resIds[0] and resIds[1] become the bar item's two icons, in that order.
	 */
	protected void init(ArrayList<Tab> tabs, int position) {
		this.tabs = tabs;
		ArrayList<BottomItem> items = new ArrayList<BottomItem>();
		for (Tab tab : tabs)
			items.add(new BottomItem(tab.resIds[0], tab.resIds[1], tab.text));
		bottom.init(items, this, -1, position);
	}

	public void setChecked(int position) {
		if (bottom != null)
			bottom.setCheckedItem(position);
	}

	public void setUnreadMsgCount(int which, int count) {
		if (bottom != null)
			bottom.setUnreadMsgCount(which, count);
	}

	/**
	 * Reselecting the current tab does nothing, and indexes outside the tab list are ignored. A
	 * new fragment is built by reflection from the tab's class, so it needs a public no-argument
	 * constructor; if that fails, the error is only printed and position still moves. Only
	 * fragments that were hidden get shown again. Then the previous tab is hidden and told it lost
	 * focus.
	 */
	public void onCheckedChange(int position) {
		if (position == this.position)
			return;
		if (position >= 0 && position < tabs.size()) {
			Tab tab = tabs.get(position);
			BaseFragment bf = (BaseFragment) manager.findFragmentByTag(tab.tag);
			if (bf == null) {
				Class<? extends BaseFragment> cls = tabs.get(position).cls;
				try {
					bf = cls.newInstance();
					manager.beginTransaction().add(R.id.parent, bf, tab.tag).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (bf.isHidden()) {
				manager.beginTransaction().show(bf).commit();
				bf.changeStateListener(true);
			}
			if (this.position != -1) {
				BaseFragment show = (BaseFragment) manager.findFragmentByTag(tabs.get(this.position).tag);
				manager.beginTransaction().hide(show).commit();
				show.changeStateListener(false);
			}
			this.position = position;
		}
	}

	public int getposition() {
		return position;
	}

	private class MqttReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String topicName = intent.getStringExtra("MSG_TOPIC");
			String message = intent.getStringExtra("MSG_CONTENT");
			Log.v("topicName", message);
			// The host's own hook runs before any fragment sees the message, and its return value
			// is ignored.
			onMqttMessageReceived(topicName, message);
			if (tabs != null)
				for (Tab tab : tabs) {
					Fragment f = manager.findFragmentByTag(tab.tag);
					if (f instanceof BaseFragment)
						((BaseFragment) f).onMqttMessageReceived(topicName, message);
				}
		}
	}

	/**
	 * Default hook for subclasses; returning false has no effect here.
	 */
	public boolean onMqttMessageReceived(String topicName, String message) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message keeps the delayed registration from running after the
		// activity is gone.
		if (netHandler != null)
			netHandler.removeMessages(1);
		if (receiver != null)
			unregisterReceiver(receiver);
		if (netReceiver != null)
			unregisterReceiver(netReceiver);
		super.onDestroy();
	}

	public class Tab {
		public String text;
		public String tag;
		public int[] resIds;
		public Class<? extends BaseFragment> cls;

		public Tab(String text, int[] resIds, String tag, Class<? extends BaseFragment> cls) {
			this.text = text;
			this.resIds = resIds;
			this.tag = tag;
			this.cls = cls;
		}
	}

	public class NetWorkStatusChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetWorkUtils.isNetworkAvailable(context)) {
				netStatus.setVisibility(View.GONE);
			} else {
				netStatus.setVisibility(View.VISIBLE);
			}
		}
	}

	public interface OnStateListener {
		void stateListener(boolean bn);
	}
}
