/*
 * Hosts the register and login tabs of check-in in one container. The radio group swaps between
 * cached fragment instances and recolours the tab label and its underline. The back key and the
 * top-bar quit button both lead to one confirm dialog; confirming returns to MainGroupActivity and
 * closes this screen.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.Quit;
import com.baidu.mobstat.StatService;

public class LoginAndRegisterActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    /**
     * Underline views under each tab; the selected tab's line takes the common colour, the other
     * is set transparent.
     */
    private View registerLine, loginLine;
    private RadioButton registerBtn, loginBtn;
    private FragmentManager manager;
    /**
     * Each fragment is created on first selection and then reused, so switching tabs swaps the
     * same instance back in.
     */
    private StudentRegisterFragment registerFragment;
    private EnterLoginFragment loginFragment;
    private MyAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_student_login_and_register);
        manager = getSupportFragmentManager();
        // onClick acts only when the clicked view's id is leftBtn_quit.
        Quit q = (Quit) findViewById(R.id.top);
        q.getText2().setOnClickListener(this);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(this);
        registerBtn = (RadioButton) findViewById(R.id.registerBtn);
        loginBtn = (RadioButton) findViewById(R.id.loginBtn);
        registerLine = findViewById(R.id.registerLine);
        loginLine = findViewById(R.id.loginLine);
        ((RadioButton) rg.getChildAt(0)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch restyles both tabs so exactly one looks selected, then replaces the
        // container content.
        switch (checkedId) {
            case R.id.registerBtn:
                registerBtn.setTextColor(getResources().getColor(R.color.common));
                registerLine.setBackgroundResource(R.color.common);
                loginBtn.setTextColor(getResources().getColor(R.color.text_color6));
                loginLine.setBackgroundResource(R.color.transparent);
                if (registerFragment == null) {

                    registerFragment = new StudentRegisterFragment();
                }
                // commitAllowingStateLoss avoids the exception a plain commit throws after state
                // is saved, at the cost that this change may not be restored.
                manager.beginTransaction().replace(R.id.container, registerFragment).commitAllowingStateLoss();
                break;
            case R.id.loginBtn:
                loginBtn.setTextColor(getResources().getColor(R.color.common));
                loginLine.setBackgroundResource(R.color.common);
                registerBtn.setTextColor(getResources().getColor(R.color.text_color6));
                registerLine.setBackgroundResource(R.color.transparent);
                if (loginFragment == null) {
                    loginFragment = new EnterLoginFragment();
                }
                manager.beginTransaction().replace(R.id.container, loginFragment).commitAllowingStateLoss();

                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true is returned) so it never finishes the activity directly; the
        // confirm dialog decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn_quit:
                showDialog();
                break;
        }
    }

    private void showDialog() {
        if (dialog == null) {
            // The positive button only dismisses; the negative button carries the exit to
            // MainGroupActivity.
            dialog = new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER).setMessage("是否确认要退出报到流程？")
                    .setPositiveButton("取消", null).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(LoginAndRegisterActivity.this, MainGroupActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    }).create();
        }
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this); // 百度统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this); // 百度统计
    }

}
