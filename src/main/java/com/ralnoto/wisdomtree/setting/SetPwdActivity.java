/*
 * Change-password form that checks the three fields in a fixed order, showing the first failing
 * rule as a toast, and only then sends userId with the old and new password to the server. A reply
 * with what 1 dismisses the progress dialog, confirms success and closes the screen.
 */
package com.ralnoto.wisdomtree.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {

    private EditText oldPwdEt, newPwdEt, confirmPwdEt;
    private PageTop title;
    private String url = IP.USER+"/openapi/updatePassword.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_pwd);

        title = (PageTop) findViewById(R.id.title);
        title.setText("修改密码");
        title.setRightText("确定", this);
        oldPwdEt = (EditText) findViewById(R.id.oldPwdEt);
        newPwdEt = (EditText) findViewById(R.id.newPwdEt);
        confirmPwdEt = (EditText) findViewById(R.id.confirmPwdEt);
    }


    @Override
    protected void onResume() {
        super.onResume();
		//搜集时长
		StatService.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
		//搜集时长
		StatService.onPause(this);
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 修改成功
                pd.dismiss();
                showToast("修改密码成功！");
                this.finish();
                break;
        }
        return super.handleMessage(msg);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right-hand title text acts as the confirm button.
            case R.id.rightText: //确定
                String oldPwd = oldPwdEt.getText().toString();
                String newPwd = newPwdEt.getText().toString();
                String confirmPwd = confirmPwdEt.getText().toString();
                // Checks run in order and only the first failure is shown; for example, matching
                // entries "abc12" fail the length rule, and "abc_1234" passes length but fails the
                // letters-and-digits rule.
                if (oldPwd == null || ("").equals(oldPwd) || newPwd == null || ("").equals(newPwd) || confirmPwd == null || ("").equals(confirmPwd)) {
                    showToast("请填写完整！");
                } else if (!newPwd.equals(confirmPwd)) {
                    showToast("二次输入的密码不一致！");
                } else if (!(newPwd.length() >= 6 && newPwd.length() <= 16)) {
                    showToast("密码长度必须是6到16位！");
                } else if (!newPwd.matches("^[A-Za-z0-9]+$")) {
                    showToast("密码必须是英文或数字！");
                } else {
                    pd.show();
                    // The request map is shared, not local, so older entries are cleared before
                    // the three fields are added.
                    hashMap.clear();
                    hashMap.put("userId", AbleApplication.userId);
                    hashMap.put("prePassword", oldPwd);
                    hashMap.put("newPassword", newPwd);
                    // The 1 passed here is the same what value that handleMessage treats as
                    // success.
                    ThreadPoolUtils.execute(handler, url, hashMap, 1);
                }
                break;
        }
    }
}
