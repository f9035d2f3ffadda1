/*
 * Shows the meeting-class list for one recruitment and sends each entry to a live room, an
 * interactive room or a replay. Requests go out through ThreadPoolUtils with this activity's
 * handler. Replies come back to handleMessage, where the what code picks the branch: the list
 * reply refills liveList and may post attendance sign-ins by itself, and another branch parses a
 * ZoomResponse. Item clicks and replay-video clicks fill the shared replayInfo or systemInfo and
 * set isLive before a notice dialog opens. The dialog's positive button then starts the chosen
 * activity, and coming back from it refreshes the list. Every request rebuilds the one hashMap,
 * which ZhumuUtils also holds.
 */
package com.ralnoto.wisdomtree.meetingclass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.entity.MeetingClassInfo;
import com.ralnoto.wisdomtree.livecourse.activity.LiveAndVirtualListFragment;
import com.ralnoto.wisdomtree.livecourse.activity.RePlayNewActivity;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;
import com.ralnoto.wisdomtree.livecourse.utils.ZhumuUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The same OnClickListener takes both the CustomDialog positive button and the replay-video views
 * that the adapter reports, since it is given this as listener; onClick tells them apart by view
 * id.
 */
public class MeetingClassActivity extends BaseActivity implements View.OnClickListener {
    private MyListView mlv;
    private MeetingClassAdapter adapter;
    /**
     * Refilled in place by the list reply and followed by adapter.notifyDataSetChanged, so the
     * instance given to the adapter stays the one shown.
     */
    private ArrayList<MeetingClassInfo.LiveList> liveList;
    private final String meetingClassListUrl = IP.HXAPP
            + "/appstudent/student/live/getMeetCourseListByRecruitidAndUserId";
    public String classId;
    public String className;
    public String courseId;
    public String courseName;
    public int coursestate;
    /**
     * Still null when the adapter is built; the list reply stores it here and passes it to the
     * adapter through setAdvanceJoinTime.
     */
    private String advanceJoinTime;// 提前加入(直播课课程开始时间-此字段值 时点亮可加入)
    private String recruitId;
    private boolean advanceJoin;// 提前加入(直播课课程开始时间-此字段值 时点亮可加入)
    private TextView centerTv1;
    private ImageView back;
    private String signUrl = IP.HXAPP + "/appstudent/student/live/userMeetCourseSign";
    /**
     * Message what codes: code1 is the list reply, code2 the ZoomResponse, code3 the sign-in reply
     * and code5 is only acknowledged; 4 is the default what of ExamThread.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;
    private final int code4 = 4;
    private final int code5 = 5;
    private LinearLayout emptyView;
    private Toast toastIv;
    private ZhumuUtils zhumuUtils;
    private LiveReplayInfo replayInfo;
    private LiveSystemInfo systemInfo;
    /**
     * index1 and index2 come from a replay view tag, and index2 is sent to RePlayNewActivity;
     * index3 is set by flag and passed to zhumuUtils.toActivity.
     */
    private int index1;
    private int index2;
    private int index3;
    /**
     * Countdown read and decremented by ExamThread; it sends one message per value from its start
     * down to 0.
     */
    private int second;
    /**
     * Picks the branch in onClick when the dialog is confirmed: true opens the live page built
     * from replayInfo, false opens RePlayNewActivity with systemInfo.
     */
    private boolean isLive;
    private String mess;
    private CustomDialog customDialog;
    /**
     * Built from the server's currentTime in the list reply, so the advance-join check compares
     * against server time, not the device clock.
     */
    private TimeHelper tHelper;
    /**
     * kk means hour of day 1–24, so planStartTime strings must match that pattern or the parse
     * fails and entry stays closed.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.CHINA);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingclass);
        // initData must run before initView, because initView attaches the adapter that initData
        // creates; the first fetch runs last, once the views that handle its reply exist.
        initData();
        initView();
        getMeetingClassInfo();
    }

    private void initData() {
        Intent intent = getIntent();
        recruitId = intent.getStringExtra("recruitId");
        classId = intent.getStringExtra("classId");
        className = intent.getStringExtra("className");
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        coursestate = intent.getIntExtra("state", 0);
        liveList = new ArrayList<>();
        systemInfo = new LiveSystemInfo();
        replayInfo = new LiveReplayInfo();
        adapter = new MeetingClassAdapter(this, liveList, this, advanceJoinTime);
        // ZhumuUtils is handed the same handler and parameter map, so its requests share and clear
        // the map that this activity's own requests use.
        zhumuUtils = new ZhumuUtils(this,handler,hashMap);

    }

    private void initView() {
        mlv = (MyListView) findViewById(R.id.mlv);
        centerTv1 = (TextView) findViewById(R.id.centerTv1);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        // Kept hidden until a list reply decides whether any rows exist.
        emptyView.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows are offset by one, so position 0 is not a data item and data row n is
                // liveList entry n-1.
                if (position != 0) {
                    MeetingClassInfo.LiveList liveInfo = liveList.get(position - 1);
                    // Status "2" entries only expand or collapse their replay-video rows; with no
                    // videos a toast is shown instead.
                    if ("2".equals(liveInfo.status)) {
                        if (liveInfo.backVideos != null && liveInfo.backVideos.size() > 0) {
                            liveList.get(position - 1).isExpand = !liveInfo.isExpand;
                            adapter.notifyDataSetChanged();
                        } else {
                            cancelToast(16);
                            showToast("回放视频还没有上传哦~\n过阵子再来吧");
                        }
                    } else {
                        // advanceJoin is recomputed only for status "0"; any other status skips
                        // this block, and the test below lets it through whatever advanceJoin
                        // holds.
                        if ("0".equals(liveInfo.status)) {
                            advanceJoin = false;
                            try {
                                // Entry opens advanceJoinTime seconds before planStartTime; "600"
                                // opens it 600 000 ms (10 minutes) early. A null or non-numeric
                                // advanceJoinTime or an unparsable start time keeps entry
                                // closed.
                                long adTime = mFormat.parse(liveInfo.planStartTime).getTime() - Integer.parseInt(advanceJoinTime) * 1000L;
                                if (tHelper.isTimeTo(adTime)) {
                                    advanceJoin = true;
                                } else {
                                    advanceJoin = false;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // A not-started entry opens only once the advance window has begun; before
                        // that an image toast is shown.
                        if (!advanceJoin && "0".equals(liveInfo.status)) {
                            if (toastIv != null) {
                                toastIv.cancel();
                            }
                            showImageToast(MeetingClassActivity.this, "见面课未开始", R.drawable.icon_smile_live, 1);
                        } else {
                            // replayInfo is one shared object that each click overwrites; position
                            // takes the index given to the entry in the list reply.
                            LiveReplayInfo.StudentInfo infoR = new LiveReplayInfo.StudentInfo();
                            replayInfo.liveId = liveInfo.liveId;
                            replayInfo.isStudent = 1;
                            replayInfo.liveName = liveInfo.liveName;
                            replayInfo.planStartTime = liveInfo.planStartTime;
                            replayInfo.planEndTime = liveInfo.planEndTime;
                            replayInfo.recruitId = liveInfo.recruitId;
                            replayInfo.position = liveInfo.index;
                            replayInfo.liveType = liveInfo.liveType;
                            infoR.classId = liveInfo.classId;
                            infoR.isDoAttendance = liveInfo.isDoAttendance;
                            infoR.isWatchOnline = liveInfo.isWatchOnline;
                            infoR.isCourseEnd = liveInfo.isCourseEnd;
                            infoR.schoolName = liveInfo.schoolName;
                            infoR.className = liveInfo.className;
                            infoR.schoolId = liveInfo.schoolId;
                            infoR.isAgreeLeave = liveInfo.isAgreeLeave;
                            replayInfo.studentInfo = infoR;
                            // liveType "1" first asks ZhumuUtils for room info, and the code2
                            // branch later either joins a room or falls back to toActivity; other
                            // types go straight to the notice dialog.
                            if ("1".equals(replayInfo.liveType)) {
                                zhumuUtils.getZoomInfo(replayInfo.liveId, 2, null);
                            } else {
                                toActivity();
                            }
                        }
                    }
                }


            }
        });
        centerTv1.setText("见面课");
        mlv.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getMeetingClassInfo();
            }
        });
        mlv.moveFootView();
        mlv.setAdapter(adapter);

    }

    /**
     * Acts only when studentInfo is set and isStudent is 1. Entries that allow neither online
     * watching nor leave get the no-score notice with index 0; all others get the 80% notice with
     * index 1.
     */
    private void toActivity() {
        if (replayInfo.studentInfo != null && replayInfo.isStudent == 1) {
            if (replayInfo.studentInfo.isWatchOnline == 0 && replayInfo.studentInfo.isAgreeLeave == 0) {
                flag(1, 0);//不计分
            } else {
                flag(2, 1);
            }
        }
    }

    /**
     * Type 1 picks the no-score message and any other type picks the 80% message. It sets isLive
     * so the confirmed dialog opens the live page.
     */
    private void flag(int type, int index) {
        if (type == 1) {
            mess = "按照学校要求,本次见面课需要到指定教室上课,在线观看没有分数哦!";
        } else {
            mess = "观看本次直播,进度达到80%就可获得见面课得分";
        }
        index3 = index;
        isLive = true;
        showDialog("温馨提示", 100, null, true, mess);
    }

    /**
     * A single CustomDialog is created lazily and reused, with its positive button wired to
     * onClick. It is not shown while the activity is finishing, and the show time is reset to 5 on
     * every call.
     */
    private void showDialog(String title, int action, Object tag, boolean isStartTime, CharSequence... msg) {
        if (isFinishing() == false) {
            if (customDialog == null) {
                customDialog = new CustomDialog(this).
                        setBackgroundColor(getResources().getColor(android.R.color.white)).
                        setOnPositiveButtonClickListener(this);

                customDialog.setCancelable(true);
                customDialog.setCanceledOnTouchOutside(false);
            }
            customDialog.setShowTime(5);
            customDialog.show(title, action, tag, isStartTime, msg);
        }
    }

    /**
     * Sends the list request with userId and recruitId; the reply arrives as what code1 and also
     * ends pull-to-refresh.
     */
    private void getMeetingClassInfo() {
        if (pd != null && !isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("recruitId", recruitId);
        ThreadPoolUtils.execute(handler, meetingClassListUrl, hashMap, 1, 1);
    }


    /**
     * Rebuilds the shared hashMap for a sign-in request. secretStr is the RSA encryption of
     * userId, recruitId and liveCourseId joined in that order. If encryption throws, the exception
     * is caught and no request is sent. The reply comes back as code3 and is only acknowledged.
     */
    public void signPost(String liveCourseId, String recruitId) {
        try {
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("recruitId", recruitId);
            hashMap.put("liveCourseId", liveCourseId);
            hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + recruitId + liveCourseId));
            hashMap.put("appLive", "0");
            hashMap.put("versionKey", "1");
            ThreadPoolUtils.execute(handler, signUrl, hashMap, code3, code3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (pd != null && pd.isShowing() && !isFinishing()) {
            pd.dismiss();
        }
        if (msg.what == code1) {
            mlv.onRefreshComplete();
            // Setting arg1 to -1 keeps the trailing arg1 branches from acting on this message as
            // well.
            msg.arg1 = -1;
            MeetingClassInfo mcInfo = gson.fromJson(msg.obj.toString(), MeetingClassInfo.class);
            if (mcInfo != null && mcInfo.rt != null && mcInfo.rt.size() > 0) {
                // Returning early here skips the empty-view update, notifyDataSetChanged and
                // super.handleMessage.
                if (!"200".equals(mcInfo.status)) {
                    mlv.onLoadFinal();
                    return false;
                }
                // The list is cleared only on a 200 reply with rows; when rt is null or empty, the
                // earlier rows stay and the empty view follows them.
                liveList.clear();
                for (int i = 0; i < mcInfo.rt.size(); i++) {
                    if (mcInfo.rt.get(i) != null) {
                        mcInfo.rt.get(i).index = i;
                        mcInfo.rt.get(i).recruitId = recruitId;
                        // Course state 3 marks every entry as ended, which turns off the automatic
                        // attendance check below.
                        if (coursestate == 3) {
                            mcInfo.rt.get(i).isCourseEnd = 1;
                        } else {
                            mcInfo.rt.get(i).isCourseEnd = 0;
                        }
                        // Automatic attendance applies only while the course is open, the student
                        // may watch online or has leave, attendance is not yet recorded and replay
                        // videos exist.
                        if (mcInfo.rt.get(i).isCourseEnd == 0 && (mcInfo.rt.get(i).isWatchOnline == 1 || mcInfo.rt.get(i).isAgreeLeave == 1)) {
                            if (mcInfo.rt.get(i).isDoAttendance == 0 && mcInfo.rt.get(i).backVideos != null && mcInfo.rt.get(i).backVideos.size() > 0) {
                                int time1 = 0;
                                int time2 = 0;
                                boolean videoError = false;
                                // Any video with duration 0 stops the summing and blocks
                                // attendance for the whole entry.
                                for (int m = 0; m < mcInfo.rt.get(i).backVideos.size(); m++) {
                                    if (videoError) {
                                        break;
                                    }
                                    time1 += mcInfo.rt.get(i).backVideos.get(m).watchTime;
                                    time2 += mcInfo.rt.get(i).backVideos.get(m).duration;
                                    if (mcInfo.rt.get(i).backVideos.get(m).duration == 0) {
                                        videoError = true;
                                    }
                                }
                                // watchTime is scaled by 60 against duration. For example, watch
                                // times of 20 and 20 give 40, and 40*60 = 2400; durations of 1500
                                // and 1500 give 3000, and 0.8*3000 = 2400. That meets the bar, so
                                // the entry is marked and a sign-in is posted.
                                if (!videoError && time1 * 60 >= 0.8 * time2) {
                                    mcInfo.rt.get(i).isDoAttendance = 1;
                                    signPost(String.valueOf(mcInfo.rt.get(i).liveId), recruitId);
                                }
                            }
                        }
                        mcInfo.rt.get(i).classId = classId;
                        mcInfo.rt.get(i).className = className;
                        mcInfo.rt.get(i).courseId = courseId;
                        mcInfo.rt.get(i).courseName = courseName;
                        mcInfo.rt.get(i).schoolId = AbleApplication.config.getUser("schoolId");
                        mcInfo.rt.get(i).schoolName = AbleApplication.config.getUser("schoolIdName");
                        liveList.add(mcInfo.rt.get(i));
                    }
                }
                // Stored only after the rows are built, so clicks that happen before the first
                // reply still see a null advanceJoinTime and tHelper.
                advanceJoinTime = mcInfo.advanceJoinTime;
                adapter.setAdvanceJoinTime(advanceJoinTime);
                tHelper = new TimeHelper(mcInfo.currentTime);
                mlv.onLoadFinal();
            } else {
                mlv.onLoadFinal();
            }
            if (liveList != null && liveList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }else if (msg.what == code2) {
            msg.arg1 =-1;
            // A null reply or a null rt falls back to toActivity, the same notice dialog used for
            // non-Zoom entries.
            LiveAndVirtualListFragment.ZoomResponse zr = gson.fromJson(msg.obj.toString(), LiveAndVirtualListFragment.ZoomResponse.class);
            int isEnter = 0;
            String meetingId;
            if (zr != null && zr.rt != null) {
                // A missing isEnter also falls back to toActivity, and the return skips the
                // trailing arg1 checks.
                if (zr.rt.isEnter != null) {
                    isEnter = zr.rt.isEnter;//等于1切换进入直播间
                } else {
                    toActivity();
                    return super.handleMessage(msg);
                }
                meetingId = zr.rt.meetingId;
                // isEnter 1 joins the room at once; otherwise the welcome dialog is shown only
                // while currentCount is below totalCount, and a full room falls back to
                // toActivity.
                if (isEnter == 1) {
                    zhumuUtils.joinZhuMuMeeting(meetingId);
                } else {
                    // isEnter=0，弹框提示，弹框内容：欢迎进入直播间，你可以与老师近距离视频语音互动，还可以举手提问哦；取消、我知道了
                    // 点击我知道了，切换进入直播间 isEnter=1
                    if (zr.rt.currentCount != null && zr.rt.totalCount != null && zr.rt.currentCount < zr.rt.totalCount) {
                        //当前人数 ==人数上限值 不提示;当前人数 <人数上限值,提示操作
                        signPost(String.valueOf(replayInfo.liveId), replayInfo.recruitId);
                        // "取消" is wired as the positive button and only closes the dialog; "我知道了"
                        // is the negative button and joins the room with the captured meetingId.
                        new MyAlertDialog.Builder(this).setTitle(
                                "温馨提示").setMessage("欢迎进入直播互动区，你可以与老师近距离视频语音互动，还可以举手提问哦").setButtonColor(
                                R.color.small_black, -1,
                                R.color.common).setGravity(Gravity.LEFT).setPositiveButton("取消", null).setNegativeButton(
                                "我知道了", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        zhumuUtils.joinZhuMuMeeting(meetingId);
                                    }
                                }).show();
                    } else {
                        toActivity();
                    }
                }
            } else {
                toActivity();
            }
        }else if (msg.what==code3){
            msg.arg1 =-1;
        }else if (msg.what==code5){
            msg.arg1 =-1;
        }
        // These branches act only on messages that still carry their own arg1, such as those from
        // ExamThread, since code1 to code5 replies reset arg1 to -1 above. arg1 1 ends the refresh
        // and updates the empty view, and 2 reopens the notice dialog.
        if (msg.arg1==1){
            mlv.onRefreshComplete();
            if (liveList != null && liveList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }else if (msg.arg1==2){
            toActivity();
        }else if(msg.arg1==3){
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // The positive button means the notice dialog was confirmed; any other view reaching here
        // is a replay-video view that carries an R.id.tag_1 tag.
        if (v.getId() == R.id.positiveButton) {
            Intent intent = new Intent();
            if (isLive) {
                zhumuUtils.toActivity(intent,0,replayInfo,index3);
            } else {
                intent.putExtra("liveReplayInfo", systemInfo);
                intent.putExtra("index2", index2);
                intent.putExtra("hasVideoSize", 0);
                intent.setClass(this, RePlayNewActivity.class);
            }
            // Both routes add hasWatchTimes and start for a result, so coming back triggers
            // onActivityResult and a list refresh.
            intent.putExtra("hasWatchTimes", 1);
            startActivityForResult(intent, 0);
        } else {
            // tag format: "<item index>-<video index>"
            String[] indexs = (v.getTag(R.id.tag_1)).toString().split("-");
            index1 = Integer.parseInt(indexs[0]);
            index2 = Integer.parseInt(indexs[1]);
            // Only upper bounds are checked, so the tag must hold non-negative numbers;
            // out-of-range tags are ignored without feedback.
            if (index1 < liveList.size() && index2 < liveList.get(index1).backVideos.size()) {
                MeetingClassInfo.LiveList liveInfo = liveList.get(index1);
                // A video with an empty storage value has nothing to play, so a toast is shown
                // instead of the dialog.
                if (!TextUtils.isEmpty(liveInfo.backVideos.get(index2).storage)) {
                    LiveSystemInfo.StudentInfo infoS = new LiveSystemInfo.StudentInfo();
                    this.systemInfo.liveId = liveInfo.liveId;
                    infoS.classId = liveInfo.classId;
                    infoS.isDoAttendance = liveInfo.isDoAttendance;
                    infoS.isWatchOnline = liveInfo.isWatchOnline;
                    infoS.isCourseEnd = liveInfo.isCourseEnd;
                    infoS.schoolName = liveInfo.schoolName;
                    infoS.className = liveInfo.className;
                    infoS.schoolId = liveInfo.schoolId;
                    infoS.isAgreeLeave = liveInfo.isAgreeLeave;
                    systemInfo.recruitId = liveInfo.recruitId;
                    systemInfo.studentInfo = infoS;
                    systemInfo.isStudent = 1;
                    systemInfo.liveName = liveInfo.liveName;
                    systemInfo.backVideos = liveInfo.backVideos;
                    systemInfo.watchTimes = liveInfo.watchTimes;
                    if (liveInfo.isWatchOnline == 0 && liveInfo.isAgreeLeave == 0) {
                        mess = "按照学校要求,本次见面课需要到指定教室上课,在线观看没有分数哦!";
                    } else {
                        mess = "观看本次直播或回放，进度达到80%就可获得见面课得分";
                    }
                    isLive = false;
                    showDialog("温馨提示", 100, null, true, mess);
                } else {
                    cancelToast(-1);
                    showToast("暂无上传资源");
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from the live or replay page reloads the list, which brings back the
        // updated attendance and watch data.
        mlv.doRefresh();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends what to the handler about once a second while second is above -1, decrementing it
     * after each sleep. An interrupt is caught and skips that decrement, so it does not end the
     * loop.
     */
    private class ExamThread implements Runnable {
        int what = 4;

        public ExamThread(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            while (second > -1) {
                try {
                    handler.sendEmptyMessage(what);
                    Thread.sleep(1000);
                    second--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
