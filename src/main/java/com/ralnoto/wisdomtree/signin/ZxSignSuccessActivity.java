/*
 * Shows the result of a scan sign-in: a success view with the course name, or, when the tag extra
 * is "2", a failure view with retry and close. On "know", sign type "1" looks up the course whose
 * recruitId matches the extra, using the cached course JSON if under three hours old and otherwise
 * requesting the list. On a match it opens MeetingClassActivity with the course as extras. Other
 * sign types post a "live" EventBus event and close. courseList and mMettingbean are filled by the
 * two matching methods and read by the launch code.
 */
package com.ralnoto.wisdomtree.signin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MeetingClassInfo;
import com.ralnoto.wisdomtree.meetingclass.MeetingClassActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.scan.MipcaActivityCapture;
import com.ralnoto.wisdomtree.study.CourseEntity;
import com.ralnoto.wisdomtree.study.StudyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZxSignSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root whose child visibility changes are animated by beginDelayedTransition in the know
     * handler.
     */
    RelativeLayout mRootView;
    ImageView imageView;
    TextView text;
    TextView sign;
    TextView know;

    /**
     * Failure-state views, made visible only when tag is "2".
     */
    TextView exception;
    TextView retry;
    TextView close;
    /**
     * From the intent. "1" takes the course lookup path, and retry hands it back to the scanner as
     * sign_in_type.
     */
    String sign_type;
    /**
     * Key compared with each CourseEntity.recruitId; an empty value makes both matching methods
     * return false.
     */
    String recruitId;
    /**
     * what code given to StudyUtil.getCourseList and checked first in handleMessage.
     */
    private final int code1 = 1;
    /**
     * Selects the MeetingClassInfo branch of handleMessage.
     */
    private final int code2 = 2;


    private final String meetingClassListUrl = IP.HXAPP + "/appstudent/student/live/getMeetCourseListByRecruitidAndUserId";
    String tag;// tag="2" 代表签到失败
    /**
     * Reused buffer: each matching method clears it, or creates it on first use, before copying in
     * the parsed list.
     */
    private List<CourseEntity> courseList;

    /**
     * Created up front so the launch code never reads a null bean; if no course matches, its
     * fields stay at their defaults.
     */
    Mettingbean mMettingbean = new Mettingbean();
    String courseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_sign_success);
        mRootView = (RelativeLayout) findViewById(R.id.rl);

        imageView = (ImageView) findViewById(R.id.activity_zx_sign_success_image);
        text = (TextView) findViewById(R.id.activity_zx_sign_success_text);
        sign = (TextView) findViewById(R.id.activity_zx_sign_success_sign);
        know = (TextView) findViewById(R.id.activity_zx_sign_success_know);
        exception = (TextView) findViewById(R.id.activity_zx_sign_success_exception);
        retry = (TextView) findViewById(R.id.activity_zx_sign_success_retry);
        close = (TextView) findViewById(R.id.activity_zx_sign_success_close);

        know.setOnClickListener(this);
        retry.setOnClickListener(this);
        close.setOnClickListener(this);

        // Missing extras leave these null; TextUtils.isEmpty and "2".equals(tag) both accept null.
        if (getIntent() != null) {
            sign_type = getIntent().getStringExtra("sign_type");
            recruitId = getIntent().getStringExtra("recruitId");
            courseName = getIntent().getStringExtra("courseName");
            tag = getIntent().getStringExtra("tag");

        }
        if (!TextUtils.isEmpty(courseName)) {
            text.setText(courseName);
        }

        if ("2".equals(tag)) {
            exception.setVisibility(View.VISIBLE);
            retry.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);

            imageView.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            sign.setVisibility(View.GONE);
            know.setVisibility(View.GONE);
        }

        // Explode transitions exist only from API 21, the same check enterTransition repeats.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(enterTransition());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_zx_sign_success_close:
                // overridePendingTransition after finish sets this activity's exit animation.
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;

            case R.id.activity_zx_sign_success_retry: {
                // Retry reopens the scanner with the same sign type, and finishing here keeps back
                // from returning to the failure screen.
                Intent intent = new Intent(this, MipcaActivityCapture.class);
                intent.putExtra("sign_in_type", sign_type);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            }
            case R.id.activity_zx_sign_success_know:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The delayed transition must begin before toggleVisibility so the visibility
                    // changes are animated as an Explode.
                    TransitionManager.beginDelayedTransition(mRootView, new android.transition.Explode());
                    toggleVisibility(imageView, text, sign, know);
                    // The 200 ms delay lets the explode start before navigation or finish replaces
                    // the screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ("1".equals(sign_type)) {
                                // 获取课程列表
                                long mcTimetemp = AbleApplication.config.getTime(AbleApplication.userId + "courseJsonStringTime", 0);
                                String mcConmpletejsonString = AbleApplication.config.getMyCourses();
                                if ((System.currentTimeMillis() - mcTimetemp) <= 3 * 60 * 60 * 1000
                                        && !TextUtils.isEmpty(mcConmpletejsonString)) {
                                    // isSave false parses the cached JSON without rewriting the
                                    // cache or its timestamp.
                                    CourseResponse courseJson = saveMyCourseInfo(false, mcConmpletejsonString);
                                    boolean type = handleCourseJson(courseJson);
                                    // No usable match in the cached list falls back to a fresh
                                    // request, whose reply handleMessage code1 handles.
                                    if (!type) {
                                        getCourseList();

                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), MeetingClassActivity.class);
                                        intent.putExtra("recruitId", mMettingbean.recruitId);
                                        intent.putExtra("classId", mMettingbean.classId);
                                        intent.putExtra("className", mMettingbean.className);
                                        intent.putExtra("courseId", mMettingbean.courseId);
                                        intent.putExtra("courseName", mMettingbean.courseName);
                                        intent.putExtra("endTime", mMettingbean.endTime);
                                        intent.putExtra("state", mMettingbean.state);
                                        // Extra telling MeetingClassActivity it was opened after a
                                        // successful sign-in.
                                        intent.putExtra("sign_success", "1");
                                        startActivity(intent);
                                        // Calling overridePendingTransition(0, 0) after both
                                        // startActivity and finish turns off the open and close
                                        // animations.
                                        overridePendingTransition(0, 0);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                } else {
                                    getCourseList();
                                }
                            } else {
                                // Non-"1" sign types only notify "live" subscribers and close,
                                // sliding out with push_up_out.
                                EventBus.getDefault().post(new EventBusBean("live"));
                                finish();
                                overridePendingTransition(0, R.anim.push_up_out);
                            }

                        }
                    }, 200);


                } else {
                    // Same decision without animation or delay below API 21; only the exit
                    // animation of the non-"1" branch differs.
                    if ("1".equals(sign_type)) {
                        // 获取课程列表
                        long mcTimetemp = AbleApplication.config.getTime(AbleApplication.userId + "courseJsonStringTime", 0);
                        String mcConmpletejsonString = AbleApplication.config.getMyCourses();
                        if ((System.currentTimeMillis() - mcTimetemp) <= 3 * 60 * 60 * 1000
                                && !TextUtils.isEmpty(mcConmpletejsonString)) {
                            CourseResponse courseJson = saveMyCourseInfo(false, mcConmpletejsonString);
                            boolean type = handleCourseJson(courseJson);
                            if (!type) {
                                getCourseList();

                            } else {
                                Intent intent = new Intent(getApplicationContext(), MeetingClassActivity.class);
                                intent.putExtra("recruitId", mMettingbean.recruitId);
                                intent.putExtra("classId", mMettingbean.classId);
                                intent.putExtra("className", mMettingbean.className);
                                intent.putExtra("courseId", mMettingbean.courseId);
                                intent.putExtra("courseName", mMettingbean.courseName);
                                intent.putExtra("endTime", mMettingbean.endTime);
                                intent.putExtra("state", mMettingbean.state);
                                intent.putExtra("sign_success", "1");
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        } else {
                            getCourseList();
                        }
                    } else {
                        EventBus.getDefault().post(new EventBusBean("live"));
                        finish();
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }
                }
                break;
        }

    }

    /**
     * VISIBLE becomes INVISIBLE, keeping layout space; any other state, including GONE, becomes
     * VISIBLE.
     */
    private void toggleVisibility(View... views) {
        for (View view : views) {
            boolean isVisible = view.getVisibility() == View.VISIBLE;
            view.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Returns null below API 21; onCreate calls it only under the same version check.
     */
    private Transition enterTransition() {
        Explode enterTransition = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = new Explode();
            enterTransition.setDuration(getResources().getInteger(R.integer.anim_duration_long));
        }

        return enterTransition;
    }

    /**
     * Matches courses from the cached JSON. The loop stops at the first entry whose recruitId
     * equals the extra. The result is true only when that entry has both className and courseName;
     * an empty list or no match gives false. Example: recruitId "R2" with entries R1 and R2, both
     * named, fills the bean from R2 and returns true. Each entry's recruitId must be non-null for
     * equals.
     */
    private boolean handleCourseJson(CourseResponse json) {

        boolean type = false;
        if (json == null || json.rt == null) {
            type = false;
        } else {
            if (courseList != null) {
                courseList.clear();
            } else {
                courseList = new ArrayList<>();
            }

            courseList.addAll(json.rt);

            for (CourseEntity courseEntity : courseList) {
                if (!TextUtils.isEmpty(recruitId)) {
                    if (courseEntity.recruitId.equals(recruitId)) {
                        if (!TextUtils.isEmpty(courseEntity.className) && !TextUtils.isEmpty(courseEntity.courseName)) {
                            mMettingbean.recruitId = courseEntity.recruitId;
                            // Appending "" turns each copied value into a String, as the bean's
                            // fields require.
                            mMettingbean.classId = courseEntity.classId + "";
                            mMettingbean.className = courseEntity.className + "";
                            mMettingbean.courseId = courseEntity.courseId + "";
                            mMettingbean.courseName = courseEntity.courseName + "";
                            mMettingbean.endTime = courseEntity.endTime + "";
                            type = true;
                            Log.e("数据qqqqqqq  缓存", ""+mMettingbean);
                        } else {
                            type = false;
                        }
                        break;
                    }
                } else {
                    type = false;
                }
            }
        }
        return type;
    }

    /**
     * 获取课程列表
     */
    public void getCourseList() {
        if (AbleApplication.userId == null) {
            startActivity(new Intent(getApplicationContext(), MeetingClassActivity.class));
            overridePendingTransition(0, 0);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Skips showing pd while the activity is already closing.
            if (!isFinishing()) {
                pd.show();
            }
            StudyUtil.getCourseList(handler, hashMap, code1);
        }
    }

    /**
     * Same request as getCourseList, but does nothing when userId is null instead of navigating.
     */
    public void getCourseList1() {
        if (AbleApplication.userId != null) {
            if (!isFinishing()) {
                pd.show();
            }
            StudyUtil.getCourseList(handler, hashMap, code1);
        }
    }

    /**
     * code1 parses the course list and opens MeetingClassActivity, with extras on a match and
     * without them otherwise. A null msg.obj only dismisses pd. code2 only logs matching course
     * names, and a status other than "200" returns before super. Any other code shows a network
     * error toast.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        if (msg.what == code1) {
            pd.dismiss();
            if (msg.obj != null) {
                Gson gson = new Gson();
                Log.e("数据code1", msg.obj.toString());
                // The fetched JSON is parsed directly here and is not written to the course cache.
                CourseResponse courseResponse = gson.fromJson(msg.obj.toString(), CourseResponse.class);

                boolean type = handleCourseJsonRequest(courseResponse);
                if (type) {

                    Intent intent = new Intent(getApplicationContext(), MeetingClassActivity.class);
                    intent.putExtra("recruitId", mMettingbean.recruitId);
                    intent.putExtra("classId", mMettingbean.classId);
                    intent.putExtra("className", mMettingbean.className);
                    intent.putExtra("courseId", mMettingbean.courseId);
                    intent.putExtra("courseName", mMettingbean.courseName);
                    intent.putExtra("endTime", mMettingbean.endTime);
                    intent.putExtra("state", mMettingbean.state);
                    intent.putExtra("sign_success", "1");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    startActivity(new Intent(getApplicationContext(), MeetingClassActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

        } else if (msg.what == code2) {
            pd.dismiss();
            if (msg.obj != null) {
                Gson gson = new Gson();
                Log.e("数据code2", msg.obj.toString());
                MeetingClassInfo mcInfo = gson.fromJson(msg.obj.toString(), MeetingClassInfo.class);
                if (mcInfo != null && mcInfo.rt != null && mcInfo.rt.size() > 0) {
                    if (!"200".equals(mcInfo.status)) {
                        return handled;
                    }
                    for (int i = 0; i < mcInfo.rt.size(); i++) {
                        // recruitId must be non-null here, since equals is called on it.
                        if (recruitId.equals(mcInfo.rt.get(i).recruitId)) {
                            if (!TextUtils.isEmpty(mcInfo.rt.get(i).courseName)) {
                                Log.e("数据code2 课程名称", mcInfo.rt.get(i).courseName);
                            }
                        }
                    }
                }
            }
        } else {
            pd.dismiss();
            Toast.makeText(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
        }
        handled = super.handleMessage(msg);
        return handled;
    }

    // 解析课程列表，可选择写入缓存
    public static CourseResponse saveMyCourseInfo(boolean isSave, String jsonStr) {
        CourseResponse json = null;
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(jsonStr)) {
            json = gson.fromJson(jsonStr, CourseResponse.class);
            if (json != null && json.rt != null) {
                if (isSave) {
                    AbleApplication.config.setMyCourses(jsonStr);
                    AbleApplication.config.setTime(AbleApplication.userId + "courseJsonStringTime", System.currentTimeMillis());

                }
            }

        }
        return json;
    }

    /**
     * Gson target for the course list reply; rt holds the courses that the matching methods scan.
     */
    public class CourseResponse {
        public String status;
        public String msg;
        public long currentTime;
        public List<CourseEntity> rt;
    }

    /**
     * Same matching rules as handleCourseJson, applied to the network reply; only its log lines
     * differ.
     */
    private boolean handleCourseJsonRequest(CourseResponse json) {
        boolean type = false;
        if (json == null || json.rt == null) {
            type = false;
        } else {
            if (courseList != null) {
                courseList.clear();
            } else {
                courseList = new ArrayList<>();
            }
            courseList.addAll(json.rt);

            for (CourseEntity courseEntity : courseList) {
                if (!TextUtils.isEmpty(recruitId)) {
                    Log.e("recruitId---接口---", recruitId + "");
                    if (courseEntity.recruitId.equals(recruitId)) {
                        if (!TextUtils.isEmpty(courseEntity.className) && !TextUtils.isEmpty(courseEntity.courseName)) {
                            mMettingbean.recruitId = courseEntity.recruitId;
                            mMettingbean.classId = courseEntity.classId + "";
                            mMettingbean.className = courseEntity.className + "";
                            mMettingbean.courseId = courseEntity.courseId + "";
                            mMettingbean.courseName = courseEntity.courseName + "";
                            mMettingbean.endTime = courseEntity.endTime + "";
                            type = true;
                            Log.e("数据qqqqqqq 接口", "" + mMettingbean);
                        } else {
                            type = false;
                        }
                        break;
                    }
                } else {
                    type = false;
                }
            }
        }
        return type;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also posts the "live" event, as the non-"1" know path does, and closes with
        // push_up_out.
        EventBus.getDefault().post(new EventBusBean("live"));
        finish();
        overridePendingTransition(0, R.anim.push_up_out);
    }
}
