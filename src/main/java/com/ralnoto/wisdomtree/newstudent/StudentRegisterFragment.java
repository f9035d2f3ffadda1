/*
 * Registers a new account with a phone number, a password and an SMS code, together with the
 * school, name and student number that StudentInfoActivity stored statically. "Get code" and
 * "register" both validate the phone and password first. The code reply comes to CodeHandler,
 * which saves the returned code and starts a countdown. A TimeRecord worker then posts what values
 * 9, 10 and 11 so handleMessage can lock, relabel and unlock the button. A successful registration
 * opens the success screen and closes the host activity.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.login.UserAgreementActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentRegisterFragment extends BaseFragment implements
View.OnClickListener {

	private EditText rcode;
	private EditText pwdEt;
	private EditText rpwdEt;
	private EditText phoneEt;
	private Button getcode;
    private TextView agreement;
    private TimeRecord tr;
	/**
	 * Seconds left before a new code can be requested; startTime sets it, the TimeRecord thread
	 * decrements it, and the main thread reads it for the label.
	 */
	private int min;
	/**
	 * phone, pwd and rpwd are filled by sureStringNotNull; code holds the code the server returned
	 * and stays null until a code request succeeds.
	 */
	private String phone, pwd, rpwd, code;
    private MyAlertDialog dialog1;

    private final String agree = "<u>《智慧树用户注册协议》</u>";
	private String url = IP.USER + "/openapi/regForCourse.do";
	private String codeUrl = IP.USER + "/openapi/getMobileCaptcha.do";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View parent = View.inflate(ctx, R.layout.student_register, null);
		phoneEt = (EditText) parent.findViewById(R.id.phoneN);
		pwdEt = (EditText) parent.findViewById(R.id.pwd);
		rpwdEt = (EditText) parent.findViewById(R.id.rpwd);
		rcode = (EditText) parent.findViewById(R.id.rcode);
		getcode = (Button) parent.findViewById(R.id.getcode);
		getcode.setOnClickListener(this);
        agreement = (TextView) parent.findViewById(R.id.agreement);
        agreement.setText(Html.fromHtml(agree));
        agreement.setOnClickListener(this);
		tr = new TimeRecord();
        View view = View.inflate(ctx, R.layout.new_student_login_and_register, null);
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
        RadioButton rb = (RadioButton) rg.getChildAt(0);
        rb.setChecked(true);
        parent.findViewById(R.id.registerBtn).setOnClickListener(this);
		return parent;
	}

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Reads and trims all three fields, then stops at the first failing rule: phone format,
     * password length of 6 to 16, letters and digits only, then match with the repeat.
     */
    public boolean sureStringNotNull() {
        boolean flag = true;
        phone = phoneEt.getText().toString().trim();
        pwd = pwdEt.getText().toString().trim();
        rpwd = rpwdEt.getText().toString().trim();

        // Eleven digits, starting with 1 and then a digit from 3 to 8: "13812345678" passes and
        // "12812345678" fails.
        if (!phone.matches("^[1][3-8]\\d{9}$")) {
            showToast("请输入正确的手机号码！");
            flag = false;
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            showToastLong("密码由6-16个字符组成");
            flag = false;
        } else if (!pwd.matches("^[A-Za-z0-9]+$")) {
            showToastLong("只能输入字符或数字");
            flag = false;
        } else if (!pwd.equals(rpwd)) {
            showToast("密码不一致");
            flag = false;
        }
        return flag;
    }

	public void register() {
		// Compares the server's code with the typed code, ignoring case, so "AbC1" matches "abc1";
		// the typed code is not trimmed, so any extra spaces fail.
		if (code != null
				&& code.equalsIgnoreCase(rcode.getText().toString())) {
			dialog.show();

			hashMap.clear();
			hashMap.put("password", pwd);
			hashMap.put("realName", StudentInfoActivity.realName);
			hashMap.put("sourceType", "1");
			hashMap.put("mobile", phone);
			hashMap.put("schoolId", StudentInfoActivity.schoolId);
			hashMap.put("code", StudentInfoActivity.code);
			// what value 1 routes the reply to the success case in handleMessage.
			ThreadPoolUtils.execute(handler, url, hashMap, 1);
		} else {
            showToast("验证码不一致！");
        }
	}

    public void getCode() {
        dialog.show();

		hashMap.clear();
		hashMap.put("mobile", phone);
		ThreadPoolUtils.execute(CodeHandler, codeUrl, hashMap, 2);
	}

    /**
     * Handles only the code request: case 2 stores the code, and a -2 message is checked for an
     * already-registered status.
     */
    private Handler CodeHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The countdown starts before the reply is parsed, so it runs even when the
                    // reply is malformed.
                    startTime();
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        String rt = json.getString("rt");
                        code = rt;
                        showToast("验证码发送成功！");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("服务器返回数据格式异常！");
                    }
                    break;
            }
            // Status "300" shows the already-registered dialog and returns false, so the base
            // handler never sees this message.
            if (msg.what == -2) {
                String json = msg.getData().getString("json");
                try {
                    JSONObject root = new JSONObject(json);
                    String status = root.getString("status");
                    if ("300".equals(status)) {
                        showDialog1();
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return StudentRegisterFragment.super.handleMessage(msg);
        }
    });

    private void showDialog1() {
        if (dialog1 == null) {
            dialog1 = new MyAlertDialog.Builder(ctx).setGravity(Gravity.CENTER).setMessage("该手机号已成功注册，请直接登录！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the host is LoginAndRegisterActivity, switches it to the login
                            // tab and stores the phone and from 4 in the host's intent; with any
                            // other host, the button does nothing else.
                            Activity a = StudentRegisterFragment.this.getActivity();
                            Intent it = a.getIntent();
                            if (a instanceof LoginAndRegisterActivity) {
                                ((LoginAndRegisterActivity) a).onCheckedChanged(null, R.id.loginBtn);
                                it.putExtra("account", phone);
                                it.putExtra("from", 4);
                            }
                        }
                    }).setNegativeButton("取消", null).create();
        }
        dialog1.show();
    }

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
                // Marks the user as verified before leaving, and passes the account, password and
                // from 1 to the success screen.
                AbleApplication.config.setUser("isAuth", "1");
				Intent intent = new Intent(ctx, StudentRegisterSuccessActivity.class);
                intent.putExtra("account", phone);
				intent.putExtra("pwd", pwd);
				intent.putExtra("from", 1);
				// Navigation happens only while the fragment is attached, because the reply can
				// arrive after it was detached.
				if (isAdded()) {
					startActivity(intent);
					getActivity().finish();
				}
				break;
			case 9:
				// Sent by TimeRecord: 9 greys out and locks the button, 10 shows the seconds left,
				// and 11 restores the label and unlocks it.
				getcode.setTextColor(Color.parseColor("#999999"));
				getcode.setClickable(false);
				break;
			case 10:
				getcode.setText(Html.fromHtml("<u>" + min + "s后重新发送</u>"));
				break;
			case 11:
				getcode.setText(Html.fromHtml("<u>获取验证码</u>"));
				getcode.setTextColor(Color.parseColor("#666666"));
				getcode.setClickable(true);
				break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.agreement:
                Intent it = new Intent();
                it.setClass(ctx, UserAgreementActivity.class);
                startActivity(it);
                break;
			case R.id.registerBtn:
				if (sureStringNotNull()) {
					register();
				}
				break;
            case R.id.getcode:
                if (sureStringNotNull()) {
                    getCode();
                }
                break;
		}
	}

	// 计时
	public void startTime() {
		// The TimeRecord loop runs for min 59 down to 1, sleeping one second each time, so the
		// button stays locked for about 59 seconds.
		min = 59;
		ThreadPoolUtils.execute(tr);
	}

	/**
	 * Runs on a pool thread and only posts what values to handler, leaving all view changes to the
	 * countdown cases of handleMessage.
	 */
	public class TimeRecord implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(9);
			while (min > 0) {
				handler.sendEmptyMessage(10);
				// Decremented right after posting, so the label can show the already-lowered value
				// when the main thread handles the message.
				min--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(11);
		}
	}
}
