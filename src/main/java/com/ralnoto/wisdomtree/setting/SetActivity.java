/*
 * Settings screen: five list rows that open other screens, a footer row with version status, and a
 * logout button. The version status first comes from a cached config string
 * "installed@_@latest@_@json". Tapping the footer queries the server when no update text is known
 * yet; handleMessage parses the reply, rewrites the cache and then either shows the update popup
 * or reports the app is up to date. The popup's OK button does no download itself; it broadcasts
 * "MQTT_RECE" with ORDER_CODE 3.
 */
package com.ralnoto.wisdomtree.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.chat.SettingActivity;
import com.ralnoto.wisdomtree.login.AppSystem;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btn;
	private PageTop pt;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initData() {
		// versionType must be set before initView, which parses the cached JSON with it, so the
		// call order in onCreate matters.
		versionType = new TypeToken<StartActivity.Json>() {
		}.getType();
	}

	private void initView() {
		pt = (PageTop) findViewById(R.id.pt);
		pt.setText("设置");

		btn = (Button) findViewById(R.id.exit);
		btn.setOnClickListener(this);
		// The footer row is added to the ListView after the five adapter rows, so it arrives in
		// onItemClick as position 5.
		View v = View.inflate(this, R.layout.text_right_btn_lv_item_newversion, null);
		verInfo1 = v.findViewById(R.id.verInfo1);
		verInfo2 = (TextView) v.findViewById(R.id.verInfo2);
		verInfo3 = v.findViewById(R.id.verInfo3);
		// 缓存格式: 当前版本@_@最新版本@_@服务器返回的json
		String versionInfo = AbleApplication.config.getMessage("message_newVersion", null);
		if (!TextUtils.isEmpty(versionInfo)) {
			// versions[1] is the latest verCode and versions[2] the raw reply JSON; the check uses
			// the installed versionCode, not versions[0]. Example: "12@_@15@_@{...}" with
			// versionCode 12 shows a new version and loads updateContent from the JSON.
			String[] versions = versionInfo.split("@_@");
			if (AbleApplication.versionCode < Integer.parseInt(versions[1])) {
				havaNewVersion(true);
				StartActivity.Json json = gson.fromJson(versions[2], versionType);
				updateContent = json.rt.updateContent;
			} else {
				havaNewVersion(false);
			}
		} else {
			havaNewVersion(false);
		}

		lv = (ListView) findViewById(R.id.lv);
		lv.addFooterView(v);
		// On older Android versions a footer has to be added before setAdapter.
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	private View verInfo1;
	private TextView verInfo2;
	private View verInfo3;

	/**
	 * Shows or hides both indicator views together and sets the matching status text.
	 */
	private void havaNewVersion(boolean havaNew) {
		if (havaNew) {
			verInfo1.setVisibility(View.VISIBLE);
			verInfo2.setText("有新版本可用");
			verInfo3.setVisibility(View.VISIBLE);
		} else {
			verInfo1.setVisibility(View.INVISIBLE);
			verInfo2.setText("已是最新版本");
			verInfo3.setVisibility(View.INVISIBLE);
		}
	}

	private Type versionType;
	private final String urlNewVersion = IP.HXAPP + "/app-web-service/appserver/admin/findNewVersion";
	private final int code1 = 1;

	private void getNewVersion() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The request sends app type "3" and the installed versionCode as oldVersion.
		hashMap.put("appType", "3");
		hashMap.put("oldVersion", AbleApplication.versionCode + "");
		ThreadPoolUtils.execute(handler, urlNewVersion, hashMap, 1, code1);

	}

	private PopupWindow pw;
	/**
	 * "-1" means no update text is known yet; onItemClick then queries the server instead of
	 * opening the popup.
	 */
	private String updateContent = "-1";

	private void showUpdateDialog() {
		// The popup is built once, and its content text is set only here, so a later change to
		// updateContent does not reach a popup that already exists.
		if (pw == null) {
			View d = View.inflate(this, R.layout.umeng_update_dialog, null);
			// When getNetWork returns 1 the wifi indicator is hidden; a value of -1 is treated as
			// no network by the OK button.
			if (FileUtil.getNetWork(this) == 1)
				d.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);
			TextView title = (TextView) d.findViewById(R.id.title);
			title.setText("更新");
			d.findViewById(R.id.umeng_update_id_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pw.dismiss();
				}
			});
			d.findViewById(R.id.umeng_update_id_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (FileUtil.getNetWork(SetActivity.this) == -1)
						showToast("没有网络");
					else {
						Intent intent = new Intent();
						intent.putExtra("ORDER_CODE", 3);
						intent.setAction("MQTT_RECE");
						sendBroadcast(intent);
					}
					pw.dismiss();
				}
			});
			TextView content = (TextView) d.findViewById(R.id.umeng_update_content);
			content.setText(updateContent);
			// Full-screen popup that an outside touch does not close; it closes through its own
			// cancel or OK buttons.
			pw = new PopupWindow(d, -1, -1);
			pw.setOutsideTouchable(false);
			pw.setFocusable(true);
		}
		pw.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			StartActivity.Json json = gson.fromJson(msg.obj.toString(), versionType);
			msg.arg1 = -1;
			// Rewrites the cache in the same three-part form that initView parses on the next
			// start.
			AbleApplication.config.setMessage("message_newVersion", AbleApplication.versionCode + "@_@" + json.rt.verCode + "@_@" + msg.obj.toString());
			if (json.rt.verCode > AbleApplication.versionCode) {
				havaNewVersion(true);
				updateContent = json.rt.updateContent;
				showUpdateDialog();
			} else {
				havaNewVersion(false);
				cancelToast(-1);
				showToast("已是最新版本！");
			}
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			// Logs out through AppSystem and then closes this screen.
			AppSystem.loginOut(this);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = null;
		// Positions 0 to 4 follow the order of text; position 5 is the footer and returns early so
		// startActivity never gets a null intent.
		switch (position) {
		case 0:
			it = new Intent(this, com.ralnoto.wisdomtree.chat.SettingActivity.class);
			break;
		case 1:
			it = new Intent(this, SetPwdActivity.class);
			break;
		case 2:
			it = new Intent(this, NoticeActivity.class);
			break;
		case 3:
			it = new Intent(this, AboutWisdomActivity.class);
			break;
		case 4:
			it = new Intent(this, WriteSuggestActivity.class);
			break;
		case 5:
			// 版本信息底部项
			if ("-1".equals(updateContent)) {
				pd.show();
				getNewVersion();
			} else
				showUpdateDialog();
			return;
		}
		startActivity(it);
	}

	/**
	 * The order must match the switch in onItemClick.
	 */
	private String[] text = { "同学聊天", "更改密码", "提醒设置", "关于智慧树", "我要提建议" };
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return text[position];
		}

		@Override
		public int getCount() {
			return text.length;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row view when the list provides one.
			if (view == null) {
				view = View.inflate(SetActivity.this, R.layout.text_right_btn_lv_item, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(text[position]);
			return view;
		}
	};
}
