/*
 * Collects a new student's school, real name and student number, then looks them up on the server
 * to decide where the student goes next. Tapping the school row fetches the school list once and
 * shows it in a searchable popup; the "next" button validates the inputs and sends the lookup.
 * Both requests run through ThreadPoolUtils and come back to handleMessage by their what value: 1
 * for schools, 2 for the lookup. The lookup's status picks a dialog, the login screen or the
 * registration screen. The chosen values are also kept in static fields, where
 * StudentRegisterFragment reads them when registering.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.login.OnlineServiceActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.Quit;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人信息activity
 *
 */
public class StudentInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so StudentRegisterFragment.register can send the same school, name and student
     * number; onCreate resets all three to null so each visit starts with nothing chosen.
     */
    public static String schoolId;
    public static String realName;
    public static String code;

    /**
     * The request sent here with no parameters returns the school list that case 1 of
     * handleMessage parses into Json.
     */
    private final String url = IP.MYUNI
            + "/json/otherInterface_importSchools.action";//选择学校
    /**
     * Queried with schoolId, realName and code; case 2 of handleMessage reads rt.status and the
     * account fields from the reply.
     */
    private final String iUrl = IP.USER + "/openapi/findCourseCountByStudentInfo.do";

    private TextView schoolName;
    private EditText name;
    private EditText studentId;
    private View rl;
    /**
     * Built from the first non-empty school list and reused on later taps, so a successful load is
     * fetched only once.
     */
    private SchoolPopupWindow pw;
    private TextView kefu;
    private BroadcastReceiver receiver;
    private MyAlertDialog dialog;
    private MyAlertDialog dialog1;
    private MyAlertDialog dialog2;
    private MyAlertDialog dialog3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstudent_activity_studentinfo);

        realName = null;
        code = null;
        schoolId = null;

        // Counts how often the first-visit notice was shown. An empty stored value counts as 0, so
        // the first visit stores "1" and shows dialog3; later visits read 1 and skip it.
        SharedPreferences prefs = getSharedPreferences("sms", Context.MODE_PRIVATE);
        String con1 = prefs.getString("content1", "");
        if ("".equals(con1)) {
            num = 0;
        } else {
            num = Integer.valueOf(con1);
        }
        if (num < 1) {
            ++num;
            con1 = String.valueOf(num);
            SharedPreferences.Editor sEditor = getSharedPreferences("sms", Context.MODE_PRIVATE).edit();
            sEditor.putString("content1", con1.toString());
            sEditor.commit();
            showDialog3();
        }
        Quit q = (Quit) findViewById(R.id.top);
        q.getText2().setOnClickListener(this);

        schoolName = (TextView) findViewById(R.id.schoolName);
        name = (EditText) findViewById(R.id.name);
        studentId = (EditText) findViewById(R.id.studentId);
        rl = findViewById(R.id.rl);
        rl.setOnClickListener(this);
        kefu = (TextView) findViewById(R.id.kefu);
        kefu.setOnClickListener(this);
        kefu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.nextBtn).setOnClickListener(this);


        // Closes this screen when a course-add broadcast arrives; onDestroy unregisters this same
        // receiver.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        Action.setOnCourseAddSuccess(this, receiver);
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

    private void getSchoolList() {
        pd.show();
        // The what value 1 routes the reply to the school-list case of handleMessage.
        ThreadPoolUtils.execute(handler, url, null, 1);
    }

    private void getInfo() {
        pd.show();
        hashMap.clear();
        hashMap.put("schoolId", schoolId);
        // The trimmed inputs are written to the static fields before sending, so the register
        // fragment later posts exactly the values that were looked up.
        realName = name.getText().toString().trim();
        hashMap.put("realName", realName);
        code = studentId.getText().toString().trim();
        hashMap.put("code", code);
        ThreadPoolUtils.execute(handler, iUrl, hashMap, 2);
    }

    /**
     * Checks school, then name, then student number, and toasts only the first one missing; text
     * made only of spaces counts as empty.
     */
    private boolean check() {
        boolean flag = false;
        if (schoolId == null) {
            showToast("请选择学校！");
        } else if (TextUtils.isEmpty(name.getText().toString().trim())) {
            showToast("请输入真实姓名！");
        } else if (TextUtils.isEmpty(studentId.getText().toString().trim())) {
            showToast("请输入学号！");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Gson target for the school reply; only the list field is read.
     */
    private class Json {

        private ArrayList<School> list;
    }

    public class School {

        public String schoolId;
        public String name;
        public String letter;
    }

    /**
     * Full-screen, focusable school picker: data keeps every school, and list holds the filtered
     * rows that the adapter shows.
     */
    private class SchoolPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

        private ArrayList<School> data;
        private ArrayList<School> list;
        private SchoolAdapter adapter;
        private ListView lv;
        private EditText et;

        public SchoolPopupWindow(ArrayList<School> data) {
            this.data = data;

            View view = View.inflate(StudentInfoActivity.this, R.layout.student_info_school_pw, null);
            list = new ArrayList<School>();
            // A separate copy, so filtering can clear list without losing any schools in data.
            list.addAll(data);
            adapter = new SchoolAdapter(StudentInfoActivity.this, list);
            lv = (ListView) view.findViewById(R.id.lv);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
            et = (EditText) view.findViewById(R.id.et);
            et.addTextChangedListener(this);
            view.findViewById(R.id.btn).setOnClickListener(this);

            setContentView(view);
            setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new ColorDrawable(0xefdfdfdf));
            setFocusable(true);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            School s = list.get(position);
            schoolName.setText(s.name);
            // The text color changes only on the first pick, while schoolId is still null, which
            // moves the label out of its placeholder look.
            if (schoolId == null) {
                schoolName.setTextColor(getResources().getColor(R.color.text_color3));
            }
            schoolId = s.schoolId;
            dismiss();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn:
                    et.setText("");
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rebuilds list from data on each edit. Blank text restores every school; otherwise it
            // keeps names that contain the trimmed query, ignoring case. For example, typing " Ab
            // " keeps a school named "xABy".
            list.clear();
            if (TextUtils.isEmpty(s.toString().trim())) {
                list.addAll(data);
                adapter.notifyDataSetChanged();
            } else {
                for (School school : data) {
                    if (school.name.toLowerCase(Locale.CHINESE).contains(s.toString().trim().toLowerCase(Locale.CHINESE))) {
                        list.add(school);
                    }
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    Json json = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
                    }.getType());
                    // An empty or missing list leaves pw null, so the next tap on the school row
                    // fetches again.
                    if (json.list == null || json.list.size() == 0) {
                        showToast("无可选学校！");
                    } else {
                        // Skipped while the activity is closing, so no popup is attached to a
                        // window that is going away.
                        if (!isFinishing()) {
                            pw = new SchoolPopupWindow(json.list);
                            pw.showAsDropDown(rl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取学校列表失败，请重试！");
                }
                break;
            case 2:
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    JSONObject json = obj.getJSONObject("rt");
                    int status = json.getInt("status");
                    // -2 means the name does not match the list and -3 or 0 mean no enrolment
                    // record. Any other status needs username, email and mobile, and if one is
                    // absent, JSONException leads to the retry toast.
                    if (status == -2) {
                        showDialog2();
                    } else if (status == -3 || status == 0) {
                        showDialog();
                    } else {
                        String username = json.getString("username");
                        String email = json.getString("email");
                        String mobile = json.getString("mobile");
                        toActivity(status, username, email, mobile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("获取信息失败，请重试！");
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Only -1 and values of 1 or more navigate. With -1 and no account it toasts; with 1 or more
     * and no account it opens registration. For example, status 2 with an empty mobile and email
     * "x" calls toLogin("x", 1).
     */
    private void toActivity(int status, String username, String email, String mobile) {
        if (status == -1) {
            String account = getAccount(username, email, mobile);
            if (account == null) {
                showToast("您的入学数据出现问题，请联系在线客服！");
            } else {
                toLogin(account, 2);
            }
        } else if (status >= 1) {
            String account = getAccount(username, email, mobile);
            if (account == null) {
                toLoginAndRegisterActivity();
            } else {
                toLogin(account, 1);
            }
        }
    }

    /**
     * Passes the account, the login type (2 for status -1, 1 for positive status) and from 3, then
     * closes this screen.
     */
    private void toLogin(String account, int type) {
        Intent it = new Intent(StudentInfoActivity.this, EnterLoginActivity.class);
        it.putExtra("account", account);
        it.putExtra("type", type);
        it.putExtra("from", 3);
        startActivityForResult(it, 0);
        finish();
    }

    private void toLoginAndRegisterActivity() {
        Intent intent = new Intent(this, LoginAndRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Any result from a started activity closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prefers mobile, then email, then username, and returns null when all three are empty. For
     * example, mobile "", email "a@b" and username "u" give "a@b".
     */
    private String getAccount(String username, String email, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            if (!TextUtils.isEmpty(email)) {
                mobile = email;
            } else if (!TextUtils.isEmpty(username)) {
                mobile = username;
            } else {
                mobile = null;
            }
        }
        return mobile;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl:
                // Reuses the cached popup when one exists, so the filter text and list are kept
                // between openings.
                if (pw == null) {
                    getSchoolList();
                } else {
                    pw.showAsDropDown(rl);
                }
                break;
            case R.id.kefu:
                Intent intent = new Intent(this, OnlineServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.nextBtn:
                if (check()) {
                    getInfo();
                }
                break;
            // The top bar's left button asks for confirmation instead of leaving directly.
            case R.id.leftBtn_quit:
                showDialog1();
                break;
        }
    }

    /**
     * The visit count read from and written to the "sms" preferences in onCreate.
     */
    private int num;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that leaving always goes through the confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog1();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built once and reused. "Close" opens MainGroupActivity without finishing this screen, and
     * the other button opens online support.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER).setTitle("未检测到报名信息")
                    .setMessage("Sorry,您的课程报名信息尚未\n被同步到智慧树平台，请\n联系客服").
                            setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(StudentInfoActivity.this, MainGroupActivity.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("联系客服", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(StudentInfoActivity.this, OnlineServiceActivity.class);
                            startActivity(intent);
                        }
                    }).create();
        }
        // Not shown while the activity is finishing, because this runs from a network reply that
        // may arrive after the user left.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showDialog1() {
        if (dialog1 == null) {
            // Only the confirm button has a listener; it opens MainGroupActivity and finishes this
            // screen, while the other button just dismisses.
            dialog1 = new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER).setMessage("是否确认要退出报到流程？").setPositiveButton("取消", null)
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(StudentInfoActivity.this, MainGroupActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).create();
        }
        dialog1.show();
    }

    private void showDialog2() {
        if (dialog2 == null) {
            dialog2 = new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER).setMessage("姓名与选课名单不一致，请重新输入").setPositiveButton("关闭", null).
                    setNegativeButton("联系客服", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(StudentInfoActivity.this, OnlineServiceActivity.class);
                            startActivity(intent);
                        }
                    }).create();
        }
        dialog2.show();
    }

    private void showDialog3() {
        if (dialog3 == null) {
            dialog3 = new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER).setMessage("本学期报到学生数量较大，如果报到失败，可以尝试去智慧树网站进行报到哦！")
                    .setNegativeButton("我知道了", null).create();
        }
        dialog3.show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
