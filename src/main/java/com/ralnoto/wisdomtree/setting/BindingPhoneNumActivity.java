/*
 * Shows the bound phone number, partly masked, and opens the change screen, closing itself when it
 * does. StatService is told of resume and pause.
 */
package com.ralnoto.wisdomtree.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.baidu.mobstat.StatService;

/**
 * 已绑定的手机号：显示当前绑定的手机号，可以去更换
 */
public class BindingPhoneNumActivity extends BaseActivity implements View.OnClickListener{

	private TextView mPhoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_binding_phonenum);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.change_btn).setOnClickListener(this);
		mPhoneNum = (TextView) findViewById(R.id.phone);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The number is read again on every return, so a change made on the next screen shows.
		String phone = AbleApplication.config.getUser("phone");
		// Only an 11-character value is masked: 12345678901 shows as 123****8901. Any other value,
		// including null, is set as it is.
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			mPhoneNum.setText(phone.substring(0, 3) + "****" + phone.substring(7, 11));
		} else {
			mPhoneNum.setText(phone);
		}
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Cancel just closes the screen; nothing is saved here.
			this.finish();
			break;
		case R.id.change_btn:
			Intent it = new Intent();
			it.setClass(this, ChangePhoneNumSecondActivity.class);
			startActivity(it);
			this.finish();
			break;
		}
	}
}
