package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.RSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.vote.VoteDetailActivity;
import com.ralnoto.wisdomtree.vote.VoteDetailAdapter;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {

    private VlcMediaPlayerView mediaPlayerView;
    private ArrayList<VoteDetailActivity.AnswerInfo> ansInfo;
    private Context ctx;
    private boolean isEidt;
    // 是否签到过
    private boolean isSigned;
    private LiveReplayInfo liveinfo;
    private String signUrl;
    private String sendDataUrl;
    int b;
    private String urlVideo;
    private boolean isLandscape;
    private RelativeLayout rl_bottom;
    // live start time milli
    private long mLiveStartTime;
    // 是否已开始直播
    private boolean isStart;
    private CustomDialog customDialog;
    private MyAlertDialog dialog;
    private String mess;
    // stop thread
    private boolean stopThread;
    private String uuid;
    private MyProgressDialog pdVideo;
    // 上传问题的倒计时
    private int sendAskTime;
    private int videoTag;
    private int limitAskNum;
    private int limitDanmuNum;
    private VoteDetailAdapter adapter2;
    private MyListView vote_list_detail;
    private RelativeLayout vote_detail_layout;
    private ImageButton leftBtn_de;
    private InputMethodManager manager;

    private int screen;
    // 屏幕旋转
    private int screenchange;
    private boolean screenchangestate;
    private boolean isflag;

    private static final String logUrl = IP.HXAPP + "/appstudent/appserver/base/addLog";

    // 当前线路 下标
    private int streamIndex;
    private ArrayList<Line> lines;

    // A stream line. lineID is the value passed to changeLine when retrying.
    private class Line {
        private String lineName;
        private String lineID;
        private Boolean lineDefault;
        private String lineUrl;
    }

    private void initVoteDetail() {
        ansInfo = new ArrayList<VoteDetailActivity.AnswerInfo>();
        adapter2 = new VoteDetailAdapter(this, ansInfo);
        vote_list_detail = (MyListView) findViewById(R.id.vote_list_detail);
        vote_list_detail.setAdapter(adapter2);
        vote_detail_layout = (RelativeLayout) findViewById(R.id.vote_detail_layout);
        leftBtn_de = (ImageButton) findViewById(R.id.leftBtn_de);
        leftBtn_de.setOnClickListener(this);

    }


    private Dialog surveyDialog;
    private View surveyView;

    private void showSurveyDialog() {
        surveyDialog = new Dialog(ctx, R.style.dialogStyle);
        surveyView = View.inflate(ctx, R.layout.live_and_backwatch_dialog, null);
        TextView mess = (TextView) surveyView.findViewById(R.id.mess_live);

        TextView satisfiled = (TextView) surveyView.findViewById(R.id.sure_live);
        TextView discontent = (TextView) surveyView.findViewById(R.id.not_sure_live);
        discontent.setVisibility(View.VISIBLE);
        TextView title = (TextView) surveyView.findViewById(R.id.title);
        title.setText("满意度调查");
        mess.setText("同学你好\n请问对本次直播质量满意吗？");
        satisfiled.setText("满意");
        satisfiled.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is nulled after dismissing, so a second tap cannot dismiss it again. A
                // satisfied vote records state 1 and an unsatisfied vote records state 2.
                if (surveyDialog != null) {
                    surveyDialog.dismiss();
                    surveyDialog = null;
                }
                setSurveyState(1);
            }
        });
        discontent.setText("不满意");
        discontent.setTextColor(Color.parseColor("#cccccc"));
        discontent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (surveyDialog != null) {
                    surveyDialog.dismiss();
                    surveyDialog = null;
                }
                setSurveyState(2);
            }
        });

        // In landscape the dialog's width and height are swapped.
        if (!isLandscape) {
            surveyDialog.setContentView(surveyView, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        } else {
            surveyDialog.setContentView(surveyView, new ViewGroup.LayoutParams(AbleApplication.sHeight, AbleApplication.sWidth));
        }
        surveyDialog.show();
    }

    private void sendData() {
        // hashMap is a shared field. Clearing it first keeps keys from an earlier request out of
        // this one.
        hashMap.clear();
        hashMap.put("userID", AbleApplication.userId);
        hashMap.put("liveID", liveinfo.liveId + "");
        hashMap.put("deviceType", "3");
        hashMap.put("UUID", uuid);
        hashMap.put("projectType", "1");
        ThreadPoolUtils.execute(handler, sendDataUrl, hashMap, 9, 9);
    }

    /**
     * 签到请求
     *
     * @param liveCourseId
     *            直播ID
     */
    public void signPost(String liveCourseId) {
        // Any failure here, including from encryption, is only printed, and then no sign-in
        // request is sent.
        try {
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("recruitId", liveinfo.recruitId);
            hashMap.put("liveCourseId", liveCourseId);
            // The signed value is userId, recruitId and liveCourseId joined with no separator, in
            // this order. Reordering them changes the encrypted string.
            hashMap.put("secretStr", RSAHelper.encrypt(AbleApplication.userId + liveinfo.recruitId + liveCourseId));
            hashMap.put("appLive", "1");
            hashMap.put("versionKey", "1");
            ThreadPoolUtils.execute(handler, signUrl, hashMap, 12, 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signPostSave(String liveCourseId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("project", "android");

        // userId is left out entirely when it is null, not sent as an empty value.
        if (AbleApplication.userId != null) {
            map.put("userId", AbleApplication.userId);
        }
        map.put("module", "22");
        map.put("content", "直播签到:liveCourseId=" + liveCourseId);
        map.put("errorInfo", "直播签到");
        ThreadPoolUtils.execute(new Handler(), logUrl, map, -100);
    }

    @Override
    @SuppressLint("NewApi")
    public void surfaceCreated(SurfaceHolder arg0) {
        isWifi();
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }

    private ImageView pys;
    private ImageView qqs;
    private TextView btn2;
    private ImageView wes;
    private ImageView wbs;

    public void showWindow() {
        LayoutInflater layoutIn = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view;
        if (isLandscape) {
            view = layoutIn.inflate(R.layout.share_window_cross_screen, null);
            TextView shareLiveName = (TextView) view.findViewById(R.id.live_name);
            shareLiveName.setText(liveinfo.liveName);
        } else {
            view = layoutIn.inflate(R.layout.share_window, null);
        }
        LinearLayout newpopwindow = (LinearLayout) view.findViewById(R.id.share_window);

        newpopwindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the backdrop dismisses only a showing window and clears the field, so
                // the next showWindow builds a fresh one.
                if (shareWindow != null) {
                    if (shareWindow.isShowing()) {
                        shareWindow.dismiss();
                        shareWindow = null;
                    }
                }
            }
        });
        // 分享菜单栏中的文本ID
        btn2 = (TextView) view.findViewById(R.id.popmenu_btn2);
        // 分享到微圈
        wes = (ImageView) view.findViewById(R.id.share_wes);
        // 分享到朋友圈
        pys = (ImageView) view.findViewById(R.id.share_pys);
        // 分享到新浪微博
        wbs = (ImageView) view.findViewById(R.id.share_wbs);
        // 分享到QQ空间
        qqs = (ImageView) view.findViewById(R.id.share_qqs);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This dismisses but keeps shareWindow set, unlike the backdrop tap.
                shareWindow.dismiss();
            }
        });

        wes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Each share button clears earlier toasts, shows a wait message and closes the
                    // menu before sharing. Any exception is printed and swallowed.
                    cancelToast(-1);
                    showToast("请稍等，正在进入分享...");
                    shareWindow.dismiss();
                    // 分享到微圈
                    initWeChat(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pys.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    cancelToast(-1);
                    showToast("请稍等，正在进入分享...");
                    shareWindow.dismiss();
                    // 分享到朋友圈
                    initWeChat(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        wbs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    cancelToast(-1);
                    showToast("请稍等，正在进入分享...");
                    shareWindow.dismiss();
                    // 分享到到微博
                    initSina();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        qqs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    cancelToast(-1);
                    showToast("请稍等，正在进入分享...");
                    shareWindow.dismiss();
                    // 分享到QQ空间
                    qqTencentShare();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 创建一个PopupWindow对象
        shareWindow = new PopupWindow(view, -1, -1, true);
        // 需要设置一下此参数，点击外边可消失
        shareWindow.setBackgroundDrawable(new BitmapDrawable());
        shareWindow.setAnimationStyle(R.style.dialog_animation);
        // In portrait the menu is anchored to the bottom, and in landscape it is centred.
        if (!isLandscape) {// 非全屏显示
            shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        // Returning false means the error is not treated as handled, so MediaPlayer goes on to
        // call its completion listener, if one is set.
        return false;
    }

    // 系统直播播放
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the stream is prepared. pdVideo must already be created, and
        // it is dismissed only if it is still showing.
        mp.start();
        if (pdVideo.isShowing()) {
            pdVideo.dismiss();
        }
        progressBar.setVisibility(View.GONE);
    }

    private ProgressBar progressBar;

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Only a back press on key-down closes the screen. Result 300 is set only after a sign-in.
        // The superclass result is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            pd.dismiss();
            if (isSigned) {
                setResult(300);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMediaPlayStatus(int mediaPlayStatus, Object... obj) {
        try {
            String mess = "";
            // videoTag records every status, including ones the switch ignores. Only status 3 has
            // side effects here.
            videoTag = mediaPlayStatus;
            switch (videoTag) {
                case 1: {
                    mess = mediaPlayStatus + "===== 播放器初始化状态";
                    break;
                }
                case 2: {
                    mess = mediaPlayStatus + "===== 播放器准备状态";
                    break;
                }
                case 3: {
                    mess = mediaPlayStatus + "===== 播放器播放状态";
                    try {
                        // This is skipped when the activity is finishing, and any view error is
                        // swallowed so the barrage still resumes.
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE && !isFinishing()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (videoBarrage != null) {
                        videoBarrage.onResume();
                    }
                    break;
                }
                case 6: {
                    mess = mediaPlayStatus + "===== 播放器错误状态";
                    break;
                }
            }
            // With debugPrint fixed to false, the status text is built but never printed.
            boolean debugPrint = false;
            if (debugPrint) {
                System.out.println(mess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTopBarrageVisibility(int visibility) {
        if (barrageImg != null) {
            barrageImg.setVisibility(visibility);
        }
    }

    public void setShowBarrageLayout(int visibility) {
        if (showBarrageLayout != null) {
            showBarrageLayout.setVisibility(visibility);
        }
    }

    public void addBarrageView(View view) {
        if (showBarrageLayout != null) {
            showBarrageLayout.addView(view);
        }
    }

    private ImageView barrageImg;
    private CourseDirectoryBarrage videoBarrage;
    private LinearLayout showBarrageLayout;
    private LinearLayout barrageLayout;

    public boolean isEdit() {
        return isEidt;
    }

    public void showBarrageView(boolean isShow) {
        // The barrage input and the bottom bar are never visible at the same time.
        if (isShow) {
            barrageLayout.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
        } else {
            barrageLayout.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
        }
    }

    private void startCountTime() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                boolean isAppHome = false;
                // Background poller that runs about once a second until stopThread becomes true.
                // isAppHome is local to this loop and records whether playback was already paused
                // here, so pause and resume each fire once per change of isHome rather than on
                // every tick.
                while (!stopThread) {
                    try {
                        // 自动旋转是否开启
                        screenchange = Settings.System.getInt(getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION);
                        if (myOrientoinListener != null) {
                            // The orientation listener is toggled only when the system auto-rotate
                            // setting changes, tracked by screenchangestate. Turning it off also
                            // resets screen to 0.
                            if (screenchange == 1 && !screenchangestate) {
                                screenchangestate = true;
                                myOrientoinListener.enable();
                            } else if (screenchange == 0 && screenchangestate) {
                                screenchangestate = false;
                                screen = 0;
                                myOrientoinListener.disable();
                            }
                        }
                        if (!isflag) {
                            // 按home键
                            if (!isHome && !isAppHome) {
                                isAppHome = true;
                                // The pause and message 16 happen only if a player exists.
                                // isAppHome is set either way, so a missing player does not cause
                                // repeated attempts.
                                if (mediaPlayerView != null) {
                                    mediaPlayerView.videoPause();
                                    handler.sendEmptyMessage(16);
                                }
                            } else if (isHome && isAppHome) {
                                isAppHome = false;
                                // Resuming needs both a stream URL and a player. Otherwise the
                                // state flips back with nothing played.
                                if (urlVideo != null && mediaPlayerView != null) {
                                    mediaPlayerView.videoPlay();
                                }
                            }
                        }
                        // 开始直播
                        if (!isStart) {
                            // isStart is set before the call, so startWatchDataTime runs once, on
                            // the first tick at or after mLiveStartTime. A start time of 0
                            // triggers it on the first tick.
                            if (System.currentTimeMillis() >= mLiveStartTime) {
                                isStart = true;
                                startWatchDataTime();
                            }
                        }
                        // 问题 上传问题
                        if (sendAskTime >= 0) {
                            handler.sendEmptyMessage(24);
                        }
                        // The one-second sleep is the only pacing. If anything above it throws,
                        // for example a missing rotation setting, the catch skips the sleep and
                        // the counter reset, and the loop retries at once.
                        Thread.sleep(1000);

                        // The ask and danmu counters are cleared after each sleep, so any limit
                        // checked against them only spans roughly one second.
                        limitAskNum = 0;
                        limitDanmuNum = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showNameDialog(final int index) {
        // The dialog is built once and then reused. The index captured by the first call decides
        // the retry branch for every later call, whatever index those calls pass.
        if (dialog == null) {
            dialog = new MyAlertDialog.Builder(LiveSystemVideoPlayerActivityOld.this).setGravity(Gravity.CENTER)
                    .setMessage("直播流地址获取失败，请检查网络是否连接？如果网络没有问题，请点击确定重新获取。")
                    .setButtonColor(R.color.common, Color.WHITE, R.color.common)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This dialog is the callback parameter, which shadows the field, so
                            // this dismisses the clicked dialog and leaves the field set for
                            // reuse.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // 重新跑接口获取直播流
                            if (index == 1) {
                                getLiveStream();
                            } else {
                                // Retrying the current line needs a non-empty list and an in-range
                                // streamIndex. Otherwise the click only closes the dialog.
                                if (lines != null && !lines.isEmpty() && streamIndex < lines.size()) {
                                    changeLine(lines.get(streamIndex).lineID);
                                }
                            }

                        }
                    }).setNegativeButton("取消", null).create();
        }
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Keyboard hiding is handed to the thread pool on every finger-down. The touch still
            // reaches the normal dispatch below whatever happens there.
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    hideSoftKeyBoard();
                }
            });
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard() {
        // getCurrentFocus can be null when no view has focus, so both it and its window token are
        // checked before use.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示提示对话框
     */
    private void showDialog(String title, int num, Object object, boolean showTime, CharSequence... msg) {
        // Nothing is shown once the activity is finishing. The dialog is built once, and its
        // 5-second show time is reapplied on every call.
        if (!isFinishing()) {
            if (customDialog == null) {
                customDialog = new CustomDialog(this).setBackgroundColor(getResources().getColor(android.R.color.white))
                        .setOnPositiveButtonClickListener(this);
                customDialog.setCancelable(true);
                customDialog.setPositiveButtonText("我知道了");
                // 覆盖弹框以外区域点击事件
                customDialog.setCanceledOnTouchOutside(false);
            }
            customDialog.setShowTime(5);
            customDialog.show(title, num, object, showTime, msg);
        }
    }

    public PopupWindow shareWindow;
    private MyOrientoinListener myOrientoinListener;

}
