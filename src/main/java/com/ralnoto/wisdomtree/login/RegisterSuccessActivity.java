/*
 * Shows the post-registration prompt offering identity authentication and reports back to
 * RegisterActivity through its result code. Closing, skipping, or returning from SchoolActivity by
 * any route sets result 100, which makes RegisterActivity call setChecked(2) on the main activity
 * and close. The back key sets 99, which RegisterActivity passes on to its own caller.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.authenticate.SchoolActivity;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.baidu.mobstat.StatService;

/**
 * description：注册成功界面
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mCloseBtn;//关闭
    private TextView mTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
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

    private void initData() {

    }

    private void initView() {
        mCloseBtn = (LinearLayout) this.findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        mTv = (TextView) this.findViewById(R.id.tv);
        // The text is parsed as HTML so it can include a line break and a phrase coloured green.
        mTv.setText(Html.fromHtml("如果您是在校大学生，<br>需要身份验证后才能<font color=#00c896>选学分课</font>哦"));
        findViewById(R.id.go_authentication).setOnClickListener(this);
        findViewById(R.id.skiping).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                this.setResult(100);
                this.finish();
                break;
            case R.id.go_authentication:
                Intent intent = new Intent(RegisterSuccessActivity.this, SchoolActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.skiping:
                this.setResult(100);
                this.finish();
                break;
        }
    }


    /**
     * The request and result codes from SchoolActivity are ignored; whatever happens there, this
     * screen reports 100 and closes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(100);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 99 marks leaving by the back key, as distinct from 100 for the buttons.
            setResult(99);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
