/*
 * Shows a settings screen with two toggles, voice and vibrate, stored as notice flags in the app
 * config that default to on. Each toggle view carries its key as a tag. setStatus draws the
 * toggle's current state, and onClick flips the stored flag, swaps the checkbox drawable and
 * copies the new value into DownLoadService's static isVoice or isVibrate.
 */
package com.ralnoto.wisdomtree.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.service.DownLoadService;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

public class NoticeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_notice);
		PageTop pt = (PageTop) findViewById(R.id.title);
		pt.setText("提醒设置");
		setStatus(R.id.voiceImg, "voice");
		setStatus(R.id.vibrateImg, "vibrate");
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

	/**
	 * The tag doubles as the config key, so onClick can recover the key from the clicked view
	 * alone.
	 */
	private void setStatus(int rId, String tag) {
		View v = findViewById(rId);
		v.setTag(tag);
		if (AbleApplication.config.getNotice(tag, true)) {
			v.setBackgroundResource(R.drawable.cb_checked);
		} else {
			v.setBackgroundResource(R.drawable.cb_unchecked);
		}
		v.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// Uses the same default, true, as setStatus, so an unset flag shows as checked and the
		// first tap turns it off.
		if (AbleApplication.config.getNotice(tag, true)) {
			AbleApplication.config.setNotice(tag, false);
			v.setBackgroundResource(R.drawable.cb_unchecked);
			if (tag.equals("voice")) {
				DownLoadService.isVoice = false;
			} else if (tag.equals("vibrate")) {
				DownLoadService.isVibrate = false;
			}
		} else {
			AbleApplication.config.setNotice(tag, true);
			v.setBackgroundResource(R.drawable.cb_checked);
			if (tag.equals("voice")) {
				DownLoadService.isVoice = true;
			} else if (tag.equals("vibrate")) {
				DownLoadService.isVibrate = true;
			}
		}
	}
}
