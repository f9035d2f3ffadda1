/*
 * Second step of changing the phone number, run as a chain of requests whose replies are routed by
 * code in handleMessage. Tapping send checks that the number is not already bound (code4), then
 * sends an SMS code (code1) and starts a 60-second countdown that posts code2 ticks. Submitting
 * checks the code (code5) and then updates the mobile number (code3), with an RSA-encrypted userId
 * plus mobile. The send button's tag is "-1" while the countdown runs, which blocks a second send.
 * firstPhone records the number the code went to, and the submitted number must match it.
 */
package com.ralnoto.wisdomtree.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;

/**
 * 更换手机号第二步
 */
public class ChangePhoneNumSecondActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Codes 1, 3, 4 and 5 tag network requests so their replies reach the right branch. Code 2 is
	 * only used for countdown tick messages.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	private final int code3 = 3;
	private final int code4 = 4;
	private final int code5 = 5;
	
	private final String codeUrl = IP.HXAPP + "/appstudent/student/user/sendCode";
	private final String checkCodeUrl = IP.HXAPP + "/appstudent/student/user/validateCode";
	private final String changePhoneUrl = IP.HXAPP + "/appstudent/student/user/updateMobile";
	private final String checkPhoneUrl = IP.HXAPP + "/appstudent/student/user/getByMobile";
	
	private EditText mPhone;
	private EditText mCode;
	private TextView mSendCode;
	//发送验证码时输入的手机号
	private String firstPhone;
	//提交更换时输入的手机号
	private String secondPhone;
	private String from;
	/**
	 * Seconds left in the countdown. The background countdown thread writes it, and the code2
	 * branch reads it on the handler's thread.
	 */
	private int timeCode;
	/**
	 * volatile so the countdown thread sees the write made in onDestroy and leaves its loop.
	 */
	private volatile boolean stopped;
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_phonenum_second);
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
	@Override
	protected void onDestroy() {
		stopped = true;
		// Removes tick messages that are still queued, so the countdown does not update views
		// after the page is destroyed.
		handler.removeMessages(code2);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_btn:
			secondPhone = mPhone.getText().toString();
			String rcode = mCode.getText().toString();
			// Both fields empty is checked first, so one toast covers that case instead of only
			// the first missing field being reported.
			if (TextUtils.isEmpty(secondPhone) && TextUtils.isEmpty(rcode)) {
				cancelToast(Gravity.CENTER);
				showToast("手机号和验证码不能为空");
			} else if (TextUtils.isEmpty(secondPhone)) {
				cancelToast(Gravity.CENTER);
				showToast("手机号不能为空");
			} else if (TextUtils.isEmpty(rcode)) {
				cancelToast(Gravity.CENTER);
				showToast("验证码不能为空");
			} else {
				// The number must be 11 digits, with 1 first and 3 to 8 second. For example,
				// 13812345678 passes and 12812345678 fails.
				if (!secondPhone.matches("^[1][3-8]\\d{9}$")) {
					cancelToast(Gravity.CENTER);
					showToast("请输入正确的手机号码");
					return;
				} else if (!secondPhone.equals(firstPhone)) {
					cancelToast(Gravity.CENTER);
					showToast("输入的手机号码和接收验证码的手机号码不一致！");
					return;
				}
				checkCode(rcode);
			}
			break;
		case R.id.cancel:
			this.finish();
			break;
		case R.id.send_code:
			// A tag of "-1" means a code was sent and the countdown is running, so taps are
			// ignored until the tag goes back to "1".
			if(!"-1".equals(mSendCode.getTag().toString())){
				firstPhone = mPhone.getText().toString();
				if(!firstPhone.matches("^[1][3-8]\\d{9}$")){
					cancelToast(Gravity.CENTER);
					showToast("请输入正确的手机号");
					return;
				}
				checkPhone(firstPhone);
			}
			break;
		}
	}
	/**
	 * 初始化view和监听事件
	 */
	private void initView() {
		findViewById(R.id.cancel).setOnClickListener(this);
		mPhone = (EditText) findViewById(R.id.phone);
		// Limits input to 11 characters, the same length the phone-number pattern requires.
		mPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		mCode = (EditText) findViewById(R.id.code);
		mSendCode = (TextView) findViewById(R.id.send_code);
		mSendCode.setOnClickListener(this);
		mSendCode.setTag("1");
		findViewById(R.id.change_btn).setOnClickListener(this);
	}
	/**
	 * 发送验证码接口
	 */
	private void getCode(String mobile) {
		hashMap.clear();
		hashMap.put("mobile", mobile);
		ThreadPoolUtils.execute(handler, codeUrl, hashMap, code1, code1);
	}
	/*
	 * 验证完验证码之后，调用修改手机号接口
	 */
	private void changePhone(String mobile) {
		try {
			hashMap.clear();
			hashMap.put("mobile", mobile);
			hashMap.put("userId", AbleApplication.userId);
			// secretStr is the RSA encryption, through LocalRSAHelper, of userId followed by the
			// mobile number. If encryption throws, the exception is only printed, no request is
			// sent, and no message is shown.
			hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + mobile));
			hashMap.put("versionKey", "1");
			ThreadPoolUtils.execute(handler, changePhoneUrl, hashMap, code3, code3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 验证码接口返回结果
	 */
	private class SendCode {
		/**
		 * Declared as Integer so that a missing rt stays null, and the null check in handleMessage
		 * runs before unboxing.
		 */
		private Integer rt;
	}
	public class CheckCodeInfo
	{
		public int resultCode;
		public String resultMsg;
		public String verificationCode;
	}
	
	public class CheckCodeResponse
	{
	   public CheckCodeInfo rt;
	}
	public class CheckPhone{
		public int rt;
	}
	public class ChangePhone{
		public int rt;
	}
	/*
	 * 校验验证码
	 */
	public void checkCode(String code) {
		hashMap.put("mobile", firstPhone);
		hashMap.put("code", code);
		ThreadPoolUtils.execute(handler, checkCodeUrl, hashMap, code5, code5);
	}
	/*
	 * 检查此手机号是否已被绑定
	 */
	private void checkPhone(String mobile){
		hashMap.clear();
		hashMap.put("mobile", mobile);
		ThreadPoolUtils.execute(handler, checkPhoneUrl, hashMap, code4, code4);
	}
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == code1) {
			msg.arg1 = -1;
			SendCode sc = gson.fromJson(msg.obj.toString(), SendCode.class);
			// On success the countdown starts only if it is not already running. The button then
			// turns grey and its tag is set to "-1" to block resending.
			if(sc != null && sc.rt != null && sc.rt == 1){
				if(!"-1".equals(mSendCode.getTag().toString())){
					startTimeDown();
				}
				mSendCode.setTextColor(Color.parseColor("#999999"));
				mSendCode.setTag("-1");
			}else{
				cancelToast(-1);
				showToast("获取验证码失败！");
			}
		}else if(msg.what == code2){
			if(timeCode > 0){
				// Pads the seconds to two digits: 9 shows as "09秒获取" and 45 as "45秒获取".
				mSendCode.setText((timeCode > 9 ? timeCode : "0" + timeCode) + "秒获取");
			}else{
				// At zero the label, the green color and tag "1" are restored, so the send button
				// works again.
				mSendCode.setText("发送验证码");
				mSendCode.setTextColor(Color.parseColor("#35b48b"));
				mSendCode.setTag("1");
			}
		}else if(msg.what == code3){
			msg.arg1 = -1;
			ChangePhone changeP = gson.fromJson((String) msg.obj, ChangePhone.class);
			if(changeP != null){
				if(changeP.rt == 1){
					showToast("更换手机号成功");
					// The new number is saved to the local user config only after the server
					// reports success. The page then opens the binding screen and closes itself.
					AbleApplication.config.setUser("phone", secondPhone);
					Intent it = new Intent();
					it.setClass(this, BindingPhoneNumActivity.class);
					startActivity(it);
					this.finish();
				}else{
					cancelToast(Gravity.CENTER);
					showToast("更换手机号失败");
				}
			}
		}else if(msg.what == code4){
			msg.arg1 = -1;
			CheckPhone cp = gson.fromJson((String) msg.obj, CheckPhone.class);
			if( cp != null){
				// rt 1 means the number is already bound, and rt 0 lets the code be sent to
				// firstPhone. Any other value does nothing.
				if(cp.rt == 1){
					cancelToast(Gravity.CENTER);
					showToast("手机号已绑定，请更换");
				}else if(cp.rt == 0){
					getCode(firstPhone);
				}
			}
		}else if(msg.what == code5){
			// The code-check reply is parsed with SendCode because only rt is read. rt 1 goes on
			// to the mobile update with secondPhone.
			SendCode sc = gson.fromJson(msg.obj.toString(), SendCode.class);
			if(sc != null && sc.rt != null && sc.rt == 1){
				changePhone(secondPhone);
			}else{
				cancelToast(-1);
				showToast("验证码错误！");
			}
			
		}
		return super.handleMessage(msg);
	}
	
	private void startTimeDown() {
		// The loop lowers the counter, posts a tick, and then sleeps one second. The first tick
		// shows 59, and the sixtieth tick (at 0) restores the button about 59 seconds later.
		timeCode = 60;
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				try {
					while (timeCode > 0 && !stopped) {
						timeCode--;
						handler.sendEmptyMessage(code2);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
