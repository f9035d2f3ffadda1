/*
 * Plays one video and, when it is opened as a course lesson (type "1" with a non-empty lesson id),
 * counts how long playback actually advances and reports that time. A background thread started in
 * onCreate polls the player once a second. Every 300 counted ticks it posts message 2, which
 * reaches updatePro through handleMessage. updatePro either stores a merged record locally through
 * savePro, when FileUtil.getNetWork returns -1, or posts a JSON payload through ThreadPoolUtils.
 * The last position is saved in onStop and read back in onStart so playback can resume once the
 * player is prepared.
 */
package com.ralnoto.wisdomtree.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.LogUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.setting.VideoCacheResult;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * handler and hashMap are not declared here and come from BaseActivity; handleMessage below
 * receives both the timer's trigger and the queued request's messages.
 */
public class VideoPlayerActivity extends BaseActivity {
    private VideoCacheResult vcr;
    private VideoPlayer vp;
    private String urlUpdateCourse = IP.HXAPP
            + "/app-web-service/student/tutorial/saveLearningRecord";
    /**
     * studyTotalTime is written by the timer thread and reset by updatePro, hence volatile plus
     * synchronized increments and resets. studyTotalTime_ keeps a snapshot for savePro after the
     * live counter is cleared.
     */
    private volatile int studyTotalTime = 0;
    private int studyTotalTime_ = 0;
    /**
     * Both hold FileUtil.formatTime output. Comparing the strings detects that the shown play time
     * changed since the last tick.
     */
    private String videoTime = "00:00:00";
    private String previousTime = videoTime;
    private boolean isStarting = false;
    private volatile boolean isRun = false;
    /**
     * Last player position in milliseconds, sampled by the timer thread and written out by
     * saveProgressAction in onStop.
     */
    private long curProgress;
    /**
     * Target seek position in milliseconds, taken either from the saved record in onStart or from
     * timeProgress * 1000.
     */
    private int progress;
    /**
     * Allows resuming from saved history until initProgress has run once; onStop sets it back to
     * true.
     */
    private boolean isHistory = true;
    /**
     * Position index stored alongside the saved progress. Resume happens only when it equals
     * vcr.position, and it stays -1 when unparsable.
     */
    private int historyIndex = -1;
    private String type;
    private AudioManager am;
    /**
     * Seconds passed by the caller; -1 means none, and any value above 0 overrides the saved
     * history.
     */
    private int timeProgress = -1;
    /**
     * Logs each ringer mode change with a timestamp. It is registered in onStart and unregistered
     * in onStop, so it only listens while the activity is visible.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "ot");
                } else {
                    LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "of");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent it = getIntent();
        timeProgress = it.getIntExtra("timeProgress", -1);
        vcr = (VideoCacheResult) it.getSerializableExtra("data");
        type = it.getStringExtra("type");
        Video video = new Video();
        video.videoName = it.getStringExtra("videoName");
        video.videoPath = it.getStringExtra("videoPath");
        // The log module is keyed by the cached video id, or by "0" when no cache result was
        // passed.
        if (vcr != null) {
            LogUtil.init().initMod(1, true, vcr.videoId, FileUtil.getIP(this), FileUtil.getPhoneInfo(this));
        } else {
            LogUtil.init().initMod(1, true, "0", FileUtil.getIP(this), FileUtil.getPhoneInfo(this));
        }
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "qt");
        vp = new VideoPlayer(this);
        setContentView(vp);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vp.setButtonEnable();
        vp.playVideo(video);
        // Tracking only runs for type "1" with a lesson id; the same condition gates onStart, the
        // listeners and saveProgressAction's caller paths.
        if ("1".equals(type) && vcr != null && !TextUtils.isEmpty(vcr.lessonId)) {
            isRun = true;
            startTime();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 监听扬声器状态
        registerReceiver(mReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        if ("1".equals(type) && vcr != null && !TextUtils.isEmpty(vcr.lessonId)) {
            // The stored value has the form "position-progressMs", as written by
            // saveProgressAction; for example "3-125000" gives historyIndex 3 and progress 125000.
            String cinfo = AbleApplication.config.getVideo(AbleApplication.userId + "-" + vcr.courseId + "-file");
            if (!TextUtils.isEmpty(cinfo)) {
                if (!TextUtils.isEmpty(cinfo.split("-")[0])) {
                    try {
                        historyIndex = Integer.parseInt(cinfo.split("-")[0]);
                    } catch (NumberFormatException e) {
                        historyIndex = -1;
                    }
                }
                if (!TextUtils.isEmpty(cinfo.split("-")[1])) {
                    progress = Integer.parseInt(cinfo.split("-")[1]);
                }
            }
        }
        // Listeners are attached on every onStart, replacing the previous ones.
        videoAction();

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
        // Resets isHistory so a later prepare may resume again, then saves the position before
        // pausing.
        isHistory = true;
        saveProgressAction();
        if (vp != null && vp.isPlaying()) {
            vp.playerPause();
        }
        // 监听扬声器状态
        unregisterReceiver(mReceiver);
        super.onStop();

    }

    private void startTime() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop ends once isRun is false, which happens on completion, the back key or
                // onDestroy.
                while (isRun) {
                    try {
                        // Time is counted only while vp.state equals 3; getProgress is in
                        // milliseconds, so it is divided by 1000 before formatting.
                        if (vp != null && vp.state == 3) {
                            videoTime = FileUtil.formatTime(vp.getProgress() / 1000, true);
                            if (!previousTime.equals(videoTime)) {
                                synchronized (VideoPlayerActivity.this) {
                                    studyTotalTime++;
                                }
                                previousTime = videoTime;
                            }
                            // studyTotalTime counts loop ticks in which the formatted play time
                            // changed, so roughly one per second of advancing playback. At 300 the
                            // handler triggers an upload, and updatePro resets the count to 0.
                            if (studyTotalTime == 300) {
                                // Message 2 makes handleMessage call updatePro(false) on the
                                // handler's thread.
                                handler.sendEmptyMessage(2);
                            }
                            curProgress = vp.getProgress();
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 对课程进行学习时长的统计
     *
     * @param isFirst 是否是初始化 初始化为true
     */
    private void updatePro(boolean isFirst) {
        try {

            if ("1".equals(type)
                    && MyCourseUtils.isMyEndCourseByRecruitId(this, vcr.recruitId) != null) {
            } else {
                if (TextUtils.isEmpty(vcr.videoSize) || "0".equals(vcr.videoSize)
                        || "00:00:00".equals(vcr.videoSize)) {
                    // getMax is in milliseconds; for example 600000 becomes 600 seconds before
                    // formatting.
                    String size = FileUtil.formatTime(vp.getMax() / 1000L, true);
                    vcr.videoSize = size;
                }
                if ((isStarting || isFirst) && studyTotalTime > 0) {
                    // Snapshot taken before the reset below so savePro can still add this batch to
                    // the stored total.
                    studyTotalTime_ = studyTotalTime;
                    // updateProgress returns true when the batch was saved locally, so the upload
                    // is skipped in that case.
                    if (!updateProgress()) {
                        AbleApplication.courseState = 4;
                        hashMap = new HashMap<String, String>();
                        String centerId = vcr.recruitId;
                        String lessonVideoId = vcr.lessonVideoId;
                        String courseId = vcr.pcourseId;
                        String chapterId = vcr.chapterId;
                        JSONObject jsonValue = new JSONObject();
                        // Ids are parsed as numbers; a non-numeric id throws, nothing is sent, and
                        // the counter is not reset.
                        jsonValue.put("lessonId", Integer.parseInt(vcr.lessonId));
                        if (!TextUtils.isEmpty(lessonVideoId))
                            jsonValue.put("lessonVideoId", Integer.parseInt(lessonVideoId));
                        if (!TextUtils.isEmpty(videoTime))
                            jsonValue.put("learnTime", videoTime);
                        jsonValue.put("userId", Long.parseLong(AbleApplication.userId));
                        jsonValue.put("personalCourseId", Integer.parseInt(courseId));
                        jsonValue.put("recruitId", Integer.parseInt(centerId));
                        jsonValue.put("chapterId", Integer.parseInt(chapterId));
                        jsonValue.put("sourseType", 3);
                        jsonValue.put("playTimes", studyTotalTime);
                        jsonValue.put("videoId", Integer.parseInt(vcr.videoId));
                        // The same JSON string goes out both as plain text and as
                        // LocalRSAHelper.encrypt output.
                        hashMap.put("jsonStr", jsonValue.toString());
                        hashMap.put("secretStr", LocalRSAHelper.encrypt(jsonValue.toString()));
                        hashMap.put("versionKey", "1");
                        ThreadPoolUtils.execute(handler, urlUpdateCourse, hashMap, 1, 1);
                    }
                    // Cleared after queuing or saving locally so the next 300-tick upload counts
                    // from zero.
                    synchronized (this) {
                        studyTotalTime = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新数据
     */
    private boolean updateProgress() {
        // savePro is used only when getNetWork reports -1 and there is counted time; false tells
        // updatePro to upload instead.
        if (FileUtil.getNetWork(this) == -1 && studyTotalTime != 0) {
            return savePro();
        }
        return false;
    }

    /**
     * 保存学习进度
     */
    private boolean savePro() {
        // Writes the record only when userId, recruitId, lessonId and position are all non-empty,
        // but returns true in every case. The stored value is
        // userId-recruitId-lessonId-lessonVideoId-total-videoTime-videoSize-pcourseId-chapterId-videoId,
        // keyed by userId-recruitId-lessonId-position.
        String value = "";
        if (!TextUtils.isEmpty(AbleApplication.userId)) {
            value += AbleApplication.userId;
            if (!TextUtils.isEmpty(vcr.recruitId)) {
                value += "-" + vcr.recruitId;
                if (!TextUtils.isEmpty(vcr.lessonId)) {
                    value += "-" + vcr.lessonId;
                    if (!TextUtils.isEmpty(vcr.position)) {
                        if (!TextUtils.isEmpty(vcr.lessonVideoId)) {
                            value += "-" + vcr.lessonVideoId;
                        } else {
                            // An empty field keeps the total at split index 4, which the merge
                            // below relies on.
                            value += "-";
                        }
                        String key = AbleApplication.userId + "-" + vcr.recruitId + "-"
                                + vcr.lessonId + "-" + vcr.position;
                        String proMess = AbleApplication.config.getProMess(key, "");
                        if (TextUtils.isEmpty(proMess)) {
                            value += "-" + studyTotalTime_;
                        } else {
                            // The total accumulates across saves; a stored 40 plus a snapshot of
                            // 300 is written as 340.
                            String pro = proMess.split("-")[4];
                            if (!TextUtils.isEmpty(pro)) {
                                value += "-" + (studyTotalTime_ + Long.parseLong(pro));
                            } else {
                                value += "-" + studyTotalTime_;
                            }
                        }
                        value += "-" + videoTime;
                        value += "-" + vcr.videoSize;
                        value += "-" + vcr.pcourseId;
                        value += "-" + vcr.chapterId;
                        value += "-" + vcr.videoId;
                        AbleApplication.config.setProMess(key, value);
                        // Cleared so the same batch is not added twice.
                        studyTotalTime_ = 0;
                    }
                }
            }

        }
        return true;
    }

    private void videoAction() {
        vp.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(Video video) {
                if ("1".equals(type) && vcr != null && !TextUtils.isEmpty(vcr.lessonId)) {
                    // An explicit start time wins; for example 90 seeks to 90000 ms.
                    if (timeProgress > 0) {
                        progress = timeProgress * 1000;
                        initProgress();
                    } else if (!TextUtils.isEmpty(vcr.position) && historyIndex == Integer.parseInt(vcr.position) && isHistory) {
                        if (progress > 5000 && progress + 3000 < vp.getMax()) {
                            showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>" + FileUtil.formatTime(progress / 1000, true) + "</font>");
                            initProgress();
                        }
                    }
                    // Forces a count of 1 so this first updatePro passes the greater-than-zero
                    // check and reports at start.
                    studyTotalTime = 1;
                    updatePro(true);
                }
            }
        });
        vp.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(Video video) {
                if ("1".equals(type) && vcr != null && !TextUtils.isEmpty(vcr.lessonId)) {
                    // Sends a final report, then stops the timer and closes the player.
                    updatePro(false);
                    isRun = false;
                    isStarting = false;
                    finish();
                }
            }
        });
        vp.setOnErrorListener(new VideoPlayer.OnErrorListener() {

            @Override
            public void onError(Video video, MediaPlayer mp, int what, int extra) {

            }
        });
        vp.setOnSeekListener(new VideoPlayer.OnSeekListener() {

            @Override
            public void onSeek(int pro, int max) {
                vp.setProgress(pro);

            }
        });
        vp.setOnProgressListener(new VideoPlayer.OnProgressListener() {

            @Override
            public void onProgress(SeekBar seekBar) {
                if ("1".equals(type) && vcr != null && !TextUtils.isEmpty(vcr.lessonId)) {
                    // Any seekbar progress marks the session as started, which lets later
                    // updatePro(false) calls report.
                    isStarting = true;
                }
            }
        });
    }

    /**
     * Runs on a pool thread: it pauses, seeks to progress and restarts, then clears isHistory so a
     * later prepare does not seek again.
     */
    private void initProgress() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                vp.playerPause();
                vp.setProgress(progress);
                vp.playerStart();
                isHistory = false;
            }
        });
    }

    private void saveProgressAction() {
        // Stores vcr.position and the last sampled position in the format onStart parses.
        if ("1".equals(type) && vcr != null) {
            AbleApplication.config.setVideo(AbleApplication.userId + "-" + vcr.courseId + "-file",
                    vcr.position + "-" + curProgress);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A what of 1 clears arg1 so no local save follows; any other message with arg1 of 1 is
        // saved locally through savePro.
        if (msg.what == 1) {
            msg.arg1 = 0;
        } else if (msg.what == 2) {
            updatePro(false);
        }
        if (msg.arg1 == 1) {
            savePro();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread's loop.
        isRun = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key reports counted time, stops the timer and finishes, and the event is
            // still passed to super.
            setResult(RESULT_OK);
            updatePro(false);
            isRun = false;
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The volume keys log the music stream volume at the time of the key event.
            LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "p" + am
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        return super.onKeyDown(keyCode, event);
    }
}
