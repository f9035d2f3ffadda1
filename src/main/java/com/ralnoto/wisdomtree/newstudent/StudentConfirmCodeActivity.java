/*
 * Second step of registration: shows the phone number, locks the resend button for a 60-second
 * countdown, and lets the user resend the SMS code or submit. The typed code is checked locally
 * and case-insensitively against the expected code before the registration request is posted. The
 * countdown runs on the thread pool and reports through handler messages 9 (lock), 10 (tick) and
 * 11 (unlock), while 1 and 2 are the network replies. The left button and the back key ask for
 * confirmation before leaving.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：填写验证码
 */
public class StudentConfirmCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneNumber;
    /**
     * One Runnable reused for each countdown; it works on the shared min field.
     */
    private TimeRecord tr;
    /**
     * Seconds left in the countdown; the pool thread decrements it and the UI thread reads it for
     * message 10.
     */
    private int min;
    private String phoneNum;
    private String pwd;
    /**
     * Expected SMS code; it starts from the intent and is replaced by the server's rt value after
     * a resend.
     */
    private String code;
    private EditText codeEt;
    private Button reSend;
    private Button finish;
    private String url = IP.USER + "/openapi/regForCourse.do";
    private MyAlertDialog dialog;
    private String codeUrl = IP.USER + "/openapi/getMobileCaptcha.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_confirm_code_activity);

        PageTop pt = (PageTop) findViewById(R.id.top);
        pt.setText("填写验证码");
        pt.getLeftBtn().setOnClickListener(this);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        tr = new TimeRecord();

        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        phoneNumber.setText("您的手机" + phoneNum + "\n会收到一条含有6位数字验证码的短信！");

        pwd = intent.getStringExtra("pwd");
        code = intent.getStringExtra("code");

        codeEt = (EditText) findViewById(R.id.codeEt);

        reSend = (Button) findViewById(R.id.reSend);
        reSend.setOnClickListener(this);
        finish = (Button) findViewById(R.id.finish);
        finish.setOnClickListener(this);

        // Resend is locked for 60 seconds as soon as the screen opens.
        startTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu page statistics, paired with the onPause call below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public class TimeRecord implements Runnable {

        @Override
        public void run() {
            // Message 9 locks the button first, then each second sends 10, and finally 11 unlocks
            // it. Starting from 60 this gives 60 ticks. The label shows min as read when the
            // message is handled, which can already be one lower.
            handler.sendEmptyMessage(9);
            while (min > 0) {
                handler.sendEmptyMessage(10);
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

    public void startTime() {
        min = 60;
        ThreadPoolUtils.execute(tr);
    }

    public void getCode() {
        // hashMap is shared across requests, so it is cleared to keep no earlier parameters.
        pd.show();
        hashMap.clear();
        hashMap.put("mobile", phoneNum);
        ThreadPoolUtils.execute(handler, codeUrl, hashMap, 1);
    }

    public void register() {
        // A wrong code stops here with a toast and sends no request.
        if (!code.equalsIgnoreCase(codeEt.getText().toString())) {
            showToast("验证码不一致！");
        } else {
            pd.show();
            hashMap.clear();
            hashMap.put("password", pwd);
            // realName, schoolId and code come from StudentInfoActivity's static fields, so that
            // screen must have set them earlier; this code is not the SMS code.
            hashMap.put("realName", StudentInfoActivity.realName);
            hashMap.put("sourceType", "1");
            hashMap.put("mobile", phoneNum);
            hashMap.put("schoolId", StudentInfoActivity.schoolId);
            hashMap.put("code", StudentInfoActivity.code);
            ThreadPoolUtils.execute(handler, url, hashMap, 2);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                // The countdown restarts when the reply arrives, before parsing, so the button
                // locks even if the body is malformed.
                startTime();
                try {
                    JSONObject jb = new JSONObject((String) msg.obj);
                    code = jb.getString("rt");
                    showToast("验证码发送成功！");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("服务器返回数据格式异常！");
                }
                break;
            case 2:
                // The account and password are passed on to the success screen; from is an int
                // extra here.
                Intent intent = new Intent(this, StudentRegisterSuccessActivity.class);
                intent.putExtra("account", phoneNum);
                intent.putExtra("pwd", pwd);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                break;
            case 9:
                int unClickColor = getResources().getColor(R.color.text_color9);
                reSend.setTextColor(unClickColor);
                // Greyed out and made unclickable so no second code can be requested during the
                // countdown.
                reSend.setClickable(false);
                break;
            case 10:
                reSend.setText(Html.fromHtml("<u>重新发送验证码（" + min + "）</u>"));
                break;
            case 11:
                reSend.setText(Html.fromHtml("<u>重新发送验证码</u>"));
                int clickColor = getResources().getColor(R.color.text_color6);
                reSend.setTextColor(clickColor);
                reSend.setClickable(true);
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever result comes back, this screen closes and then hands it to super.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                showDialog();
                break;
            case R.id.finish:
                register();
                break;
            case R.id.reSend:
                getCode();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            // Returning true consumes the key, so the screen stays open unless the dialog is
            // confirmed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialog() {
        // Built once on first use and reused on later back presses.
        if (dialog == null) {
            dialog = new MyAlertDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setIcon(R.drawable.warning)
                    .setTitle("退出")
                    .setMessage("确认退出？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消", null).create();
        }
        dialog.show();
    }
}
