/*
 * First step of changing the bound phone number: the user types their login password again. The
 * password is first checked on the device (6 to 16 characters, letters and digits only). It is
 * then sent with AbleApplication.userId to the server check. The reply comes back through the
 * inherited handler under code1, and handleMessage opens the second step only when rt is 1.
 */
package com.ralnoto.wisdomtree.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;

/**
 * 更换手机号第一步
 */
public class ChangePhoneNumFirstActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code that links the password-check request to its reply branch in handleMessage.
	 */
	private final int code1 = 1;
	private final String passwordUrl = IP.HXAPP + "/appstudent/student/user/checkUserPasswordForUserId";
	
	private EditText password;
	private TextView cancel,next;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_phonenum_first);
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
	private void getPassword(String psw){
		// hashMap comes from BaseActivity and is reused across requests. Clearing it stops earlier
		// parameters from being sent along with this request.
		hashMap.clear();
		hashMap.put("password", psw);
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, passwordUrl, hashMap, code1, code1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.finish();
			break;
		case R.id.next:
			mPassword = password.getText().toString();
			// Length is checked before content. For example, "abc12" (5 characters) is stopped
			// here, and the pattern check never runs.
			if(mPassword.length()<6 || mPassword.length()>16){
				cancelToast(-1);
				showToast("密码由6-16个字符组成");
				return;
			}
			// The pattern allows only ASCII letters and digits. "abc_123" passes the length check
			// but fails here because of the underscore.
			if(!mPassword.matches("^[A-Za-z0-9]+$")){
				cancelToast(-1);
				showToast("密码只能是数字或字母！");
				return;
			}
			getPassword(mPassword);
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == code1){
			// arg1 is set to -1 before the message reaches BaseActivity.handleMessage at the end
			// of this method.
			msg.arg1 = -1;
			PasswordResponse pr = gson.fromJson(msg.obj.toString(), PasswordResponse.class);
			if(pr != null){
				// Any rt other than 1 is shown as a wrong password. If the reply parses to null,
				// the user sees no message at all.
				if(pr.rt == 1){
					Intent it = new Intent();
					it.setClass(this, ChangePhoneNumSecondActivity.class);
					startActivity(it);
				}else{
					cancelToast(-1);
					showToast("登录密码错误，请确认");
				}
			}
		}
		return super.handleMessage(msg);
	}
	/**
	 * Gson fills rt from the JSON field of the same name. If the field is missing, rt stays 0,
	 * which counts as a wrong password.
	 */
	private class PasswordResponse{
		private int rt;
	}
	
	
	private void initView(){
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(this);
		password = (EditText) findViewById(R.id.password);
	}
}
