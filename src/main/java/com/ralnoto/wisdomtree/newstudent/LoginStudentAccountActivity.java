/*
 * Final account step of check-in for a phone number passed in by the previous screen. The user
 * types a password, and a create-account request (code1) sends it with name, school and student
 * code. On status 0 the student's courses are fetched (code2) and reduced to those whose exam
 * start is still in the future. If any remain, CourseListActivity opens with them; otherwise the
 * app logs in (code3), stores the user and opens CoursConfirmCompletedActivity. clickNum keeps a
 * second tap from sending another create request until a failure resets it.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.login.AppSystem;
import com.ralnoto.wisdomtree.login.ForgetPwdActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LoginStudentAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * All are intent extras; from is a String here, and "2" means the phone already has an
     * account.
     */
    private String phoneNumber, realName, schoolId, codeNum, from;
    private TextView info;
    private TextView phoneNum1;
    private TextView phoneNum2;
    private TextView phoneNum3;
    private String createAccount = IP.HXAPP + "/appstudent/appserver/studentRegister/createUserInfo";
    private String userid;

    private EditText phonepsw;
    private String password = "";

    private String urlLogin = IP.HXAPP + "/appstudent/appserver/base/loginApp";
    /**
     * Submit counter; only the click that makes it 1 sends a request.
     */
    private int clickNum;

    private final String cUrl = IP.HXAPP + "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo";

    /**
     * Request codes matched against msg.what in handleMessage: create account, course list, login.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;
    private TextView forgetPassword;

    public class Json {
        public ArrayList<RecruitList> recruitStudentList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_student_account);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phoneNum");
        realName = intent.getStringExtra("realName");
        schoolId = intent.getStringExtra("schoolId");
        codeNum = intent.getStringExtra("codeNum");
        from = intent.getStringExtra("from");
        userid = intent.getStringExtra("userId");
    }

    private void initView() {
        PageTop title = (PageTop) findViewById(R.id.title);
        title.setLeftBtn(R.drawable.btn_close1, this);
        title.setText("登录");

        info = (TextView) findViewById(R.id.info);

        phoneNum1 = (TextView) findViewById(R.id.phoneNum1);
        phoneNum2 = (TextView) findViewById(R.id.phoneNum2);
        phoneNum3 = (TextView) findViewById(R.id.phoneNum3);
        // Splits the trimmed number 3-4-4, e.g. "12345678901" gives "123", "4567", "8901"; fewer
        // than 11 characters throws StringIndexOutOfBoundsException.
        phoneNum1.setText(phoneNumber.trim().substring(0, 3));
        phoneNum2.setText(phoneNumber.trim().substring(3, 7));
        phoneNum3.setText(phoneNumber.trim().substring(7, 11));

        forgetPassword = (TextView) findViewById(R.id.forgetPassword);
        phonepsw = (EditText) findViewById(R.id.phonepsw);
        // With an existing account the field asks for its password and offers a forgot-password
        // link; otherwise the password entered becomes the new one.
        if ("2".equals(from)) {
            info.setText("系统检测到您已有智慧树手机账号：");
            phonepsw.setHint("请输入此手机账号密码");

            forgetPassword.setVisibility(View.VISIBLE);
            forgetPassword.setOnClickListener(this);
        } else {
            phonepsw.setHint("请输入新密码");
            info.setText(Html.fromHtml("您下次可以选择<font color=#00c896>手机号码登录</font>啦！"));
            forgetPassword.setVisibility(View.GONE);
        }
        findViewById(R.id.registerBtn).setOnClickListener(this);

    }

    // 请求
    public void createAccount() {
        // Adds to the inherited map without clearing it first; this is the first request of the
        // chain.
        hashMap.put("password", password);
        hashMap.put("phoneNumber", phoneNumber);
        hashMap.put("realName", realName);
        hashMap.put("schoolId", schoolId);
        hashMap.put("studentCode", codeNum);
        ThreadPoolUtils.execute(handler, createAccount, hashMap, code1, 1);
    }

    public boolean sureStringNotNull() {
        boolean isNotNull = true;
        // Also stores the trimmed text in password as a side effect, so later requests reuse it.
        password = phonepsw.getText().toString().trim();
        if ("".equals(password)) {
            showToast("密码不能空");
            isNotNull = false;
        }
        return isNotNull;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                setResult(100);
                finish();
                break;
            case R.id.registerBtn:

                // Two quick taps give clickNum 2 on the second, which is ignored; failures set it
                // back to 0 so the user can retry.
                clickNum++;
                if (clickNum == 1) {
                    if (sureStringNotNull()) {
                        password = phonepsw.getText().toString().trim();
                        createAccount();
                    } else {
                        clickNum = 0;
                    }
                }
                break;

            case R.id.forgetPassword:
                Intent intent = new Intent();
                intent.setClass(this, ForgetPwdActivity.class);
                startActivity(intent);

                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The progress dialog is dismissed for every reply, whatever its code.
        pd.dismiss();
        Intent it = new Intent();
        if (msg.what == code1) {
            // Setting arg1 to -1 stops the arg1 checks at the end of this method from acting on
            // this reply.
            msg.arg1 = -1;

            CreateAccount ca = gson.fromJson(msg.obj.toString(), CreateAccount.class);
            if (ca.rt != null) {

                // 0 is success; the numeric userId becomes a String for the course request.
                if (ca.rt.status == 0) {
                    userid = ca.rt.userId + "";
                    getSignCourse(userid);
                } else {
                    // Any non-zero status re-enables the button; -1 to -4 also get a toast, other
                    // values reset silently.
                    clickNum = 0;
                    if (ca.rt.status == -1) {
                        showToast("已认证");
                    } else if (ca.rt.status == -2) {
                        showToast("该学生信息已被其他账号认证");
                    } else if (ca.rt.status == -3) {
                        showToast("密码输入错误");
                    } else if (ca.rt.status == -4) {
                        showToast("该手机已认证其他学生信息");
                    }
                }
            } else {
                // A reply without rt re-enables the button with no message.
                clickNum = 0;
            }
        } else if (msg.what == code2) {
            msg.arg1 = -1;
            ArrayList<RecruitList> list = new ArrayList<RecruitList>();
            CourseListActivity.DoClassCourseJson json = gson.fromJson(msg.obj.toString(), CourseListActivity.DoClassCourseJson.class);
            // 排除已考试,已过开考时间的
            if ((json.rt != null) && json.rt.size() > 0) {
                for (int i = 0; i < json.rt.size(); i++) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (!TextUtils.isEmpty(json.rt.get(i).examStartTime)) {
                        try {
                            Date d1 = sdf.parse(json.rt.get(i).examStartTime);
                            // Formatting and reparsing drops the milliseconds from now, e.g.
                            // 10:00:00.900 becomes 10:00:00.000.
                            String s2 = sdf.format(new Date(System.currentTimeMillis()));
                            Date d2 = sdf.parse(s2);
                            // Both times are whole seconds, so the difference is a multiple of
                            // 1000 and "> 1000" keeps only exams at least 2 s away. An exam at
                            // 10:00:02 with now 10:00:00.9 gives 2000 and is kept; an exam at
                            // 10:00:01 gives 1000 and is dropped. Empty or unparseable times are
                            // skipped.
                            if (d1.getTime() > d2.getTime()) {
                                if (d1.getTime()-d2.getTime()>1000) {
                                  list.add(json.rt.get(i));   
                                }
                               
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (list.size() > 0) {
                    it.putExtra("list", list);
                    it.putExtra("userId", userid);
                    it.putExtra("account", phoneNumber);
                    it.putExtra("password", password);
                    // Sent as an int extra, unlike the String "from" this activity reads.
                    it.putExtra("from", 0);
                    it.setClass(this, CourseListActivity.class);
                    startActivity(it);
                    finish();
                } else {
                    // No upcoming exams, or no courses at all, skips the course list and logs
                    // straight in.
                    login();
                }
            } else {
                login();
            }
        } else if (msg.what == code3) {
            // Stores the login reply and sets userId before loginSuccess and the next screen use
            // them.
            AbleApplication.config.setUser((String) msg.obj);
            AbleApplication.userId = AbleApplication.config.getUser("id");
            AppSystem.loginSuccess(this, (String) msg.obj, phoneNumber, password);
            it.setClass(this, CoursConfirmCompletedActivity.class);
            startActivity(it);
            finish();
        }
        // Only replies that still carry arg1 1 or 2 reach these: 1 re-enables the submit button, 2
        // retries login.
        if (msg.arg1 == 1) {
            clickNum = 0;
        } else if (msg.arg1 == 2) {
            login();
        }
        return super.handleMessage(msg);
    }

    /**
     * Gson target for the rt object of the create-account reply; field names must match its JSON
     * keys.
     */
    private class Dto {
        private int status;
        private int userId;

    }

    private class CreateAccount {
        private Dto rt;

    }

    /**
     * Clears the map so create-account fields do not go with the course request; the reply arrives
     * as code2.
     */
    private void getSignCourse(String userId) {
        hashMap.clear();
        hashMap.put("userId", userId);
        hashMap.put("appType", "1");

        ThreadPoolUtils.execute(handler, cUrl, hashMap, code2, 2);
    }

    /**
     * Uses the password saved when the form was submitted; the reply arrives as code3.
     */
    private void login() {
        hashMap.clear();
        hashMap.put("account", phoneNumber);
        hashMap.put("password", password);
        hashMap.put("mobileType", "1");
        hashMap.put("mobileVersion", AbleApplication.versionName);
        hashMap.put("appType", "1");
        ThreadPoolUtils.execute(handler, urlLogin, hashMap, code3);
    }
}
