/*
 * Shows the registered account and, when its button is tapped, logs in with the account and
 * password passed in the launching Intent, then fetches the user's recruit records. Requests go
 * through ThreadPoolUtils with the shared handler, and replies come back to handleMessage tagged 2
 * for login and 3 for the recruit list. A successful login stores the user and its id before the
 * recruit request is sent, because that request reads the id. A non-empty recruit list opens
 * CourseListActivity and closes this screen.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.login.AppSystem;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 显示学生注册成功页
 */
public class StudentRegisterSuccessActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Only the value 1 marks a launch that carries account and pwd; any other value, including the
     * default 0 when the extra is absent, leaves them null and login is refused.
     */
    private int from;
    private String userInfoUrl = IP.HXAPP + "/appstudent/appserver/base/loginApp";
    private String account;
    private String pwd;
    private final String cUrl = IP.MYUNI + "/json/appInterface_listNoneCheckRecruitInfo.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_login);
        Intent it = getIntent();
        from = it.getIntExtra("from", 0);
        PageTop pt = (PageTop) findViewById(R.id.top);
        pt.setText("新学期跨校共享课报到");
        pt.getLeftBtn().setVisibility(View.INVISIBLE);
        TextView info = (TextView) findViewById(R.id.info);
        if (from == 1) {
            account = it.getStringExtra("account");
            pwd = it.getStringExtra("pwd");
            info.setText(account);
        } else {
            showToast("传递的参数有问题！");
        }
        findViewById(R.id.btn).setOnClickListener(this);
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

    private void login() {
        pd.show();
        // hashMap is shared by both requests, so it is cleared first to drop parameters left by
        // the previous call.
        hashMap.clear();
        hashMap.put("account", account);
        hashMap.put("password", pwd);
        hashMap.put("mobileType", "1");
        hashMap.put("mobileVersion", AbleApplication.versionName);
        hashMap.put("appType", "1");
        // Tag 2 routes the reply to the login branch of handleMessage.
        ThreadPoolUtils.execute(handler, userInfoUrl, hashMap, 2);
    }
    private void getSignCourse() {
        hashMap.clear();
        hashMap.put("userId",AbleApplication.userId );
        ThreadPoolUtils.execute(handler, cUrl, hashMap, 3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                showToast("登录成功");
                AbleApplication.config.setUser((String) msg.obj);
                // userId is set here, before getSignCourse runs, because that method sends it as
                // the userId parameter.
                AbleApplication.userId = AbleApplication.config.getUser("id");
                AppSystem.loginSuccess(this, (String) msg.obj, account, pwd);
                getSignCourse();
                break;
            case 3:
                // The reply is read into Json, whose only field is recruitStudentList.
                Json json = gson.fromJson((String) msg.obj, new TypeToken<Json>() {
                }.getType());
                // A null list and an empty list both lead to the error toast, and the user stays
                // on this screen.
                if (json.recruitStudentList != null && json.recruitStudentList.size() != 0) {
                    Intent intent = new Intent(this, CourseListActivity.class);
                    intent.putExtra("list", json.recruitStudentList);
                    startActivity(intent);
                    finish();
                } else {
                    showToast("您的入学数据出现问题，请联系在线客服！");
                }

                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                if (from == 1) {
                    login();
                } else {
                    showToast("传递的参数有问题！");
                }
                break;
        }
    }
    private class Json {
        private ArrayList<RecruitList> recruitStudentList;

    }
}
