/*
 * Runs the login step of new-student check-in: it checks the two fields, posts the credentials,
 * and on success stores the user and calls the account-binding endpoint with the values kept in
 * StudentInfoActivity. After binding it fetches the recruit list and opens CourseListActivity with
 * it. Each request reuses the inherited hashMap, which is cleared and refilled before it is sent.
 * Replies come back either to the inherited handler (codes 2 and 4) or to CodeHandler (code 3 and
 * the -2 branch). So the chain is login (2), then bind (3), then list (4), and each step runs only
 * after the previous reply is handled.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.login.AppSystem;
import com.ralnoto.wisdomtree.login.ForgetPwdActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyBoundDialog;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Launch mode read from the host activity's intent extra "from", defaulting to 0; only 4
     * changes behaviour, by prefilling the account field.
     */
    private int from;
    private MyBoundDialog dialog1;
    private Intent intent;
    private EditText nameEt, pwdEt;
    private TextView forgetPwd;
    private String name;
    /**
     * Login endpoint; its request is sent with code 2, which handleMessage picks up to start
     * binding.
     */
    private String userInfoUrl = IP.HXAPP + "/appstudent/appserver/base/loginApp";
    /**
     * Binding endpoint; its request is sent with code 3 on CodeHandler rather than the inherited
     * handler.
     */
    private final String unionUrl = IP.USER + "/openapi/userAuth.do";
    /**
     * Recruit-list endpoint; its request is sent with code 4, whose reply decides whether
     * CourseListActivity opens.
     */
    private final String cUrl = IP.MYUNI + "/json/appInterface_listNoneCheckRecruitInfo.action";
    /**
     * Separate handler for the binding reply: code 3 marks the user as authorised and moves on to
     * the list. It delegates to BaseFragment's handleMessage rather than this class's override, so
     * codes 2 and 4 are never processed here.
     */
    private Handler CodeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    AbleApplication.config.setUser("isAuth", "1");
                    getSignCourse();

                    break;
            }
            // For code -2 the raw reply sits in the message Bundle under "json", not in msg.obj; a
            // status of "400" means the account is already bound to another student number.
            if (msg.what == -2) {
                String json = msg.getData().getString("json");
                try {
                    String status = new JSONObject(json).getString("status");
                    if ("400".equals(status)) {
                        showDialog1();
                        // Returning false here skips the base handler's own handling of this
                        // failure, so only the binding dialog is shown.
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return EnterLoginFragment.super.handleMessage(msg);
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = View.inflate(ctx, R.layout.fragment_enter_login, null);
        Intent it = getActivity().getIntent();
        from = it.getIntExtra("from", 0);
        intent = new Intent();

        nameEt = (EditText) parent.findViewById(R.id.l_userName);
        // Mode 4 carries the account in the "account" extra; it is also kept in the name field of
        // this fragment.
        if (from == 4) {
            name = it.getStringExtra("account");
            nameEt.setText(name);
        }
        pwdEt = (EditText) parent.findViewById(R.id.l_password);
        forgetPwd = (TextView) parent.findViewById(R.id.forgetPwd);
        forgetPwd.setOnClickListener(this);
        forgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        parent.findViewById(R.id.loginBtn).setOnClickListener(this);

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this); // 百度统计
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this); // 百度统计
    }

    private void login() {
        // Nothing is sent and no progress dialog appears unless both fields are non-empty.
        if (sureStringNotNull()) {
            dialog.show();
            // The map is shared by all three requests, so leftovers from a previous binding or
            // list call must not leak into the login body.
            hashMap.clear();
            hashMap.put("account", nameEt.getText().toString());
            hashMap.put("password", pwdEt.getText().toString());
            hashMap.put("mobileType", "1");
            hashMap.put("mobileVersion", AbleApplication.versionName);
            hashMap.put("appType", "1");
            ThreadPoolUtils.execute(handler, userInfoUrl, hashMap, 2);
        }
    }

    private void doUnion() {
        // Binding is started from a handler callback, so the progress dialog is shown only while
        // the host activity is still alive; the request is sent either way.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        // These come from static fields of StudentInfoActivity, so they hold whatever that screen
        // last stored there.
        hashMap.put("schoolId", StudentInfoActivity.schoolId);
        hashMap.put("code", StudentInfoActivity.code);
        hashMap.put("realName", StudentInfoActivity.realName);

        ThreadPoolUtils.execute(CodeHandler, unionUrl, hashMap, 3);

    }

    private void getSignCourse() {
        // userId here is the value set in handleMessage case 2 just before binding began.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, cUrl, hashMap, 4);
    }

    private void showDialog1() {
        // The dialog is built once and reused on later "400" replies.
        if (dialog1 == null) {
            dialog1 = new MyBoundDialog.Builder(ctx).setGravity(Gravity.CENTER).setMessage("对不起，您输入的账号已经有学号绑定，请不要为其他同学报到！")
                    .setButton("确认", null).create();
        }
        dialog1.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Resends the login request with the map's current contents.
                ThreadPoolUtils.execute(handler, userInfoUrl, hashMap, 2);
                break;
            case 2:
                // userId must be set before doUnion reads it on the next line.
                AbleApplication.config.setUser((String) msg.obj);
                AbleApplication.userId = AbleApplication.config.getUser("id");
                AppSystem.loginSuccess(ctx, (String) msg.obj, nameEt.getText().toString(), pwdEt.getText()
                        .toString());
                doUnion();

                break;

            case 4:
                // A null or empty recruitStudentList leaves the user on this screen with a toast;
                // otherwise the list is passed on and the host activity closes so back does not
                // return here.
                Json json = gson.fromJson((String) msg.obj, new TypeToken<Json>() {
                }.getType());
                if (json.recruitStudentList == null || json.recruitStudentList.size() == 0) {
                    showToast("您的入学数据出现问题，请联系在线客服！");
                } else {
                    Intent intent = new Intent(ctx, CourseListActivity.class);
                    // The ArrayList overload resolves to putExtra(String, Serializable).
                    intent.putExtra("list", json.recruitStudentList);
                    startActivity(intent);
                    getActivity().finish();
                }

                break;
        }
        // Every code is still passed to the base handler after the work above.
        return super.handleMessage(msg);
    }

    /**
     * Checks the name first, so with both fields empty only the phone-number toast appears. The
     * name local shadows the field of the same name.
     */
    public boolean sureStringNotNull() {
        boolean isNotNull = true;
        final String pwd = pwdEt.getText().toString();
        final String name = nameEt.getText().toString();
        if ("".equals(name)) {
            showToast("手机号不能为空");
            isNotNull = false;
        } else if ("".equals(pwd)) {
            showToast("密码不能空");
            isNotNull = false;
        }
        return isNotNull;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetPwd:
                intent.setClass(ctx, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.loginBtn:
                login();
                break;
        }
    }

    /**
     * Gson target for the recruit-list reply; the field name has to match the JSON key
     * recruitStudentList.
     */
    private class Json {
        private ArrayList<RecruitList> recruitStudentList;
    }

}
