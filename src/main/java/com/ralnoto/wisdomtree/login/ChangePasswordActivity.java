/*
 * Password change screen that verifies the old password with the server before sending the new
 * one. Tapping save checks that both fields are filled and that the old password has the right
 * format, then checkPassword posts a request tagged code2. When its reply has rt == 1,
 * handleMessage validates the new password and calls changePassword, which posts a request tagged
 * code1. The code1 case shows success, opens MainGroupActivity and closes this screen. hashMap,
 * handler, pd, gson and the toast helpers come from BaseActivity and are shared by both requests.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;

/**
 * @description:修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private EditText oldPsd;
    /**
     * Filled from the fields on save; newPassword is read again later, when the code2 reply
     * arrives.
     */
    private String oldPassword;
    private String newPassword;
    private InputMethodManager manager;
    private String url = IP.HXAPP + "/appstudent/student/user/updateUserPassword";
    private final String passwordUrl = IP.HXAPP + "/appstudent/student/user/checkUserPasswordForUserId";
    /**
     * Message codes: code1 tags the change request and code2 the old-password check; handleMessage
     * switches on them.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private EditText newPsd;
    private ImageView mShowPsw;
    private String tagPhone = "phone";
    private String tagMail = "mail";
    /**
     * True while the new password is shown as plain text; it starts false to match the
     * not_show_psw icon set in initView.
     */
    private boolean isSee = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // 关闭输入法键盘
        if (getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onDestroy();
    }

    /**
     * @Description:初始化页面
     */
    private void initView() {
        findViewById(R.id.close_btn).setOnClickListener(this);
        oldPsd = (EditText) findViewById(R.id.oldPsd);
        newPsd = (EditText) findViewById(R.id.newPsd);
        findViewById(R.id.savePsw).setOnClickListener(this);
        findViewById(R.id.usePhone).setOnClickListener(this);
        mShowPsw = (ImageView) findViewById(R.id.show_psw);
        mShowPsw.setOnClickListener(this);
        mShowPsw.setImageResource(R.drawable.not_show_psw);
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.close_btn:
                this.finish();
                break;
            case R.id.show_psw:
                // Toggles between masked and plain text. The cursor is then put back at the end of
                // the text after the transformation changes, and the icon follows the new state.
                if (isSee) {
                    isSee = false;
                    newPsd.setTransformationMethod(new PasswordTransformationMethod());
                    if(!TextUtils.isEmpty(newPsd.getText().toString()))
                        newPsd.setSelection(newPsd.getText().toString().length());
                    mShowPsw.setImageResource(R.drawable.not_show_psw);
                } else {
                    isSee = true;
                    newPsd.setTransformationMethod(null);
                    if(!TextUtils.isEmpty(newPsd.getText().toString()))
                        newPsd.setSelection(newPsd.getText().toString().length());
                    mShowPsw.setImageResource(R.drawable.show_psw);
                }
                break;
            case R.id.savePsw:
                oldPassword = oldPsd.getText().toString();
                newPassword = newPsd.getText().toString();
                // Only the old password's format is checked here; the new one is checked after the
                // server accepts the old one.
                if (oldPassword == null || "".equals(oldPassword) || newPassword == null || "".equals(newPassword)) {
                    showToast("请填写完整！");
                    return;
                }
                String mess1 = checkContentIsOk(oldPassword);
                if (TextUtils.isEmpty(mess1)) {
                    checkPassword(oldPassword);
                } else {
                    cancelToast(-1);
                    showToast(mess1);
                }
                break;
            case R.id.usePhone:
                it.setClass(ChangePasswordActivity.this, ForgetPwdActivity.class);
                it.putExtra("changePassword", "1");
                startActivity(it);
                break;

            default:
                break;
        }
    }

    /**
     * @param psw
     * @Description:输入密码之后check密码
     */
    private void checkPassword(String psw) {
        // Sends the old password as typed, together with the current userId; the reply comes back
        // as a message with what == code2.
        hashMap.clear();
        hashMap.put("password", psw);
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, passwordUrl, hashMap, code2, code2);
    }

    /**
     * @Description:修改密码
     */
    private void changePassword() {
        try {
            pd.show();
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("password", newPassword);
            hashMap.put("versionKey", "1");
            // secretStr is the RSA encryption of userId followed directly by the new password. For
            // example, userId "42" and password "abc123" encrypt "42abc123". Any exception here,
            // including from pd.show() or the encryption, is only printed, so no request is sent.
            hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + newPassword));
            ThreadPoolUtils.execute(handler, url, hashMap, code1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description:设置信息时用来进行校验
     */
    public String checkContentIsOk(String password) {
        // Returns "" when valid, otherwise a message. "abc12" (5 chars) fails the 6 to 16 length
        // rule, "abc_123" fails the letters-and-digits rule, and "abc123" passes. Length is
        // checked first, so a 20-character value with symbols reports only the length message.
        if (password.length() < 6 || password.length() > 16) {
            return "密码由6-16个字符组成";
        } else {
            if (!password.matches("^[A-Za-z0-9]+$")) {
                return "密码只能是数字或字母！";
            }
        }
        return "";
    }

    /**
     * @Description:处理返回结果
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case code1:
                // Any message tagged code1 takes the success path; its payload is not read.
                pd.dismiss();
                showToast("修改密码成功！");
                Intent it = new Intent(ChangePasswordActivity.this, MainGroupActivity.class);
                startActivity(it);
                finish();
                break;
            case code2:
                // arg1 is set to -1 before the message is handed on to super.handleMessage at the
                // end of this method.
                msg.arg1 = -1;
                PasswordResponse pr = gson.fromJson(msg.obj.toString(), PasswordResponse.class);
                if (pr != null) {
                    // rt == 1 means the old password was accepted; only then is the new password
                    // validated and sent. A null parse result shows nothing.
                    if (pr.rt == 1) {
                        String mess2 = checkContentIsOk(newPassword);
                        if (TextUtils.isEmpty(mess2)) {
                            changePassword();
                        } else {
                            cancelToast(-1);
                            showToast(mess2);
                        }
                    } else {
                        cancelToast(-1);
                        showToast("登录密码错误");
                    }

                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Gson target for the old-password check reply; only rt is read.
     */
    private class PasswordResponse {
        private int rt;
    }
}
