/*
 * Shows one notification in detail. It reads a NotificationDto passed in the launching intent
 * under the key "info" and fills the avatar, sender name, source line, HTML message body and
 * creation-time views from it. All of this happens once, in init, which onCreate calls after the
 * layout is set.
 */
package com.ralnoto.wisdomtree.message;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.NotificationDto;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.widget.PageTop;

public class MsgInfoActivity extends BaseActivity {

	private PageTop pt;
	private NotificationDto info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_info);
		init();
	}

	public void init() {
		// The intent must carry a NotificationDto under "info", because every field below is read
		// from it without a null check.
		info = (NotificationDto) getIntent().getSerializableExtra("info");
		pt = (PageTop) findViewById(R.id.pt);
		pt.setText("通知详情");
		// The avatar ImageView sits inside the fiv container, so it is looked up within that view
		// rather than the whole layout.
		ImageView headPic = (ImageView) findViewById(R.id.fiv)
				.findViewById(R.id.frame_image_view);
		TextView name = (TextView) findViewById(R.id.name);
		TextView sourceName = (TextView) findViewById(R.id.source);
		TextView createTime = (TextView) findViewById(R.id.time);
		TextView content = (TextView) findViewById(R.id.content);
		if (info.headUrl != null) {
			String url;
			// Absolute http or https URLs are used as given; any other value is treated as a path
			// relative to IP.BASE_IMG, so "a/b.png" becomes IP.BASE_IMG + "a/b.png".
			if (info.headUrl.startsWith("http://")
					|| info.headUrl.startsWith("https://")) {
				url = info.headUrl;
			} else {
				url = IP.BASE_IMG + info.headUrl;
			}
			AbleApplication.iLoader.displayImage(url, headPic);
		}
		name.setText(info.realName);
		content.setText(Html.fromHtml(info.message));
		// A null or empty module name shows the administrator as the source; otherwise the module
		// name follows the "来自" prefix.
		if (TextUtils.isEmpty(info.moduleName)) {
			sourceName.setText("来自管理员");
		} else {
			sourceName.setText("来自" + info.moduleName);
		}
		createTime.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss",
				info.createTime));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
