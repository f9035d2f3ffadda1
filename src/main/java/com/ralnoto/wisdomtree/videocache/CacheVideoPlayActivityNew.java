/*
 * Plays a cached course video in landscape and reports how long the learner watched it. A
 * one-second tick from a pool thread drives the clock display, control auto-hiding and a progress
 * upload every 300 played seconds, while player callbacks in onVideoEvent handle resume, end of
 * video, errors and exit. Online, progress is posted as JSON with an encrypted copy, fetching a
 * token first through the code3 reply if none is stored; offline or after a failed post it is
 * added to a dash-separated local record instead. The resume position is kept per user and course,
 * written on exit and read back in onStart and on event 17.
 */
package com.ralnoto.wisdomtree.videocache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.course.course.activity.UpdateProgressHelper;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcVideoPlayView;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class CacheVideoPlayActivityNew extends BaseActivity implements
        VlcVideoPlayView.OnVideoEventListener {

    /**
     * Message codes: 1 is the per-second tick and 2 and 3 are the upload and token replies; as
     * arg1 values, 2 and 3 mark failed requests in handleMessage.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;
    private VlcVideoPlayView videoPlayView;
    private AudioManager am;

    /**
     * Endpoint that updateProgress posts the progress fields to.
     */
    private String urlUpdateCourse = IP.HXAPP + "/appstudent/student/tutorial/saveLearningRecordByToken";

    /**
     * Seconds of playback counted by the tick since the last dispatch; the tick uploads whenever
     * this reaches a nonzero multiple of 300.
     */
    private int studyTotalTime = 0;
    /**
     * Copy of studyTotalTime taken by updateProgress, so a failed upload can still be saved
     * locally after studyTotalTime was reset; saveLocalProgress clears it once the record is
     * written.
     */
    private int studyTotalTime_ = 0;
    /**
     * Playback position from FileUtil.formatTime, sent as learnTime and stored as field 5 of the
     * local record.
     */
    private String videoTime = "00:00:00";

    /**
     * Read by the tick loop on a pool thread, hence volatile; setting it false ends the loop after
     * at most one more sleep.
     */
    private volatile boolean isRun = false;

    /**
     * Position and offset parsed from the resume record; -1 until a record has been parsed.
     */
    private int historyIndex = -1;
    private int historyProgress;
    /**
     * Seek target from the intent; a value above 0 takes priority over the saved resume position
     * in event 17.
     */
    private int timeProgress = -1;

    /**
     * Controls hide after this many playing ticks; hideTime is the countdown, reset to hideNum by
     * taps and many player events.
     */
    private int hideNum = 5;
    private int hideTime = hideNum;

    /**
     * Intent payload with the course ids; the upload, local save, history and toPlay paths skip
     * their work when it is null.
     */
    private VideoCacheResult videoCacheResult;
    /**
     * False until the first event 17 after a start has applied a seek; toPlay sets it back to
     * false.
     */
    private boolean isPlay = false;

    /**
     * Set by event 20 when playback stops mid-video, so the next event 17 seeks back to the saved
     * position.
     */
    private boolean isError;
    private String videoName;
    private boolean isPauseExit = false;
    // 标志位，是否为正常退出
    private boolean isNormalBack = false;
    private String videoPath;

    // true 自动播放视频，第一次自动播放后变为false
    // false 不进行自动播放或者暂停
    private boolean isAutoPlay = true;

    /**
     * Keeps the screen on, builds the view and starts the tick; a failure in initData or initView
     * is only logged, and the activity still turns landscape and starts ticking.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置常亮
        setContentView(R.layout.activity_cache_video);
        try {
            initData();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        changeScreen();
        // isRun must be true before startCountTime, or the loop exits at once.
        isRun = true;
        startCountTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads the resume record whenever the activity becomes visible, so a position saved in
        // onStop is picked up on return.
        getHistoryProgress();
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

    @Override
    protected void onStop() {
        // Unless an exit path already saved it, stores the current position, then pushes the
        // counted seconds; after a normal exit that already sent them, studyTotalTime is 0 and
        // nothing is reported twice.
        if (videoPlayView != null) {
            if (!isNormalBack) {
                saveHistoryProgress(videoPlayView.getCurrentTime());
            }
        }
        updateProgress();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if initData failed before
        // registering; the catch absorbs that.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing isRun stops the tick loop; a normal exit has already released the player
        // through destroyView, so it is only released here otherwise.
        isRun = false;
        if (!isNormalBack) {
            destroyPlayer();
        }
        super.onDestroy();
    }

    private void initData() throws Exception {
        Intent it = getIntent();
        // 优先使用定位的时间进度
        timeProgress = it.getIntExtra("timeProgress", -1);

        // A wrong-typed extra throws ClassCastException here, which skips the receiver
        // registration and initView.
        videoCacheResult = (VideoCacheResult) it.getSerializableExtra("data");
        videoName = it.getStringExtra("videoName");
        videoPath = it.getStringExtra("videoPath");
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 管理声音
        // Screen and ringer broadcasts go to mReceiver; only screen-off changes playback.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.media.RINGER_MODE_CHANGED");
        registerReceiver(mReceiver, filter);// 注册监听函数

    }

    /**
     * Hides the forum, chapter, rate, line and lock controls, registers this activity for player
     * events and makes taps toggle the top and bottom bars.
     */
    private void initView() throws Exception {
        videoPlayView = (VlcVideoPlayView) findViewById(R.id.videoPlayView);
        videoPlayView.setForumImagState(View.GONE);
        videoPlayView.setChapterState(View.GONE);
        videoPlayView.setRateState(View.GONE);
        videoPlayView.setLineLayoutVisiable(View.GONE);
        videoPlayView.setLockVisible(View.GONE);
        videoPlayView.setOnVideoEventListener(this);
        videoPlayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any tap restarts the hide countdown; both bars hide only when both are visible,
                // so if just one shows, a tap shows both.
                hideTime = hideNum;
                if (videoPlayView.getBottomLayoutVisibility() == View.VISIBLE
                        && videoPlayView.getTopLayoutVisibility() == View.VISIBLE) {
                    videoPlayView.setBottomLayoutVisibility(View.GONE);
                    videoPlayView.setTopLayoutVisibility(View.GONE);
                } else {
                    videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                    videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 切换屏幕
     */
    public void changeScreen() {
        try {
            // If videoPlayView is null because initView failed, the NullPointerException from
            // refreshView is logged here.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // 横屏
            videoPlayView.refreshView(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // check如果屏幕方向没有锁定
    private boolean checkScreenSenserEnable() {
        // True only when the system auto-rotate setting equals 1; a missing setting counts as
        // disabled.
        boolean isEanble = true;
        try {
            isEanble = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            isEanble = false;
        }
        return isEanble;

    }

    private void startCountTime() {
        // Sends what=1 (code1) every second while isRun holds; the send comes before the sleep, so
        // the first tick fires at once, and an interrupt is logged without leaving the loop.
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                while (isRun) {
                    try {
                        handler.sendEmptyMessage(1);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts the cached file from the beginning, resetting the counters and isPlay so the next
     * event 17 applies the seek again; the video size goes through FileUtil.formatSize before
     * reaching the player.
     */
    private void toPlay() {
        try {
            if (videoCacheResult != null) {
                studyTotalTime = 0;
                videoTime = "00:00:00";
                isPlay = false;
                int videoSize = FileUtil.formatSize(videoCacheResult.videoSize);
                videoPlayView.startPlay(videoPath, videoName, videoSize, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a state number to the player's video tag: -1 to 0, 0 to 1, 1 to 2, 2 to 7 or 3, 3 to 4,
     * 4 to 5, 6 to 6, and 5 means tag 5 with current time equal to total time. Returns false for a
     * null view or no match; this class asks only for 2 and 3.
     */
    private boolean checkVideoState(int type) {
        boolean matches = false;
        if (videoPlayView != null) {
            if (type == -1 && videoPlayView.getVideoTag() == 0) {
                matches = true;
            } else if (type == 0
                    && videoPlayView.getVideoTag() == 1) {
                matches = true;
            } else if (type == 1
                    && videoPlayView.getVideoTag() == 2) {
                matches = true;
            } else if (type == 2
                    && (videoPlayView.getVideoTag() == 7 || videoPlayView
                    .getVideoTag() == 3)) {
                matches = true;
            } else if (type == 3
                    && videoPlayView.getVideoTag() == 4) {
                matches = true;
            } else if (type == 4
                    && videoPlayView.getVideoTag() == 5) {
                matches = true;
            } else if (type == 5
                    && videoPlayView.getVideoTag() == 5
                    && videoPlayView.getTotalTime() == videoPlayView
                    .getCurrentTime()) {
                matches = true;
            } else if (type == 6
                    && videoPlayView.getVideoTag() == 6) {
                matches = true;
            }
        }
        return matches;

    }

    /**
     * 销毁视频和关闭页面
     */
    private void destroyView() {
        // Order matters: progress is pushed while the player can still report its time, then the
        // tick stops, the player is released off the main thread and the activity finishes.
        try {
            updateProgress();
            isRun = false;
            destroyPlayer();
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** The player is destroyed on a pool thread. */
    private void destroyPlayer() {
        if (videoPlayView != null) {
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    videoPlayView.destroy();
                }
            });
        }
    }

    /**
     * Stores the resume point under "userId-courseId-file" as "position-progress"; position 3 at
     * 125 gives "3-125", which getHistoryProgress reads back.
     */
    private void saveHistoryProgress(int progress) {
        try {
            if (videoCacheResult != null) {
                AbleApplication.config.setVideo(AbleApplication.userId
                                + "-" + videoCacheResult.courseId + "-file",
                        videoCacheResult.position + "-" + progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the resume record: "3-125" sets historyIndex 3 and historyProgress 125. An empty
     * first part keeps the old historyIndex; a record with no second part throws on index 1 after
     * historyIndex is set, and the catch leaves historyProgress unchanged.
     */
    private void getHistoryProgress() {
        try {
            if (videoCacheResult != null) {
                String cinfo = AbleApplication.config.getVideo(AbleApplication.userId
                        + "-" + videoCacheResult.courseId + "-file");
                if (!TextUtils.isEmpty(cinfo)) {
                    if (!TextUtils.isEmpty(cinfo.split("-")[0])) {
                        historyIndex = Integer
                                .parseInt(cinfo.split("-")[0]);
                    }
                    if (!TextUtils.isEmpty(cinfo.split("-")[1])) {
                        historyProgress = Integer.parseInt(cinfo
                                .split("-")[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 断网时进行本地存储
     */
    private void saveLocalProgress() {
        // Writes unsent play time under "userId-recruitId-lessonId-position" as
        // userId-recruitId-lessonId-lessonVideoId-playTimes-videoTime-videoSize-pcourseId-chapterId-videoId-cipher;
        // nothing is written unless userId, recruitId, lessonId and position are all non-empty.
        try {
            if (videoCacheResult != null) {
                String value = "";
                if (!TextUtils.isEmpty(AbleApplication.userId)){
                    value += AbleApplication.userId;
                    if (!TextUtils.isEmpty(videoCacheResult.recruitId)){
                        value += "-" + videoCacheResult.recruitId;
                        if (!TextUtils.isEmpty(videoCacheResult.lessonId)){
                            value += "-" + videoCacheResult.lessonId;
                            if (!TextUtils.isEmpty(videoCacheResult.position)){
                                // An empty lessonVideoId still leaves an empty field, so later
                                // fields keep their indices; getEncryptOfProgress then omits it
                                // from the JSON.
                                if (!TextUtils.isEmpty(videoCacheResult.lessonVideoId))
                                    value += "-" + videoCacheResult.lessonVideoId;
                                else value += "-";

                                String key = AbleApplication.userId + "-" + videoCacheResult.recruitId
                                        + "-" + videoCacheResult.lessonId + "-" + videoCacheResult.position;

                                // Play time accumulates across saves: an existing record's field 4
                                // is added, so 120 stored plus 60 new seconds writes 180; without
                                // a record the new seconds are written as they are.
                                String proMess = AbleApplication.config.getProMess(key, "");
                                if (TextUtils.isEmpty(proMess))
                                    value += "-" + studyTotalTime_;
                                else {
                                    String[] arr = proMess.split("-");
                                    String pro = null;
                                    if (arr.length >= 3)
                                        pro = proMess.split("-")[4];
                                    if (!TextUtils.isEmpty(pro))
                                        value += "-" + (studyTotalTime_ + Long.parseLong(pro));
                                    else
                                        value += "-" + studyTotalTime_;
                                }
                                // getEncryptOfProgress reads fields by position, so this order
                                // must stay in step with its indices.
                                value += "-" + videoTime;
                                value += "-" + videoCacheResult.videoSize;
                                value += "-" + videoCacheResult.pcourseId;
                                value += "-" + videoCacheResult.chapterId;
                                value += "-" + videoCacheResult.videoId;
                                // The cipher covers the ten fields built so far; when
                                // getEncryptOfProgress returns null or empty, an empty last field
                                // is written instead.
                                if (!TextUtils.isEmpty(getEncryptOfProgress(value)))
                                    value += "-" + getEncryptOfProgress(value);
                                else value += "-";
                                AbleApplication.config.setProMess(key, value);
                                // Clearing studyTotalTime_ tells updateProgress the seconds are
                                // stored, which lets its offline branch reset studyTotalTime.
                                studyTotalTime_ = 0;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 根据网络状态存入本地
     */
    private boolean checkNet() {
        // Returns true when offline, after attempting the local save; updateProgress then skips
        // the upload.
        boolean isErr = false;
        if (!AbleApplication.netWorkFlag) {
            saveLocalProgress();
            isErr = true;
        }
        return isErr;
    }

    /**
     * Reports time only when recruitId is set, MyCourseUtils returns null for the recruit, some
     * seconds were counted and courseState is neither "0" nor "3".
     */
    private void updateProgress() {

        try {
            if (videoCacheResult != null && videoCacheResult.recruitId != null){
                if (MyCourseUtils.isMyEndCourseByRecruitId(CacheVideoPlayActivityNew.this,videoCacheResult.recruitId) == null){
                    if(studyTotalTime > 0 && !TextUtils.equals(videoCacheResult.courseState, "0")
                            && !TextUtils.equals(videoCacheResult.courseState, "3")){
                        int current = videoPlayView.getCurrentTime();
                        videoTime = FileUtil.formatTime(current, true);
                        // The copy lets a later failure reply save these seconds locally even
                        // though studyTotalTime is reset as soon as the request is dispatched.
                        studyTotalTime_ = studyTotalTime;
                        if (!checkNet()) {
                            // Without a stored token it requests one; the code3 reply stores it
                            // and calls updateProgress again, and studyTotalTime stays untouched
                            // until then.
                            if (TextUtils.isEmpty(UpdateProgressHelper.getLocalToaken(CacheVideoPlayActivityNew.this))) {
                                UpdateProgressHelper.getToakenByNet(handler, code3);
                            } else {
                                JSONObject jsonValue = new JSONObject();
                                // Ids are parsed as numbers; a non-numeric id throws, the catch
                                // below skips the upload, and studyTotalTime keeps its count.
                                jsonValue.put("lessonId", Integer.parseInt(videoCacheResult.lessonId));
                                if (!TextUtils.isEmpty(videoCacheResult.lessonVideoId))
                                    jsonValue.put("lessonVideoId", Integer.parseInt(videoCacheResult.lessonVideoId));
                                if (!TextUtils.isEmpty(videoTime))
                                    jsonValue.put("learnTime", videoTime);
                                jsonValue.put("userId", Long.parseLong(AbleApplication.userId));
                                jsonValue.put("personalCourseId", Integer.parseInt(videoCacheResult.pcourseId));
                                jsonValue.put("recruitId", Integer.parseInt(videoCacheResult.recruitId));
                                jsonValue.put("chapterId", Integer.parseInt(videoCacheResult.chapterId));
                                jsonValue.put("sourseType", 3);
                                jsonValue.put("playTimes", studyTotalTime);
                                jsonValue.put("videoId", Integer.parseInt(videoCacheResult.videoId));
                                jsonValue.put("token", UpdateProgressHelper.toaken);
                                jsonValue.put("deviceId", AbleApplication.IMEI);

                                // The fields match those getEncryptOfProgress rebuilds from a
                                // local record, with sourseType 3; jsonStr is sent with its
                                // LocalRSAHelper-encrypted form and versionKey 1.
                                hashMap.clear();
                                hashMap.put("jsonStr", jsonValue.toString());
                                hashMap.put("secretStr", LocalRSAHelper.encrypt(jsonValue.toString()));
                                hashMap.put("versionKey", "1");
                                // code2 is passed for the reply, which handleMessage checks; the
                                // counter restarts at 0 right after dispatch.
                                ThreadPoolUtils.execute(handler, urlUpdateCourse, hashMap, code2, code2);
                                studyTotalTime = 0;
                            }
                        } else if (studyTotalTime_ == 0) {
                            studyTotalTime = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a message is consumed: an upload reply with rt and token, a token reply
     * with rt, or a failure flagged through arg1.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (msg.what == code1) {
                // 每1秒触发一次
                if (videoPlayView != null && videoPlayView.isPlaying()) {
                    // Clock updates, counting and auto-hide run only while the player reports it
                    // is playing, so paused time is not counted.
                    int current = videoPlayView.getCurrentTime();
                    String time = FileUtil.formatTime(current, false);
                    videoPlayView.setCurrentTime(current, time);
                    // 每5分钟更新一次进度
                    if (studyTotalTime != 0 && studyTotalTime % (60 * 5) == 0) {
                        videoTime = FileUtil.formatTime(current, true);
                        updateProgress();
                    }
                    // The upload check above runs before this increment, so uploads fire at counts
                    // 300, 600 and so on, never at 0.
                    studyTotalTime++;
                    // Post-decrement: after a reset to 5 the check sees 5, 4, 3, 2, 1, 0, so the
                    // bars hide on the sixth playing tick; hideTime is then held at 0 instead of
                    // going negative.
                    if (hideTime-- <= 0) {
                        if (videoPlayView.getBottomLayoutVisibility() == View.VISIBLE
                                || videoPlayView.getTopLayoutVisibility() == View.VISIBLE) {
                            videoPlayView.setTopLayoutVisibility(View.GONE);
                            videoPlayView.setBottomLayoutVisibility(View.GONE);
                        }
                        hideTime = 0;
                    }
                }
            } else if (msg.what == code2) {
                // 同步视频进度
                if (msg.obj != null) {
                    CourseDirectoryVideoActivityNew.UpdateResponse ur = gson.fromJson(msg.obj.toString(),
                            CourseDirectoryVideoActivityNew.UpdateResponse.class);
                    // A reply counts as success only with both rt and token; the returned token
                    // replaces the stored one. Anything else falls through to the arg1 checks
                    // below.
                    if (ur != null && !TextUtils.isEmpty(ur.rt) && !TextUtils.isEmpty(ur.token)) {
                        msg.arg1 = -1;
                        float progres = Float.parseFloat((ur.rt.replace("%", "")));
                        if (!TextUtils.isEmpty(ur.token))
                            UpdateProgressHelper.setToaken(CacheVideoPlayActivityNew.this, ur.token);
                        return true;
                    }
                }
            } else if (msg.what == code3) {
                // The token arrives in rt; storing it and calling updateProgress again completes
                // the upload that was waiting for it.
                UpdateProgressHelper.Json json = GsonUtil.parseJsonToBean((String) msg.obj, UpdateProgressHelper.Json.class);
                if (!TextUtils.isEmpty(json.rt)) {
                    UpdateProgressHelper.setToaken(CacheVideoPlayActivityNew.this, json.rt);
                    updateProgress();
                    return true;
                }
            }
            // 请求失败
            if (msg.arg1 == code2) {
                saveLocalProgress();
                UpdateProgressHelper.clearToaken(CacheVideoPlayActivityNew.this);
                return true;
            } else if (msg.arg1 == code3) {
                saveLocalProgress();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Event numbers come from VlcVideoPlayView; several events only reset hideTime, restarting the
     * auto-hide countdown.
     */
    @Override
    public void onVideoEvent(int type, Object... obj) {
        try {
            if (type == 1) {
                hideTime = hideNum;

            } else if (type == 2) {
                // Same path as the back key: saves the position and marks the exit normal so
                // onStop and onDestroy skip their own save and player release, then closes.
                isNormalBack = true;
                int current = videoPlayView.getCurrentTime();
                videoTime = FileUtil.formatTime(current, true);
                saveHistoryProgress(current);
                destroyView();

            } else if (type == 5) {
                hideTime = hideNum;

            } else if (type == 11) {
                // If play throws, the file is started again with toPlay.
                try {
                    if (checkVideoState(3)) {
                        videoPlayView.play();
                    }
                } catch (Exception e) {
                    toPlay();
                }
            } else if (type == 12) {
                hideTime = hideNum;
            } else if (type == 14) {
                hideTime = hideNum;
            } else if (type == 15) {
                hideTime = hideNum;
            } else if (type == 24) {
                // Acts once per arming: the first event 24 plays in state 3 or otherwise starts
                // the file with toPlay.
                if (isAutoPlay) {
                    isAutoPlay = false;
                    if (checkVideoState(3)) {
                        try {
                            videoPlayView.play();
                        } catch (Exception e) {
                            toPlay();
                            System.out.println("isAutoPlay失败----重新初始化");
                        }
                    } else {
                        toPlay();
                    }
                }
            } else if (type == 25) {
                // In state 2 (tag 7 or 3) it pauses and re-arms isAutoPlay, so the next event 24
                // resumes playback.
                if (checkVideoState(3)) {
                    isPauseExit = true;
                } else if (checkVideoState(2)) {
                    isAutoPlay = true;

                    videoPlayView.pause();
                }

            } else if (type == 16) {

            } else if (type == 17) {
                hideTime = hideNum;
                videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                // History is re-read so a position saved by event 20 is available for the isError
                // seek below.
                getHistoryProgress();
                if (!isPlay) {
                    isPlay = true;
                    // 是否执行定位播放
                    if (timeProgress > 0) {
                        // 如果存在定位看视频时间，定位到那个时间
                        videoPlayView.seekTo(timeProgress);
                        // Cleared so the intent's seek target is applied only once.
                        timeProgress = -1;
                    } else {
                        // 是否已经继续播放，是否不是视频首位置

                        if (!TextUtils.isEmpty(videoCacheResult.position)
                                && historyIndex == Integer
                                .parseInt(videoCacheResult.position)
                                && historyProgress > 0) {
                            // The saved offset is used only when it was stored for this video's
                            // position, and is zeroed after the seek so it applies once.
                            showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>"
                                    + FileUtil.formatTime(historyProgress, true)
                                    + "</font>");
                            videoPlayView.seekTo(historyProgress);
                            historyProgress = 0;
                        }
                    }

                } else {
                    // After event 20 recorded a mid-video stop, the next event 17 seeks back to
                    // that point once.
                    if (isError) {
                        isError = false;
                        if (!TextUtils.isEmpty(videoCacheResult.position)
                                && historyIndex == Integer
                                .parseInt(videoCacheResult.position)
                                && historyProgress > 0) {
                            showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>"
                                    + FileUtil.formatTime(historyProgress, true)
                                    + "</font>");
                            videoPlayView.seekTo(historyProgress);
                            historyProgress = 0;
                        }
                    }

                }

            } else if (type == 18) {

            } else if (type == 20) {
                hideTime = hideNum;
                videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                // Progress is pushed before the exit decision, so destroyView's own updateProgress
                // finds the counter at 0 when the upload already went out.
                updateProgress();
                // 播放完毕时历史进度置0，下次从头开始
                if (videoPlayView.getCurrentTime() == videoPlayView.getTotalTime() && videoPlayView.getTotalTime() != 0) {
                    // Reaching the end with a known total resets the resume point to 0 and closes;
                    // a mid-video stop saves the position and sets isError; a stop at 0 is
                    // reported as a damaged cache file.
                    isNormalBack = true;
                    videoTime = "00:00:00";
                    saveHistoryProgress(0);
                    destroyView();
                } else if (videoPlayView.getCurrentTime() != 0) {// 人为暂停退出或者播放错误
                    saveHistoryProgress(videoPlayView.getCurrentTime());
                    isError = true;
                } else {// 缓存文件错误
                    showToastLong("缓存文件损坏,请尝试删除后重新下载!");
                }
            } else if (type == 21) {
                //通知后台状态
                updateProgress();
                // Reports the time first, then clears the counters and closes; isNormalBack keeps
                // onStop from saving a resume point.
                isNormalBack = true;
                studyTotalTime = 0;
                videoTime = "00:00:00";
                showToastLong("缓存文件损坏,请尝试删除后重新下载!");
                destroyView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The back key sets RESULT_OK, saves the resume position and closes through destroyView;
     * super.onKeyDown is still called and its result returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                setResult(RESULT_OK);
                isNormalBack = true;
                int current = videoPlayView.getCurrentTime();
                videoTime = FileUtil.formatTime(current, true);
                saveHistoryProgress(current);
                destroyView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only screen-off changes playback, by pausing the player; the other actions change
            // nothing here.
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent
                    .getAction())) {
                try {
                    am.getRingerMode();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (videoPlayView != null) {
                    videoPlayView.pause();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {

            }
        }
    };

    /**
     * Rebuilds the upload JSON from a local record's fields (1 recruitId, 2 lessonId, 3
     * lessonVideoId, 4 playTimes, 5 learnTime, 7 pcourseId, 8 chapterId, 9 videoId) and encrypts
     * it; userId comes from AbleApplication. Fewer than six fields returns null at once, and a
     * parse error or missing index is caught and also gives null.
     */
    public static String getEncryptOfProgress(String oldString) {
        String s = null;
        String[] pro = oldString.split("-");
        if(pro.length >= 6) {
            JSONObject jsonValue = new JSONObject();
            try {
                jsonValue.put("lessonId", Integer.parseInt(pro[2]));
                // An empty or "0" lessonVideoId is left out of the JSON.
                if (!TextUtils.isEmpty(pro[3]) && !"0".equals(pro[3]))
                    jsonValue.put("lessonVideoId", Integer.parseInt(pro[3]));
                if (!TextUtils.isEmpty(pro[5]))
                    jsonValue.put("learnTime", pro[5]);
                jsonValue.put("userId", Long.parseLong(AbleApplication.userId));
                jsonValue.put("personalCourseId", Integer.parseInt(pro[7]));
                jsonValue.put("recruitId", Integer.parseInt(pro[1]));
                jsonValue.put("chapterId", Integer.parseInt(pro[8]));
                jsonValue.put("sourseType", 3);
                jsonValue.put("playTimes", Integer.parseInt(pro[4]));
                jsonValue.put("videoId", Integer.parseInt(pro[9]));

                s = LocalRSAHelper.encrypt(jsonValue.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }
}
