/*
 * Logs a student in with account and password, then fetches and stores their profile before
 * closing the page with result 99. A tap on the login button checks the two fields through
 * checkContentIsOk and sends the credentials through login. The reply comes back to handleMessage
 * tagged code1; a good reply stores the user id, secret and uuid and triggers getUserInfo, whose
 * reply comes back tagged code2. The code2 branch decrypts the auth and user blocks and saves
 * their non-empty fields in AbleApplication.config, then either finishes or, if no schoolId was
 * saved, shows a dialog offering student certification. The isLogin flag and the button's
 * clickable state together block a second request while one is running, and they are reset when a
 * request fails or the lock dialog closes.
 */
package com.ralnoto.wisdomtree.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.authenticate.SchoolActivity;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.ChatGroupId;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 登录页
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhoneNumber;
    private EditText mUserPassword;
    private TextView mRegister;
    private TextView mForgetPassword;
    private TextView mNextBtn;
    private ImageView mShowPsw;
    private LinearLayout mCloseBtn;
    
    private View mPhoneNumberView;//登录账号下的View
    private View mPasswordView;//登录密码下的View

    /**
     * Both endpoints are built from IP base constants; the login request uses a different base
     * constant from the profile request.
     */
    private String urlLogin = IP.HXAPP_LOGIN + "/api/login";
    private final String UserInfoUrl = IP.HXAPP + "/appstudent/student/user/getUserInfoAndAuthentication";
    /**
     * Request codes passed to ThreadPoolUtils and matched against msg.what in handleMessage: code1
     * marks the login reply and code2 the profile reply.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private TextView sure;
    private TextView cancle;

    /**
     * Filled by checkContentIsOk and reused by login and by AppSystem.loginSuccess after the
     * replies arrive.
     */
    private String password;
    private String phoneNum;
    /**
     * Whether the password is currently shown as plain text; the show_psw icon toggles it.
     */
    private boolean isSee = false;
    
    /**
     * Set when a login request is sent so that repeat taps are ignored until a failure or the lock
     * dialog clears it.
     */
    private boolean isLogin = false;
    private Dialog dialog;
    private Dialog lockDialog;
    private InputMethodManager manager;

    /**
     * Stays true unless one of the certification dialog's buttons was pressed. The dialog's
     * dismiss listener finishes the activity only while this is true, so dismissing the dialog by
     * any other means still closes the page with result 99.
     */
    private Boolean isKeyDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the page goes to the background; the null checks cover
        // the cases where no view has focus or the focused view has no window token.
        if (manager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed and dropped here so that neither is left showing after the
        // activity is destroyed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (lockDialog != null) {
            lockDialog.dismiss();
            lockDialog = null;
        }
        super.onDestroy();
    }
    
    private void initData(){
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView(){
        mCloseBtn = (LinearLayout) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);

        mRegister = (TextView) findViewById(R.id.register);
        mRegister.setVisibility(View.GONE);
        mRegister.setOnClickListener(this);

        mPhoneNumber = (EditText) findViewById(R.id.phoneNumber);

        mUserPassword = (EditText) findViewById(R.id.userPassword);
        // The password starts masked, which matches isSee being false and the not_show_psw icon
        // set below.
        mUserPassword.setTransformationMethod(new PasswordTransformationMethod());

        mShowPsw = (ImageView) findViewById(R.id.show_psw);
        mShowPsw.setOnClickListener(this);
        mShowPsw.setImageResource(R.drawable.not_show_psw);

        mNextBtn = (TextView) findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        mForgetPassword = (TextView) findViewById(R.id.forget_password);
        mForgetPassword.setOnClickListener(this);

        mPhoneNumberView = findViewById(R.id.phoneNumber_view);
        mPasswordView = findViewById(R.id.password_view);
        
        // Each field recolours its underline view while it has focus and restores the neutral
        // colour when it loses focus.
        mPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mPhoneNumberView.setBackgroundColor(Color.parseColor("#00c896"));
                }else {
                    mPhoneNumberView.setBackgroundColor(Color.parseColor("#eaeaea"));
                }
            }
        });
        
        mUserPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mPasswordView.setBackgroundColor(Color.parseColor("#00c896"));
                }else {
                    mPasswordView.setBackgroundColor(Color.parseColor("#eaeaea"));
                }
            }
        });
        
        autoWriteAccount();
    }

    /**
     * Returns an empty string when both fields are filled, and otherwise the message to show. It
     * also copies the field texts into phoneNum and password, so it must run before login. For
     * example, an empty account returns the username message, and the password is not checked.
     */
    public String checkContentIsOk() {
        phoneNum = mPhoneNumber.getText().toString();
        password = mUserPassword.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) return "用户名不能空";
        if (TextUtils.isEmpty(password)) return "密码不能空";
        return "";
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.close_btn://关闭
                finish();
                break;
            case R.id.show_psw://显示密码
                // Each branch swaps the transformation and then moves the cursor to the end of the
                // text, so that typing continues after the last character.
                if (isSee == true) {
                    isSee = false;
                    mUserPassword.setTransformationMethod(new PasswordTransformationMethod());
                    if (!TextUtils.isEmpty(mUserPassword.getText().toString()))
                        mUserPassword.setSelection(mUserPassword.getText().toString().length());
                    mShowPsw.setImageResource(R.drawable.not_show_psw);
                } else {
                    isSee = true;
                    mUserPassword.setTransformationMethod(null);
                    if (!TextUtils.isEmpty(mUserPassword.getText().toString()))
                        mUserPassword.setSelection(mUserPassword.getText().toString().length());
                    mShowPsw.setImageResource(R.drawable.show_psw);
                }
                break;
            case R.id.register://注册
                it.setClass(this, RegisterActivity.class);
                // Request code 100 is handled in onActivityResult, which finishes this page when
                // the register screen returns.
                startActivityForResult(it, 100);
                break;
            case R.id.next_btn://登录
                String mess = checkContentIsOk();
                if (TextUtils.isEmpty(mess)) {
                    // A request already in flight makes further taps do nothing; otherwise the
                    // flag and the disabled button stay set until handleMessage or the lock dialog
                    // releases them.
                    if (isLogin) break;
                    isLogin = true;
                    mNextBtn.setClickable(false);
                    pd.show();
                    login();
                } else {
                    cancelToast(-1);
                    showToast(mess);
                }
                break;
            case R.id.forget_password://忘记密码
                it.setClass(this, ForgetPwdActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the account field with the saved account and places the cursor after it; with no saved
     * account, both fields are cleared.
     */
    public void autoWriteAccount() {
        String account = AbleApplication.config.getAccount();
        if (!TextUtils.isEmpty(account)) {
            mPhoneNumber.setText(account);
            mPhoneNumber.setSelection(account.length());
        } else {
            mPhoneNumber.setText("");
            mUserPassword.setText("");
        }
    }

    /**
     * Builds the form in the hashMap inherited from the base class, clearing it first because
     * getUserInfo reuses the same map. The form is posted with code1 so that the reply reaches
     * handleMessage. The appkey is the MD5 of the stored IMEI value.
     */
    private void login() {
        try {
            hashMap.clear();
            hashMap.put("m", phoneNum);
            hashMap.put("p", password);
            hashMap.put("appkey", FileUtil.getMD5(AbleApplication.config.getIMEI("imei")));
            hashMap.put("platform", "android");
            hashMap.put("client", "student");
            hashMap.put("version", AbleApplication.versionName);

            ThreadPoolUtils.execute(handler, urlLogin, hashMap, code1, code1);
        } catch (Exception e) {

        }
    }

    /**
     * Offers certification after a login whose profile holds no schoolId. The dialog instance is
     * reused if it exists, but its content view and listeners are rebuilt on each call. The later
     * button finishes with result 99; the certify button opens SchoolActivity with request code
     * 100, and onActivityResult then finishes this page.
     */
    private void showExamDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialogStyle);
        }
        View v = View.inflate(this, R.layout.live_and_backwatch_dialog, null);
        TextView mess = (TextView) v.findViewById(R.id.mess_live);
        sure = (TextView) v.findViewById(R.id.sure_live);
        sure.setText("一会再说");
        cancle = (TextView) v.findViewById(R.id.not_sure_live);
        cancle.setText("去认证");
        cancle.setVisibility(View.VISIBLE);
        mess.setText(Html.fromHtml("在校大学生身份认证<br>1、可以选学分课<br>2、享受不定期专属福利推送"));
        mess.setGravity(Gravity.LEFT);
        sure.setTextColor(Color.parseColor("#666666"));

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 一会再说
                // Cleared before dismissing so that the dismiss listener does not finish the
                // activity a second time.
                isKeyDown = false;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                setResult(99);
                finish();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 去认证
                // Cleared so that dismissing here does not finish the activity before
                // SchoolActivity returns its result.
                isKeyDown = false;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                Intent in = new Intent(LoginActivity.this, SchoolActivity.class);
                startActivityForResult(in, 100);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isKeyDown) {
                    setResult(99);
                    finish();
                }
            }
        });
        dialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        dialog.show();
    }

    /**
     * Receives both replies and any error messages on the handler. The progress dialog is
     * dismissed first for every message, so the code1 success path shows it again before the
     * profile request.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (pd != null && !isFinishing())
            pd.dismiss();
        if (msg.what == code1) {
            // arg1 is set to -1 in both reply branches so that the arg1 checks at the end of this
            // method do not also act on these messages.
            msg.arg1 = -1;
            LoginInfo li = gson.fromJson(msg.obj.toString(), LoginInfo.class);
            // A missing body, missing rt or empty secret counts as failure, and the flags are
            // released so the user can try again.
            if (li == null || li.rt == null || TextUtils.isEmpty(li.rt.secret)) {
                showToast("登录失败");
                isLogin = false;
                mNextBtn.setClickable(true);
                return super.handleMessage(msg);
            }//此处只是判断返回数据是否有问题

            // Saved both in memory and in config before getUserInfo runs, because that method
            // reads AbleApplication.userId.
            AbleApplication.userId = li.rt.userId;
            AbleApplication.config.setUser("id", li.rt.userId);
            AbleApplication.config.setUser("secret", li.rt.secret);
            AbleApplication.config.setUser("uuid", li.rt.uuid);

            pd.show();
            getUserInfo();
        } else if (msg.what == code2) {
            msg.arg1 = -1;
            try {
                UserInfoResponse uir = gson.fromJson(msg.obj.toString(), UserInfoResponse.class);
                // The fetch time is stored only when the reply has a body. authInfo and userInfo
                // arrive as encrypted strings that are decrypted with LocalRSAHelper and parsed a
                // second time. Each field is saved only when present, so earlier stored values
                // survive missing ones. A saved school id also sets isAuth to 1, which getUserInfo
                // reads on later calls.
                if (uir != null && uir.rt != null) {
                    AbleApplication.config.setTime("GET_USER_INFO_TIME", System.currentTimeMillis());
                    if (!TextUtils.isEmpty(uir.rt.authInfo)) {
                        String authInfo = LocalRSAHelper.decrypt(uir.rt.authInfo);
                        AuthInfo ai = gson.fromJson(authInfo, AuthInfo.class);
                        if (ai != null) {
                            if (ai.id != null) {
                                AbleApplication.config.setUser("schoolId", String.valueOf(ai.id));
                                AbleApplication.config.setUser("isAuth", "1");
                            }
                            if (ai.collegeId != null)
                                AbleApplication.config.setUser("collegeId", String.valueOf(ai.collegeId));
                            if (ai.enrollmentYear != null)
                                AbleApplication.config.setUser("enrollmentYear", String.valueOf(ai.enrollmentYear));
                            if (!TextUtils.isEmpty(ai.name))
                                AbleApplication.config.setUser("schoolIdName", ai.name);
                            if (!TextUtils.isEmpty(ai.image))
                                AbleApplication.config.setUser("schoolIdImage", ai.image);
                            if (!TextUtils.isEmpty(ai.code))
                                AbleApplication.config.setUser("code", ai.code);
                        }
                    }
                    if (!TextUtils.isEmpty(uir.rt.userInfo)) {
                        String userInfo = LocalRSAHelper.decrypt(uir.rt.userInfo);
                        UserInfo ui = gson.fromJson(userInfo, UserInfo.class);
                        if (ui != null) {
                            if (!TextUtils.isEmpty(ui.introduction))
                                AbleApplication.config.setUser("introduction", ui.introduction);
                            if (!TextUtils.isEmpty(ui.sex))
                                AbleApplication.config.setUser("sex", ui.sex);
                            if (!TextUtils.isEmpty(ui.mobile))
                                AbleApplication.config.setUser("phone", ui.mobile);
                            if (!TextUtils.isEmpty(ui.realName))
                                AbleApplication.config.setUser("realName", ui.realName);
                            if (!TextUtils.isEmpty(ui.headPic))
                                AbleApplication.config.setUser("headPic", ui.headPic);
                        }
                    }
                }
            } catch (Exception e) {
                // Any decrypt or parse failure is only logged; the login still completes below
                // with whatever was saved.
                e.printStackTrace();
            }

            // Completes the login with the account and password captured by checkContentIsOk
            // before deciding where to go next.
            AppSystem.loginSuccess(this, null, phoneNum, password);

            // No saved schoolId means the user is not certified, so the certification dialog is
            // shown instead of finishing.
            if (TextUtils.isEmpty(AbleApplication.config.getUser("schoolId"))) {//未认证
                showExamDialog();
            } else {
                setResult(99);
                finish();
            }
        }
        // arg1 1 marks an error. The what value 2012 is the locked-account case and returns at
        // once, leaving the flags for the lock dialog to release. Other errors release the flags
        // here. arg1 2 is treated as a completed login and closes the page with 99.
        if (msg.arg1 == 1) {//error
            if (msg.what == 2012) {//账号锁定
                showLockDialog();
                return true;
            } else {
                isLogin = false;
                mNextBtn.setClickable(true);
            }
        } else if (msg.arg1 == 2) {
            AppSystem.loginSuccess(this, null, phoneNum, password);
            setResult(99);
            finish();
        }
        return super.handleMessage(msg);
    }

    /**
     * Builds the lock dialog once and reuses it, while the dismiss and cancel listeners are set
     * again on every call. Every way out clears isLogin and re-enables the login button: the phone
     * button, the cancel button, dismissal, cancellation, or an exception while showing. The phone
     * button also opens the dialer through an ACTION_VIEW tel URI.
     */
    private void showLockDialog() {
        try {
            if (null == lockDialog) {
                lockDialog = new Dialog(this, R.style.dialogStyle);
                View vi = View.inflate(this, R.layout.user_lock_dialog, null);

                TextView phone = (TextView) vi.findViewById(R.id.phone);
                phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lockDialog != null)
                            lockDialog.dismiss();
                        isLogin = false;
                        mNextBtn.setClickable(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("tel:4000000000"));
                        startActivity(intent);
                    }
                });
                TextView cancle = (TextView) vi.findViewById(R.id.cancle);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lockDialog != null)
                            lockDialog.dismiss();
                        isLogin = false;
                        mNextBtn.setClickable(true);
                    }
                });
                lockDialog.setContentView(vi, new ViewGroup.LayoutParams(
                        AbleApplication.sWidth, AbleApplication.sHeight));
            }
            lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isLogin = false;
                    mNextBtn.setClickable(true);
                }
            });
            lockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isLogin = false;
                    mNextBtn.setClickable(true);
                }
            });
            lockDialog.show();
        } catch (Exception e) {
            isLogin = false;
            mNextBtn.setClickable(true);
        }
    }

    /**
     * Request code 100 comes from both RegisterActivity and SchoolActivity. Result code 100
     * additionally calls setChecked(2) on MainGroupActivity's instance when it exists. Any result
     * for that request then finishes this page with 99.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == 100) {
                if (MainGroupActivity.activityInstance != null)
                    MainGroupActivity.activityInstance.setChecked(2);
            }
            setResult(99);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the profile for AbleApplication.userId, so it must follow the code1 success branch
     * that sets that id. type is 1 when config already marks the user as authenticated, and 3
     * otherwise. secretStr is the user id encrypted with LocalRSAHelper. The reply reaches
     * handleMessage as code2; a failure to build the request is only logged.
     */
    private void getUserInfo() {
        try {
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            if (!"1".equals(AbleApplication.config.getUser("isAuth")))
                hashMap.put("type", "3");
            else
                hashMap.put("type", "1");

            hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId));
            hashMap.put("versionKey", "1");

            ThreadPoolUtils.execute(handler, UserInfoUrl, hashMap, code2, code2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登录消息
    public class LoginInfo {
        /**
         * Login replies wrap their payload in rt; handleMessage treats a null rt or an empty
         * secret as a failed login.
         */
        public LoginResponse rt;
    }

    public class LoginResponse {
        public String secret;
        public String userId;
        public String uuid;
    }

    public class UserInfoResponse {
        /**
         * rt is parsed as MyFunctionFragment.Info; handleMessage reads its authInfo and userInfo
         * strings and decrypts them.
         */
        public MyFunctionFragment.Info rt;
    }

    public class Info {
        public String authInfo;
        public String userInfo;
    }

    public class AuthInfo {//认证
        /**
         * Boxed integers keep a field that is missing from the JSON as null, so handleMessage
         * skips it instead of saving zero.
         */
        public Integer id;//学校id
        public Integer collegeId;//院系ID
        public String image;
        public String name;//学校名称
        public String code;
        public Integer enrollmentYear;//入学年份
    }

    public class UserInfo {
        public String sex;//性别
        public String introduction;//个人简介
        public String mobile;//手机号
        public String realName;//真实姓名
        public String headPic;//头像
    }

    // 环信聊天账号
    public class HXResponse {
        public HXInfo rt;
    }

    public class HXInfo {
        public String username;
        public String password;
        public int status;//免打扰状态
    }

    // 班级聊天群
    public class GroupJson {
        public ArrayList<ChatGroupId> rt;
    }
}
