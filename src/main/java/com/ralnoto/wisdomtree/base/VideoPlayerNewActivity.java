/*
 * Plays one video full screen and, for course lessons (type "1" with a lessonId), tracks and
 * reports study time. A background loop started in onCreate counts each new second of playback
 * into studyTotalTime. updatePro sends that count to the server when online, or savePro adds it to
 * a locally stored record when offline. The counter is shared by the loop and these synchronized
 * methods, so each side updates it under the activity's lock. onStart reads the last saved
 * position from config, and the player's prepared callback seeks back to it. onStop saves the
 * current position again.
 */
package com.ralnoto.wisdomtree.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.setting.VideoCacheResult;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.LogUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class VideoPlayerNewActivity extends BaseActivity {
    private VideoPlayer vp;
    private VideoCacheResult vcr;
    private String type;
    /**
     * Last playback position in milliseconds, sampled by the timing loop and saved in onStop.
     */
    private long curProgress;
    /**
     * Resume target in milliseconds, taken from config or from timeProgress in seconds.
     */
    private int progress;
    private AudioManager am;
    private boolean isVideoId;
    private String urlUpdateCourse = IP.ONLINE + "/CreateCourse/app/saveLearningRecord";
    // 学习总时长
    private long studyTotalTime = 0;
    private String videoTime = "00:00:00";
    private String previousTime = videoTime;
    private boolean isStart = false;
    /**
     * Volatile because the timing loop reads it on its own thread; setting it false ends the loop
     * within about a second.
     */
    private volatile boolean isRun = false;
    //判断是否读取历史观看记录
    private boolean isHistory = true;
    /**
     * Course position read from the saved record; resuming only happens when it matches
     * vcr.position.
     */
    private int historyIndex = -1;
    private int timeProgress = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        timeProgress = intent.getIntExtra("timeProgress", -1);
        vcr = (VideoCacheResult) intent.getSerializableExtra("data");
        type = intent.getStringExtra("type");
        Video video = new Video();
        video.videoName = intent.getStringExtra("videoName");
        video.videoPath = intent.getStringExtra("videoPath");
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        LogUtil.init().initMod(1, true, vcr.videoId + "", FileUtil.getIP(this),
                FileUtil.getPhoneInfo(this));
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "qt");
        vp = new VideoPlayer(this);
        setContentView(vp);
        vp.setButtonEnable();
        vp.playVideo(video);
        if ("1".equals(type) && !TextUtils.isEmpty(vcr.lessonId)) {
            isRun = true;
            startTime();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(mReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        if ("1".equals(type) && !TextUtils.isEmpty(vcr.lessonId)) {
            String cinfo = AbleApplication.config.getVideo(AbleApplication.userId + "-" + vcr.courseId
                    + "-file");
            if (!TextUtils.isEmpty(cinfo)) {
                try {
                    // The saved value is "position-milliseconds", written by saveProgressAction.
                    // For example, "3-65000" gives historyIndex 3 and progress 65000. A malformed
                    // number is printed and skipped.
                    historyIndex = Integer.parseInt(cinfo.split("-")[0]);
                    progress = Integer.parseInt(cinfo.split("-")[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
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
        // Re-arms the history resume for the next onStart or prepare cycle before the position is
        // saved.
        isHistory = true;
        saveProgressAction();
        if (vp != null && vp.isPlaying())
            vp.playerPause();
        unregisterReceiver(mReceiver);
        super.onStop();
    }

    /**
     * Once a second while isRun holds, checks whether the player is playing. It counts a second of
     * study only when the formatted position differs from the last sample, so a frozen position
     * adds nothing. When the count equals 300, it posts message 2 so updatePro runs on the
     * handler.
     */
    private void startTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        // 3: the player is playing
                        if (vp != null && vp.state == 3) {
                            videoTime = FileUtil.formatTime((vp.getProgress()) / 1000, true);
                            if (!previousTime.equals(videoTime)) {
                                synchronized (VideoPlayerNewActivity.this) {
                                    studyTotalTime++;
                                }
                                previousTime = videoTime;
                            }
                            if (studyTotalTime == 300) {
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
     * If the video length is unknown, it is taken from the player's maximum in milliseconds,
     * divided by 1000 and formatted, and isVideoId marks the upload to include videoId. Nothing is
     * sent until isStart is set and more than 5 seconds are counted. Otherwise, when
     * updateProgress reports no local save, the fields are posted to the record URL and the
     * counter is reset.
     */
    private synchronized void updatePro() {
        if (TextUtils.isEmpty(vcr.videoSize) || "0".equals(vcr.videoSize)
                || "00:00:00".equals(vcr.videoSize)) {
            isVideoId = true;
            String size = FileUtil.formatTime(vp.getMax() / 1000, true);
            vcr.videoSize = size;
        }
        if (isStart && (studyTotalTime > 5)) {
            if (!updateProgress()) {
                AbleApplication.courseState = 4;
                hashMap = new HashMap<String, String>();
                hashMap.put("userId", AbleApplication.userId);
                if (!TextUtils.isEmpty(vcr.recruitId)) {
                    hashMap.put("recruitId", vcr.recruitId);
                }
                hashMap.put("lessonId", vcr.lessonId);
                if (!TextUtils.isEmpty(vcr.lessonVideoId)) {
                    hashMap.put("lessonVideoId", vcr.lessonVideoId);
                }
                if (!TextUtils.isEmpty(vcr.pcourseId)) {
                    hashMap.put("PcourseId", vcr.pcourseId + "");
                }
                if (!TextUtils.isEmpty(vcr.chapterId)) {
                    hashMap.put("chapterId", vcr.chapterId + "");
                }
                hashMap.put("studyTotalTime", studyTotalTime + "");
                hashMap.put("videoTime", videoTime);
                hashMap.put("videoSize", FileUtil.formatSize(vcr.videoSize)
                        + "");
                if (isVideoId) {
                    hashMap.put("videoId", vcr.videoId + "");
                }
                hashMap.put("sourseType", "3");
                ThreadPoolUtils.execute(handler, urlUpdateCourse, hashMap,
                        1, 1);
                studyTotalTime = 0;
            }
        }
    }

    /**
     * True only when offline (getNetWork returns -1) and some time is counted, in which case
     * savePro handles it; any other case returns false so updatePro uploads.
     */
    private boolean updateProgress() {
        if (FileUtil.getNetWork(this) == -1) {
            if (studyTotalTime != 0) {
                return savePro();
            }
        }
        return false;
    }

    /**
     * Writes only when userId, recruitId, lessonId and position are all non-empty, yet returns
     * true in every case. The record is
     * "userId-recruitId-lessonId-lessonVideoId-total-videoTime-videoSize-pcourseId-chapterId-videoId"
     * under the key userId-recruitId-lessonId-position.
     */
    private synchronized boolean savePro() {
        String value = "";
        if (!TextUtils.isEmpty(AbleApplication.userId)) {
            value = value + AbleApplication.userId;
            if (!TextUtils.isEmpty(vcr.recruitId)) {
                value = value + "-" + vcr.recruitId;
                if (!TextUtils.isEmpty(vcr.lessonId)) {
                    value = value + "-" + vcr.lessonId;
                    if (!TextUtils.isEmpty(vcr.position)) {
                        if (!TextUtils.isEmpty(vcr.lessonVideoId))
                            value = value + "-" + vcr.lessonVideoId;
                        else
                            value = value + "-";
                        String key = AbleApplication.userId + "-" + vcr.recruitId
                                + "-" + vcr.lessonId + "-" + vcr.position;
                        String proMess = AbleApplication.config.getProMess(key, "");
                        if (TextUtils.isEmpty(proMess)) {
                            value = value + "-" + studyTotalTime;
                        } else {
                            // Field 4 of the stored record is the accumulated total; with 120
                            // stored and 30 counted, the new total is 150.
                            String pro = proMess.split("-")[4];
                            if (!TextUtils.isEmpty(pro))
                                value = value + "-" + (studyTotalTime + Long.parseLong(pro));
                            else
                                value = value + "-" + studyTotalTime;
                        }
                        value = value + "-" + videoTime;
                        value = value + "-" + vcr.videoSize;
                        value = value + "-" + vcr.pcourseId;
                        value = value + "-" + vcr.chapterId;
                        value = value + "-" + vcr.videoId;
                        AbleApplication.config.setProMess(key, value);
                        studyTotalTime = 0;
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
                if ("1".equals(type) && !TextUtils.isEmpty(vcr.lessonId)) {
                    // timeProgress comes in seconds; 90 becomes 90000 ms and takes priority over
                    // the saved history.
                    if (timeProgress > 0) {
                        progress = timeProgress * 1000;
                        initProgress();
                    } else if (!TextUtils.isEmpty(vcr.position)) {
                        if ((historyIndex) == Integer.parseInt(vcr.position)
                                && isHistory) {
                            // Resumes only past the first 5 seconds and at least 3 seconds before
                            // the end; with a maximum of 60000 ms, a saved 58000 is not restored.
                            if (progress > 5000
                                    && (progress + 3000) < vp.getMax()) {
                                showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>"
                                        + FileUtil.formatTime(progress / 1000,
                                        true) + "</font>");
                                initProgress();
                            }
                        }
                    }
                    // Sends any study time counted so far each time a video finishes preparing.
                    updatePro();
                }
            }

        });

        vp.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(Video video) {
                // Reports the final count before stopping the loop and closing the screen.
                if ("1".equals(type) && !TextUtils.isEmpty(vcr.lessonId)) {
                    updatePro();
                    isRun = false;
                    isStart = false;
                    finish();
                }
            }
        });
        vp.setOnSeekListener(new VideoPlayer.OnSeekListener() {

            @Override
            public void onSeek(int progress, int max) {
                vp.setProgress(progress);
            }
        });

        vp.setOnProgressListener(new VideoPlayer.OnProgressListener() {
            @Override
            public void onProgress(SeekBar seekBar) {
                if ("1".equals(type) && !TextUtils.isEmpty(vcr.lessonId)) {
                    // Uploads in updatePro are allowed only after this listener has fired once.
                    isStart = true;
                }

            }
        });
    }

    private void initProgress() {
        // Runs the pause, seek and restart sequence off the main thread; the pause comes first so
        // the seek is applied before playback resumes.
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

    private int getPro() {
        int pro = 0;
        if (!TextUtils.isEmpty(vcr.videoSize)) {
            if (vcr.videoSize.contains(":")) {
                pro = FileUtil.formatSize(vcr.videoSize);
            }
        }
        return pro;
    }

    private void saveProgressAction() {
        // 记录观看进度
        if ("1".equals(type) && vcr != null) {
            // Stores position and milliseconds in the format parsed back in onStart, per user and
            // course.
            AbleApplication.config.setVideo(AbleApplication.userId + "-" + vcr.courseId
                    + "-file", vcr.position + "-" + curProgress);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            msg.arg1 = 0;
            isVideoId = false;
        } else if (msg.what == 2) {
            updatePro();
        }
        if (msg.arg1 == 1) {
            savePro();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        isRun = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回[video player]
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back sends the counted time and stops the timing loop before closing. Volume keys
            // only log the current music volume.
            setResult(RESULT_OK);
            updatePro();
            isRun = false;
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            LogUtil.init().setVideoLog(3,
                    FileUtil.getLogTime() + "p" + am.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs ringer changes with suffix "ot" when silent and "of" otherwise; it is registered in
     * onStart and unregistered in onStop.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "ot");
                } else {
                    LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "of");
                }
            }

        }
    };
}
