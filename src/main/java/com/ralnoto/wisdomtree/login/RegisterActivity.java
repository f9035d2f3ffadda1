/*
 * Drives phone-number registration followed by an automatic login, with every network call made
 * through ThreadPoolUtils and every reply delivered to handleMessage by its message code. Tapping
 * the code button first asks whether the number is already registered (code5), and only if it is
 * free requests an SMS code (code1), which starts a countdown that posts code3 ticks about once a
 * second. Tapping the register button checks the form locally, then validates the code (code6),
 * creates the user (code2) and logs in (code4), each step started from the reply to the one
 * before. All requests share the inherited hashMap, and all but getCode clear it first. On login
 * success it opens RegisterSuccessActivity with request code 100 and finishes when that returns.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {


    //获取验证码
    private final String urlCode = IP.HXAPP + "/appstudent/student/user/sendCode";
    //校验验证码
    private final String checkCodeUrl = IP.HXAPP + "/appstudent/student/user/validateCode";
    //注册手机号是否存在
    private final String phoneRegister = IP.HXAPP + "/appstudent/student/user/getByMobile";
    //注册
    private String urlRegister = IP.HXAPP + "/appstudent/student/user/createUser";
    /**
     * Message codes, each passed as both handler codes to ThreadPoolUtils.execute so handleMessage
     * can tell replies apart: 1 is the SMS code request, 2 the user creation, 3 a countdown tick.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;
    //登录
    private String urlLogin = IP.HXAPP_LOGIN + "/api/login";
    /**
     * 4 is the login reply, 5 the already-registered check and 6 the code validation.
     */
    private final int code4 = 4;
    private final int code5 = 5;
    private final int code6 = 6;
    /**
     * Seconds left in the countdown; written by the worker thread in startTimeDown and read on the
     * handler thread in the code3 branch, where 0 means the code button is usable again.
     */
    private int timeCode;

    private String flag = "";


    private LinearLayout mCloseBtn;

    private EditText phoneNumber, registerCode, userPassword;

    private TextView getCode;

    private TextView mRegisterBtn;

    private InputMethodManager manager;
    /**
     * firstPhone is the number captured when the code button is tapped and is the one sent in
     * every request. secondPhone and password are refreshed from the form by checkContentIsOk, and
     * register and loginAction send password from there.
     */
    private String firstPhone, secondPhone, password;

    // 展示密码
    private ImageView mShowPsw;
    /**
     * True while the password is shown in clear; toggled by the show_psw button.
     */
    private boolean isSee = false;
    private View mCodeView, mPhoneNumberView, mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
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

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard from the focused view before the window goes away.
        View focus = RegisterActivity.this.getCurrentFocus();
        if (focus != null) {
            manager.hideSoftInputFromWindow(focus
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onDestroy();
    }

    private void initData() {
        manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent it = getIntent();
        if (it != null) {
            flag = it.getStringExtra("flag");
        }
    }

    private void initView() {
        mCloseBtn = (LinearLayout) this.findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        mShowPsw = (ImageView) findViewById(R.id.show_psw);
        mShowPsw.setOnClickListener(this);

        phoneNumber = (EditText) this.findViewById(R.id.phoneNumber);
        getCode = (TextView) this.findViewById(R.id.getCode);
        getCode.setOnClickListener(this);
        // Tag "1" means the code button accepts taps; it becomes "-1" during the countdown, and
        // onClick ignores taps while it is "-1".
        getCode.setTag("1");
        registerCode = (EditText) this.findViewById(R.id.registerCode);
        userPassword = (EditText) this.findViewById(R.id.userPassword);

        mRegisterBtn = (TextView) this.findViewById(R.id.registerBtn);
        mRegisterBtn.setOnClickListener(this);
        // 设置已隐藏
        userPassword.setTransformationMethod(new PasswordTransformationMethod());
        mShowPsw.setImageResource(R.drawable.not_show_psw);

        //布局
        mCodeView = findViewById(R.id.code_view);
        mPhoneNumberView = findViewById(R.id.phoneNumber_view);
        mPasswordView = findViewById(R.id.password_view);

        // Each of the three inputs colours its matching view green while focused and grey
        // otherwise.
        phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mPhoneNumberView.setBackgroundColor(Color.parseColor("#00c896"));
                    // 此处为失去焦点时的处理内容
                else
                    mPhoneNumberView.setBackgroundColor(Color.parseColor("#eaeaea"));
            }
        });
        registerCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mCodeView.setBackgroundColor(Color.parseColor("#00c896"));
                    // 此处为失去焦点时的处理内容
                else
                    mCodeView.setBackgroundColor(Color.parseColor("#eaeaea"));
            }
        });
        userPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mPasswordView.setBackgroundColor(Color.parseColor("#00c896"));
                    // 此处为失去焦点时的处理内容
                else
                    mPasswordView.setBackgroundColor(Color.parseColor("#eaeaea"));
            }
        });
    }

    /**
     * Returns the first problem found as a message, or an empty string when the form is
     * acceptable. The checks run in this order: empty fields, phone format, phone equal to
     * firstPhone, password length, then password characters. As a side effect it stores the phone
     * and password in fields that register and loginAction later send. For example "13812345678"
     * with "abc123" passes, while "12812345678" fails the format check because the second digit
     * must be 3 to 8.
     */
    public String checkContentIsOk() {
        secondPhone = phoneNumber.getText().toString();
        String rcode = registerCode.getText().toString();

        password = userPassword.getText().toString();

        if (TextUtils.isEmpty(secondPhone))
            return "请输入手机号！";

        if (TextUtils.isEmpty(rcode))
            return "请输入验证码！";

        if (TextUtils.isEmpty(password))
            return "请输入密码！";

        if (!secondPhone.matches("^[1][3-8]\\d{9}$"))
            return "请输入正确的手机号码！";

        // The number must be the one the code was sent to; firstPhone stays null until the code
        // button is tapped, and in that case this check also rejects the form.
        if (!secondPhone.equals(firstPhone))
            return "输入的手机号码和接收验证码的手机号码不一致！";


        if (password.length() < 6 || password.length() > 16) {
            return "密码由6-16个字符组成";
        }

        if (!password.matches("^[A-Za-z0-9]+$")) {
            return "密码只能是数字或字母！";
        }
        // "^[A-Za-z0-9]+$" 密码只能是字母或数字
        return "";
    }

    // 发验证码倒计时
    private void startTimeDown() {
        // Starting at 61 and decrementing before each tick makes the first tick show 60 and the
        // last tick 0, which resets the button.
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

    //判断手机号是否注册
    public void notRegister() {
        // Clears leftovers from earlier requests; getCode adds to the map without clearing it.
        hashMap.clear();
        hashMap.put("mobile", firstPhone);
        ThreadPoolUtils.execute(handler, phoneRegister, hashMap, code5, code5);
    }

    // 获取验证码
    public void getCode() {
        // Only reached from the code5 reply, so the map still holds the mobile entry notRegister
        // put there.
        hashMap.put("mobile", firstPhone);
        ThreadPoolUtils.execute(handler, urlCode, hashMap, code1, code1);
    }

    //校验验证码
    public void checkCode(String code) {
        hashMap.clear();
        hashMap.put("mobile", firstPhone);
        hashMap.put("code", code);
        ThreadPoolUtils.execute(handler, checkCodeUrl, hashMap, code6, code6);
    }

    public void register() {
        try {
            hashMap.clear();
            hashMap.put("password", password);
            // realname is the number masked in the middle, e.g. 13812345678 becomes 138****5678;
            // secretStr RSA-encrypts that masked name followed by the full number and the
            // password.
            if (!TextUtils.isEmpty(firstPhone) && firstPhone.length() == 11) {
                hashMap.put("realname", firstPhone.substring(0, 3) + "****" + firstPhone.substring(7, 11));
                hashMap.put("secretStr", LocalRSAHelper.encrypt(firstPhone.substring(0, 3) + "****" + firstPhone.substring(7, 11) + firstPhone + password));
            } else {
                // Without an 11-character number no realname is sent, and secretStr covers only
                // the number plus the password.
                hashMap.put("secretStr", LocalRSAHelper.encrypt(firstPhone + password));
            }
            hashMap.put("mobile", firstPhone);
            hashMap.put("versionKey", "1");
            ThreadPoolUtils.execute(handler, urlRegister, hashMap, code2, code2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginAction() {
        try {
            hashMap.clear();
            hashMap.put("m", firstPhone);
            hashMap.put("p", password);
            // appkey is the MD5 of the device identifier stored in config under "imei".
            hashMap.put("appkey", FileUtil.getMD5(AbleApplication.config.getIMEI("imei")));
            hashMap.put("platform", "android");
            hashMap.put("client", "student");
            hashMap.put("version", AbleApplication.versionName);
            ThreadPoolUtils.execute(handler, urlLogin, hashMap, code4, code4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean handleMessage(Message msg) {
        // The progress dialog is closed for every reply, countdown ticks included, unless the
        // activity is finishing.
        if (null != pd) {
            if (!this.isFinishing()) {
                pd.dismiss();
            }
        }
        if (msg.what == code1) {
            // Each handled reply sets arg1 to -1 so the shared failure checks at the end of the
            // method skip it.
            msg.arg1 = -1;
            SendCode sc = gson.fromJson(msg.obj.toString(),
                    SendCode.class);
            // rt is an Integer, so a reply without it parses to null and counts as a failure.
            if (null != sc && null != sc.rt && sc.rt == 1) {
                startTimeDown();
                getCode.setTextColor(Color.parseColor("#999999"));
                // Tag "-1" blocks further code requests until the countdown reaches 0.
                getCode.setTag("-1");
            } else {
                cancelToast(-1);
                showToast("获取验证码失败！");
            }
        } else if (msg.what == code2) {
            msg.arg1 = -1;
            cancelToast(-1);
            showToast("注册成功");
            // The dialog is reopened to cover the login request that follows at once.
            pd.show();
            loginAction();
        } else if (msg.what == code3) {
            if (timeCode > 0) {
                phoneNumber.setEnabled(false);
                // Numbers below 10 get a leading zero, e.g. 5 is shown as "05秒获取". The phone field
                // stays disabled so the number cannot change while the code is pending.
                getCode.setText((timeCode > 9 ? timeCode : "0" + timeCode)
                        + "秒获取");
            } else {
                // At 0 the phone field is re-enabled, the button text and colour are restored and
                // the tag returns to "1".
                phoneNumber.setEnabled(true);
                getCode.setText("获取验证码");
                getCode.setTextColor(Color.parseColor("#17B592"));
                getCode.setTag("1");
            }
        } else if (msg.what == code4) {//登录
            msg.arg1 = -1;
            if (!this.isFinishing()) {
                pd.dismiss();
            }
            LoginActivity.LoginInfo li = gson.fromJson(msg.obj.toString(), LoginActivity.LoginInfo.class);
            // Login counts as successful only when the reply carries a non-empty secret; the user
            // id, secret and uuid are then saved before the success screen opens.
            if (null != li && null != li.rt && !TextUtils.isEmpty(li.rt.secret)) {
                AbleApplication.userId = li.rt.userId;
                AbleApplication.config.setUser("id", li.rt.userId);
                AbleApplication.config.setUser("secret", li.rt.secret);
                AbleApplication.config.setUser("uuid", li.rt.uuid);

                AppSystem.loginSuccess(this, null, firstPhone, password);

                if (!TextUtils.isEmpty(firstPhone) && firstPhone.length() == 11) {
                    AbleApplication.config.setUser("realName", firstPhone.substring(0, 3) + "****" + firstPhone.substring(7, 11));
                }

                Intent it = new Intent();
                it.setClass(this, RegisterSuccessActivity.class);
                startActivityForResult(it, 100);
            } else {
                // On login failure the register button is unlocked again.
                isRegister = false;
                mRegisterBtn.setClickable(true);
            }
        } else if (msg.what == code5) {
            msg.arg1 = -1;
            // rt 1 means the number is taken and 0 that it is free, so the code request proceeds.
            // Any other value or a null parse leaves the dialog closed with no message.
            CheckPhone cp = gson.fromJson((String) msg.obj, CheckPhone.class);
            if (cp != null) {
                if (cp.rt == 1) {
                    cancelToast(-1);
                    showToast("手机号已存在，请更换");
                } else if (cp.rt == 0) {
                    pd.show();
                    getCode();
                }
            }
        } else if (msg.what == code6) {
            msg.arg1 = -1;
            SendCode sc = gson.fromJson(msg.obj.toString(),
                    SendCode.class);
            // Only a validated code leads to creating the user; otherwise the double-submit lock
            // set in onClick is released.
            if (null != sc && null != sc.rt && sc.rt == 1) {
                pd.show();
                register();
            } else {
                isRegister = false;
                mRegisterBtn.setClickable(true);
                cancelToast(-1);
                showToast("验证码错误！");
            }
        }
        // Because the branches above set arg1 to -1, these checks act only on messages none of
        // them handled. With arg1 1, msg.obj is shown as the error text, or a generic one when it
        // is null.
        if (msg.arg1 == 1) {
            isRegister = false;
            mRegisterBtn.setClickable(true);
            cancelToast(-1);
            if (null != msg.obj) {
                showToast(msg.obj.toString());
            } else {
                showToast("获取数据失败");
            }
        } else if (msg.arg1 == 2 || msg.arg1 == 4 || msg.arg1 == 6) {
            isRegister = false;
            mRegisterBtn.setClickable(true);
        }
        return super.handleMessage(msg);
    }

    /**
     * Set when a register attempt starts and cleared on each failure path, together with the
     * button's clickable state, so only one attempt runs at a time.
     */
    private boolean isRegister = false;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                this.finish();
                break;
            case R.id.getCode:
                // firstPhone is captured here before the format check, and later requests and the
                // form check use it.
                if (!"-1".equals(getCode.getTag().toString())) {
                    firstPhone = phoneNumber.getText().toString();
                    if (firstPhone.matches("^[1][3-8]\\d{9}$")) {
                        pd.show();
                        notRegister();
                    } else {
                        cancelToast(-1);
                        showToast("请输入正确的手机号码！");
                    }
                }
                break;
            case R.id.show_psw: // 显示隐藏密码
                if (isSee) {//隐藏密码
                    isSee = false;
                    userPassword.setTransformationMethod(new PasswordTransformationMethod());
                    // Puts the cursor back at the end of the text after the transformation is
                    // swapped.
                    if (!TextUtils.isEmpty(userPassword.getText().toString()))
                        userPassword.setSelection(userPassword.getText().toString().length());
                    mShowPsw.setImageResource(R.drawable.not_show_psw);
                } else {//显示密码
                    isSee = true;
                    userPassword.setTransformationMethod(null);
                    if (!TextUtils.isEmpty(userPassword.getText().toString()))
                        userPassword.setSelection(userPassword.getText().toString().length());
                    mShowPsw.setImageResource(R.drawable.show_psw);
                }
                break;
            case R.id.registerBtn:
                String mess = checkContentIsOk();
                if (!TextUtils.isEmpty(mess)) {
                    cancelToast(-1);
                    showToast(mess);
                } else if (!isRegister) {
                    // 防止重复提交注册
                    isRegister = true;
                    mRegisterBtn.setClickable(false);
                    pd.show();
                    // Sends the code for validation; register runs only after the code6 reply
                    // confirms it.
                    checkCode(registerCode.getText().toString());
                }
                break;
            default:
                break;
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is RegisterSuccessActivity. Result 100 calls setChecked(2) on the main
        // activity instance if one exists, and result 99 is passed on to this activity's caller.
        // In every case this screen then closes.
        if (requestCode == 100) {
            // 登录成功
            if (resultCode == 100) {

                if (MainGroupActivity.activityInstance != null)
                    MainGroupActivity.activityInstance.setChecked(2);

            } else if (resultCode == 99) {
                // 无操作
                setResult(99);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The back-key branch is empty, so back presses get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reply shape for the send-code and validate-code requests, where rt 1 means success.
     */
    private class  SendCode {
        private Integer rt;
    }

    private class  RegisterResponse {
        private Integer rt;
    }

    public class Dto {
        private String phoneNumber;
        public int userId;
        public int status;
    }

    public class CheckPhone {
        public int rt;
    }

    public class CheckCodeResponse {
        public CheckCodeInfo rt;
    }

    public class CheckCodeInfo {
        public int resultCode;
        public String resultMsg;
        public String verificationCode;
    }

}
