/*
 * Plays one audio or video file named by the intent, either straight from its path or, when an
 * interface data id is given and index is not 1, by first fetching a list of stream lines from the
 * server and playing the default one. A pool-thread loop posts a tick to handler every second
 * while isRun is true. handleMessage sends ticks to countTimeAction, which updates the progress
 * text and counts hideTime down to hide the control bars. It sends line-list (code2) and
 * line-switch (code3) replies to useNewStreamToPlay. Player events reach onVideoEvent and
 * connectivity messages reach handlerWifi, and both paths share hideTime, isPlay, isError,
 * currentTime and videoPath. initData must run before initView and before the branches in
 * onCreate, because from, index and interfaceDataId decide which views are hidden.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.bean.StreamBean;
import com.ralnoto.wisdomtree.course.course.activity.bean.StreamBean2;
import com.ralnoto.wisdomtree.course.course.activity.widget.CustomSelectLineView;
import com.ralnoto.wisdomtree.course.course.activity.widget.SpinnerLinePopupWindow;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.utils.CollectionsUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcVideoPlayView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyDialog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives player events through onVideoEvent and taps on the cover image through onClick.
 * handleMessage overrides the base class and receives the messages posted to the inherited
 * handler.
 */
public class HomeworkVideoplayActivity extends BaseActivity implements
        VlcVideoPlayView.OnVideoEventListener, View.OnClickListener {
    private VlcVideoPlayView videoPlayView;

    /**
     * initData sets this from the path suffix: 1 for mp3 or wma, 2 for the listed video suffixes,
     * and 0 for anything else. A value of 1 hides the zoom button and shows the music cover image.
     */
    private int from;// 1 音频，2 视频
    /**
     * Read from the intent with a default of 0. A value greater than 0, with index not equal to 1,
     * makes the activity fetch its stream lines from the server instead of playing videoPath
     * directly.
     */
    private int interfaceDataId;
    /**
     * Refilled in place with clear and addAll, so the same list object is shared by both line
     * windows and the code3 reply handler.
     */
    private ArrayList<StreamBean.StreamLine> dirInfoLineList;
    private SpinnerLinePopupWindow spinnerLineWindow;// 竖屏线路选择窗口

    // 线路选择框显示/隐藏动画监听
    public ViewPropertyAnimatorListener mAnimatorShowListenerP;
    /**
     * The portrait listener hides both control bars when its animation starts. The landscape
     * listener hides them only after the landscape window's show animation ends.
     */
    public ViewPropertyAnimatorListener mAnimatorShowListenerL;
    /**
     * Used every time the landscape line window is hidden. At the end it brings back both control
     * bars, restarts the hide countdown, sets the view to GONE and resets its translation to 0, so
     * the next show animation starts from rest.
     */
    public ViewPropertyAnimatorListener mAnimatorGoneListener;

    private CustomSelectLineView mLanscapeLineSelect;// 横屏线路选择窗口

    /**
     * code1 marks a timer tick. code2 and code3 are each passed twice to ThreadPoolUtils.execute.
     * handleMessage matches them against msg.what and, for code2, also against msg.arg1.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;

    // 获取视频线路列表
    private String GET_STREAM_URL = IP.HXAPP + "/appstudent/student/live/getLineList";

    // 切换视频流
    private String CHANGE_STREAM_URL = IP.HXAPP + "/appstudent/student/live/changeLine";

    /**
     * Read from the intent with a default of 0. A value of 1 plays videoPath directly and hides
     * the line selector, whatever interfaceDataId holds.
     */
    private int index;

    /**
     * With hideNum 5, countTimeAction checks 5, 4, 3, 2, 1 and 0 before hiding. The bars therefore
     * disappear on about the sixth tick of playback after the last interaction.
     */
    private int hideNum = 5;//控制条自动隐藏秒数
    private int hideTime = hideNum;//控制条剩余显示时间

    /**
     * Set true in onCreate before startTime is called, and cleared by destroyPlayer, onDestroy and
     * stopVideo. The tick loop exits the next time it reads this flag as false.
     */
    private boolean isRun = false;
    /**
     * useNewStreamToPlay clears this flag, so the next event 17 is treated as a fresh start and
     * seeks back to currentTime.
     */
    private boolean isPlay = false;//是否已开始播放
    /**
     * Set by event 21 and cleared by event 17. Event 17 then seeks back to the position saved when
     * the error occurred.
     */
    private boolean isError = false;
    /**
     * Stays 0 until the first event 17 reads the total time from the player. The value is then
     * passed to every startPlay call.
     */
    private int videoSize = 0;//视频总时长
    /**
     * Starts true and stays true until onResume. While it is true, event 17 pauses playback
     * through stopVideo instead of showing the controls.
     */
    private boolean isActivityStop = true;//界面是否处于停止状态

    private int netState = 1;
    private MyAlertDialog netStateDialog;
    private boolean isNetPause = false;
    /**
     * Restored by event 17 only when it is more than 3 away from both ends of videoSize.
     */
    private int currentTime;//切换线路时的播放进度
    /**
     * Created lazily on resume and set back to null after release on pause, so each resume starts
     * from a new lock.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set only from a code2 reply, and sent as uuid with each changeLine request.
     */
    private String dataUuid;//线路数据的uuid
    private int playWay = 1;
    /**
     * Updated when a line switch is requested, before the reply arrives. The code3 reply marks
     * this position in both windows and uses it to look up the line name.
     */
    private int currentLinePosition;//当前线路
    private boolean isPlayed = false;

    private WifiBroadCastReceiver wifiReceiver;
    /**
     * Shown by handlerWifi message 0. dialogIsShow records that it is showing, so message 1
     * dismisses it.
     */
    private MyDialog mWifiStatDialog;
    private boolean dialogIsShow = false;
    /**
     * Starts as the intent path and is replaced by any non-empty stream URL passed to
     * useNewStreamToPlay. Later replays and retries reuse the replaced value.
     */
    private String videoPath;
    private ImageView mPic;
    /**
     * Set by destroyPlayer, so onDestroy does not queue a second destroy after destoryView has
     * already queued one.
     */
    private boolean playerDestroyed = false;

    /**
     * Listens for the connectivity change action and passes handlerWifi to the receiver. onDestroy
     * unregisters it, which pairs with the single call made from onCreate.
     */
    public void resgistWifiReceiver() {
        wifiReceiver = new WifiBroadCastReceiver(handlerWifi);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Created on the main thread while the activity is built, so its messages are handled on that
     * thread. Message 22 pauses, 24 stops, 0 pauses and opens the Wi-Fi dialog, 1 resumes and
     * closes that dialog, and 23 reloads the source. Each playback action needs a non-empty
     * videoPath and a player.
     */
    private Handler handlerWifi = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    if (!TextUtils.isEmpty(videoPath) && videoPlayView != null) {
                        videoPlayView.pause();
                    }
                    break;
                case 23:
                    // Follows the same choice as the retry button in showPathDialog. With index 1
                    // or no interface id it replays videoPath, otherwise it asks the server for
                    // the line list again.
                    if (index == 1) {
                        useNewStreamToPlay(videoPath);
                    } else {
                        if (interfaceDataId > 0) {
                            getVideoUrl();
                        } else {
                            useNewStreamToPlay(videoPath);
                        }
                    }
                    dialogIsShow = false;
                    break;
                case 24:
                    if (!TextUtils.isEmpty(videoPath) && videoPlayView != null) {
                        videoPlayView.stop();
                    }
                    dialogIsShow = false;
                    break;
                case 0:
                    if (!TextUtils.isEmpty(videoPath) && videoPlayView != null) {
                        videoPlayView.pause();
                    }
                    // Playback is paused before the dialog opens, so it does not keep running
                    // behind the dialog.
                    mWifiStatDialog.showWifiStatDialog(handlerWifi);
                    dialogIsShow = true;
                    break;
                case 1:
                    if (!TextUtils.isEmpty(videoPath) && videoPlayView != null) {
                        // If resuming throws, toPlay restarts playback from videoPath through
                        // startPlay instead.
                        try {
                            videoPlayView.play();
                        } catch (Exception e) {
                            toPlay();
                        }
                    }
                    if (dialogIsShow) {
                        mWifiStatDialog.dismiss();
                    }
                    break;
                case 25:
                    AbleApplication.isFirstShowToast = true;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData fills from, index and interfaceDataId, and initView reads from, so the two
        // calls must stay in this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_videoplay);
        initData();
        initView();
        isRun = true;
        resgistWifiReceiver();
        // Direct playback with index 1: audio also hides the zoom button, and the line selector is
        // always hidden. None of these branches starts playback in onCreate itself.
        if (index == 1) {
            if (from == 1) {
                videoPlayView.setBottomZoomVisibility(View.GONE);
            }
            videoPlayView.setLineLayoutVisiable(View.GONE);
        } else {
            // Only this path builds the two line windows. The code2 and code3 handlers later use
            // both windows without null checks, and getVideoUrl is reached only under this same
            // condition.
            if (interfaceDataId > 0) {
                if (from == 1) {
                    videoPlayView.setBottomZoomVisibility(View.GONE);
                }
                initSpinnerAndLandscapeLineWindow(); // 初始化切换线路弹框
                int wifi = FileUtil.getNetWork(this);
                // The line list is requested here only when getNetWork returns 1. For any other
                // value no request is sent from onCreate.
                if (1 == wifi) {
                    getVideoUrl();
                }
            } else {
                videoPlayView.setBottomZoomVisibility(View.GONE);
                videoPlayView.setLineLayoutVisiable(View.GONE);
            }


        }
        // Must run after isRun is set to true, or the tick loop would exit on its first check.
        startTime();
    }

    private void initData() {
        dirInfoLineList = new ArrayList<>();
        interfaceDataId = getIntent().getIntExtra("interfaceDataId", 0);
        videoPath = getIntent().getStringExtra("videopath");
        // The intent must carry a non-null "videopath", because toLowerCase is called on it. Any
        // suffix not listed leaves from at 0 and uses the video message.
        if (videoPath.toLowerCase().endsWith("mp3") || videoPath.toLowerCase().endsWith("wma")) {
            from = 1;
            text = "音频文件获取失败，请重新获取！";
        } else if (videoPath.toLowerCase().endsWith("avi") || videoPath.toLowerCase().endsWith("mkv") || videoPath.toLowerCase().endsWith("mov") || videoPath.toLowerCase().endsWith("wmv") || videoPath.toLowerCase().endsWith("mp4")) {
            from = 2;
            text = "视频文件获取失败，请重新获取！";
        } else {
            text = "视频文件获取失败，请重新获取！";
        }
        // 211: Created here because handlerWifi message 0 calls it without a null check.
        index = getIntent().getIntExtra("index", 0);
        mWifiStatDialog = new MyDialog(this);
        // Builds the animator listeners before any line window can be shown or hidden with them.
        initListener();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        videoPlayView = (VlcVideoPlayView) findViewById(R.id.videoPlayView);
        // Registering this activity routes player events to onVideoEvent.
        videoPlayView.changerSurfaceView();
        videoPlayView.setOnVideoEventListener(this);
        // Tapping the player restarts the countdown. The bars are left as they are while the tag
        // is 0 (checkVideoState(-1)), or for types 5 and 6. Otherwise both bars are hidden only
        // when both are visible, and any mixed state shows both.
        videoPlayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideTime = hideNum;
                if (videoPlayView != null) {
                    if (checkVideoState(-1)) {
                        //此状态下不切换控制条

                    } else if (checkVideoState(5) || checkVideoState(6)) {
                        //此状态下不切换控制条

                    } else {//切换控制条显示状态
                        if (videoPlayView.getBottomLayoutVisibility() == View.VISIBLE
                                && videoPlayView.getTopLayoutVisibility() == View.VISIBLE) {
                            videoPlayView.setBottomLayoutVisibility(View.GONE);
                            videoPlayView.setTopLayoutVisibility(View.GONE);
                        } else {
                            videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                            videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // These player features are always hidden on this screen.
        videoPlayView.setChapterState(View.GONE);

        videoPlayView.setRateState(View.GONE);
        videoPlayView.setTopNameState(View.GONE);
        videoPlayView.setLockVisible(View.GONE);
        videoPlayView.setForumImagState(View.GONE);
        mPic = ((ImageView) findViewById(R.id.pic));
        mPic.setOnClickListener(this);
        // For audio the cover image is one third of sHeight tall with a top margin of one third,
        // so it fills the middle band. For example, sHeight 1920 gives a height of 640 starting at
        // 640.
        if (from == 1) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AbleApplication.sHeight / 3);
            layoutParams.setMargins(0, AbleApplication.sHeight / 3, 0, 0);
            mPic.setLayoutParams(layoutParams);
            Glide.with(this).load(R.drawable.music_default_pic).into(mPic);
        } else {
            mPic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        netState = FileUtil.getNetWork(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that event 17 shows the controls instead of pausing.
        isActivityStop = false;
        screenWakeLock(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenWakeLock(false);
    }

    /**
     * 获取或释放屏幕常亮锁
     *
     * @param isResume onResume or onPause
     */
    @SuppressLint("Wakelock")
    private void screenWakeLock(boolean isResume) {
        try {
            if (isResume) {
                // The lock is created only when none is held. A FULL_WAKE_LOCK keeps the screen on
                // while playback is in front.
                if (wakeLock == null) {
                    PowerManager pm = (android.os.PowerManager) this
                            .getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm
                            .newWakeLock(
                                    PowerManager.FULL_WAKE_LOCK,
                                    "Screen Lock");
                } // 唤醒屏幕
                wakeLock.acquire();
            } else {
                // The lock is released only if it is still held, then set to null so the next
                // resume creates a new one. Any exception is printed and swallowed.
                if (wakeLock != null && wakeLock.isHeld()) { // 休眠屏幕
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Marks the activity as stopped, so a later event 17 pauses playback. closeDialog comes
        // from the base class and is given both dialog references, either of which may be null.
        isActivityStop = true;
        closeDialog(netStateDialog);
        closeDialog(pathDialog);
        isActivityStop = true;
        super.onStop();
    }

    /**
     * Shared by the back key and by event 2 in portrait. It queues the player teardown and then
     * finishes the activity.
     */
    private void destoryView() {
        destroyPlayer();
        finish();
    }

    /**
     * Clearing isRun ends the tick loop. The player is destroyed on a pool thread.
     */
    private void destroyPlayer() {
        // isRun is cleared first so the tick loop stops posting. playerDestroyed is set before the
        // task is queued, so onDestroy sees it straight away.
        isRun = false;
        if (videoPlayView != null) {
            playerDestroyed = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread, so the player teardown can finish after onDestroy has
                    // returned.
                    videoPlayView.destroy();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        isRun = false;
        // Destroys the player when destoryView did not already do so.
        if (!playerDestroyed) {
            destroyPlayer();
        }
        // Drops pending ticks and network replies, so none of them runs handleMessage after the
        // views are released.
        handler.removeCallbacksAndMessages(null);
        if (videoPlayView != null) {
            videoPlayView.removeAllCallback();
        }
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    /**
     * The three listeners differ in when they act. P hides the bars at the start, L hides them at
     * the end, and Gone shows them again at the end.
     */
    private void initListener() {
        mAnimatorShowListenerP = new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                if (videoPlayView != null) {
                    videoPlayView.setTopLayoutVisibility(View.GONE);
                    videoPlayView.setBottomLayoutVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(View view) {

            }

            @Override
            public void onAnimationCancel(View view) {

            }
        };

        mAnimatorShowListenerL = new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                if (videoPlayView != null) {
                    videoPlayView.setTopLayoutVisibility(View.GONE);
                    videoPlayView.setBottomLayoutVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        };
        mAnimatorGoneListener = new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                if (videoPlayView != null) {
                    hideTime = hideNum;
                    videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                    videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                }
                // The window is set to GONE and its translation is reset to 0 only after the hide
                // animation ends.
                view.setVisibility(View.GONE);
                view.setTranslationX(0);
                view.setTranslationY(0);
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        };
    }

    private void getVideoUrl() {
        // hashMap is shared with getVideoLineUrl. It is cleared so that uuid and lineId left from
        // a line switch are not sent with getLineList. The reply comes back to handleMessage with
        // what equal to code2.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("videoId", "" + interfaceDataId);
        ThreadPoolUtils.execute(handler, GET_STREAM_URL, hashMap, code2, code2);
    }

    /**
     * 获取不同线路视频地址
     *
     * @param lineId 线路id
     */
    private void getVideoLineUrl(String lineId) {
        // Sends the uuid from the last code2 reply together with the chosen lineId. The reply
        // comes back as code3.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("videoId", "" + interfaceDataId);
        hashMap.put("uuid", dataUuid);
        hashMap.put("lineId", lineId);
        ThreadPoolUtils.execute(handler, CHANGE_STREAM_URL, hashMap, code3, code3);
    }

    /**
     * 开始播放视频流，请判断播放源是否为空
     */
    private void useNewStreamToPlay(String stream) {
        // The line selector's visibility follows only whether a stream was passed in, not the
        // index value.
        if (videoPlayView != null) {
            if (!TextUtils.isEmpty(stream)) {
                videoPlayView.setLineLayoutVisiable(View.VISIBLE);
            } else {
                videoPlayView.setLineLayoutVisiable(View.GONE);
            }
            // Cleared so the next event 17 seeks to the saved currentTime. Without this, a line
            // switch would restart from the beginning.
            isPlay = false;
            //传入不为空时替换播放地址
            if (!TextUtils.isEmpty(stream)) {
                videoPath = stream;
            }

            try {
                // Always plays videoPath. That is the new stream when one was given, or the
                // previous source when stream is empty.
                videoPlayView.startPlay(videoPath, "", videoSize, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化线路选择弹出框
     */
    @SuppressWarnings("deprecation")
    public void initSpinnerAndLandscapeLineWindow() {
        // 竖屏窗口
        if (spinnerLineWindow == null) {
            spinnerLineWindow = new SpinnerLinePopupWindow(this);
            spinnerLineWindow.setLineList(dirInfoLineList);
            spinnerLineWindow
                    .setOnItemClickListener(new SpinnerLinePopupWindow.OnItemClickListener() {
                        @Override
                        public void onItemClick(View parent, int position) {

                            // While the tag is 1 or 2, switching is refused and the window's
                            // highlight is moved back to the line currently playing.
                            if (checkVideoState(0) || checkVideoState(1)) {
                                // 正在加载中，不能再次点击
                                showToast("努力加载中...请稍后再试");
                                spinnerLineWindow
                                        .setCurrentPosition(currentLinePosition);

                                return;
                            }

                            if (CollectionsUtil.isListEmpty(dirInfoLineList)) {
                                // 线路为空
                                return;
                            }
                            if (position >= 0
                                    && position < dirInfoLineList.size()) {
                                // The playing position is saved before the request, so the event
                                // 17 that follows the new stream can seek back to it.
                                currentTime = videoPlayView.getCurrentTime();// 保存需要跳转播放的视频点
                                String lineId = dirInfoLineList.get(position).lineID;
                                getVideoLineUrl(lineId);
                                // Updated when the request is sent, before the server confirms it.
                                // A failed code3 reply leaves this index pointing at a line that
                                // is not playing.
                                currentLinePosition = position;
                            }
                        }
                    });
        }
        if (mLanscapeLineSelect == null) {
            // 横屏窗口
            mLanscapeLineSelect = (CustomSelectLineView) findViewById(R.id.custom_select_view);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLanscapeLineSelect
                    .getLayoutParams();
            // Places the landscape window two thirds of sHeight from the left. For example,
            // sHeight 1920 gives a left margin of 1280.
            layoutParams.leftMargin = AbleApplication.sHeight / 3 * 2;
            mLanscapeLineSelect.setLayoutParams(layoutParams);

            mLanscapeLineSelect.setLineList(dirInfoLineList);
            mLanscapeLineSelect
                    .setOnItemClickListener(new com.ralnoto.wisdomtree.course.course.activity.widget.CustomSelectLineView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View parent, int position) {
                            if (checkVideoState(0) || checkVideoState(1)) {
                                // 正在加载中，不能再次点击
                                showToast("努力加载中...请稍后再试");
                                mLanscapeLineSelect
                                        .setCurrentPosition(currentLinePosition);
                                return;
                            }

                            // 线路不为空且位置有效时切换
                            if (!CollectionsUtil.isListEmpty(dirInfoLineList)
                                    && position >= 0
                                    && position < dirInfoLineList.size()) {
                                currentTime = videoPlayView.getCurrentTime();// 保存需要跳转播放的视频点
                                String lineId = dirInfoLineList.get(position).lineID;
                                getVideoLineUrl(lineId);
                                currentLinePosition = position;
                            }
                            mLanscapeLineSelect.setVisibilityWithAnimation(
                                    View.GONE, mAnimatorGoneListener);
                        }
                    });
        }
    }

    /**
     * 竖屏线路选择
     *
     * @param location 线路按钮在窗体中的坐标
     */
    private void showPortraitSpinnerLineWindow(int[] location) {
        // The list is set again before showing. The y offset subtracts the popup height so its
        // bottom edge sits on the button's top. For example, a button at y 900 with a 300-high
        // popup gives y 600.
        spinnerLineWindow.setLineList(dirInfoLineList);
        spinnerLineWindow.showAtLocation(videoPlayView, Gravity.NO_GRAVITY,
                location[0], location[1] - spinnerLineWindow.getViewHeight());
    }

    /**
     * 显示或者隐藏线路切换框
     *
     * @param visiable View.VISIBLE 显示，其他值隐藏
     */
    public void showLandscapeLineWindow(int visiable) {
        // The list is set after the show animation starts. Any value other than VISIBLE hides the
        // window with the Gone listener.
        if (visiable == View.VISIBLE) {
            mLanscapeLineSelect.setVisibilityWithAnimation(View.VISIBLE,
                    mAnimatorShowListenerL);
            mLanscapeLineSelect.setLineList(dirInfoLineList);
        } else {
            mLanscapeLineSelect.setVisibilityWithAnimation(View.GONE,
                    mAnimatorGoneListener);
        }
    }

    private void startTime() {

        // Posts code1 about once per second until isRun is false. Exceptions, including an
        // interrupted sleep, are printed and the loop carries on.
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                while (isRun) {
                    try {
                        handler.sendEmptyMessage(code1);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    @SuppressLint("NewApi")
    public boolean handleMessage(Message msg) {
        try {
            // A tick returns false straight after updating progress and never reaches
            // super.handleMessage.
            if (msg.what == code1) {// 倒计时
                countTimeAction();
                return false;
            } else if (msg.what == code2) {// 视频流获取
                // Setting arg1 to -1 keeps the code2 and code3 branches away from the arg1 ==
                // code2 check further down.
                msg.arg1 = -1;
                if (msg.obj != null) {
                    StreamBean streamBean = GsonUtil
                            .parseJsonToBean((String) msg.obj, StreamBean.class);
                    if (streamBean != null && streamBean.rt != null
                            && !CollectionsUtil.isListEmpty(streamBean.rt.lines)) {
                        // The list is replaced only when the reply holds at least one line. Empty,
                        // null or unparsable replies go to the path dialog instead.
                        dirInfoLineList.clear();
                        dirInfoLineList.addAll(streamBean.rt.lines);
                        dataUuid = streamBean.rt.uuid;
                        String videoUrl = "";
                        // The first line that is marked default and has a non-empty URL wins, and
                        // its index i is marked in both windows. For example, lines [A, B] with
                        // only B as default plays B and marks position 1.
                        for (int i = 0; i < streamBean.rt.lines.size(); i++) {
                            StreamBean.StreamLine streamLine = streamBean.rt.lines.get(i);
                            if (streamLine.lineDefault && !TextUtils.isEmpty(streamLine.lineUrl)) {
                                videoUrl = streamLine.lineUrl;
                                useNewStreamToPlay(videoUrl);
                                // Both windows exist here, because getVideoUrl is only called on
                                // the index != 1, interfaceDataId > 0 path, where onCreate builds
                                // them.
                                mLanscapeLineSelect
                                        .setLineList(dirInfoLineList);
                                spinnerLineWindow
                                        .setLineList(dirInfoLineList);
                                spinnerLineWindow.setCurrentPosition(i);
                                mLanscapeLineSelect.setCurrentPosition(i);
                                videoPlayView.setLineInfo(streamLine.lineName);
                                return true;
                            }
                        }
                        //没有可用的默认线路
                        showPathDialog();
                        return true;

                    } else {//没有线路数据
                        showPathDialog();
                    }
                } else {
                    //没有返回数据
                    showPathDialog();
                }

            } else if (msg.what == code3) {// 选择视频流
                msg.arg1 = -1;
                if (msg.obj != null) {
                    StreamBean2 streamBean2 = GsonUtil
                            .parseJsonToBean((String) msg.obj, StreamBean2.class);
                    // rt holds the new stream URL. A null reply or an empty rt skips this block
                    // and falls through to super.handleMessage without a dialog.
                    if (streamBean2 != null
                            && !TextUtils.isEmpty(streamBean2.rt)
                    ) {
                        mLanscapeLineSelect.setCurrentPosition(currentLinePosition);
                        spinnerLineWindow.setCurrentPosition(currentLinePosition);
                        // The label falls back to this default when currentLinePosition is out of
                        // range or its entry is null.
                        String currentLineName = "默认";
                        if (currentLinePosition >= 0
                                && currentLinePosition < dirInfoLineList.size()) {
                            StreamBean.StreamLine streamLine = dirInfoLineList
                                    .get(currentLinePosition);
                            if (streamLine != null) {
                                currentLineName = streamLine.lineName;
                            }
                        }
                        videoPlayView.setLineInfo(currentLineName);
                        useNewStreamToPlay(streamBean2.rt);

                        return true;
                    }
                }
            }
            // Any other message whose arg1 equals code2 opens the path dialog.
            if (msg.arg1 == code2) {
                showPathDialog();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.handleMessage(msg);
    }

    /**
     * Runs only while the player reports that it is playing, so the hide countdown stops while
     * paused.
     */
    private void countTimeAction() {
        try {
            if (videoPlayView != null && videoPlayView.isPlaying()) {
                //显示当前进度时间
                int current = videoPlayView.getCurrentTime();
                isPlayed = true;
                String timeFormat = FileUtil.formatTime(current, false);
                videoPlayView.setCurrentTime(current, timeFormat);

                // The countdown only runs while the portrait line popup is closed. Once it reaches
                // 0, hideTime stays at 0, so every later tick hides the bars again until something
                // resets it.
                if ((spinnerLineWindow == null || !spinnerLineWindow.isShowing())) {
                    if (hideTime-- <= 0) {
                        videoPlayView
                                .setTopLayoutVisibility(View.GONE);
                        videoPlayView
                                .setBottomLayoutVisibility(View.GONE);
                        hideTime = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoEvent(int what, Object... obj) {
        try {
            if (what == 1) {
                hideTime = hideNum;
            } else if (what == 2) {
                hideTime = hideNum;
                if (videoPlayView != null && videoPlayView.isLandscape()) {
                    changeScreen();
                } else if (mLanscapeLineSelect != null && mLanscapeLineSelect.getVisibility() == View.VISIBLE) {
                    showLandscapeLineWindow(View.GONE);
                } else {
                    destoryView();
                }

            } else if (what == 5) {
                hideTime = hideNum;
                // Restarts from videoPath only when the tag is 4 or 5 (types 3 and 4).
                if (checkVideoState(3) || checkVideoState(4)) {
                    toPlay();
                }
            } else if (what == 11) {
                try {
                    videoPlayView.play();
                } catch (Exception e) {
                    toPlay();
                }
            } else if (what == 12) {
                hideTime = hideNum;
            } else if (what == 13) {
                hideTime = hideNum;
                changeScreen();
            } else if (what == 14) {
                hideTime = hideNum;
            } else if (what == 15) {
                hideTime = hideNum;
            } else if (what == 24) {
                // With index 1, tag 4 resumes the player and any other tag restarts through
                // toPlay. Both need getNetWork to return 1. With any other index only audio at tag
                // 4 resumes.
                if (index == 1) {
                    if (checkVideoState(3)) {
                        int wifi1 = FileUtil.getNetWork(HomeworkVideoplayActivity.this);
                        if (1 == wifi1) {
                            if (!TextUtils.isEmpty(videoPath) && videoPlayView != null) {
                                try {
                                    HomeworkVideoplayActivity.this.videoPlayView.play();
                                } catch (Exception e) {
                                    toPlay();
                                }
                            }
                        }
                    } else {
                        int wifi1 = FileUtil.getNetWork(HomeworkVideoplayActivity.this);
                        if (1 == wifi1 && !TextUtils.isEmpty(videoPath) && videoPlayView != null) {
                            toPlay();
                        }
                    }
                } else {
                    if (from == 1 && checkVideoState(3)) {
                        int wifi1 = FileUtil.getNetWork(HomeworkVideoplayActivity.this);
                        if (1 == wifi1) {
                            if (!TextUtils.isEmpty(videoPath) && videoPlayView != null) {
                                try {
                                    HomeworkVideoplayActivity.this.videoPlayView.play();
                                } catch (Exception e) {
                                    toPlay();
                                }
                            }
                        }
                    }
                }
            } else if (what == 25) {
                // Pauses unless the tag is 0, 5 or 6. Types 4 and 5 both check tag 5.
                if (videoPlayView != null && !checkVideoState(-1) && !checkVideoState(4) && !checkVideoState(5) && !checkVideoState(6)) {
                    videoPlayView.pause();
                }
            } else if (what == 17) {
                // While stopped, playback is paused and the tick loop is ended through stopVideo.
                if (isActivityStop) {
                    stopVideo();
                } else {
                    if (videoPlayView != null) {
                        //总时长未取到时重新设置
                        if (videoSize == 0) {
                            videoSize = videoPlayView
                                    .getTotalTime();
                            videoPlayView.setTotalTime(videoSize);
                        }
                        hideTime = hideNum;
                        videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                        videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                    }
                    //从保存的进度点继续播放
                    if (!isPlay) {
                        isPlay = true;
                        // Seeks only when the saved point is more than 3 in from both ends. With
                        // videoSize 600, a currentTime of 120 seeks, while 2 or 598 do not.
                        if (currentTime > 3 && currentTime < videoSize - 3) {
                            videoPlayView.seekTo(currentTime);
                        }
                    } else if (isError) {
                        isError = false;
                        if (currentTime > 3 && currentTime < videoSize - 3) {
                            videoPlayView.seekTo(currentTime);
                        }
                    }
                }
            } else if (what == 21) {
                //播放异常，记录当前进度
                isError = true;
                // The position is saved so the event 17 after recovery can seek back to it through
                // the isError branch.
                currentTime = videoPlayView.getCurrentTime();
            } else if (what == 7) {
                // In landscape the side window opens. In portrait the popup is anchored at obj[0],
                // and nothing happens if obj[0] is missing or is not a View.
                if (videoPlayView != null && videoPlayView.isLandscape()) {
                    showLandscapeLineWindow(View.VISIBLE);
                } else {
                    if (obj == null || obj.length == 0 || !(obj[0] instanceof View)) {
                        return;
                    } else {
                        View lineLayout = (View) obj[0];
                        int[] location = new int[2];
                        lineLayout.getLocationInWindow(location); // 获取其在窗体中的坐标
                        showPortraitSpinnerLineWindow(location);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVideo() {
        // Clearing isRun ends the tick loop. Pausing only happens at tag 3.
        isRun = false;
        if (videoPlayView != null && checkVideoState(2)) {
            videoPlayView.pause();
        }
    }

    private void toPlay() {
        // While AbleApplication.netWorkFlag is false, nothing restarts. A toast appears only at
        // tags 1 to 4.
        if (!AbleApplication.netWorkFlag) {
            if (checkVideoState(0) || checkVideoState(1) || checkVideoState(2) || checkVideoState(3)) {
                showToast("当前网络不佳,请稍后再试");
            }
        } else {
            if (videoPlayView != null) {
                // Restarts from videoPath, passing the known videoSize.
                videoPlayView.startPlay(videoPath, "", videoSize, true);
            }
        }
    }

    /**
     * Returns the duration string from the source's metadata, or "0" when setting the source or
     * reading it throws. Exceptions from setDataSource and extractMetadata are swallowed.
     */
    public static String getPlayTime(String mUri) {
        String playTime = "0";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (mUri != null) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                mmr.setDataSource(mUri, headers);
            }
            playTime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            // 获取失败时返回 "0"
        } finally {
            try {
                // Release happens in finally, so the retriever is freed on every path, including
                // failures.
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playTime;
    }

    /**
     * Toggles based on the player's current orientation. Going to portrait clears FULLSCREEN and
     * sets FORCE_NOT_FULLSCREEN. Going to landscape does the reverse. Exceptions are printed and
     * swallowed.
     */
    public void changeScreen() {
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            if (videoPlayView.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }

            getWindow().setAttributes(attrs);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // refreshView is given false so the player view relayouts after the window attributes
            // change.
            videoPlayView.refreshView(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检测当前状态
     *
     * @return 播放器是否处于 type 对应的状态
     */
    private boolean checkVideoState(int type) {
        boolean flag = false;
        if (videoPlayView != null) {
            if (type == -1) {
                if (videoPlayView.getVideoTag() == 0) {
                    flag = true;
                }
            } else if (type == 0) {
                if (videoPlayView.getVideoTag() == 1) {
                    flag = true;
                }
            } else if (type == 1) {
                if (videoPlayView.getVideoTag() == 2) {
                    flag = true;
                }
            } else if (type == 2) {
                if (videoPlayView.getVideoTag() == 3) {
                    flag = true;
                }
            } else if (type == 3) {
                if (videoPlayView.getVideoTag() == 4) {
                    flag = true;
                }
            } else if (type == 4) {
                if (videoPlayView.getVideoTag() == 5) {
                    flag = true;
                }
            } else if (type == 5) {
                if (videoPlayView.getVideoTag() == 5 && videoPlayView.getTotalTime() == videoPlayView.getCurrentTime()) {
                    flag = true;
                }
            } else if (type == 6) {
                if (videoPlayView.getVideoTag() == 6) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back in landscape only switches to portrait and consumes the key. In portrait the
            // player is torn down, and the key still reaches super.onKeyDown.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (videoPlayView.isLandscape()) {
                    changeScreen();
                    return true;
                } else {
                    destoryView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    private Dialog pathDialog;
    private TextView sure;
    private TextView cancle;
    /**
     * Set in initData as an audio or video error message. showPathDialog renders it as HTML.
     */
    private String text;


    /**
     * Creates a new dialog on every call and overwrites pathDialog. Its size is sWidth by sHeight
     * in portrait and swapped in landscape.
     */
    private void showPathDialog() {
        pathDialog = new Dialog(this, R.style.dialogStyle);
        View v = View.inflate(this, R.layout.live_and_backwatch_dialog, null);
        TextView mess = ((TextView) v.findViewById(R.id.mess_live));
        sure = ((TextView) v.findViewById(R.id.sure_live));
        cancle = ((TextView) v.findViewById(R.id.not_sure_live));
        cancle.setVisibility(View.VISIBLE);
        mess.setText(Html.fromHtml(text));
        sure.setTextColor(Color.parseColor("#17B592"));
        sure.setEnabled(true);
        sure.setText("重新获取");
        cancle.setEnabled(true);
        cancle.setText("退出");
        cancle.setTextColor(Color.parseColor("#999999"));
        //重新获取事件
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pathDialog != null) {
                    pathDialog.dismiss();
                    pathDialog = null;
                }
                // Retry follows the same source choice as onCreate: replay videoPath directly, or
                // fetch the line list again when an interface id is present.
                if (index == 1) {
                    useNewStreamToPlay(videoPath);
                } else {
                    if (interfaceDataId > 0) {
                        getVideoUrl();
                    } else {
                        useNewStreamToPlay(videoPath);
                    }
                }
            }
        });
        //退出事件
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pathDialog != null) {
                    pathDialog.dismiss();
                    pathDialog = null;
                }
                finish();
            }
        });
        if (!videoPlayView.isLandscape()) {
            pathDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        } else {
            pathDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sHeight, AbleApplication.sWidth));
        }

        // Clears the reference on any dismissal, so onStop's closeDialog and a later retry see
        // null instead of a dismissed dialog.
        pathDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (pathDialog != null) {
                    pathDialog.dismiss();
                    pathDialog = null;
                }
            }
        });
        pathDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Tapping the cover image always shows both bars and restarts the countdown, whatever
        // state the player is in.
        switch (v.getId()) {
            case R.id.pic:
                hideTime = hideNum;
                videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                break;
        }
    }
}
