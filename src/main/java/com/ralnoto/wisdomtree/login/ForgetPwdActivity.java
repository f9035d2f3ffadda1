/*
 * Runs a password reset or change screen where the user requests an SMS verification code for a
 * phone number and then submits that code with a new password. Each click sends a request to one
 * of the endpoint URLs through ThreadPoolUtils, tagged with a message code, and handleMessage
 * sends each reply on to the next step. The number check (code4) leads to sending the code
 * (code1), which starts a countdown ticking through code3. The code check (code5) leads to saving
 * the password (code2). The number that received the code is kept in firstPhone and must match the
 * field when saving.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private View mCodeView;
	private View mPhoneNumberView;
	private View mPasswordView;
	private ImageView mShowPsw;
	private InputMethodManager manager;
	/**
	 * Endpoint that sends the code; handleMessage calls it only after the number check replies
	 * with rt 1.
	 */
	private String urlGetCode = IP.HXAPP
			+ "/appstudent/student/user/sendCode";
	private final String checkPhoneUrl =IP.HXAPP +"/appstudent/student/user/getByMobile";
	private final String checkCodeUrl =IP.HXAPP +"/appstudent/student/user/validateCode";
	private String urlSavePassword = IP.HXAPP
			+ "/appstudent/student/user/updateUserPassword";
	private EditText phoneNumber;
	private TextView getCode;
	private EditText registerCode;
	private EditText userPassword;
	/**
	 * Seconds left in the resend countdown; the countdown worker thread writes it and each code3
	 * message reads it.
	 */
	private int timeCode;
	/**
	 * Message codes pair each request with its reply branch: 1 send code, 2 save password, 3
	 * countdown tick, 4 number check, 5 code check.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	private final int code3 = 3;
	private final int code4 = 4;
	private final int code5 = 5;
	/**
	 * Number captured when a code was requested; the code check and the save send this value
	 * rather than the field's current text.
	 */
	private String firstPhone;
	/**
	 * Filled by checkContentIsOk and read later by savePassword, so the validator must run before
	 * a save.
	 */
	private String password;
	private boolean isSee = false;
	private TextView title;
	/**
	 * Replaced in initData by the changePassword intent extra; "1" means change mode, which sets
	 * the change title and opens MainGroupActivity after success, while any other value, including
	 * null for a missing extra, gives reset mode.
	 */
	private String from = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_activity);
		// initData must run before initView, because initView picks the title from the value
		// initData reads.
		initData();
		initView();
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void onDestroy() {
		if (getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
		super.onDestroy();
	}

	private void initData() {
		manager = ((InputMethodManager) getSystemService("input_method"));
		 Intent it = getIntent();
		 if(it !=null){
			 from =it.getStringExtra("changePassword");
		 }
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		if("1".equals(from)){
			title.setText("密码修改");
		}else{
		title.setText("重置密码");
		}
		findViewById(R.id.close_btn).setOnClickListener(this);
		mShowPsw = ((ImageView) findViewById(R.id.show_psw));
		mShowPsw.setOnClickListener(this);
		phoneNumber = ((EditText) findViewById(R.id.phoneNumber));
		getCode = ((TextView) findViewById(R.id.getCode));
		getCode.setOnClickListener(this);
		// Tag "1" marks the button as usable; "-1" is set while a countdown runs and makes onClick
		// ignore presses.
		getCode.setTag("1");
		registerCode = ((EditText) findViewById(R.id.passwordCode));
		userPassword = ((EditText) findViewById(R.id.newPassword));
		findViewById(R.id.savePassword).setOnClickListener(this);
		// The password starts masked, which matches the not-shown icon and isSee being false.
		userPassword.setTransformationMethod(new PasswordTransformationMethod());
		mShowPsw.setImageResource(R.drawable.not_show_psw);
		mCodeView = findViewById(R.id.code_view);
		mPhoneNumberView = findViewById(R.id.phoneNumber_view);
		mPasswordView = findViewById(R.id.password_view);

		// Each field recolours its matching view, with one colour while focused and another when
		// not.
		phoneNumber
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mPhoneNumberView
									.setBackgroundColor(Color.parseColor("#00c896"));
						} else {
							mPhoneNumberView
									.setBackgroundColor(Color.parseColor("#eaeaea"));
						}
					}
				});
		registerCode
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mCodeView
									.setBackgroundColor(Color.parseColor("#00c896"));
						} else {
							mCodeView
									.setBackgroundColor(Color.parseColor("#eaeaea"));
						}
					}
				});
		userPassword
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mPasswordView
									.setBackgroundColor(Color.parseColor("#00c896"));
						} else {
							mPasswordView
									.setBackgroundColor(Color.parseColor("#eaeaea"));
						}
					}
				});
		changeCodeWay();
	}

	/**
	 * Returns the message for the first rule that fails, or an empty string when all pass; the
	 * caller treats empty as valid. For example "abc12" passes the empty checks but fails on
	 * length with 5 characters, while "abc_123" is long enough but fails the letters-and-digits
	 * check.
	 */
	private String checkContentIsOk() {
		String secondPhone = phoneNumber.getText().toString();
		String rcode = registerCode.getText().toString();
		password = userPassword.getText().toString();
		if (TextUtils.isEmpty(secondPhone)) {
			return "请输入手机号！";
		}
		if (TextUtils.isEmpty(rcode)) {
			return "请输入验证码！";
		}
		if (TextUtils.isEmpty(password)) {
			return "请输入密码！";
		}
		// Eleven digits with 1 first and 3 to 8 second, so 13800000000 passes and 12800000000
		// fails.
		if(!secondPhone.matches("^[1][3-8]\\d{9}$")){
			return "请输入正确的手机号码！";
		}
		// Rejects a number other than the one that received the code; firstPhone is null if no
		// code was requested, which also fails here.
		if(!secondPhone.equals(firstPhone)){
			return "输入的手机号码和接收验证码的手机号码不一致！";
		}
		if (password.length() < 6 || password.length() > 16) {
			return "密码由6-16个字符组成";
		}
		if(!password.matches("^[A-Za-z0-9]+$")){
			return"密码只能是数字或字母！";
		}
		return "";
	}

	/**
	 * 改变获取验证码方式,设为手机
	 */
	private void changeCodeWay() {
		phoneNumber.setHint("输入手机");
		phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Caps input at 11 characters, the length the phone pattern requires.
		phoneNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
		registerCode.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void checkPhone(String mobile){
		// All four request methods share hashMap and clear it first, so keys from an earlier
		// request are not sent again.
		hashMap.clear();
		hashMap.put("mobile",mobile);
		ThreadPoolUtils.execute(handler, checkPhoneUrl, hashMap, code4, code4);
		
	}
	public void checkCode(String code) {
		hashMap.clear();
		// Sends firstPhone, not the field text, so the code is checked against the number that
		// received it.
		hashMap.put("mobile", firstPhone);
		hashMap.put("code", code);
		ThreadPoolUtils.execute(handler, checkCodeUrl, hashMap, code5, code5);
		
	}

	private void startTimeDown() {
		// Starting at 61 and decrementing before each message makes the first tick show 60 and the
		// last show 0, one tick per second on a pooled thread.
		timeCode = 61;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					while (timeCode > 0) {
						timeCode--;
						handler.sendEmptyMessage(code3);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getPasswordCode(String phone) {
		hashMap.clear();
		hashMap.put("mobile", phone);
		ThreadPoolUtils.execute(handler, urlGetCode, hashMap, code1, code1);
	}

	public void savePassword() {
		try{
		hashMap.clear();
		hashMap.put("mobile", firstPhone);
		hashMap.put("password", password);
		// secretStr encrypts the phone and password joined with no separator; if encryption
		// throws, the catch prints it and no save request is sent.
		hashMap.put("secretStr", LocalRSAHelper.encrypt(firstPhone + password));
		hashMap.put("versionKey", "1");
		ThreadPoolUtils.execute(handler, urlSavePassword, hashMap, code2, code2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public class CheckCodeResponse{
		public CheckCodeInfo rt;
	}
	
	public class CheckCodeInfo{
		public String captcha;
		public String username;
	}

	@Override
	public boolean handleMessage(Message msg) {
		pd.dismiss();
		// A what of -2 skips every branch, but the arg1 toast check below still runs.
		if (msg.what != -2) {
			if (msg.what == code1) {
				// Setting arg1 to -1 stops the generic toast at the end from also showing msg.obj
				// for a reply handled here.
				msg.arg1 = -1;
				SendCode sc = gson.fromJson(msg.obj.toString(), SendCode.class);
				if (sc != null && sc.rt != null && sc.rt == 1) {
					startTimeDown();
					getCode.setTextColor(Color.parseColor("#999999"));
					// Greys the button and tags it "-1" so presses are ignored until the countdown
					// ends.
					getCode.setTag("-1");
				} else {
					cancelToast(-1);
					showToast("获取验证码失败！");
				}
			} else if (msg.what == code2) {
				msg.arg1 = -1;
				cancelToast(-1);
				showToast("密码修改成功！");
				if("1".equals(from)){
					Intent it =new Intent(this, MainGroupActivity.class);
					startActivity(it);
				}
				finish();
			} else if (msg.what == code3) {
				if (timeCode > 0) {
					phoneNumber.setEnabled(false);
					// Pads single digits: timeCode 5 shows "05秒获取" and 12 shows "12秒获取".
					getCode.setText((timeCode > 9 ? timeCode : "0" + timeCode)
							+ "秒获取");
				} else {
					// At zero the number field and the button are restored, and tag "1" allows a
					// new request.
					phoneNumber.setEnabled(true);
					getCode.setText("获取验证码");
					getCode.setTextColor(Color.parseColor("#17B592"));
					getCode.setTag("1");
				}
			}else if(msg.what ==code4){
				msg.arg1 = -1;
				CheckPhone cp = gson.fromJson((String)msg.obj, CheckPhone.class);
				if(cp!=null){
					// rt 1 means the number exists, so the code is sent to firstPhone; rt 0 shows
					// a not-found toast, and other values do nothing.
					if(cp.rt ==1){
						getPasswordCode(firstPhone);
					}else if(cp.rt ==0){
						cancelToast(Gravity.CENTER);
						showToast("手机号不存在");
					}
				}
			} else if (msg.what == code5) {
				SendCode sc = gson.fromJson(msg.obj.toString(), SendCode.class);
				if (sc != null && sc.rt != null && sc.rt == 1) {
						// Shows the dialog again for the save request unless the activity is
						// closing.
						if(!isFinishing()){
							pd.show();
						}
						savePassword();
				} else {
					cancelToast(-1);
					showToast("验证码错误！");
				}
			}
		}
		// Replies with arg1 1 or 2 that no branch marked -1 show msg.obj as a toast.
		if ((msg.arg1 == 1) || (msg.arg1 == 2)) {
			if (msg.obj != null) {
				cancelToast(-1);
				showToast(msg.obj.toString());
			}
		}
		return super.handleMessage(msg);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		case R.id.close_btn:
			finish();
			return;
		case R.id.getCode:
			if(!"-1".equals(getCode.getTag().toString())){
			firstPhone = phoneNumber.getText().toString();
			if (!firstPhone.matches("^[1][3-8]\\d{9}$")) {
				cancelToast(-1);
				showToast("请输入正确的手机号码！");
				return;
			}
			pd.show();
			checkPhone(firstPhone);
			}
			return;
		case R.id.savePassword:
			// The code is verified only when every form rule passes; the save then follows from
			// the code5 reply.
			String mess = checkContentIsOk();
			if (TextUtils.isEmpty(mess)) {
				checkCode(registerCode.getText().toString());
				return;
			}
			cancelToast(-1);
			showToast(mess);
			return;
		case R.id.show_psw:
			if (isSee) {
				isSee = false;
				userPassword.setTransformationMethod(new PasswordTransformationMethod());
				if (!TextUtils.isEmpty(userPassword.getText().toString())){
				// Puts the cursor at the end of the text after the transformation is swapped; the
				// same happens when unmasking.
				userPassword.setSelection(userPassword.getText().toString().length());
				}
				mShowPsw.setImageResource(R.drawable.not_show_psw);
			}else{
				isSee = true;
				userPassword.setTransformationMethod(null);
				if (!TextUtils.isEmpty(userPassword.getText().toString())){
					userPassword.setSelection(userPassword.getText().toString().length());
				}
				mShowPsw.setImageResource(R.drawable.show_psw);
			}
			return;
		}
	}

	private class SendCode {
		private Integer rt;
	}
	
	public class CheckPhone{
		public int rt;
	}
}
