/*
 * Collects free-text feedback and submits it in the background. Tapping the PageTop right text
 * validates the EditText, then addComment sends user and device fields to the addUserAdvise
 * endpoint through ThreadPoolUtils, and handleMessage closes the screen when the what-1 reply
 * arrives. The inherited pd, hashMap and handler are shared with BaseActivity, so hashMap is
 * cleared before each request.
 */
package com.ralnoto.wisdomtree.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/**
 * 描述：意见反馈
 */
public class WriteSuggestActivity extends BaseActivity implements
		View.OnClickListener {
	private String url = IP.HXAPP + "/appstudent/student/user/addUserAdvise";

	private EditText et;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_suggest);

		PageTop pt = (PageTop) findViewById(R.id.pt);
		// The right text acts as the submit button; this activity's onClick handles it under
		// R.id.rightText.
		pt.setRightText("确定", this);
		pt.setText("建议反馈");

		et = (EditText) findViewById(R.id.et);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService gets paired onResume and onPause calls for this activity.
		StatService.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

	// 提交反馈内容
	private void addComment(String content) {
		pd.show();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("userName", AbleApplication.config.getAccount());
		hashMap.put("adviseContent", content);
		hashMap.put("realName", AbleApplication.config.getUser("realName"));
		hashMap.put("deviceType", "Android");
		hashMap.put("deviceVersion", AbleApplication.versionName);
		// The final 1 is the same code that case 1 in handleMessage reacts to by dismissing pd and
		// finishing.
		ThreadPoolUtils.execute(handler, url, hashMap, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			pd.dismiss();
			showToast("吐槽成功，你的吐槽是对我们莫大的帮助！");
			finish();
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightText:
			String content = et.getText().toString();
			// Emoji are rejected before the empty check. Only an exactly empty string counts as
			// empty, so text of spaces alone is still sent.
			if (EmojiFilter.containsEmoji(content)) {
				showToast("暂不支持表情，请重新输入");
				break;
			}

			if ("".equals(content)) {
				et.setText("");
				showToast("请输入内容！");
				break;
			}
			addComment(content);
			break;
		default:
			break;
		}
	}
}
