/*
 * Plays a locally cached course video full screen in landscape and records the study time spent on
 * it. A pool thread posts a tick every second. While the player is playing, handleMessage uses
 * each tick to update the shown time, count played seconds and hide idle control bars, and every
 * 300 counted seconds it calls updateProgress. updateProgress either posts a learning record to
 * the server or, when offline, merges the time into a record stored in config. The last position
 * for each course is saved on exit and read in onStart, so the first prepare event can seek back
 * to it.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivity;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.LogUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.VideoPlayView;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * Receives player events through onVideoEvent and timer and network results through handleMessage.
 * Both run on the main thread, so the counters below are shared without locking.
 */
public class CacheVideoPlayActivity extends BaseActivity implements
        VideoPlayView.OnVideoEventListener {

    private VideoPlayView videoPlayView;
    /**
     * code1 tags the one-second tick and code2 tags the upload response. Both are matched against
     * msg.what in handleMessage.
     */
    private final int code1 = 1, code2 = 2;
    private String videoPath, videoName;
    private VideoCacheResult videoCacheResult;
    private String urlUpdateCourse = IP.HXAPP + "/app-web-service/student/tutorial/saveLearningRecord";
    /**
     * studyTotalTime counts playing ticks since the last report. studyTotalTime_ is a copy taken
     * in updateProgress so that saveLocalProgress can add it to the stored total, and it is zeroed
     * after each local save.
     */
    private int studyTotalTime = 0;
    private int studyTotalTime_ = 0;
    /**
     * Formatted position that is sent as learnTime. It is refreshed before each report and reset
     * to zero when a new play starts or the file is unusable.
     */
    private String videoTime = "00:00:00";
    /**
     * Volatile because the ticker loop reads it on a pool thread while lifecycle methods on the
     * main thread clear it.
     */
    private volatile boolean isRun = false;
    /**
     * Filled from config in getHistoryProgress. historyIndex is compared with
     * videoCacheResult.position, and historyProgress is the saved second. The value -1 never
     * matches a parsed position.
     */
    private int historyIndex = -1;
    private int historyProgress;
    /**
     * Seek position passed by the caller. It takes precedence over the saved history and is used
     * once, then reset to -1.
     */
    private int timeProgress = -1;
    /**
     * hideTime is reset to hideNum on user events and counts down once per playing tick. Starting
     * from 5, the bars hide on the sixth tick.
     */
    private int hideNum = 5;
    private int hideTime = hideNum;
    private AudioManager am; // 音频管理器
    /**
     * isNormalBack marks exits that already saved the position and destroyed the player, so onStop
     * and onDestroy skip that work. isPauseExit and isAutoPlay decide whether events 8 and 15
     * restart playback.
     */
    private boolean isNormalBack = false, isPauseExit = false, isPlay = false,
            isAutoPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole session so the screen does not sleep during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cache_video_old);

        // A failure here is only logged. The orientation change and ticker still run, and
        // videoPlayView may stay null, which most handlers check for.
        try {
            initData();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        changeScreen();

        // isRun must be set before startCountTime, or the loop would exit at once.
        isRun = true;
        startCountTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the history again on every start, so a position saved by onStop is available when
        // the activity returns.
        getHistoryProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this); // 移动统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this); // 移动统计
    }

    @Override
    protected void onStop() {
        // Back, cancel and error exits set isNormalBack after saving. This covers other ways of
        // leaving the screen, such as going home, by using the player's last position.
        if (videoPlayView != null && !isNormalBack) {
            saveHistoryProgress(videoPlayView.getLastPosition());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // The receiver may not be registered if initData failed before registerReceiver, so
            // the exception is caught.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRun = false;
        // destroyView has already destroyed the player on normal exits. This avoids a second
        // destroy.
        if (!isNormalBack && videoPlayView != null) {
            videoPlayView.destroy();
        }
        super.onDestroy();
    }

    private void initData() throws Exception {
        Intent intent = getIntent();
        timeProgress = intent.getIntExtra("timeProgress", -1);
        // The data extra may be absent. Every progress method then does nothing, and logging uses
        // videoId "0".
        videoCacheResult = (VideoCacheResult) intent.getSerializableExtra("data");
        videoName = intent.getStringExtra("videoName");
        videoPath = intent.getStringExtra("videoPath");

        if (videoCacheResult != null) {
            LogUtil.init().initMod(1,
                    true, videoCacheResult.videoId,
                    FileUtil.getIP(this), FileUtil.getPhoneInfo(this));
        } else {
            LogUtil.init().initMod(1,
                    true, "0",
                    FileUtil.getIP(this), FileUtil.getPhoneInfo(this));
        }
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "qt");

        am = (AudioManager) getSystemService(AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("android.media.RINGER_MODE_CHANGED");
        // Registered here and unregistered in onDestroy. Screen-off pauses playback, and ringer
        // changes are logged.
        registerReceiver(mReceiver, intentFilter);
    }

    private void initView() throws Exception {
        videoPlayView = (VideoPlayView) findViewById(R.id.videoPlayView);
        videoPlayView.setOnVideoEventListener(this);
        videoPlayView.setVideoBgVisibility(View.GONE);
    }

    /**
     * 横竖屏切换
     */
    public void changeScreen() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Called after forcing landscape so the player lays itself out for the new
            // orientation.
            videoPlayView.refreshView(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启线程
     */
    private void startCountTime() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {

                // Posts a tick every second until isRun is cleared in destroyView or onDestroy. An
                // interrupt is logged and the loop continues.
                while (isRun) {
                    try {
                        handler.sendEmptyMessage(code1);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void toPlay() {
        try {
            if (videoCacheResult != null) {
                // Reports time left over from the previous play before the counters are reset for
                // the new one.
                updateProgress();
                studyTotalTime = 0;
                videoTime = "00:00:00";
                isPlay = false;
                // The cached size is converted by FileUtil.formatSize before being passed to the
                // player with the local path and name.
                int size = FileUtil.formatSize(videoCacheResult.videoSize);
                videoPlayView.initValue(false, "", videoPath, videoName, size);
                videoPlayView.toPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放器状态
     */
    private boolean checkVideoState(int mod) {
        boolean flag = false;
        if (videoPlayView != null) {
            if (mod == 0 && videoPlayView.getVideoTag() == 1) {//准备
                flag = true;
            } else if (mod == 1 && videoPlayView.getVideoTag() == 2) {//加载视频
                flag = true;
            } else if (mod == 2 && videoPlayView.getVideoTag() == 5) {//暂停
                flag = true;
            } else if (mod == 3 && videoPlayView.getVideoTag() == 7) {//播放
                flag = true;
            } else if (mod == 4 && videoPlayView.getVideoTag() == 8) {//完成
                flag = true;
            } else if (mod == 5 && videoPlayView.getVideoTag() == 9) {//拖动加载
                flag = true;
            } else if (mod == 6 && videoPlayView.getVideoTag() == 11) {//错误
                flag = true;
            }
        }
        return flag;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.media.RINGER_MODE_CHANGED".equals(action)) {
                // Ringer mode 0 is silent mode. Each mode writes a different tag to the video log.
                if (am.getRingerMode() == 0) {
                    LogUtil.init().setVideoLog(3,
                            FileUtil.getLogTime() + "ot");
                } else {
                    LogUtil.init().setVideoLog(3,
                            FileUtil.getLogTime() + "of");
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (videoPlayView != null) {
                    videoPlayView.pause();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            }
        }
    };

    /**
     * 销毁
     */
    private void destroyView() {
        try {
            // Reports pending time first, because the ticker stops right after and the counter
            // would otherwise be lost.
            updateProgress();
            isRun = false;
            if (videoPlayView != null) {
                videoPlayView.destroy();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存本地视频进度
     */
    private void saveHistoryProgress(int second) {
        try {
            if (videoCacheResult != null) {
                // Stored under key userId-courseId-file as position-second. For example, position
                // 3 at second 125 is saved as "3-125", and getHistoryProgress later splits it back
                // into these two numbers.
                AbleApplication.config.setVideo(AbleApplication.userId + "-" + videoCacheResult.courseId + "-file", videoCacheResult.position + "-" + second);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地视频进度
     */
    private void getHistoryProgress() {
        try {
            if (videoCacheResult != null) {
                String cinfo = AbleApplication.config.getVideo(AbleApplication.userId + "-" + videoCacheResult.courseId + "-file");
                if (!TextUtils.isEmpty(cinfo)) {
                    // A value without "-" makes index 1 out of range. The exception is caught
                    // after historyIndex may already have been set.
                    if (!TextUtils.isEmpty(cinfo.split("-")[0])) {
                        historyIndex = Integer.parseInt(cinfo.split("-")[0]);
                    }
                    if (!TextUtils.isEmpty(cinfo.split("-")[1])) {
                        historyProgress = Integer.parseInt(cinfo.split("-")[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存学习进度到本地
     */
    private void saveLocalProgress() {
        try {
            if (videoCacheResult != null) {
                String jsonStr = "";
                if (!TextUtils.isEmpty(AbleApplication.userId)) {
                    jsonStr += AbleApplication.userId;
                    if (!TextUtils.isEmpty(videoCacheResult.recruitId)) {
                        jsonStr += "-" + videoCacheResult.recruitId;
                        if (!TextUtils.isEmpty(videoCacheResult.lessonId)) {
                            jsonStr += "-" + videoCacheResult.lessonId;
                            if (!TextUtils.isEmpty(videoCacheResult.position)) {
                                if (!TextUtils
                                        .isEmpty(videoCacheResult.lessonVideoId)) {
                                    jsonStr += "-" + videoCacheResult.lessonVideoId;
                                } else {
                                    // Keeps an empty slot so lessonVideoId stays at index 3 when
                                    // split on "-".
                                    jsonStr += "-";
                                }

                                String fileData = AbleApplication.userId
                                        + "-" + videoCacheResult.recruitId + "-"
                                        + videoCacheResult.lessonId + "-"
                                        + videoCacheResult.position;

                                String fileInfo = AbleApplication.config
                                        .getProMess(fileData, "");

                                if (TextUtils.isEmpty(fileInfo)) {
                                    jsonStr += "-" + studyTotalTime_;
                                } else {
                                    // Index 4 of the stored record is the accumulated play time.
                                    // For example, a stored 120 plus 300 new seconds saves 420.
                                    String pro = fileInfo.split("-")[4];
                                    if (!TextUtils.isEmpty(pro)) {
                                        jsonStr += "-"
                                                + (studyTotalTime_ + Long
                                                .parseLong(pro));
                                    } else {
                                        jsonStr += "-" + studyTotalTime_;
                                    }
                                }
                                // learnTime is formatted as hours:minutes:seconds, so it adds no
                                // "-" and the field indexes stay fixed.
                                jsonStr += "-" + videoTime;
                                jsonStr += "-" + videoCacheResult.videoSize;
                                jsonStr += "-" + videoCacheResult.pcourseId;
                                jsonStr += "-" + videoCacheResult.chapterId;
                                jsonStr += "-" + videoCacheResult.videoId;
                                // The cipher is computed over the record before it is appended. If
                                // encryption yields nothing, the field is left empty.
                                if (!TextUtils.isEmpty(getEncryptOfProgress(jsonStr))) {
                                    jsonStr += "-" + getEncryptOfProgress(jsonStr);
                                } else {
                                    jsonStr += "-";
                                }

                                AbleApplication.config.setProMess(fileData, jsonStr);
                                // Zeroed only after a successful save, so the same seconds are not
                                // added twice.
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

    /**
     * 检查网络
     */
    private boolean checkNet() {
        boolean flag = false;
        // When the network flag is off, the time is saved locally and true tells updateProgress to
        // skip the upload.
        if (!AbleApplication.netWorkFlag) {
            saveLocalProgress();
            flag = true;
        }
        return flag;
    }

    /**
     * 更新课程进度
     */
    private void updateProgress() {
        try {
            if (videoCacheResult != null) {
                // Reports only for a course that MyCourseUtils does not find as ended by
                // recruitId, only with counted time, and only when courseState is not "0" or "3".
                if (videoCacheResult.recruitId != null &&
                        MyCourseUtils.isMyEndCourseByRecruitId(this, videoCacheResult.recruitId) == null &&
                        studyTotalTime > 0) {
                    if (!TextUtils.equals(videoCacheResult.courseState, "0") &&
                            !TextUtils.equals(videoCacheResult.courseState, "3")) {
                        // Copied before checkNet because saveLocalProgress reads this copy, not
                        // studyTotalTime.
                        studyTotalTime_ = studyTotalTime;
                        if (!checkNet()) {
                            JSONObject jsonValue = new JSONObject();
                            // Integer.parseInt throws for a missing or non-numeric id. The catch
                            // then leaves studyTotalTime unchanged, so it is reported again later.
                            jsonValue.put("lessonId",
                                    Integer.parseInt(videoCacheResult.lessonId));
                            if (!TextUtils.isEmpty(videoCacheResult.lessonVideoId)) {
                                jsonValue.put("lessonVideoId",
                                        Integer.parseInt(videoCacheResult.lessonVideoId));
                            }
                            if (!TextUtils.isEmpty(videoTime)) {
                                jsonValue.put("learnTime", videoTime);
                            }
                            jsonValue.put("userId", Long.parseLong(AbleApplication.userId));
                            jsonValue.put("personalCourseId",
                                    Integer.parseInt(videoCacheResult.pcourseId));
                            jsonValue.put("recruitId", Integer.parseInt(videoCacheResult.recruitId));
                            jsonValue.put("chapterId", Integer.parseInt(videoCacheResult.chapterId));
                            jsonValue.put("sourseType", 3);
                            jsonValue.put("playTimes", studyTotalTime);
                            jsonValue.put("videoId", Integer.parseInt(videoCacheResult.videoId));
                            hashMap.clear();
                            hashMap.put("jsonStr", jsonValue.toString());
                            // The same JSON is sent both as plain text and encrypted with
                            // LocalRSAHelper, along with a version key.
                            hashMap.put("secretStr", LocalRSAHelper.encrypt(jsonValue.toString()));
                            hashMap.put("versionKey", "1");
                            // The request runs on the thread pool, and its result comes back to
                            // handleMessage through this handler tagged with code2.
                            ThreadPoolUtils.execute(this.handler, urlUpdateCourse, hashMap, code2, code2);
                            studyTotalTime = 0;
                        } else {
                            // Offline time has already been saved locally, so the counter is
                            // cleared just as after an upload.
                            studyTotalTime = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Ticks are ignored unless the player is playing, so pauses and loading do not count
            // as study time.
            if (msg.what == code1) {
                if (videoPlayView != null && videoPlayView.isPlaying()) {
                    int currTime = videoPlayView.getCurrentTime();
                    String time = FileUtil.formatTime(currTime, false);
                    videoPlayView.setCurrentTime(currTime, time);

                    // 5分钟上传一次
                    if (studyTotalTime != 0 && studyTotalTime % 300 == 0) {
                        videoTime = FileUtil.formatTime(currTime, true);
                        updateProgress();
                    }
                    studyTotalTime++;

                    // 隐藏控制栏
                    if (hideTime-- <= 0) {
                        videoPlayView.setTopLayoutVisibility(View.GONE);
                        videoPlayView.setBottomLayoutVisibility(View.GONE);
                        hideTime = 0;
                    }
                }
            } else if (msg.what == code2) {
                msg.arg1 = -1;
                CourseDirectoryVideoActivity.UpdateResponse ur = gson.fromJson(msg.obj.toString(), CourseDirectoryVideoActivity.UpdateResponse.class);
                // The server's percentage, such as "62%", is parsed as 62. A value above 50 marks
                // the course as completed in AbleApplication.
                float in = Float.parseFloat(ur.studyPercenter.replace("%", ""));
                if (in > 0 && in < 50f) {
                } else if (in > 50f) {
                    AbleApplication.courseState = 4;// 更新视频状态(学习完成)
                }
                return true;
            }

            // Reached only for messages that are neither the tick nor the response. An arg1 of 2
            // saves the progress record locally.
            if (msg.arg1 == 2) {// 本地保存学习进度
                saveLocalProgress();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onVideoEvent(int type, Object... obj) {
        try {
            if (type == 1) {//重计时
                hideTime = hideNum;
            } else if (type == 2) {//取消
                isNormalBack = true;
                // Saves the current second before destroyView, which reports time and finishes the
                // activity.
                int currTime = videoPlayView.getCurrentTime();
                videoTime = FileUtil.formatTime(currTime, true);
                saveHistoryProgress(currTime);
                destroyView();
            } else if (type == 6) {//是否显示控制栏
                hideTime = hideNum;
                // Bottom bar visibility follows the player's request, except while it is
                // seek-loading or in error.
                if (!checkVideoState(-1) && !checkVideoState(5) && !checkVideoState(6)) {
                    int visibility = Integer.parseInt(obj[0].toString());
                    videoPlayView.setBottomLayoutVisibility(visibility);
                }
            } else if (type == 7) {//播放
                hideTime = hideNum;
                videoPlayView.play();
            } else if (type == 8) {// 恢复播放
                // Set by event 17 when leaving while playing. Resuming restarts through toPlay,
                // which first reports the session's play counter and then zeroes it.
                if (isPauseExit) {
                    isPauseExit = false;
                    toPlay();
                }
            } else if (type == 9) {
                hideTime = hideNum;
            } else if (type == 12) {
                hideTime = hideNum;
            } else if (type == 13) {
            } else if (type == 14) {//快进、快退
                hideTime = hideNum;
                // Seeking is allowed only when paused or playing. play is called after seekTo so a
                // paused video resumes at the new point.
                if (checkVideoState(2) || checkVideoState(3)) {
                    int progress = Integer.parseInt(obj[0].toString());
                    videoPlayView.seekTo(progress);
                    videoPlayView.play();
                }
            } else if (type == 15) {//重新播放
                // isAutoPlay lets this restart happen only once until event 17 sets it again.
                if (isAutoPlay) {
                    isAutoPlay = false;
                    toPlay();
                }
            } else if (type == 16) {
            } else if (type == 17) {// 退出
                // Leaving while playing defers the restart to event 8. Otherwise the video is
                // paused and event 15 may replay it.
                if (checkVideoState(3)) {
                    isPauseExit = true;
                } else {
                    isAutoPlay = true;
                    videoPlayView.pause();
                }
            } else if (type == 18) {
            } else if (type == 19) {//准备
                videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                // 上次播放进度
                if (!isPlay) {
                    isPlay = true;
                    if (timeProgress > 0) {
                        videoPlayView.seekTo(timeProgress);
                        timeProgress = -1;
                    } else if (!TextUtils.isEmpty(videoCacheResult.position)
                            && historyIndex == Integer.parseInt(videoCacheResult.position)
                            && historyProgress > 0) {// 历史记录
                        showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>"
                                + FileUtil.formatTime(historyProgress, true) + "</font>");

                        videoPlayView.seekTo(historyProgress);
                        historyProgress = 0;
                    }
                }
            } else if (type == 20 || type == 21) {
            } else if (type == 22) {//完成
                // The last position is reported as learnTime together with the counted seconds.
                int currTime = videoPlayView.getLastPosition();
                videoTime = FileUtil.formatTime(currTime, true);
                updateProgress();
            } else if (type == 23) {//视频损坏
                isNormalBack = true;
                videoTime = "00:00:00";
                // A damaged file saves position 0, so the next play starts from the beginning.
                saveHistoryProgress(0);
                destroyView();
            } else if (type == 24) {//调用视频错误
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Same save and exit as event 2, but it also returns RESULT_OK to the caller.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                setResult(RESULT_OK);
                isNormalBack = true;
                int currTime = videoPlayView.getCurrentTime();
                videoTime = FileUtil.formatTime(currTime, true);
                saveHistoryProgress(currTime);
                destroyView();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // Each volume key press logs the current music stream volume.
                LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "p" + am.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加密进度上传
     */
    public static String getEncryptOfProgress(String oldString) {
        String str = null;
        String[] pro = oldString.split("-");
        if (pro.length >= 6) {
            JSONObject jsonValue = new JSONObject();
            try {
                jsonValue.put("lessonId", Integer.parseInt(pro[2]));
                // An empty or "0" lessonVideoId is left out of the JSON.
                if (!TextUtils.isEmpty(pro[3]) && !"0".equals(pro[3])) {
                    jsonValue.put("lessonVideoId", Integer.parseInt(pro[3]));
                }
                if (!TextUtils.isEmpty(pro[5])) {
                    jsonValue.put("learnTime", pro[5]);
                }
                jsonValue.put("userId", Long.parseLong(AbleApplication.userId));
                jsonValue.put("personalCourseId", Integer.parseInt(pro[7]));
                jsonValue.put("recruitId", Integer.parseInt(pro[1]));
                jsonValue.put("chapterId", Integer.parseInt(pro[8]));
                jsonValue.put("sourseType", 3);
                jsonValue.put("playTimes", Integer.parseInt(pro[4]));
                jsonValue.put("videoId", Integer.parseInt(pro[9]));
                str = LocalRSAHelper.encrypt(jsonValue.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

}
