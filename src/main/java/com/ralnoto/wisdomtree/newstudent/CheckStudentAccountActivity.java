/*
 * Verifies a student before login: the user must type the first character of the real name passed
 * in by intent, then a phone number and an SMS captcha. Tapping the get-code control first asks
 * the server whether the number belongs to an account, and the answer picks the captcha endpoint
 * and sets from to "1" or "2". Every server reply and countdown tick arrives in handleMessage,
 * which shares code, phone, from, userId and timeCode with the click handlers. The phone and
 * captcha fields stay unfocusable until nameReqF accepts the name, and the register button
 * forwards everything to LoginStudentAccountActivity once checkContentIsOk returns an empty
 * string.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.login.UserAgreementActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.PageTop;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckStudentAccountActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneNumber;
	private TextView getCode;
	private EditText registerCode;
	private String schoolId;
	/**
	 * Student number from the "code" extra; it appears in the name-mismatch dialog and is
	 * forwarded as "codeNum".
	 */
	private String codeNum;
	private String realName;
	private String phone;
	private TextView real_name_tv;
	/**
	 * realName without its first character. It is displayed, and the user must type the missing
	 * first character: realName "ABC" shows "BC" and expects "A".
	 */
	private String name;
	private MyAlertDialog nameDialog;
	private EditText real_name_et;

	private String urlGetCode = IP.USER + "/openapi/getCaptcha.do";
	private String codeUrl = IP.USER + "/openapi/getMobileCaptcha.do";
	private String phoneRegister = IP.HXAPP + "/appstudent/appserver/studentRegister/findUserInfoByMobile";

	/**
	 * Captcha sent back by the server. It stays null until a what 1 or what 4 reply is handled,
	 * and checkContentIsOk reads null as "not fetched yet".
	 */
	private String code;

	/**
	 * "1" when the lookup found no account for the number, "2" when it found one; set in the what
	 * 3 branch and passed on by toActivity.
	 */
	private String from;

	private String userId;

	/**
	 * Seconds left in the resend countdown. The pool thread writes it, and handleMessage reads it
	 * on each tick.
	 */
	private int timeCode;

	/**
	 * Request tags passed to ThreadPoolUtils.execute; handleMessage branches on the same numbers
	 * in msg.what. The countdown posts the literal 2.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	private final int code3 = 3;
	private final int code4 = 4;


	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_student_account);
		initData();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
	}

	private void initData() {
		Intent it = getIntent();
		schoolId = it.getStringExtra("schoolId");
		codeNum = it.getStringExtra("code");
		realName = it.getStringExtra("realName");
		name = realName.trim().substring(1);
	}

	private void initView() {
		PageTop title = (PageTop) findViewById(R.id.title);
		title.setLeftBtn(R.drawable.btn_close1, this);
		title.setText("验证");
		findViewById(R.id.checkcode).setOnClickListener(this);

		real_name_et = (EditText) findViewById(R.id.real_name_et);
		real_name_et.setFocusable(true);
		// The keyboard for the name field is raised from a timer thread about one second later
		// instead of immediately.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) real_name_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(real_name_et, 0);
			}
		}, 998);
		real_name_et.setOnClickListener(this);

		real_name_tv = (TextView) findViewById(R.id.real_name_tv);
		real_name_tv.setText(name);

		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		phoneNumber.setOnClickListener(this);
		// Phone and captcha fields start unfocusable, so a tap reaches onClick, where nameReqF
		// decides whether they may take focus.
		phoneNumber.setFocusable(false);

		getCode = (TextView) findViewById(R.id.getCode);
		getCode.setOnClickListener(this);
		// Tag "1" means get-code is enabled; "-1" marks a running countdown, and onClick ignores
		// taps while it is set.
		getCode.setTag("1");

		registerCode = (EditText) findViewById(R.id.registerCode);
		registerCode.setOnClickListener(this);
		registerCode.setFocusable(false);


		findViewById(R.id.agreement).setOnClickListener(this);
		findViewById(R.id.registerBtn).setOnClickListener(this);

	}

	@Override
	protected void onStop() {
		closeDialog(nameDialog);
		super.onStop();
	}

	/**
	 * Requests a captcha for an existing account; the reply is handled as what 1.
	 */
	public void getCodeUsePhone() {
		hashMap.clear();
		hashMap.put("account", phone);
		hashMap.put("flag", "2");
		ThreadPoolUtils.execute(handler, urlGetCode, hashMap, code1, code1);
	}

	/**
	 * Requests an SMS captcha for a number with no account; in the what 4 reply, "rt" holds the
	 * code as a plain string.
	 */
	public void getCode() {
		hashMap.clear();
		hashMap.put("mobile", phone);
		ThreadPoolUtils.execute(handler, codeUrl, hashMap, code4, code4);
	}

	/**
	 * Looks up the account for the typed number; the what 3 branch uses the reply to choose the
	 * next request.
	 */
	public void register() {
		hashMap.clear();
		hashMap.put("phoneNumber", phone);
		ThreadPoolUtils.execute(handler, phoneRegister, hashMap, code3, code3);
	}

	/**
	 * Returns the first failed check as a message, or "" when all pass. The input order is empty
	 * phone, empty captcha, captcha not fetched, bad phone format, wrong captcha.
	 */
	public String checkContentIsOk() {
		String phoneNew = phoneNumber.getText().toString().trim();
		String rcode = registerCode.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNew)) {
			return "请输入手机号码！";
		}

		if (TextUtils.isEmpty(rcode)) {
			return "验证码不能为空！";

		}

		if (TextUtils.isEmpty(code)) {
			return "请先获取验证码！";
		}

		// Eleven digits starting with 1, then a digit from 3 to 8: "13812345678" passes and
		// "12812345678" fails.
		if (!phoneNew.matches("^[1][3-8]\\d{9}$")) {
			return "请输入正确的手机号码！";
		}

		if (!code.equalsIgnoreCase(rcode)) {
			return "请输入正确的验证码！";
		}
		return "";
	}

	// 验证码倒计时
	private void startTimeDown() {

		// Starting at 61 makes the first tick read 60, because the loop decrements before posting.
		// The tick at 0 re-enables the control.
		timeCode = 61;

		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				try {
					while (timeCode > 0) {
						timeCode--;
						handler.sendEmptyMessage(2);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}




	@Override
	public boolean handleMessage(Message msg) {

		// Runs for every message, countdown ticks included.
		pd.dismiss();

		if (msg.what == 1) {
			pd.dismiss();
			// Clearing arg1 keeps the toast check at the end of this method from showing the raw
			// reply after a handled success.
			msg.arg1 = -1;

			Json registerCodeR = gson.fromJson(msg.obj.toString(), Json.class);
			if (registerCodeR != null && registerCodeR.rt != null) {
				code = registerCodeR.rt.captcha;

				startTimeDown();
				getCode.setTextColor(Color.parseColor("#999999"));
				getCode.setTag("-1");
			} else {
				showToast("获取验证码失败！");
			}


		} else if (msg.what == 2) {

			if (timeCode > 0) {
				// Pads single digits, so 5 seconds shows "05秒获取".
				getCode.setText((timeCode > 9 ? timeCode : "0" + timeCode) + "秒获取");
			} else {
				getCode.setText("获取验证码");
				getCode.setTextColor(Color.parseColor("#17B592"));
				getCode.setTag("1");
			}
		} else if (msg.what == 3) {


			PhoneJson pj = gson.fromJson(msg.obj.toString(), PhoneJson.class);
			if (pj.rt == null) {
				from = "1";
				getCode();
			} else {
				// The captcha request is built from the number the user typed; phone is then
				// replaced with the number the server returned, which toActivity forwards.
				getCodeUsePhone();
				phone = pj.rt.phoneNumber;
				userId = String.valueOf(pj.rt.userId);
				from = "2";
			}

		} else if (msg.what == 4) {
			pd.dismiss();
			msg.arg1 = -1;

			try {
				JSONObject j = new JSONObject((String) msg.obj);
				code = j.getString("rt");
				startTimeDown();
				getCode.setTextColor(Color.parseColor("#999999"));
				getCode.setTag("-1");
				showToast("验证码发送成功！");
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("服务器返回数据格式异常！");
			}
		}

		// A reply tagged 1 or 4 that a success branch did not consume has its obj shown as a
		// toast.
		if (msg.arg1 == 1) {
			pd.dismiss();
			if (msg.obj != null)
				showToast(msg.obj.toString());
		} else if (msg.arg1 == code4) {
			pd.dismiss();
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
		}
		return super.handleMessage(msg);

	}


	/**
	 * The user id is added only for "2". When the next screen returns result code 100,
	 * onActivityResult clears the captcha field.
	 */
	private void toActivity(String from) {

		Intent it = new Intent(CheckStudentAccountActivity.this, LoginStudentAccountActivity.class);
		it.putExtra("from", from);
		it.putExtra("schoolId", schoolId);
		it.putExtra("codeNum", codeNum);
		it.putExtra("phoneNum", phone);
		it.putExtra("realName", realName);
		if ("2".equals(from)) {
			it.putExtra("userId", userId);
		}
		startActivityForResult(it, 0);

	}

	private void showNameDialog() {
		// The dialog is built once and reused on later mismatches.
		if (null == nameDialog) {
			nameDialog = new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER).setMessage("姓名与学号" + codeNum + "不匹配，<br>请核对后重新输入！")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							real_name_et.requestFocus();
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								public void run() {
									InputMethodManager inputManager = (InputMethodManager) real_name_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.showSoftInput(real_name_et, 0);
								}
							}, 998);
						}
					}).create();
		}
		nameDialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
			case R.id.leftBtn:
				finish();
				break;
			case R.id.checkcode:
				if (nameReqF()) {
					real_name_et.clearFocus();
				}
				break;
			case R.id.real_name_et:
				// Tapping the name field locks the other two inputs again, so they must pass
				// nameReqF once more.
				phoneNumber.setFocusable(false);
				registerCode.setFocusable(false);
				real_name_et.setFocusable(true);
				real_name_et.setFocusableInTouchMode(true);
				real_name_et.requestFocus();
				Timer timer3 = new Timer();
				timer3.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) real_name_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(real_name_et, 0);
					}
				}, 998);
				break;
			case R.id.phoneNumber:
				if (nameReqF()) {
					phoneNumber.setFocusable(true);
					phoneNumber.setFocusableInTouchMode(true);
					phoneNumber.requestFocus();
				}
				break;
			case R.id.getCode:
				// Ignores taps while the countdown holds tag "-1".
				if (!"-1".equals(getCode.getTag().toString())) {
					phone = phoneNumber.getText().toString().trim();
					if (nameReqF()) {
						if (phone.matches("^[1][3-8]\\d{9}$")) {
							pd.show();
							register();
						} else {
							cancelToast(-1);
							showToast("请输入正确的手机号码！");
						}
					}
				}
				break;
			case R.id.registerCode:
				if (nameReqF()) {
					registerCode.setFocusable(true);
					registerCode.setFocusableInTouchMode(true);
					registerCode.requestFocus();
				}
				break;
			case R.id.agreement:
				it = new Intent(CheckStudentAccountActivity.this, UserAgreementActivity.class);
				startActivity(it);
				break;
			case R.id.registerBtn:
				// The name is checked before the fields, so a mismatch shows the dialog instead of
				// a field message.
				if (nameReqF()) {
					String mess = checkContentIsOk();
					if ("".equals(mess)) {
						toActivity(from);
					} else {
						showToast(mess);
					}
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Returns true only when the name field exactly equals the first character of the trimmed
	 * realName. An empty field asks for the name and raises the keyboard. A wrong value opens the
	 * mismatch dialog. On success the field is locked against further edits.
	 */
	private boolean nameReqF() {
		boolean flag = false;
		if (TextUtils.isEmpty(real_name_et.getText().toString())) {
			real_name_et.requestFocus();
			showToast("请先验证姓名");
			Timer timer2 = new Timer();
			timer2.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) real_name_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(real_name_et, 0);
				}
			}, 998);
		} else {
			if (!realName.trim().substring(0, 1).equals(real_name_et.getText().toString())) {
				showNameDialog();
			} else {
				flag = true;
				real_name_et.clearFocus();
				real_name_et.setFocusable(false);
			}
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case 100:
				registerCode.setText("");
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}





	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On each touch down, the keyboard of the focused view is hidden on a pool thread; the
		// name-field handlers raise it again through their delayed timers.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			ThreadPoolUtils.execute(new Runnable() {
				public void run() {
					if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});
		}
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Gson shapes filled by reflection, so private fields work. Json reads {"rt":{"captcha":...}},
	 * and a null rt counts as failure.
	 */
	private class Json {
		private Rt rt;
	}


	private class Rt {
		private String captcha;
	}

	/**
	 * Lookup reply: a null rt means no account for the number, which sends the flow down the "1"
	 * path.
	 */
	public class PhoneJson {
		public Dto rt;
	}

	public class Dto {

		private String phoneNumber;

		public int userId;

		public int status;

	}
}
