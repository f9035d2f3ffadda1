/*
 * Shows the signed-in user's courses as a carousel of scaled cards in a ViewPager and handles the
 * tasks around it. Course data comes from a cached JSON string if it is under three hours old, or
 * otherwise from StudyUtil over the network. Each card's online progress is fetched only when its
 * page is selected, and is kept in courseStudyMap across reloads. Offline video progress stored
 * under user-prefixed keys is uploaded one entry at a time. An ad dialog is limited to once every
 * two hours. All network results come back as Handler messages, keyed by the codeN constants, into
 * handleMessage, which updates courseList, position and myCourse and switches between the login,
 * course, empty and failure layouts.
 */
package com.ralnoto.wisdomtree.study;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.course.course.activity.OverseasActivity;
import com.ralnoto.wisdomtree.course.course.activity.UpdateProgressHelper;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.course.homework.activity.ExamActivity;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.meetingclass.MeetingClassActivity;
import com.ralnoto.wisdomtree.newforum.NewForumCourseActivity;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.widget.CustomLinearLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * handleMessage compares these codes with msg.what for results, and also with msg.arg1 in a
     * second set of branches that handle a failed request of that code.
     */
    private final int code1 = 1;// 获取课程
    private final int code2 = 2;
    private final int code3 = 3;// 获取在线学习进度
    private final int code4 = 4;
    private final int code5 = 5;// 更新线下视频进度
    private final int code6 = 6;// 弹出营销弹窗
    private final int code7 = 7;
    private final int code8 = 8;
    private final int code9 = 9;//获取广告营销
    private final int code10 = 10;
    private final int code11 = 11;
    private final int code12 = 12;
    private final int code13 = 13;//关闭进度条弹窗
    private final int code14 = 14;//获取离线进度token
    private String adImg;
    private String adUrl;
    private boolean isShow;
    private View studyView;
    /**
     * Current course cards; dateChange builds a new adapter over this list each time it is
     * refilled.
     */
    private List<CourseEntity> courseList;
    private CourseViewPagerAdapter adapter;
    private CourseEntity myCourse;
    private ArrayList<RecruitList> list;
    private View view;
    private LinearLayout loginLayout;
    private TextView goLoginTv;
    private ViewPager mViewPager;
    /**
     * Index of the selected card. onPageSelected stores it per user, and code3 results are
     * accepted only while it still matches the page that asked.
     */
    private int position;
    /**
     * Online progress keyed by recruitId followed by courseId, so a reloaded course list can
     * restore progress without asking the server again.
     */
    private Map<String, String> courseStudyMap;
    private BroadcastReceiver receiver;
    private BroadcastReceiver courseReceiver;
    private LinearLayout courseFail;
    private CustomLinearLayout courseLayout;
    private LinearLayout noCourse;
    private TextView goSelectCourse;
    /**
     * Number of pending uploads when the batch started; together with keys.size() it produces the
     * "n/total" text.
     */
    private int proCount = 0;
    private TextView courseCount;
    private CourseEntity doSurveyCourse;
    /**
     * Queue of stored progress keys for the current user. The head entry is uploaded next and
     * removed when its code5 result arrives.
     */
    private ArrayList<String> keys;
    private DialogUtils dialogUtils;
    private Dialog showAdDialog;
    private boolean isHaveShowAdMarketing;
    /**
     * True while the pull gesture is past a threshold or a reload is running; the card click
     * branches in onClick return early while it is set.
     */
    private boolean isRefresh;
    /**
     * 2 h = 7,200,000 ms. It limits both how often ad info is fetched from the network and how
     * often the ad dialog is shown.
     */
    private final long adTime = 2 * 60 * 60 * 1000;
    /**
     * Time of the last accepted click, used for the 1-second debounce in onClick.
     */
    private long clickTime = 0;// 点击事件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // intDate reads the host activity's intent. If the user is logged in and that intent
        // carried a non-empty "list", CourseListActivity opens right away, before the views are
        // set up.
        view = inflater.inflate(R.layout.fragment_study, null);
        // getCourseList shows its loading dialog only while this is true; changeStateListener
        // keeps it current.
        isShow = true;
        intDate();
        if (AbleApplication.userId != null && list != null && list.size() > 0) {
            gotoCourseListActivity(list);
        }
        intView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the layouts that showView toggles already exist.
        showView();
        if (courseLayout != null && AbleApplication.userId != null) {
            // -130 is below the -100 threshold in onRefresh, the range that triggers a full
            // reload.
            courseLayout.doRefresh(-130);
        }
        super.onActivityCreated(savedInstanceState);
    }

    private void intView() {
        mViewPager = (ViewPager) view.findViewById(R.id.courseViewPager);
        courseLayout = (CustomLinearLayout) view.findViewById(R.id.courseLayout);
        noCourse = (LinearLayout) view.findViewById(R.id.noCourse);
        courseFail = (LinearLayout) view.findViewById(R.id.courseFail);
        goSelectCourse = (TextView) view.findViewById(R.id.goSelectCoure);
        view.findViewById(R.id.studyInfo).setVisibility(View.INVISIBLE);
        loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
        goLoginTv = (TextView) view.findViewById(R.id.goLoginTv);
        goLoginTv.setOnClickListener(this);
        courseFail.setOnClickListener(this);
        courseLayout.setOnRefreshListener(new CustomLinearLayout.OnRefreshListener() {

            @Override
            public void onRefresh(int range) {
                // Below -100 the list reloads, above 30 only the refreshing flag is set, and
                // anything in between clears the flag. For example, cached JSON saved 2 h ago is
                // within the 10,800,000 ms window, so it is parsed locally and the dialog closes
                // 500 ms later through code13.
                if (range < -100) {
                    isRefresh = true;
                    long courseTime = AbleApplication.config.getTime(AbleApplication.userId + "courseJsonStringTime", 0);
                    String course = AbleApplication.config.getMyCourses();
                    if (System.currentTimeMillis() - courseTime <= 3 * 60 * 60 * 1000 && !TextUtils.isEmpty(course)) {
                        if (!getActivity().isFinishing()) {
                            dialog.show();
                            handler.sendEmptyMessageDelayed(code13, 500);
                        }
                        handleCourseJson(MyCourseUtils.saveMyCourseInfo(false, course));
                    } else {
                        getCourseList();
                    }
                    // After each reload, the user is also asked to upload any offline progress and
                    // the ad info is refreshed.
                    chechProgress();
                    getAdMarketingInfo();
                } else if (range > 30) {
                    isRefresh = true;
                } else {
                    isRefresh = false;
                }

            }

        });
        // Keeping three pages off-screen and using a -75 dp margin lets neighbouring cards show at
        // the edges; ScalePageTransformer shrinks them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(DisplayUtil.dip2px(ctx, -75));
        courseCount = (TextView) view.findViewById(R.id.courseCount);
        goSelectCourse.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setPageTransformer(true, new ScalePageTransformer());
    }

    private void intDate() {
        courseList = new ArrayList<>();
        courseStudyMap = new HashMap<>();
        dialogUtils = new DialogUtils();
        keys = new ArrayList<>();
        list = (ArrayList<RecruitList>) getActivity().getIntent().getSerializableExtra("list");
        // One receiver handles both the course-added and the login-status broadcasts. It refetches
        // courses and ad info and switches between the logged-in and logged-out layouts.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                getCourseList();
                getAdMarketingInfo();
                showView();
            }
        };
        Action.setOnCourseAddSuccess(ctx, receiver);
        Action.setLoginStatusChangeReceiver(ctx, receiver);
        // Resets the application-wide isLogin flag before fetching sign courses, so one login
        // triggers that fetch once.
        courseReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (AbleApplication.isLogin) {
                    AbleApplication.isLogin = false;
                    getSignCourse();
                }
            }
        };
        Action.setNoneCheckCourseReciver(ctx, courseReceiver);
    }

    private void showView() {
        // When logged out, the course and progress caches are cleared so a later user never sees
        // the previous user's cards, and only the login prompt stays visible.
        if (TextUtils.isEmpty(AbleApplication.userId)) {
            if (courseList != null) {
                courseList.clear();
            }
            if (courseStudyMap != null) {
                courseStudyMap.clear();
            }
            loginLayout.setVisibility(View.VISIBLE);
            courseLayout.setVisibility(View.GONE);
            noCourse.setVisibility(View.GONE);
            courseFail.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
    }

    private void chechProgress() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Only stored progress keys that start with the current userId are queued. If any exist,
        // the confirmation dialog appears, and its positive button starts the upload chain in
        // onClick.
        Map<String, ?> map = AbleApplication.config.getAllProMess();
        if (map == null || map.size() == 0) {
            return;
        }
        Object[] objs = map.keySet().toArray();
        if (objs == null) {
            return;
        }
        keys.clear();
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] != null && objs[i].toString().startsWith(AbleApplication.userId)) {
                keys.add(objs[i].toString());
            }
        }
        proCount = keys.size();
        if (proCount != 0) {
            dialogUtils.showProgressUpdate();
        }
    }

    public void getCourseList() {
        if (AbleApplication.userId != null) {
            // The dialog is shown only while the fragment is attached and visible; the result
            // arrives as code1.
            if (isAdded() && dialog != null && isShow) {
                dialog.show();
            }
            StudyUtil.getCourseList(handler, hashMap, code1);
        }
    }

    private void getStudyInfo(int position) {
        if (AbleApplication.userId != null && myCourse != null) {
            // The position travels with the request so the code3 response can be checked against
            // the page that is current when it arrives.
            StudyUtil.getStudyInfo(handler, hashMap, myCourse, code3, position);
        }
    }

    private void getAdMarketingInfo() {
        if (AbleApplication.userId != null) {
            // The stored time is written in the code9 branch, so the network is asked again only
            // once at least 2 h have passed since the last response.
            long adMarketingTime = AbleApplication.config.getTimeLong("getAdMarketingTime", 0);
            if (System.currentTimeMillis() - adMarketingTime >= adTime) {
                StudyUtil.getAdMarketingInfo(handler, hashMap, code9);
            }
        }
    }

    private void getSignCourse() {
        StudyUtil.getSignCourse(handler, hashMap, code10);
    }

    /**
     * Fills the existing list in place and stamps each course with the school id and name from
     * user config, which code9 may have updated. Every course except the currently selected one
     * gets its progress from courseStudyMap; if myCourse is null, all of them do. A null response
     * keeps the old list but still updates the layouts.
     */
    private void handleCourseJson(CourseResponse json) {
        if (json != null && json.rt != null) {
            if (courseList != null) {
                courseList.clear();
            } else {
                courseList = new ArrayList<>();
            }
            courseList.addAll(json.rt);
            for (CourseEntity courseEntity : courseList) {
                courseEntity.schoolId = AbleApplication.config.getUser("schoolId");
                courseEntity.schoolName = AbleApplication.config.getUser("schoolIdName");
                if (myCourse == null ||
                        TextUtils.isEmpty(myCourse.recruitId + myCourse.courseId) ||
                                !(courseEntity.recruitId + courseEntity.courseId).equals(myCourse.recruitId + myCourse.courseId)) {
                    if (courseEntity != null && courseStudyMap != null) {
                        courseEntity.onlineProcess = courseStudyMap.get(courseEntity.recruitId + courseEntity.courseId);
                    }
                }
            }
        }
        if (courseList.size() > 0) {
            dateChange();
            courseLayout.setVisibility(View.VISIBLE);
            noCourse.setVisibility(View.GONE);
        } else {
            courseLayout.setVisibility(View.GONE);
            noCourse.setVisibility(View.VISIBLE);
        }
        courseFail.setVisibility(View.GONE);
        // Cleared so card clicks work again after a reload.
        isRefresh = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == code1) {
            // Setting arg1 to -1 keeps the arg1 == 1 failure branch below from running for a
            // successful result.
            msg.arg1 = -1;
            CourseResponse json = MyCourseUtils.saveMyCourseInfo(true, msg.obj.toString());
            handleCourseJson(json);
        } else if (msg.what == code3) {
            msg.arg1 = -1;
            CourseInfoResponse json = gson.fromJson(msg.obj.toString(), CourseInfoResponse.class);
            // The result is applied only if the user is still on the page that requested it, so a
            // late reply for a page already swiped away is dropped. The value is also stored in
            // courseStudyMap so later reloads reuse it.
            if (json != null && json.rt != null && courseList != null && position < courseList.size() &&
                    position == msg.arg2) {
                CourseEntity courseEntity = courseList.get(position);
                if (courseEntity != null) {
                    courseEntity.onlineProcess = json.rt;
                    courseStudyMap.put(courseEntity.recruitId + courseEntity.courseId, courseEntity.onlineProcess);
                }
                if (adapter != null) {
                    adapter.setStudyInfo(position, courseEntity);
                }
            }
        } else if (msg.what == code4) {

        } else if (msg.what == code5) {
            // A code5 with no obj comes from updatePro skipping an entry that is empty or
            // malformed. That entry is still removed below, so it is dropped and the chain moves
            // on.
            if (msg.obj != null) {
                CourseDirectoryVideoActivityNew.UpdateResponse ur = gson.fromJson(msg.obj.toString(), CourseDirectoryVideoActivityNew.UpdateResponse.class);
                if (ur != null && !TextUtils.isEmpty(ur.token)) {
                    UpdateProgressHelper.setToaken(getCtx(),ur.token);
                }else {
                    UpdateProgressHelper.clearToaken(getCtx());
                    showToast("提交离线进度失败,请稍后再试");
                    getDialog().dismiss();
                    return true;
                }
            }
            if (keys.size() > 0) {
                AbleApplication.config.clearProMess(keys.get(0));
                keys.remove(0);
            }
            if (keys.size() > 0) {
                if (isAdded() && getDialog() != null) {
                    // Example with proCount 3: after the first entry is removed, keys.size() is 2,
                    // so the text reads "2/3".
                    getDialog().setMessage("正在更新第" + (proCount - keys.size() + 1) + "/" + proCount + "个");
                }
                updatePro(AbleApplication.config.getProMess(keys.get(0), ""), code5);
            } else {
                if (isAdded() && getDialog() != null) {
                    getDialog().setMessage("正在加载！");
                    getDialog().show();
                }
                // Once the queue is empty, the course list is reloaded so the cards show the
                // uploaded progress. Returning false skips the base handler.
                getCourseList();
            }
            return false;
        } else if (msg.what == code6) {
            // Posted 2000 ms after valid ad info arrives; the dialog is skipped while the fragment
            // is hidden.
            if (!isHidden()) {
                showAdMarketingDialog();
            }
        } else if (msg.what == code7) {
        } else if (msg.what == code8) {
            msg.arg1 = -1;
        } else if (msg.what == code9) {
            // The fetch time is saved before parsing, so even an unparseable reply stops further
            // fetches for 2 h.
            AbleApplication.config.setTimeLong("getAdMarketingTime", System.currentTimeMillis());
            AdMarketingResponse adResponse = null;
            try {
                adResponse = gson.fromJson(msg.obj.toString(), AdMarketingResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adResponse != null) {
                if (adResponse.rt != null && !TextUtils.isEmpty(adResponse.rt.adImg) &&
                        !TextUtils.isEmpty(adResponse.rt.adUrl)) {
                    this.adImg = adResponse.rt.adImg;
                    this.adUrl = adResponse.rt.adUrl;
                    handler.sendEmptyMessageDelayed(code6, 2000);
                }
                // Saves school details to user config, which handleCourseJson copies into each
                // course. schoolId is overwritten only when the id is positive.
                if (adResponse.authInfo != null) {
                    AbleApplication.config.setUser("isAuth", "1");
                    if (adResponse.authInfo.id > 0) {
                        AbleApplication.config.setUser("schoolId", adResponse.authInfo.id + "");
                    }
                    AbleApplication.config.setUser("schoolIdName", adResponse.authInfo.name);
                    AbleApplication.config.setUser("collegeId", adResponse.authInfo.collegeId + "");
                    AbleApplication.config.setUser("schoolIdImage", adResponse.authInfo.image);
                    AbleApplication.config.setUser("enrollmentYear", adResponse.authInfo.enrollmentYear + "");
                }
            }
        } else if (msg.what == code10) {
            // Keeps recruits whose examStartTime is more than 1 s in the future. "Now" is
            // formatted and reparsed to whole seconds first. Example: an exam at 10:00:05 against
            // now 10:00:03 differs by 2000 ms and is kept. Times that fail to parse are skipped.
            ArrayList<RecruitList> noEndList = new ArrayList<RecruitList>();
            CourseListActivity.DoClassCourseJson json = gson.fromJson(msg.obj.toString(), CourseListActivity.DoClassCourseJson.class);
            if (json.rt != null && json.rt.size() > 0) {
                for (int i = 0; i < json.rt.size(); i++) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (!TextUtils.isEmpty(json.rt.get(i).examStartTime)) {
                        try {
                            Date d1 = sdf.parse(json.rt.get(i).examStartTime);
                            String s2 = sdf.format(new Date(System.currentTimeMillis()));
                            Date d2 = sdf.parse(s2);
                            if (d1.getTime() > d2.getTime() && d1.getTime() - d2.getTime() > 1000) {
                                noEndList.add(json.rt.get(i));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (noEndList.size()>0){
                    gotoCourseListActivity(noEndList);
                }
            }
        } else if (msg.what == code11) {

        } else if (msg.what == code12) {

        } else if (msg.what == code13) {
            // Closes the short loading dialog that onRefresh shows when it uses cached course
            // JSON.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (msg.what == code14) {
            // Token reply for an upload that updatePro put off. With a token, that upload is
            // replayed from updateProgressArgs; with an empty token, the code falls through to the
            // arg1 checks.
            UpdateProgressHelper.Json json = GsonUtil.parseJsonToBean((String) msg.obj, UpdateProgressHelper.Json.class);
            if (!TextUtils.isEmpty(json.rt)) {
                UpdateProgressHelper.setToaken(getCtx(), json.rt);
                try {
                    updatePro(updateProgressArgs[0], Integer.parseInt(updateProgressArgs[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        // Course list request failed: fall back to the stored course JSON. If that is empty too,
        // show the failure layout, whose click retries the request.
        if (msg.arg1 == 1) {
            isRefresh = false;
            CourseResponse courseJson = MyCourseUtils.saveMyCourseInfo(false, AbleApplication.config.getMyCourses());
            handleCourseJson(courseJson);
            if (courseList == null || courseList.size() == 0) {
                courseLayout.setVisibility(View.GONE);
                noCourse.setVisibility(View.GONE);
                courseFail.setVisibility(View.VISIBLE);
            }
        } else if (msg.arg1 == code2) {

        } else if (msg.arg1 == code5) {
            cancelToast(-1);
            showToast("提交离线进度失败,请稍后再试");
            // Clearing the token makes the next upload attempt fetch a new one through code14.
            UpdateProgressHelper.clearToaken(getCtx());
        } else if (msg.arg1 == code7) {

        } else if (msg.arg1 == code8) {

        } else if (msg.arg1 == code14) {
            cancelToast(-1);
            showToast("提交失败,请稍后再试");
            return false;
        }
        return super.handleMessage(msg);
    }

    private void dateChange() {
        // Restores the last selected page saved per user and falls back to 0 if the list has
        // shrunk. For example, a saved 5 with 3 courses gives 0.
        position = AbleApplication.config.getInt("currentCourse" + AbleApplication.userId, 0);
        if (courseList == null || courseList.size() == 0) {
            return;
        }
        if (position >= courseList.size()) {
            position = 0;
        }
        adapter = new CourseViewPagerAdapter(ctx, courseList, this);
        mViewPager.setAdapter(adapter);
        // Shows the 1-based position over the total, e.g. position 2 of 5 gives a coloured "3"
        // followed by "/5".
        courseCount.setText(Html.fromHtml("<font color=#00C896>" + (position + 1) + "</font>/" + courseList.size()));
        // A new adapter already starts on page 0, so progress for that card is requested here. For
        // other pages, setCurrentItem leads to onPageSelected, which sets myCourse and fetches
        // progress.
        if (position == 0) {
            myCourse = courseList.get(position);
            if (myCourse != null && myCourse.onlineProcess == null) {
                getStudyInfo(position);
            }
        } else {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int selectedPosition) {
        position = selectedPosition;
        courseCount.setText(Html.fromHtml("<font color=#79bc9f>" + (selectedPosition + 1) + "</font>/" + courseList.size()));
        // Saved per user so dateChange can restore this page after the next reload.
        AbleApplication.config.setInt("currentCourse" + AbleApplication.userId, position);
        if (courseList.size() > 0 && courseList.size() > position)
            myCourse = courseList.get(position);
        // Progress is requested only once per course; cached or already loaded values are not
        // fetched again.
        if (myCourse != null) {
            if (myCourse.onlineProcess == null) {
                getStudyInfo(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        // Debounce: a click within 1000 ms of the last accepted click, on any view, is ignored.
        if (time - clickTime < 1000) {
            return ;
        }
        clickTime = System.currentTimeMillis();
        Intent intent = new Intent();
        if (v.getId() == R.id.courseRe) {
            if (isRefresh) return;
            // The card views carry their CourseEntity as a tag; a null tag does nothing.
            CourseEntity course = (CourseEntity) v.getTag();
            if (course != null) {
                intent.setClass(ctx, StudyAnalysisActivity.class);
                intent.putExtra("myCourse", course);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.forumLayout) {
            if (isRefresh) return;
            CourseEntity course = (CourseEntity) v.getTag();
            if (course != null) {
                intent.setClass(ctx, NewForumCourseActivity.class);
                intent.putExtra("recruitId", course.recruitId);
                intent.putExtra("courseId", course.courseId);
                intent.putExtra("schoolId", course.schoolId + "");
                intent.putExtra("isTeacher", false);
                intent.putExtra("classId", course.classId + "");
                intent.putExtra("courseName", course.courseName);
                intent.putExtra("className", course.className);
                intent.putExtra("schoolName", course.schoolName);
                startActivityForResult(intent, 1001);
            }
        } else if (v.getId() == R.id.liveLayout) {
            if (isRefresh) return;
            CourseEntity course = (CourseEntity) v.getTag();
            if (course != null) {
                intent.setClass(ctx, MeetingClassActivity.class);
                intent.putExtra("recruitId", course.recruitId);
                intent.putExtra("courseId", course.courseId);
                intent.putExtra("courseName", course.courseName);
                intent.putExtra("classId", String.valueOf(course.classId));
                intent.putExtra("className", course.className);
                intent.putExtra("state", course.courseState);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.examLayout) {
            if (isRefresh) return;
            CourseEntity course = (CourseEntity) v.getTag();
            if (course != null) {
                intent.setClass(ctx, ExamActivity.class);
                intent.putExtra("recruitId", course.recruitId);
                intent.putExtra("courseId", course.courseId);
                intent.putExtra("courseState", course.courseState);
                intent.putExtra("courseType", course.courseType);
                // Request code 200. A result of 300 in onActivityResult refetches progress for the
                // current card.
                startActivityForResult(intent, 200);
            }
        } else if (v.getId() == R.id.goStudy) {
            if (isRefresh) return;
            CourseEntity course = (CourseEntity) v.getTag();
            if (course != null) {
                intent.setClass(ctx, CourseDirectoryVideoActivityNew.class);
                intent.putExtra("studyCourse", course);
                startActivityForResult(intent, 200);
            }
        } else if (v.getId() == R.id.goSelectCoure) {
            if (MainGroupActivity.activityInstance != null) {
                // Switches the main screen to tab 2 through its static instance, if one exists.
                MainGroupActivity.activityInstance.setChecked(2);
            }
        } else if (v.getId() == R.id.goLoginTv) {
            intent.setClass(ctx, LoginActivity.class);
            // Request code 101. A result of 99 reloads the courses and the sign-course list.
            startActivityForResult(intent, 101);
        } else if (v.getId() == R.id.courseFail) {
            getCourseList();
            getAdMarketingInfo();
        } else if (v.getId() == R.id.positiveButton) {
            // The positive button of the progress dialog in DialogUtils routes here. At the start
            // keys.size() equals proCount, so the message reads "1/total".
            getDialog().show();
            getDialog().setMessage("正在更新第" + (proCount - keys.size() + 1) + "/" + proCount + "个");
            if (keys.size() > 0) {
                updatePro(AbleApplication.config.getProMess(keys.get(0), ""), code5);
            }
        }
    }

    /**
     * Value and code of an upload held back while a token is fetched; the code14 branch replays
     * them.
     */
    private String [] updateProgressArgs = new String[2] ;
    private void updatePro(String value, int code) {
        // A stored value must split on "-" into at least 6 fields. Anything else posts a bare
        // code5, so the entry is discarded and the next one follows.
        if (TextUtils.isEmpty(value)) {
            handler.sendEmptyMessage(code5);
        } else {
            String[] pro = value.split("-");
            if (pro.length < 6) {
                handler.sendEmptyMessage(code5);
            } else {
                try {
                    // With no local token, one is fetched (reply code14) and the call is saved for
                    // replay; otherwise the upload goes straight out and answers with the given
                    // code.
                    if (TextUtils.isEmpty(UpdateProgressHelper.getLocalToaken(getCtx()))){
                        UpdateProgressHelper.getToakenByNet(handler,code14);
                        updateProgressArgs[0] = value;
                        updateProgressArgs[1] = ""+code;
                    }else {
                        StudyUtil.updatePro(handler, pro, code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception here ends the chain; the dialog closes and the remaining keys
                    // stay stored.
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }
            }
        }
    }

    /**
     * Shows the ad at most once per fragment instance and once every 2 h, and only with both an
     * image and a URL. The time is stored before the image loads, so a failed load still uses up
     * the window. The dialog appears only in onResourceReady.
     */
    public void showAdMarketingDialog() {
        long adMarketingTime = AbleApplication.config.getTimeLong("adMarketingTime", 0);
        if (!isHaveShowAdMarketing && isAdded() && System.currentTimeMillis() - adMarketingTime >= adTime &&
                !TextUtils.isEmpty(adImg) && !TextUtils.isEmpty(adUrl)) {
            AbleApplication.config.setTimeLong("adMarketingTime", System.currentTimeMillis());
            // The dialog is created once and reused; each call replaces its content view.
            if (showAdDialog == null) {
                showAdDialog = new Dialog(ctx, R.style.MyProgressDialog);
                // Back closes the dialog, but a touch outside it does not.
                showAdDialog.setCancelable(true);
                showAdDialog.setCanceledOnTouchOutside(false);
            }
            View view = View.inflate(ctx, R.layout.view_ad_marketing, null);
            view.findViewById(R.id.adLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, OverseasActivity.class);
                    intent.putExtra("serviceUrl", adUrl);
                    intent.putExtra("from", "3");
                    if (showAdDialog != null && showAdDialog.isShowing()) {
                        showAdDialog.dismiss();
                    }
                    startActivity(intent);
                }
            });
            view.findViewById(R.id.close_certificate_picture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAdDialog != null && showAdDialog.isShowing()) {
                        showAdDialog.dismiss();
                    }
                }
            });
            ImageView mImageView = (ImageView) view.findViewById(R.id.ad_marketing_pic);
            Glide.with(ctx).load(adImg).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Checked again because the image loads asynchronously and the fragment may
                    // have been detached or the activity may be finishing by then.
                    if (showAdDialog != null && !showAdDialog.isShowing() && isAdded() && !getActivity().isFinishing()) {
                        isHaveShowAdMarketing = true;
                        showAdDialog.show();
                    }
                    return false;
                }
            }).into(mImageView);
            // The content spans the screen width stored in AbleApplication.sWidth.
            showAdDialog.setContentView(view, new ViewGroup.LayoutParams(AbleApplication.sWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers that intDate registered, and closes the progress dialog.
        ctx.unregisterReceiver(receiver);
        ctx.unregisterReceiver(courseReceiver);
        dialogUtils.close();
        super.onDestroy();
    }

    /**
     * Gson target for code3 results; rt holds the progress value stored in
     * CourseEntity.onlineProcess.
     */
    public class CourseInfoResponse {
        public String rt;
        public long currentTime;
    }

    /**
     * Result of MyCourseUtils.saveMyCourseInfo, used for both network and cached course JSON; rt
     * holds the course cards.
     */
    public class CourseResponse {
        public String msg;
        public long currentTime;
        public List<CourseEntity> rt;
        public String status;
    }

    /**
     * School details inside the code9 reply; Gson fills the private fields by reflection.
     */
    private class AuthInfo {
        private int id;
        private String name;
        private int collegeId;
        private String image;
        private int enrollmentYear;
    }

    public class AdMarketingInfo {
        public String adImg;
        public String adUrl;
    }

    /**
     * Gson target for code9: ad content in rt and optional school details in authInfo.
     */
    public class AdMarketingResponse {
        public AdMarketingInfo rt;
        public AuthInfo authInfo;
    }

    private void gotoCourseListActivity(ArrayList<RecruitList> list) {
        Intent intent = new Intent(ctx, CourseListActivity.class);
        intent.putExtra("list", list);
        startActivity(intent);
    }

    /**
     * Clamps the page offset to [-1, 1] and scales linearly from 0.9 at the edges to 1.0 at the
     * centre. For example, offset 0 gives 1.0, 0.5 gives 0.95 and ±1 gives 0.9.
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        public static final float MAX_SCALE = 1f; // 这是最大的放大比例
        public static final float MIN_SCALE = 0.9f; // 这里是最小的缩小比例

        @Override
        public void transformPage(View page, float position) {

            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }
            float tempScale = position < 0 ? 1 + position : 1 - position;
            float slope = (MAX_SCALE - MIN_SCALE) / 1;
            float scaleValue = MIN_SCALE + tempScale * slope;
            page.setScaleX(scaleValue);
            page.setScaleY(scaleValue);
            // On API levels below 19 the parent is also asked to lay out again after scaling.
            if (Build.VERSION.SDK_INT < 19) {
                page.getParent().requestLayout();
            }
        }
    }

    @Override
    public boolean changeStateListener(boolean isShow) {
        this.isShow = isShow;
        if (isShow) {
            showAdMarketingDialog();
        }
        return super.changeStateListener(isShow);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 300) {
            if (myCourse != null) {
                getStudyInfo(position);
            }
        } else if (requestCode == 101 && resultCode == 99) {
            getCourseList();
            getSignCourse();
        }
    }

    /**
     * Builds the progress-upload confirmation dialog once, only while the activity is alive and
     * the fragment is attached. Its positive button is routed to this fragment's onClick.
     */
    private class DialogUtils {
        private CustomDialog customDialog;

        private void showProgressUpdate() {
            initDialog();
            if (isAdded() && !getActivity().isFinishing()) {
                // The text shows proCount as counted by chechProgress just before this call.
                customDialog.show("提交进度", 1,
                        "", false, new CharSequence[]{"您有" + proCount + "个视频进度可以更新，是否现在更新进度?"});
            }
        }

        private void initDialog() {
            if (customDialog == null &&
                    getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                customDialog = new CustomDialog(getActivity())
                        .setBackgroundColor(getResources().getColor(android.R.color.white))
                        .setOnPositiveButtonClickListener(StudyFragment.this);
                customDialog.setCanceledOnTouchOutside(false);
            }
        }

        private void close() {
            // Passes the dialog to the base class's closeDialog when the fragment is destroyed.
            closeDialog(customDialog);
        }
    }
}
