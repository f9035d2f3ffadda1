/*
 * Screen that finishes phone sign-up: it shows the number passed in the starting intent, checks
 * the typed captcha against the expected code, and posts the registration fields to the server. A
 * resend button asks the server for a new code. A TimeRecord task on the thread pool counts min
 * down from 60 and sends handler messages that disable the button, update its countdown label each
 * second and re-enable it at zero. Network replies and countdown steps all arrive in
 * handleMessage, keyed by the what constants.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCodeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * GET_CODE and REGISTER tag network replies; the other three tag countdown steps sent by
	 * TimeRecord.
	 */
	private static final int GET_CODE = 1;
	private static final int REGISTER = 2;
	private static final int DISABLE_GET_CODE = 9;
	private static final int BUTTON_TEXT = 10;
	private static final int ENABLE_GET_CODE = 11;

	private TextView phoneNumber;
	private String url = IP.USER + "/openapi/reg.do";
	private String codeUrl = IP.USER + "/openapi/getMobileCaptcha.do";
	private String phoneNum;
	private String code;
	private String realName;
	private String pwd;
	private Button reSend;
	private Button finish;
	private EditText codeEt;
	private TimeRecord tr;
	/**
	 * Seconds left on the resend countdown; set by startTime, decremented on the worker thread and
	 * read by handleMessage for the label.
	 */
	private int min;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_code_activity);
		PageTop pageTop = (PageTop) findViewById(R.id.top);
		pageTop.setText("填写验证码");
		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		tr = new TimeRecord();
		Intent intent = this.getIntent();
		phoneNum = intent.getStringExtra("phoneNum");
		phoneNumber.setText("您的手机" + phoneNum + "\n会收到一条含有6位数字验证码的短信！");
		realName = intent.getStringExtra("realName");
		pwd = intent.getStringExtra("pwd");
		// code holds the expected captcha from the previous screen; a resend replaces it with the
		// server's "rt" value.
		code = intent.getStringExtra("code");

		codeEt = (EditText) findViewById(R.id.codeEt);
		reSend = (Button) findViewById(R.id.reSend);
		reSend.setOnClickListener(this);
		finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(this);
		// The countdown starts at once, so resend stays disabled for the first 60 seconds on this
		// screen.
		startTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPause(this);
	}

	/**
	 * Resets the countdown to 60 and schedules the shared TimeRecord; its progress reaches the UI
	 * only through handler messages.
	 */
	public void startTime() {
		min = 60;
		ThreadPoolUtils.execute(tr);
	}

	public void getCode() {
		pd.show();
		hashMap.clear();
		hashMap.put("mobile", phoneNum);
		ThreadPoolUtils.execute(handler, codeUrl, hashMap, GET_CODE);
	}

	public void register() {
		// The comparison ignores case, and on a mismatch no request is sent.
		if(!code.equalsIgnoreCase(codeEt.getText().toString())){
			showToast("验证码不一致！");
		}else{
			pd.show();
			hashMap.clear();
			hashMap.put("password", pwd);
			hashMap.put("realName", realName);
			hashMap.put("sourceType", "1");
			hashMap.put("mobile", phoneNum);
			ThreadPoolUtils.execute(handler, url, hashMap, REGISTER);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_CODE:
			pd.dismiss();
			// The countdown restarts whenever the reply arrives, even if parsing below fails.
			startTime();
			try{
				JSONObject obj = new JSONObject((String) msg.obj);
				code = obj.getString("rt");
				showToast("验证码发送成功！");
			}catch(JSONException e){
				e.printStackTrace();
				showToast("服务器返回数据格式异常！");
			}
			break;
		case REGISTER:
			showToast("注册成功，请登录！");
			// Result code 1 tells the calling activity that registration went through.
			this.setResult(1);
			finish();
			break;
		case DISABLE_GET_CODE:
			int unClickColor = this.getResources().getColor(R.color.text_color9);
			reSend.setTextColor(unClickColor);
			reSend.setClickable(false);
			break;
		case BUTTON_TEXT:
			reSend.setText(Html.fromHtml("<u>重新发送验证码（" + min + "）</u>"));
			break;
		case ENABLE_GET_CODE:
			reSend.setText(Html.fromHtml("<u>重新发送验证码</u>"));
			int clickColor = this.getResources().getColor(R.color.text_color6);
			reSend.setTextColor(clickColor);
			reSend.setClickable(true);
			break;
		}
		// Every message is also passed on to the base class handler after local handling.
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			register();
			break;
		case R.id.reSend:
			getCode();
			break;
		default:
			break;
		}
	}

	public class TimeRecord implements Runnable {

		@Override
		public void run() {
			// 禁用按钮
			handler.sendEmptyMessage(DISABLE_GET_CODE);
			// Each step sends one label update and then sleeps a second, so from 60 it sends 60
			// updates over about a minute before enabling.
			while (min > 0) {
				handler.sendEmptyMessage(BUTTON_TEXT);
				min--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 启用按钮
			handler.sendEmptyMessage(ENABLE_GET_CODE);
		}
	}
}
