/*
 * A launch screen that makes sure a device key exists, fades in the logo, and chains network
 * requests through handler messages before opening MainGroupActivity. With no stored ticket, or a
 * key created on this launch, it first asks for a ticket (code8). hasSecret then either does a
 * silent login (code2) or schedules the update check at 1.5 s and a forced jump at 8 s. For a
 * signed-in user, the update-check reply (code1) fetches sign-in courses (code3) when the day of
 * month changes, and their upcoming exams are passed on. The flag in toActivity lets only the
 * first of these paths open the main screen.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.MemoryCache;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.entity.Version;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.service.DownLoadService;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class StartActivity extends BaseActivity {

    /**
     * Each request's reply comes back to handleMessage under the code passed to
     * ThreadPoolUtils.execute: update check code1, sign-in courses code3, login code2, ticket
     * code8.
     */
    private final String urlNewVersion = IP.HXAPP + "/appstudent/appserver/admin/findNewVersion";

    private final String cUrl = IP.HXAPP + "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo";

    private String loginUrl = IP.HXAPP_LOGIN + "/api/login";

    private final String ticketUrl = IP.HXAPP_LOGIN + "/api/ticket";

    /**
     * code5 starts the update check and code6 is the forced jump to the main screen. code4 only
     * resets arg1, and code7 is tested only in the fallback after the switch.
     */
    private final int code1 = 1, code2 = 2, code3 = 3, code4 = 4, code5 = 5, code6 = 6, code7 = 7, code8 = 8;

    /**
     * Evaluates to 7,200,000 ms, which is two hours and well inside int range.
     */
    private final int CHECK_PERIOD = 2 * 60 * 60 * 1000;

    public static Version version;

    /**
     * Integer.toString of a negative value starts with '-', which the digits-only pattern rejects,
     * so this is true only for non-null values of zero or more.
     */
    private boolean isVersionNumber(Integer code) {
        return code != null && Integer.toString(code).matches("^[0-9]*$");
    }

    /**
     * 升级状态
     */
    public static int updateStatus;

    /**
     * 是否展示报名入口——网络判断
     */
    public static boolean isShowEntraceNet;

    /**
     * 是否展示报名入口——本地判断
     */
    public static boolean isShowEntraceLocal;
    /**
     * 跳转Flag
     */
    private boolean flag;
    /**
     * 是否显示导航页
     */
    private boolean isShowGuide = false;
    /**
     * 跳转的Intent
     */
    private Intent intent = null;
    /**
     * 报名数据列表
     */
    private ArrayList<RecruitList> list;

    /**
     * Set in onCreate when the stored key was absent or lacked the "student" marker. It forces the
     * ticket request, and in hasSecret and code2 it forces a login and a secret overwrite even
     * when a secret is already stored.
     */
    private boolean getTicket = false;

    private final String KEY = "last_check_time";

    /**
     * Gson target for the update-check reply; only rt is read here.
     */
    public class Json {
        public Version rt;
        private ArrayList<RecruitList> recruitStudentList;
    }

    private class Ticket {
        private String rt;
    }

    private class LoginInfo {
        private LoginResponse rt;
    }

    /**
     * Gson target for the login reply; only secret is read.
     */
    private class LoginResponse {
        private String secret;
        private String uuid;
        private String userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        // A launch that is not the root of its task closes at once instead of running the startup
        // chain again.
        if (isTaskRoot()) {
            // Checked before initData runs, so on a first run getTicket stays true even though
            // initData writes the "student-" key a moment later.
            if ((TextUtils.isEmpty(AbleApplication.config.getIMEI("imei")) || !AbleApplication.config.getIMEI("imei").contains("student")) )
            {
                getTicket = true;
            }
            initData();
            initView();

            if (!TextUtils.isEmpty(AbleApplication.config.getTicket("ticket")) && !getTicket)
            {
                hasSecret();
            }
            else
            {
                getTicket();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 百度统计
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 百度统计
        StatService.onPause(this);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // 获取IMEI
        if (TextUtils.isEmpty(AbleApplication.IMEI) || TextUtils.isEmpty(AbleApplication.config.getIMEI("imei")) || !AbleApplication.config.getIMEI("imei").contains("student")) {
            try {
                TelephonyManager mTm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                // getDeviceId may return empty or throw, for example without the phone-state
                // permission. Both paths fall back to a random UUID with its four dashes removed,
                // which leaves 32 hex characters.
                String imei = mTm.getDeviceId();

                if (TextUtils.isEmpty(imei)) {
                    imei = UUID.randomUUID().toString().replace("-", "");
                }

                // The raw id goes to the app key and to the in-memory IMEI. The stored imei gets
                // the "student-" prefix that onCreate and this method test for, and the MD5 of
                // that prefixed value is the appkey sent with ticket and login requests.
                AbleApplication.config.setAppkey("appkey", imei);
                AbleApplication.config.setIMEI("imei", "student-" + imei);
                AbleApplication.IMEI = imei;
            } catch (Exception e) {
                String imei = UUID.randomUUID().toString().replace("-", "");
                AbleApplication.config.setAppkey("appkey", imei);
                AbleApplication.config.setIMEI("imei", "student-" + imei);
                AbleApplication.IMEI = imei;
            }
        }

        list = new ArrayList<RecruitList>();

        // 初始化数据
        updateStatus = 0;
        // These public static fields outlive the activity instance, so without this reset a second
        // launch in the same process would start with the previous run's version and entrance
        // flags.
        isShowEntraceNet = false;
        isShowEntraceLocal = false;
        version = null;
        // 配置session超时时间
        StatService.setSessionTimeOut(60);

        try {
            // A failure to start the download service is only logged and does not stop the startup
            // flow.
            startService(new Intent(StartActivity.this, DownLoadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        // Fades the logo from 30% to full opacity over 1.8 s.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1800);
        findViewById(R.id.image_view).startAnimation(animation);
    }

    private void hasSecret() {
        // Logs in silently only when a user id is known and either no secret is stored or a new
        // key forced it. Otherwise the update check fires after 1.5 s, and the 8 s message opens
        // the main screen if no reply has done so by then.
        if (AbleApplication.userId != null && (TextUtils.isEmpty(AbleApplication.config.getUser("secret")) || getTicket)) {
            // 隐式登录
            login();
        } else {
            handler.sendEmptyMessageDelayed(code5, 1500);
            handler.sendEmptyMessageDelayed(code6, 8000);
        }
    }

    private void getTicket() {
        try {
            hashMap.clear();
            // Uses the same MD5 of the prefixed stored key that login sends as its appkey.
            hashMap.put("appkey", FileUtil.getMD5(AbleApplication.config.getIMEI("imei")));
            ThreadPoolUtils.execute(handler, ticketUrl, hashMap, code8, code8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否显示导航页（当前始终不显示）
     */
    private boolean showGuide() {
        String get = AbleApplication.config.getMessage("version_guide", "");
        if (!TextUtils.isEmpty(get)) {
            if (!AbleApplication.versionName.equals(get)) {
            }
        }

        return false;
    }

    /**
     * 升级状态：2 强制升级，1 可选升级，0 无需升级
     */
    private int updateStatus() {
        if (version != null) {
            // 发现新版本
            if (isVersionNumber(version.latestUpdateVersion) && (AbleApplication.versionCode < version.latestUpdateVersion || (version.verCode - AbleApplication.versionCode >= 9))) {
                return 2;
            } else if (isVersionNumber(version.verCode) && AbleApplication.versionCode < version.verCode) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 本地跳转到主页
     */
    private void toActivity() {
        // code1, code3 and the 8 s code6 message can each reach here. The flag lets only the first
        // call launch MainGroupActivity and finish; later calls do nothing.
        if (!flag) {
            updateStatus = updateStatus();
            isShowGuide = showGuide();
            // showGuide returns false on every path, so an intent to MainGroupActivity is always
            // built before startActivity.
            if (!isShowGuide) {
                // An empty course list sends the network registration flag. A non-empty list sends
                // the upcoming-exam courses instead, so the two extras never appear together.
                if (list == null || list.size() == 0) {
                    intent = new Intent(this, MainGroupActivity.class);
                    intent.putExtra("isShowEntraceNet", isShowEntraceNet);
                } else {
                    intent = new Intent(this, MainGroupActivity.class);
                    intent.putExtra("list", list);
                }
            }
            startActivity(intent);
            finish();
            flag = true;
        }
    }

    /**
     * 检测升级
     */
    private void checkVesion() {
        hashMap.clear();
        // appType is "3" here but "1" in getSignCourse.
        hashMap.put("appType", "3");
        hashMap.put("oldVersion", AbleApplication.versionCode + "");
        ThreadPoolUtils.execute(handler, urlNewVersion, hashMap, code1, code1);
    }

    /**
     * 签到课程列表
     */
    private void getSignCourse() {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("appType", "1");
        ThreadPoolUtils.execute(handler, cUrl, hashMap, code3, code3);
    }

    /**
     * 登录
     */
    private void login() {
        try {
            // 登錄
            hashMap.clear();
            // Credentials come from the stored config, and the appkey matches the ticket request.
            hashMap.put("m", AbleApplication.config.getAccount());
            hashMap.put("p", AbleApplication.config.getPassword("password"));
            hashMap.put("appkey", FileUtil.getMD5(AbleApplication.config.getIMEI("imei")));
            hashMap.put("platform", "android");
            hashMap.put("client", "student");
            hashMap.put("version", AbleApplication.versionName);
            ThreadPoolUtils.execute(handler, loginUrl, hashMap, code2, code2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case code1: {
                // Setting arg1 to -1 tells the fallback after the switch to skip this message.
                msg.arg1 = -1;
                Json json = gson.fromJson((String) msg.obj, Json.class);
                if (json.rt != null) {
                    MemoryCache.getInstance().putCache(MemoryCache.MemoryKey.VERSION_INFO, json.rt);
                }

                version = json.rt;

                // 是否开启报名
                if (version != null && "1".equals(version.studentRegisterFlag)) {
                    isShowEntraceNet = true;
                } else {
                    isShowEntraceNet = false;
                }
                if (version != null) {
                    // Stored as installed code, server verCode and raw reply joined by "@_@", e.g.
                    // "100@_@105@_@{...}".
                    AbleApplication.config.setMessage("message_newVersion", AbleApplication.versionCode + "@_@" + version.verCode + "@_@" + msg.obj.toString());
                }
                // 判断是否需要去签到 or 有无未完成考试
                if (AbleApplication.userId == null) {
                    toActivity();
                } else {
                    String getSignCourseTime = SharedPreferenceUtil.getString("getSignCourse", null, StartActivity.this);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
                    if (AbleApplication.userId != null) {
                        //取每个月哪一天
                        String str = formatter.format(curDate).substring(8, 10);
                        if (getSignCourseTime == null) {
                            SharedPreferenceUtil.putString("getSignCourse", str, StartActivity.this);
                            getSignCourse();
                        } else {
                            if (!str.equals(getSignCourseTime)) {
                                SharedPreferenceUtil.putString("getSignCourse", str, StartActivity.this);
                                getSignCourse();
                            } else {
                                toActivity();
                            }
                        }
                    }
                }
                break;
            }
            case code2: {//登录
                msg.arg1 = -1;
                // Only a non-empty secret is stored. The update check and the 8 s fallback are
                // scheduled whatever the reply holds.
                handler.sendEmptyMessageDelayed(code5, 1500);
                handler.sendEmptyMessageDelayed(code6, 8000);
                if (AbleApplication.userId != null && (TextUtils.isEmpty(AbleApplication.config.getUser("secret")) || getTicket)) {
                    LoginInfo li = gson.fromJson(msg.obj.toString(), LoginInfo.class);
                    if (li != null && li.rt != null && !TextUtils.isEmpty(li.rt.secret)) {
                        AbleApplication.config.setUser("secret", li.rt.secret);
                    }
                }

                break;
            }
            case code3: {//得到签到课程
                msg.arg1 = -1;
                // The reply is read as CourseListActivity's course JSON. Only entries with an exam
                // start time can be added to list.
                CourseListActivity.DoClassCourseJson dccJson = gson.fromJson(msg.obj.toString(), CourseListActivity.DoClassCourseJson.class);
                if (dccJson.rt != null && dccJson.rt.size() > 0) {
                    for (int i = 0; i < dccJson.rt.size(); i++) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (!TextUtils.isEmpty(dccJson.rt.get(i).examStartTime)) {
                            Date d1;
                            try {
                                d1 = sdf.parse(dccJson.rt.get(i).examStartTime);
                                // Formatting and reparsing the current time drops milliseconds, so
                                // both sides compare at whole-second precision. An exam at
                                // 10:00:05 against a current 10:00:03.7 gives 2000 ms and is kept;
                                // one at 10:00:04 gives exactly 1000 and is dropped.
                                String s2 = sdf.format(new Date(System.currentTimeMillis()));
                                Date d2;
                                d2 = sdf.parse(s2);
                                if ((d1.getTime() > d2.getTime()) && (d1.getTime() - d2.getTime()) > 1 * 1000) {
                                    list.add(dccJson.rt.get(i));
                                }
                            } catch (ParseException e) {
                                // An unparseable start time is logged and skipped, and the
                                // remaining entries are still checked.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // 跳转界面
                toActivity();
                break;
            }
            // Nothing is done beyond marking the message as handled.
            case code4:
                msg.arg1 = -1;
                break;
            case code5: {
                // 检测升级
                checkVesion();
                break;
            }
            case code6: {
                // Reached 8 s after hasSecret or the login reply; it does nothing if an earlier
                // reply already opened the main screen.
                toActivity();
                break;
            }
            case code8:
                msg.arg1 = -1;
                Ticket t = gson.fromJson(msg.obj.toString(), Ticket.class);
                // The ticket is stored only when non-empty. hasSecret runs either way, so a failed
                // ticket request still moves on to login or the timed messages.
                if (t != null && !TextUtils.isEmpty(t.rt)) {
                    AbleApplication.config.setTicket("ticket", t.rt);
                }
                hasSecret();
                break;
        }

        // Cases code1 to code4 and code8 set arg1 to -1, so this fallback acts only on messages
        // that skipped that reset and whose arg1 still holds code1, code7, code3, code2 or code8.
        // Such a message still leads on to the sign-in course check, the main screen, the update
        // check with its 8 s fallback, or hasSecret.
        if (msg.arg1 == code1 || msg.arg1 == code7) {
            if (AbleApplication.userId == null) {
                toActivity();
            } else {
                getSignCourse();
            }
        } else if (msg.arg1 == code3) {
            // 跳转界面
            toActivity();
        } else if (msg.arg1 == code2) {
            handler.sendEmptyMessageDelayed(code5, 1500);
            handler.sendEmptyMessageDelayed(code6, 8000);
        } else if (msg.arg1 == code8) {
            hasSecret();
        }
        return false;
    }


}
