/*
 * Plays back a recorded live course made of one or more videos, counts the distinct minutes the
 * student has watched, and requests attendance sign-in once those minutes, at 60 each, reach 0.8
 * of the summed video durations. onCreate reads the replay info from the intent, then either takes
 * the watched-minute history from it or fetches it. It also requests the stream lines for the
 * selected video and starts a background loop that posts message 30 to the handler every second
 * while isHome is set. Server replies and ticks all arrive in handleMessage: success branches
 * match msg.what, failure branches match msg.arg1. Those branches start playback on a line,
 * refresh the progress bar, report progress every 60 counted ticks and trigger signing. Player
 * callbacks arrive in onVideoEvent, which switches lines or videos, seeks, and finishes with a
 * result holding watch time, sign state and video length; watchTimesSet, time2, watchTimeNum and
 * isDoSign are shared by the loop, the handler and these callbacks.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.course.course.activity.bean.StreamBean;
import com.ralnoto.wisdomtree.course.course.activity.bean.StreamBean2;
import com.ralnoto.wisdomtree.course.course.activity.widget.CustomSelectLineView;
import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.CollectionsUtil;
import com.ralnoto.wisdomtree.utils.Config;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcVideoPlayView;
import com.ralnoto.wisdomtree.widget.CustomSelectVideoView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyDialog;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * @description 回放播放界面
 */
public class RePlayNewActivity extends BaseActivity implements VlcVideoPlayView.OnVideoEventListener,View.OnClickListener
{
    /**
     * Used only by dispatchTouchEvent to close the soft keyboard.
     */
    private InputMethodManager manager;
    /**
     * videoUrl holds the last URL passed to startPlay by useNewStreamToPlay, so toPlay and the
     * resume messages can restart the same stream; uuid comes from the line-list reply and must be
     * sent back with every line change.
     */
    private String videoUrl,uuid;
    private LiveSystemInfo liveReplayInfo;
    private LiveSystemInfo.BackVideo backVideo;
    /**
     * Set by each tick: true when the position moved forward since the previous tick, false when
     * it stalled.
     */
    private boolean isSmooth;
    private boolean isPlay;
    /**
     * Sum of all backVideos durations, used as the denominator of every sign threshold; it is
     * forced to 0 when any video has duration 0, and each threshold check requires time2 > 0, so
     * such a course never reaches the threshold.
     */
    private int time2;
    /**
     * Counts ticks since the last progress report; when it reaches 60 it is reset and
     * sendRePlayWatchHistory runs, so one report goes out per 60 counted ticks.
     */
    private float playTime = 0;
    private int num1 = 0;
    /**
     * watchTimeNum is the start of the current video in minutes, summing earlier videos rounded
     * up; watchTimeAllNum adds the minutes played in the current video and is the value reported
     * and stored in watchTimesSet.
     */
    private int watchTimeNum = 0, watchTimeAllNum = 0;
    /**
     * Acquired in onCreate and in each onResume, released in each onPause and in onDestroy, so the
     * acquire and release counts pair up over the lifecycle.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * isRun keeps the counting loop alive until onDestroy clears it; isStop marks a pause caused
     * by messages 0, 24 or 26 and is cleared by the tick once the position advances again.
     */
    private boolean isRun = false, isStop;
    /**
     * lastCurrent is the position seen by the previous tick; currentPlayPosition is the position
     * captured when playback is paused; index2 is the backVideos index passed in the intent.
     */
    private int lastCurrent, currentPlayPosition, index2;
    private Config config;
    private MyDialog myFlowDialog;
    /**
     * True while the flow dialog opened by message 0 or 26 is up; message 0 checks it so the
     * dialog is not shown again on top of itself.
     */
    private boolean dialogIsShow = false;
    private MyOrientoinListener myOrientoinListener;
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    /**
     * Position captured by the loop when isHome turns false; message 32 restores it when isHome
     * turns true again.
     */
    private int timelongHome;
    /**
     * what of the most recently handled message; the counting loop pauses a playing video whenever
     * this is 0.
     */
    private int state;
    private int exitProgress;
    /**
     * hasWatchTimes == 1 means the history comes from liveReplayInfo.watchTimes instead of a
     * request; hasVideoSize == 1 picks the flow dialog with the video size over the wifi dialog;
     * totalWatchTime counts ticks and is returned as studyTotalTime.
     */
    private int hasVideoSize, hasWatchTimes, totalWatchTime;
    /**
     * 视频地址获取失败弹窗
     */
    private MyAlertDialog dialog;
    /**
     * Distinct watched minute marks, stored as strings; its size is the watched-minute count used
     * by the sign checks, and reporting the same minute twice adds nothing.
     */
    private HashSet watchTimesSet;
    private boolean stopThread;
    /**
     * Set once in initData; it gates counting of watch ticks, progress reports and every threshold
     * check for signing.
     */
    public int isAttendance = 0;//1--可以点签到
    private boolean isSignin = false;
    /**
     * isNeedSign is set when a sign request fails, which makes both exit paths call makeSign
     * again.
     */
    private boolean isNeedSign = false;

    /**
     * 网络变化广播
     */
    private WifiBroadCastReceiver wifiReceiver;
    /**
     * 视频view
     */
    private VlcVideoPlayView videoPlayView;

    private CustomSelectLineView mLanscapeLineSelect;

    /**
     * videoError is set once a video with duration 0 is found, which stops the summing loops;
     * isVideoError is set by player event 21 and consumed by event 20.
     */
    private boolean videoError = false;
    private boolean isVideoError = false;
    /**
     * 自定义选择器
     */
    private CustomSelectVideoView mCustomSelectVideoView;
    /**
     * screenchange is the last read of the system auto-rotate setting; screenchangestate records
     * whether the orientation listener is enabled, so enable and disable run only when the setting
     * changes.
     */
    private int screenchange = 0;
    private boolean screenchangestate = false;

    /**
     * url
     */
    private static final String logUrl = IP.HXAPP + "/appstudent/appserver/base/addLog";

    private String urlSign = IP.HXAPP + "/appstudent/student/live/userMeetCourseSign";

    private String sendRePlayWatchHistoryUrl = IP.HXAPP + "/appstudent/student/live/updateMeetCourseProcess";
    private String getWatchHistoryUrl = IP.HXAPP + "/appstudent/student/live/getMeetCourseWatchTimesByLiveIdAndUserId";

    private String GET_STREAM_URL = IP.HXAPP + "/appstudent/student/live/getLineList";
    private String Change_Line_Url = IP.HXAPP + "/appstudent/student/live/changeLine";

    /**
     * what values for handler messages; the codes passed to ThreadPoolUtils.execute are matched in
     * handleMessage against msg.what for replies and msg.arg1 for failures.
     */
    private final int code1 = 1;
    private final int SIGN_SUCCESS = 80;
    private final int code2 = 2;
    private final int code3 = 3;
    private final int code4 = 4;
    private final int code5 = 5;
    private final int code6 = 6;
    private final int code7 = 7;
    private final int code8 = 8;
    private final int code9 = 9;
    private final int code10 = 10;
    private final int code11 = 11;
    private final int code12 = 12;//获取视频地址
    private final int code13 = 13;//切换流地址
    private final int code14 = 14;//回看历史
    private final int code15 = 15;    //隐藏
    /**
     * 1 once a sign request has been sent, which blocks makeSign from sending another; only the
     * sign-failure branch of handleMessage resets it to 0.
     */
    private int isDoSign = 0;
    /**
     * Number of ticks the control bars stay up after a touch or event before message 30 hides
     * them.
     */
    private int HIDE_TIME = 5;
    private int hideTime = HIDE_TIME;
    public ViewPropertyAnimatorListener mAnimatorShowListener;
    public ViewPropertyAnimatorListener mAnimatorGoneListener;

    /**
     * 线路list
     */
    private ArrayList<StreamBean.StreamLine> dirInfoLineList;
    /**
     * 当前播放流
     */
    private int currentLinePosition;

    /**
     * 当前播放视频
     */
    private int currentVideoPosition;

    /**
     * 切换流时 记住播放进度
     */
    private int changeUrlprogress;

    /**
     * 是否自动播放
     */
    private boolean isAutoPlay = true;

    /**
     * 是否在播放中暂停退出
     */
    private boolean isPauseExit = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initListener runs inside initData before initView, because initView can open the video
        // chooser, which needs mAnimatorShowListener; getVideoUrl needs backVideo, which initData
        // sets.
        super.onCreate(savedInstanceState);
        try {
            //屏幕常亮
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

            // This acquisition is matched by the release in onDestroy.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
            wakeLock.acquire();
            setContentView(R.layout.activity_new_replay);
            manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initData();
        initView();
        getVideoUrl();
        changeScreen();
        isRun = true;
        startCountTime();

        // Created after the loop starts; the loop checks it for null before enabling or disabling
        // it.
        myOrientoinListener = new MyOrientoinListener(RePlayNewActivity.this);

    }

    /**
     * Loads the replay info and intent extras, works out whether sign-in is possible, fills the
     * watched-minute history and may sign right away, then registers the network and screen
     * receivers.
     */
    @SuppressLint("SimpleDateFormat")
    private void initData() {
        config = new Config(RePlayNewActivity.this);
        watchTimesSet = new HashSet();
        dirInfoLineList = new ArrayList<>();//当前线路列表
        Intent it = getIntent();
        liveReplayInfo = (LiveSystemInfo) it.getSerializableExtra("liveReplayInfo");
        //只有在观看过直播（isWatchOnline=1）或者请过假（isAgreeLeave=1）的情况下才能去做回看签到
        if (liveReplayInfo != null && liveReplayInfo.isStudent == 1 && null != liveReplayInfo.studentInfo && liveReplayInfo.studentInfo.isCourseEnd == 0 && (1 == liveReplayInfo.studentInfo.isWatchOnline || 1 == liveReplayInfo.studentInfo.isAgreeLeave) && liveReplayInfo.studentInfo.isDoAttendance == 0) {
            isAttendance = 1;
        } else {
            isAttendance = 0;
        }
        index2 = it.getIntExtra("index2", 0);
        hasVideoSize = it.getIntExtra("hasVideoSize", 0);
        hasWatchTimes = it.getIntExtra("hasWatchTimes", 0);

        // The video chosen by the caller; its id is used by the URL, line and progress requests.
        backVideo = liveReplayInfo.backVideos.get(index2);
        if (hasWatchTimes == 1) {
            if (liveReplayInfo != null && !TextUtils.isEmpty(liveReplayInfo.watchTimes)) {
                // The stored history is a comma-separated list of minute marks; each piece goes
                // into the set unchanged.
                String[] history = liveReplayInfo.watchTimes.split(",");
                for (int i = 0; i < history.length; i++) {
                    watchTimesSet.add(history[i]);
                }
            }
            // Minutes before the selected video, each earlier duration rounded up: with durations
            // 125 and 180 and index2 = 2, 125 gives 2 + 1 = 3 and 180 gives exactly 3, so
            // watchTimeNum is 6.
            if (watchTimeNum == 0) {
                for (int i = 0; i < index2; i++) {
                    if (liveReplayInfo.backVideos.get(i).duration % 60 == 0) {
                        watchTimeNum += liveReplayInfo.backVideos.get(i).duration / 60;
                    } else {
                        watchTimeNum += liveReplayInfo.backVideos.get(i).duration / 60 + 1;
                    }
                }
            }
            // time1 sums the per-video watchTime values, time2 the durations; the loop stops at
            // the first zero duration and leaves time2 at 0.
            int time1 = 0;
            time2 = 0;
            for (int i = 0; !videoError && i < liveReplayInfo.backVideos.size(); i++) {
                if (liveReplayInfo.backVideos.get(i).watchTime != null) {
                    time1 += liveReplayInfo.backVideos.get(i).watchTime;
                }
                time2 += liveReplayInfo.backVideos.get(i).duration;
                if (liveReplayInfo.backVideos.get(i).duration == 0) {
                    videoError = true;
                    time2 = 0;
                }
            }
            // With durations 1800 and 1200, time2 is 3000 and 0.8 × 3000 is 2400, so sign-in is
            // requested once time1 is at least 40, since 40 × 60 = 2400.
            if (!videoError && isAttendance == 1 && liveReplayInfo.studentInfo.isDoAttendance == 0 && time2 > 0 && time1 * 60 >= 0.8 * time2) {
                makeSign();
            }
            if (liveReplayInfo.backVideos != null && backVideo.watchTime != null) {
                totalWatchTime = backVideo.watchTime;
            }
        } else {
            // Without stored history the server is asked; the reply is handled in the code14
            // branch and a failure in the code14 arg1 branch.
            getWatchHistory();
        }
        // 注册网络变化监听器
        wifiReceiver = new WifiBroadCastReceiver(handler);
        // The receiver is given the handler; it is unregistered in onDestroy.
        IntentFilter filterNet = new IntentFilter();
        filterNet.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(wifiReceiver, filterNet);

        //注册屏幕亮灭监听
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        // Only screen-off causes an action, a pause in ScreenBroadcastReceiver; it is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenBroadcastReceiver, filter);

        initListener();

    }


    /**
     * Binds the player, hides the controls this screen does not use, sets up the tap handling and
     * builds the line selector.
     */
    private void initView() {
        videoPlayView = (VlcVideoPlayView) findViewById(R.id.videoPlayView);
        videoPlayView.setOnVideoEventListener(this);
        videoPlayView.setRateState(View.GONE);
        videoPlayView.setChapterState(View.GONE);
        // The video chooser appears only when the history is fetched and there is more than one
        // video; then it opens at start (0 is View.VISIBLE) and code15 closes it after 5000 ms.
        if (hasWatchTimes == 1) {
            videoPlayView.setChooseVideoState(View.GONE);
        } else {
            if (liveReplayInfo.backVideos.size() == 1) {
                videoPlayView.setChooseVideoState(View.GONE);
            } else {
                videoPlayView.setChooseVideoState(View.VISIBLE);
                initChangeVideoWindow();
                showChangeVideoWindow(0);
                handler.sendEmptyMessageDelayed(code15, 5000);
            }
        }
        videoPlayView.setChoseTypeVisibility(View.GONE);
        videoPlayView.setBottomZoomVisibility(View.GONE);
        videoPlayView.setTopShareVisibility(View.GONE);
        videoPlayView.setLockVisible(View.GONE);
        videoPlayView.setForumImagState(View.GONE);
        // A tap first closes whichever selector panel is open; only with none open does it toggle
        // both control bars and restart the hide countdown.
        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLanscapeLineSelect != null && mLanscapeLineSelect.getVisibility() == View.VISIBLE) {
                    showLandscapeLineWindow(View.GONE);
                } else if (mCustomSelectVideoView != null && mCustomSelectVideoView.getVisibility() == View.VISIBLE) {
                    showChangeVideoWindow(View.GONE);
                } else {
                    hideTime = HIDE_TIME;
                    if (videoPlayView.getBottomLayoutVisibility() == View.VISIBLE && videoPlayView.getTopLayoutVisibility() == View.VISIBLE) {
                        videoPlayView.setBottomLayoutVisibility(View.GONE);
                        videoPlayView.setTopLayoutVisibility(View.GONE);
                    } else {
                        videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                        videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                    }
                }

            }
        });

        initSpinnerAndLandscapeLineWindow();
    }

    /**
     * Forces landscape; the orientation listener may later switch to reverse landscape, never to
     * portrait.
     */
    private void changeScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoPlayView.refreshView(false);
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化 LandscapeLineWindow
     */
    public void initSpinnerAndLandscapeLineWindow() {
        if (mLanscapeLineSelect == null) {
            mLanscapeLineSelect = (CustomSelectLineView) findViewById(R.id.custom_select_view);

            RelativeLayout.LayoutParams selectViewParams = (RelativeLayout.LayoutParams) mLanscapeLineSelect.getLayoutParams();
            // Integer division runs first: an sHeight of 1080 gives 360 × 2 = 720, and 1000 gives
            // 333 × 2 = 666.
            selectViewParams.leftMargin = AbleApplication.sHeight / 3 * 2;
            mLanscapeLineSelect.setLayoutParams(selectViewParams);
            mLanscapeLineSelect.setLineList(dirInfoLineList);
            mLanscapeLineSelect.setOnItemClickListener(new CustomSelectLineView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A line cannot be switched while the player reports tag 1 or 2; the selector
                    // is then reset to the line in use.
                    if (!checkVideoState(0) && !checkVideoState(1)) {
                        if (!CollectionsUtil.isListEmpty(dirInfoLineList) && position >= 0 && position < dirInfoLineList.size()) {
                            // The current position is kept so player event 17 can seek back to it
                            // once the new line starts.
                            changeUrlprogress = videoPlayView.getCurrentTime();
                            getVideoLineUrl(dirInfoLineList.get(position));
                            // Stored before the reply comes back; the code13 branch uses it to
                            // mark the selector and show the line name.
                            currentLinePosition = position;
                        }
                        mLanscapeLineSelect.setVisibilityWithAnimation(View.GONE, mAnimatorGoneListener);
                    } else {
                        showToast("努力加载中...请稍后");
                        mLanscapeLineSelect.setCurrentPosition(currentLinePosition);//重新设置默认
                    }
                }
            });

        }
    }

    /**
     * 横屏状态 设置线路显示
     *
     * @param visiable VISIABLE OR GONE
     */

    public void showLandscapeLineWindow(int visiable) {
        // The list is passed again on each show, so lines fetched since the last show appear.
        if (visiable == View.VISIBLE) {
            mLanscapeLineSelect.setVisibilityWithAnimation(View.VISIBLE, mAnimatorShowListener);
            mLanscapeLineSelect.setLineList(dirInfoLineList);
        } else {
            mLanscapeLineSelect.setVisibilityWithAnimation(View.GONE, mAnimatorGoneListener);
        }

    }

    /**
     * 初始化CustomSelectVideoWindow
     */
    public void initChangeVideoWindow() {
        // Builds the video chooser once; choosing an entry loads that video's URL and recomputes
        // the minute offset.
        if (mCustomSelectVideoView == null) {
            mCustomSelectVideoView = (CustomSelectVideoView) findViewById(R.id.custom_select_video_view);
            mCustomSelectVideoView.setOnBackgroundClickListener(new CustomSelectVideoView.OnBackgroundClickListener() {
                @Override
                public void onBackgroundClick(View v) {
                    if (mCustomSelectVideoView != null && mCustomSelectVideoView.getVisibility() == View.VISIBLE) {
                        showChangeVideoWindow(View.GONE);
                    }
                }
            });
            RelativeLayout.LayoutParams selectViewParams = (RelativeLayout.LayoutParams) mCustomSelectVideoView.getLayoutParams();
            mCustomSelectVideoView.setLayoutParams(selectViewParams);
            mCustomSelectVideoView.setVideoList(liveReplayInfo.backVideos);
            mCustomSelectVideoView.setCurrentPosition(0);
            mCustomSelectVideoView.setOnItemClickListener(new CustomSelectVideoView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (!checkVideoState(0) && !checkVideoState(1)) {
                        if (!CollectionsUtil.isListEmpty(liveReplayInfo.backVideos) && position >= 0 && position < liveReplayInfo.backVideos.size()) {
                            // A value above 0 makes player event 17 seek, here to position 1, once
                            // the new video starts.
                            changeUrlprogress = 1;
                            backVideo = liveReplayInfo.backVideos.get(position);
                            watchTimeNum = 0;
                            // Same rounding-up sum as in initData, over the videos before the
                            // chosen one, so reports for the new video carry the right minute
                            // offset.
                            for (int k = 0; k < position; k++) {
                                if (liveReplayInfo.backVideos.get(k).duration % 60 == 0) {
                                    watchTimeNum += liveReplayInfo.backVideos.get(k).duration / 60;
                                } else {
                                    watchTimeNum += liveReplayInfo.backVideos.get(k).duration / 60 + 1;
                                }
                            }
                            // Resetting the counter means the first report for the new video
                            // follows a full 60 ticks.
                            playTime = 0;
                            getVideoUrl();
                            currentVideoPosition = position;
                            mCustomSelectVideoView.setCurrentPosition(currentVideoPosition);
                        }
                        mCustomSelectVideoView.setVisibilityWithAnimation(View.GONE, mAnimatorGoneListener);
                    } else {
                        showToast("努力加载中...请稍后");
                        mCustomSelectVideoView.setCurrentPosition(currentVideoPosition);//重新设置默认
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the video chooser; as with the line selector, the list is passed again on
     * show.
     */
    public void showChangeVideoWindow(int visiable) {
        if (visiable == View.VISIBLE) {
            mCustomSelectVideoView.setVisibilityWithAnimation(View.VISIBLE, mAnimatorShowListener);
            mCustomSelectVideoView.setVideoList(liveReplayInfo.backVideos);
        } else {
            mCustomSelectVideoView.setVisibilityWithAnimation(View.GONE, mAnimatorGoneListener);
        }
    }

    /**
     * Both listeners flag the player as animating so it can track panel motion; the show listener
     * hides the bars when a panel is fully shown, the hide listener shows them again.
     */
    private void initListener() {
        mAnimatorShowListener = new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                if (videoPlayView != null) {
                    videoPlayView.setDoingAnim(true);
                }
            }

            @Override
            public void onAnimationEnd(View view) {
                if (videoPlayView != null) {
                    videoPlayView.setDoingAnim(false);
                    videoPlayView.setTopLayoutVisibility(View.GONE);
                    videoPlayView.setBottomLayoutVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(View view) {
                if (videoPlayView != null) {
                    videoPlayView.setDoingAnim(false);
                }
            }
        };

        mAnimatorGoneListener = new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                if (videoPlayView != null) {
                    videoPlayView.setDoingAnim(true);
                }
            }

            @Override
            public void onAnimationEnd(View view) {
                if (videoPlayView != null) {
                    videoPlayView.setDoingAnim(false);
                    // The countdown restarts so the bars shown here get the full HIDE_TIME ticks.
                    hideTime = HIDE_TIME;
                    videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                    videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                }

                // The panel's visibility and offsets are reset at the end so the next show
                // animation starts from its resting place.
                view.setVisibility(View.GONE);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
            }

            @Override
            public void onAnimationCancel(View view) {
                if (videoPlayView != null) {
                    videoPlayView.setDoingAnim(false);
                }
            }
        };
    }


    /**
     * @param type 要检查的状态类型
     * @return 播放器是否处于该状态
     */
    private boolean checkVideoState(int type) {
        // Maps a type to the player's tag: -1→0, 0→1, 1→2, 2→7 or 3, 3→4, 4→5, 6→6; type 5 needs
        // tag 5 and the current time equal to the total time.
        if (videoPlayView != null) {
            if (type == -1 && videoPlayView.getVideoTag() == 0) {
                return true;
            } else if (type == 0 && videoPlayView.getVideoTag() == 1) {
                return true;
            } else if (type == 1 && videoPlayView.getVideoTag() == 2) {
                return true;
            } else if (type == 2 && (videoPlayView.getVideoTag() == 7 || videoPlayView.getVideoTag() == 3)) {
                return true;
            } else if (type == 3 && videoPlayView.getVideoTag() == 4) {
                return true;
            } else if (type == 4 && videoPlayView.getVideoTag() == 5) {
                return true;
            } else if (type == 5 && videoPlayView.getVideoTag() == 5 && videoPlayView.getTotalTime() == videoPlayView.getCurrentTime()) {//播放到结尾
                return true;
            } else if (type == 6 && videoPlayView.getVideoTag() == 6) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    private void getWatchHistory() {
        // The shared map is cleared so only this request's keys are present when it is handed to
        // ThreadPoolUtils.execute.
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveReplayInfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, getWatchHistoryUrl, hashMap, code14, code14);
    }


    /**
     * 获取视频播放路径
     */
    private void getVideoUrl() {
        // Requests the stream lines for backVideo; the code12 branch plays the default line and
        // the code12 arg1 branch falls back to the stored URL.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("videoId", "" + backVideo.id);
        ThreadPoolUtils.execute(handler, GET_STREAM_URL, hashMap, code12, code12);
    }

    private void getVideoLineUrl(StreamBean.StreamLine streamLine) {
        // Needs the uuid stored from the code12 reply; a null line sends nothing.
        if (streamLine != null) {
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("videoId", "" + backVideo.id);
            hashMap.put("uuid", uuid);
            hashMap.put("lineId", streamLine.lineID);
            ThreadPoolUtils.execute(handler, Change_Line_Url, hashMap, code13, code13);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created once and reused by messages 0 and 26; onDestroy dismisses it and clears the
        // field.
        if (myFlowDialog == null) {
            myFlowDialog = new MyDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the acquisition made in onResume.
        wakeLock.release();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        if (videoPlayView != null) {
            // Taken before super.onStop while the player still answers.
            exitProgress = videoPlayView.getCurrentTime();
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Same threshold as elsewhere, with the set size as minutes: 45 marks against a time2 of
        // 3000 give 2700 ≥ 2400, so a last sign request is sent on exit.
        if (isAttendance == 1 && liveReplayInfo.studentInfo.isDoAttendance == 0 && time2 > 0 && watchTimesSet != null && !watchTimesSet.isEmpty() && watchTimesSet.size() * 60 >= 0.8 * time2) {
            makeSign();
        }
        if (myOrientoinListener != null) {
            myOrientoinListener.disable();
        }
        wakeLock.release();
        // Clearing isRun ends the counting loop after its current sleep, at most about one second
        // later.
        isRun = false;
        stopThread = true;
        // Drops pending ticks and resume messages so none reach handleMessage after teardown.
        handler.removeCallbacksAndMessages(null);
        if (videoPlayView != null) {
            // The player is destroyed on a pool thread rather than on the main thread.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayView != null) {
                        videoPlayView.destroy();
                    }
                }
            });
        }

        if (myFlowDialog != null) {
            myFlowDialog.dismiss();
            myFlowDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Both receivers were registered in initData; each register is matched by exactly one
        // unregister here.
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(screenBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Adds the minute being reported to the history first, so it counts toward the threshold
     * checked here, then posts the progress with a secretStr built from userId, liveId and the
     * minute.
     */
    private void sendRePlayWatchHistory() {
        try {
            if (watchTimesSet != null) {
                watchTimesSet.add("" + watchTimeAllNum);
                if (isAttendance == 1 && liveReplayInfo.studentInfo.isDoAttendance == 0 && time2 > 0 && watchTimesSet.size() * 60 >= 0.8 * time2) {
                    makeSign();
                }
            }
            hashMap.clear();
            hashMap.put("liveCourseId", String.valueOf(liveReplayInfo.liveId));
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("watchType", "2");
            hashMap.put("videoId", String.valueOf(backVideo.id));
            hashMap.put("relativeTime", "" + watchTimeAllNum);
            hashMap.put("versionKey", "1");
            hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + String.valueOf(liveReplayInfo.liveId) + watchTimeAllNum));
            // Uses 6 for both codes; the code6 branch of handleMessage only sets arg1 to -1.
            ThreadPoolUtils.execute(handler, sendRePlayWatchHistoryUrl, hashMap, 6, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计时
     */
    private void startCountTime() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                timelongHome = 0;
                boolean isHomeSign = false;
                while (isRun) {
                    // state holds the last handled what, so this pause applies only while message
                    // 0 was the last one handled; the next tick overwrites state.
                    if (videoPlayView != null && videoPlayView.isPlaying() && state == 0) {
                        videoPlayView.pause();
                    }
                    try {
                        // Enables the orientation listener when auto-rotate is on and disables it
                        // when off, switching only when the setting changes.
                        screenchange = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                        if (myOrientoinListener != null) {
                            if (screenchange == 1 && !screenchangestate) {
                                screenchangestate = true;
                                myOrientoinListener.enable();
                            } else if (screenchange == 0 && screenchangestate) {
                                screenchangestate = false;
                                myOrientoinListener.disable();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // isHomeSign makes this fire once per change: on leaving, the position is
                    // saved and playback paused; on return, message 32 replays from the saved
                    // position.
                    if (!isHome && !isHomeSign) {//离开app时记录进度
                        isHomeSign = true;
                        if (videoPlayView != null) {
                            timelongHome = videoPlayView.getCurrentTime();
                            videoPlayView.pause();// 暂停视频
                        }
                    } else if (isHome && isHomeSign) {
                        isHomeSign = false;
                        if (videoUrl != null && videoPlayView != null) {//从后台回来继续播放
                            handler.sendEmptyMessage(32);
                        }
                    }
                    try {
                        // The one-second tick drives bar hiding, the progress display, watch
                        // counting and the stall check.
                        if (isHome) {
                            handler.sendEmptyMessage(30);
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * isDoSign keeps this to one request at a time; only a failed reply resets it, allowing a
     * retry.
     */
    public void makeSign() {
        if (isDoSign != 1) {
            isDoSign = 1;
            try {
                hashMap.clear();
                hashMap.put("userId", AbleApplication.userId);
                hashMap.put("recruitId", liveReplayInfo.recruitId);
                hashMap.put("liveCourseId", String.valueOf(liveReplayInfo.liveId));
                // secretStr covers userId, recruitId and liveId joined in that order.
                hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + liveReplayInfo.recruitId + String.valueOf(liveReplayInfo.liveId)));
                hashMap.put("appLive", "0");
                hashMap.put("versionKey", "1");
                ThreadPoolUtils.execute(handler, urlSign, hashMap, SIGN_SUCCESS, SIGN_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the line picker only for a real line URL; with none it falls back to backVideo.storage
     * and shows a toast if that is empty too.
     */
    private void useNewStreamToPlay(String lineUrl) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (TextUtils.isEmpty(lineUrl)) {
            videoPlayView.setLineLayoutVisiable(View.GONE);
        } else {
            videoPlayView.setLineLayoutVisiable(View.VISIBLE);
        }
        isPlay = false;
        if (TextUtils.isEmpty(lineUrl)) {
            lineUrl = backVideo.storage;
        }
        try {
            if (TextUtils.isEmpty(lineUrl)) {
                showToast("视频播放路径获取失败，请尝试重新刷新视频列表！");
            } else {
                videoUrl = lineUrl;
                // The final true argument goes to startPlay unchanged in both this call and
                // toPlay.
                videoPlayView.startPlay(lineUrl, liveReplayInfo.liveName, backVideo.duration, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a log entry for a failed sign-in; the reply goes to a new Handler with no callback, so
     * it never reaches this activity's handleMessage.
     */
    private void signPostSave(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("project", "android");
        if (AbleApplication.userId != null) {
            map.put("userId", AbleApplication.userId);
        }
        map.put("module", "22");
        map.put("content", "回看签到:liveCourseId=" + id);
        map.put("errorInfo", "回看签到");
        ThreadPoolUtils.execute(new Handler(), logUrl, map, -100);

    }


    @Override
    public boolean handleMessage(Message msg) {
        // Recorded before any branch runs; the counting loop reads it to decide whether to pause.
        this.state = msg.what;
        try {
            if (msg.what == SIGN_SUCCESS) {
                // Setting arg1 to -1 keeps the failure checks further down from matching a
                // successful reply.
                msg.arg1 = -1;
                isSignin = true;
                liveReplayInfo.studentInfo.isDoAttendance = 1;
                //签到成功
            } else if (msg.what == code5) {//弹幕
                msg.arg1 = -1;
                ArrayList<CourseDirectoryVideoActivityNew.BarrageInfo> infos = new ArrayList<>();
                ArrayList<DanMu> json = gson.fromJson(msg.obj
                        .toString(), new TypeToken<List<DanMu>>() {
                }.getType());
                if (json != null && json.size() > 0) {
                    for (int i = 0; i < json.size(); i++) {
                        String s = json.get(i).msgBody;
                        ArrayList<LiveSystemVideoPlayerActivityOld.ContentMsg> json1 = gson.fromJson(s.toString(), new TypeToken<List<LiveSystemVideoPlayerActivityOld.ContentMsg>>() {
                        }.getType());
                        CourseDirectoryVideoActivityNew.BarrageInfo bInfo = new CourseDirectoryVideoActivityNew.BarrageInfo();
                        String text = json1.get(1).MsgContent.Text;
                        text = text.substring(1, text.length() - 1);
                        LiveSystemVideoPlayerActivityOld.TextJson tj = gson.fromJson(text, new TypeToken<LiveSystemVideoPlayerActivityOld.TextJson>() {
                        }.getType());
                        // Integer division comes before the rounding, so a relativeTime of 12900
                        // becomes 12.
                        bInfo.vIDEOSIZE = Math.round(Integer.parseInt(json.get(i).relativeTime) / 1000);
                        if (!TextUtils.isEmpty(tj.realName)) {
                            bInfo.uSERNAME = tj.realName;
                        } else {
                            bInfo.uSERNAME = "";
                        }
                        bInfo.cOMMENT = json1.get(0).MsgContent.Text;
                        infos.add(bInfo);

                    }
                }
            } else if (msg.what == code6) {
                msg.arg1 = -1;
            } else if (msg.what == code7) {
                msg.arg1 = -1;
            } else if (msg.what == code8) {
                msg.arg1 = -1;
            } else if (msg.what == code10) {
                msg.arg1 = -1;
            } else if (msg.what == code12) {//视频地址获取成功
                if (msg.obj != null) {
                    StreamBean streamBean = GsonUtil.parseJsonToBean((String) msg.obj, StreamBean.class);
                    if (streamBean != null && streamBean.rt != null && !CollectionsUtil.isListEmpty(streamBean.rt.lines)) {
                        dirInfoLineList.clear();
                        dirInfoLineList.addAll(streamBean.rt.lines);
                        uuid = streamBean.rt.uuid;
                        for (int i = 0; i < streamBean.rt.lines.size(); i++) {
                            StreamBean.StreamLine streamLine = streamBean.rt.lines.get(i);
                            if (streamLine.lineDefault && !TextUtils.isEmpty(streamLine.lineUrl)) {
                                useNewStreamToPlay(streamLine.lineUrl);
                                mLanscapeLineSelect.setLineList(dirInfoLineList);
                                mLanscapeLineSelect.setCurrentPosition(i);
                                videoPlayView.setLineInfo(streamLine.lineName);
                                // Returning true here skips both the arg1 checks and
                                // super.handleMessage.
                                return true;
                            }
                        }
                        useNewStreamToPlay(null);
                        return true;
                    }
                }
            } else if (msg.what == code13) {
                if (msg.obj != null) {
                    StreamBean2 bean = GsonUtil.parseJsonToBean((String) msg.obj, StreamBean2.class);
                    if (bean != null && !TextUtils.isEmpty(bean.rt)) {
                        mLanscapeLineSelect.setCurrentPosition(currentLinePosition);
                        String currentLineName = "默认";
                        if (currentLinePosition >= 0 && currentLinePosition < dirInfoLineList.size()) {
                            StreamBean.StreamLine streamLine = dirInfoLineList.get(currentLinePosition);
                            if (streamLine != null) {
                                currentLineName = streamLine.lineName;
                            }
                        }
                        videoPlayView.setLineInfo(currentLineName);
                        useNewStreamToPlay(bean.rt);
                        return true;
                    }
                }
            } else if (msg.what == code14) {//回看历史
                LiveSystemVideoPlayerActivityOld.History hJson = gson.fromJson(msg.obj.toString(),
                        LiveSystemVideoPlayerActivityOld.History.class);
                if (hJson != null && !TextUtils.isEmpty(hJson.rt)) {
                    String[] history = hJson.rt.split(",");
                    for (int i = 0; i < history.length; i++) {
                        watchTimesSet.add(history[i]);
                    }
                }
                // watchTimeNum is reset to 0 here, so later reports in this path start from the
                // current video's own minutes.
                watchTimeNum = 0;
                int time1 = watchTimesSet.size();
                time2 = 0;
                for (int i = 0; !videoError && i < liveReplayInfo.backVideos.size(); i++) {
                    time2 += liveReplayInfo.backVideos.get(i).duration;
                    if (liveReplayInfo.backVideos.get(i).duration == 0) {
                        videoError = true;
                        time2 = 0;
                    }
                }
                if (!videoError && isAttendance == 1 && liveReplayInfo.studentInfo.isDoAttendance == 0 && time2 > 0 && time1 * 60 >= 0.8 * time2) {
                    makeSign();
                }
                // With fetched history the returned study time counts only this session's ticks.
                totalWatchTime = 0;

            } else if (msg.what == code15) {
                if (mCustomSelectVideoView != null && mCustomSelectVideoView.getVisibility() == View.VISIBLE) {
                    showChangeVideoWindow(View.GONE);
                }
            }
            // hideTime-- compares the old value: starting at 5, the bars hide on the sixth tick
            // after a reset and on every later tick until the next reset.
            if (msg.what == 30) {
                if (videoPlayView != null && videoPlayView.isPlaying()) {
                    if (hideTime-- <= 0) {
                        videoPlayView.setTopLayoutVisibility(View.GONE);
                        videoPlayView.setBottomLayoutVisibility(View.GONE);
                    }
                    int current = videoPlayView.getCurrentTime();
                    String time = FileUtil
                            .formatTimeMore(current);
                    videoPlayView.setCurrentTime(current, time);

                    // Counted only while playing and only when sign-in is possible; every 60
                    // counted ticks the minute mark is reported.
                    if (isAttendance == 1 && videoPlayView != null) {
                        if (playTime >= 60) {
                            playTime = 0;
                            // Rounds at the half minute: with watchTimeNum 6 and current 95, 95 /
                            // 60 is 1 and 95 % 60 is 35, above 30, so 6 + 1 + 1 = 8 is reported.
                            if ((current % 60) <= 30) {
                                watchTimeAllNum = watchTimeNum + current / 60;
                            } else {
                                watchTimeAllNum = watchTimeNum + current / 60 + 1;
                            }
                            sendRePlayWatchHistory();
                        }
                        playTime++;
                        totalWatchTime++;
                    }
                    // Progress past 1 that moved since the last tick counts as smooth; if playback
                    // had been stopped by a dialog, message 27 is posted once.
                    if (current > 1 && (current - lastCurrent) > 0) {
                        isSmooth = true;// 不卡顿
                        if (isStop) {
                            isStop = false;
                            handler.sendEmptyMessage(27);
                        }
                    } else {
                        isSmooth = false;// 卡顿
                    }
                    lastCurrent = current;
                }
            } else if (msg.what == 31) {//回看历史
                History hJson = gson.fromJson(msg.obj.toString(),
                        History.class);
                if (!TextUtils.isEmpty(hJson.rt)) {
                    String[] history = hJson.rt.split(",");
                    for (int i = 0; i < history.length; i++) {
                        watchTimesSet.add(history[i]);
                    }
                }
            } else if (msg.what == 1) {// 开始播放
                if (videoPlayView != null) {
                    if (!videoPlayView.isPlaying()) {
                        videoPlayView.play();
                    }
                }
                if (dialogIsShow && myFlowDialog != null) {
                    myFlowDialog.dismiss();
                    dialogIsShow = false;
                }
            } else if (msg.what == 0) {// 暂停，在此存储播放位置。
                if (videoPlayView != null && !dialogIsShow) {
                    currentPlayPosition = videoPlayView.getCurrentTime();
                    if (currentPlayPosition > 1000) {
                        config.setInt(AbleApplication.userId + videoUrl, currentPlayPosition);
                    }
                    if (myFlowDialog != null) {
                        if (hasVideoSize == 1) {
                            myFlowDialog.showMyFlowDialog(handler, liveReplayInfo.videoSize);
                        } else {
                            myFlowDialog.showWifiStatDialog(handler);
                        }
                        videoPlayView.pause();
                        isStop = true;
                        dialogIsShow = true;
                    }
                }

            } else if (msg.what == 22) {// 暂停并存储播放位置
                if (videoPlayView != null) {
                    currentPlayPosition = videoPlayView.getCurrentTime();
                    if (currentPlayPosition > 1000) {
                        config.setInt(AbleApplication.userId + videoUrl, currentPlayPosition);
                    }
                    videoPlayView.pause();
                }

            } else if (msg.what == 23) {// 开始播放
                if (videoPlayView != null) {
                    dialogIsShow = false;
                    videoPlayView.play();
                }
            } else if (msg.what == 24) {
                if (videoPlayView != null) {
                    currentPlayPosition = videoPlayView.getCurrentTime();
                    if (currentPlayPosition > 1000) {
                        config.setInt(AbleApplication.userId + videoUrl, currentPlayPosition);
                    }
                    isStop = true;
                    dialogIsShow = false;
                }

            } else if (msg.what == 25) {// 检测卡顿
                if (!isSmooth) {
                    AbleApplication.isFirstShowToast = true;
                }
            } else if (msg.what == 26) {
                if (videoPlayView != null && myFlowDialog != null) {
                    if (hasVideoSize == 1) {
                        myFlowDialog.showMyFlowDialog(handler, liveReplayInfo.videoSize);
                    } else {
                        myFlowDialog.showWifiStatDialog(handler);
                    }
                    currentPlayPosition = videoPlayView.getCurrentTime();
                    isStop = true;
                    dialogIsShow = true;
                }
            } else if (msg.what == 32) {
                String time = FileUtil
                        .formatTimeMore(timelongHome);
                videoPlayView.setCurrentTime(timelongHome, time);
                videoPlayView.play();
            } else if (msg.what == 33) {
                int timelong = videoPlayView.getCurrentTime();
                String time = FileUtil
                        .formatTimeMore(timelong);
                videoPlayView.setCurrentTime(timelong, time);
                toPlay();
            }
            // A failed sign request: the liveId is kept in preferences under userId +
            // "liveReplay.liveId", a log entry is sent, and isDoSign is reset so exit can retry;
            // returning false skips super.
            if (msg.arg1 == SIGN_SUCCESS) {//回看签到请求失败时
                isNeedSign = true;
                isDoSign = 0;
                SharedPreferenceUtil.putString(AbleApplication.userId + "liveReplay.liveId", String.valueOf(liveReplayInfo.liveId), this);
                signPostSave(String.valueOf(liveReplayInfo.liveId));
                return false;
            }
            if (msg.arg1 == code7) {

            } else if (msg.arg1 == code12) {//重新获取地址
                dirInfoLineList.clear();
                useNewStreamToPlay(null);
                return false;
            } else if (msg.arg1 == code13) {
                showToast("获取流地址失败");
            } else if (msg.arg1 == code14) {//获取历史记录失败，清零进度
                watchTimeNum = 0;
                time2 = 0;
                for (int i = 0; !videoError && i < liveReplayInfo.backVideos.size(); i++) {
                    time2 += liveReplayInfo.backVideos.get(i).duration;
                    if (liveReplayInfo.backVideos.get(i).duration == 0) {
                        videoError = true;
                        time2 = 0;
                    }
                }
                totalWatchTime = 0;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return super.handleMessage(msg);
    }

    /**
     * 显示url获取失败弹窗
     */
    private void showUrlDialog() {
        if (dialog == null) {
            dialog = new MyAlertDialog.Builder(RePlayNewActivity.this)
                    .setGravity(Gravity.CENTER).setMessage("视频地址获取失败，是否重新获取？")
                    .setButtonColor(R.color.common, Color.WHITE, R.color.common)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            getVideoUrl();
                        }
                    }).setNegativeButton("取消", null).create();
        }
        dialog.show();
    }

    /**
     * 回看历史
     */
    private class History {
        private String rt;
    }

    /**
     * One danmaku record as parsed by Gson: relativeTime is the offset text, msgBody a nested JSON
     * list.
     */
    public class DanMu {
        public String relativeTime;
        public String msgBody;
    }


    /**
     * 屏幕旋转
     */
    class MyOrientoinListener extends OrientationEventListener {

        public MyOrientoinListener(Context context) {
            super(context);
        }

        public MyOrientoinListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int screenOrientation = getRequestedOrientation();
            // Readings strictly between 225 and 315 request landscape, strictly between 45 and 135
            // reverse landscape; all other readings, including near-portrait ones, change nothing.
            if (orientation > 225 && orientation < 315) {// 左横屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    changeLauncherAuto(1);
            } else if (orientation > 45 && orientation < 135) {// 右横屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                    changeLauncherAuto(2);
            }

        }

    }

    /**
     * Type 1 requests landscape, any other type reverse landscape.
     */
    private void changeLauncherAuto(int type) {
        if (type == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * 接收亮屏、锁屏和解锁事件的广播
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {//开屏

            } else if (Intent.ACTION_SCREEN_OFF.equals(intent
                    .getAction())) {//锁屏
                if (videoPlayView != null)
                    videoPlayView.pause();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {//解锁
            }
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each touch-down, the keyboard is hidden from a pool thread whenever a focused view
        // has a window token; the event then goes on as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    if (getCurrentFocus() != null
                            && getCurrentFocus().getWindowToken() != null) {
                        try {
                            manager.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open line selector or video chooser and is consumed; a later press
        // exits.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLanscapeLineSelect != null && mLanscapeLineSelect.getVisibility() == View.VISIBLE) {
            showLandscapeLineWindow(View.GONE);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mCustomSelectVideoView != null && mCustomSelectVideoView.getVisibility() == View.VISIBLE) {
            showChangeVideoWindow(View.GONE);
            return true;
        }
        // Retries a sign-in that failed earlier before the result is built.
        if (isNeedSign) {
            makeSign();
        }
        Intent intent = new Intent();
        intent.putExtra("studyTotalTime", totalWatchTime);
        intent.putExtra("isDoSign", isDoSign);
        // A duration of 0 or less is replaced by the player's total time so the caller gets a real
        // video length.
        if (backVideo.duration <= 0 && videoPlayView != null) {
            backVideo.duration = videoPlayView.getTotalTime();
        }
        intent.putExtra("videoTime", backVideo.duration);
        // SIGN_SUCCESS (80) is the result code on every exit path; the extras carry study time,
        // sign state and video length.
        setResult(SIGN_SUCCESS, intent);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onVideoEvent(int what, Object... args) {
        try {
            if (what == 1) {
                hideTime = HIDE_TIME;

            } else if (what == 2) {
                if (mLanscapeLineSelect != null && mLanscapeLineSelect.getVisibility() == View.VISIBLE) {
                    showLandscapeLineWindow(View.GONE);
                } else if (mCustomSelectVideoView != null && mCustomSelectVideoView.getVisibility() == View.VISIBLE) {
                    showChangeVideoWindow(View.GONE);
                } else {
                    if (isNeedSign) {
                        makeSign();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("studyTotalTime", totalWatchTime);
                    intent.putExtra("isDoSign", isDoSign);
                    if (backVideo.duration <= 0 && videoPlayView != null) {
                        backVideo.duration = videoPlayView.getTotalTime();
                    }
                    intent.putExtra("videoTime", backVideo.duration);
                    setResult(SIGN_SUCCESS, intent);
                    finish();// 结束
                }
            } else if (what == 5) {
                toPlay();
            } else if (what == 12) {
                hideTime = HIDE_TIME;
            } else if (what == 14) {
            } else if (what == 15) {//跳转到指定进度
                if (args.length > 0) {
                    int progress = Integer.parseInt(args[0].toString());
                    videoPlayView.seekTo(progress);
                }
            } else if (what == 7) {
                showLandscapeLineWindow(View.VISIBLE);
            } else if (what == 26) {
                showChangeVideoWindow(View.VISIBLE);
            } else if (what == 24) {
            } else if (what == 25) {
                // Tag 4 marks a pause on exit; tag 7 or 3 pauses and sets isAutoPlay.
                if (checkVideoState(3)) {
                    isPauseExit = true;
                } else if (checkVideoState(2)) {
                    isAutoPlay = true;
                    videoPlayView.pause();
                }
            } else if (what == 16) {
            } else if (what == 17) {//start play
                hideTime = HIDE_TIME;
                if (videoPlayView != null) {
                    videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                    videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                }
                //检查当前视频时长是否为0
                if (backVideo.duration <= 0) {
                    backVideo.duration = videoPlayView.getTotalTime();
                    //更新当前视频时长
                    videoPlayView.setTotalTime(backVideo.duration);
                }
                //是否跳转播放
                if (changeUrlprogress > 0) {//跳转进度
                    videoPlayView.seekTo(changeUrlprogress);
                    changeUrlprogress = 0;
                }
            } else if (what == 19) {
            } else if (what == 23) {
            } else if (what == 20) {
                // Without a preceding event 21 the screen closes; after one, the current stream is
                // restarted through message 33 and the flag is cleared.
                if (!isVideoError) {
                    setResult(SIGN_SUCCESS);
                    finish();
                } else {
                    if (videoPlayView != null) {
                        handler.sendEmptyMessage(33);
                    }
                    isVideoError = false;
                }

            } else if (what == 21) {
                isVideoError = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the last played URL from the beginning of loading; with no URL yet, it clears the
     * toast and shows one saying the address is empty.
     */
    private void toPlay() {
        if (!TextUtils.isEmpty(videoUrl)) {
            isPlay = false;
            videoPlayView.startPlay(videoUrl, liveReplayInfo.liveName, backVideo.duration, true);
        } else {
            cancelToast(-1);
            showToast("播放地址为空");
        }
    }
}
