package com.ralnoto.wisdomtree.livecourse.activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.livecourse.utils.ReportedData;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.widget.MyDialog;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, DialogInterface.OnKeyListener, TextWatcher,
        VlcMediaPlayerView.MediaPlayStatusClickListener {
    private WatchThread wt;
    private Context ctx;
    private MyProgressDialog pdVideo;

    private VlcMediaPlayerView mediaPlayerView;
    private String urlVideo;

    PowerManager.WakeLock m_wklk;
    private MyOrientoinListener myOrientoinListener;

    private ReportedData rd; // 点播上报数据
    private TimeRecord tr; // 定时线程

    private View vSignProgress, vSigned;
    private TextView tvProgress, tvProgressTop;

    private InputMethodManager manager;

    private HashSet watchTimesSet;        //已经观看的秒
    private long mLiveStartTime;        //直播开始时间
    private long courseContinueTime;    //直播持续时长

    private VoteView.OptionInfo optionInfo;
    private LinearLayout svStreamUrl;

    private TextView tvStream;
    private MyDialog mWifiStatDialog;
    private ProgressBar progressBar;
    private int from;
    private FrameLayout fl_examine;
    private LinearLayout barrageLayout;
    private TextView tvLiveProgress;
    private RelativeLayout rl_bottom,layout_top;
    private RelativeLayout rl_living,rl_notliving ;
    private ArrayList<Line> lines;

    private final int code1 = 1;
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
    private final int code12 = 12;
    private final int code13 = 13;
    private final int code14 = 14;
    private final int code15 = 15;
    private final int code16 = 16;
    private final int code17 = 17;
    private final int code18 = 18;
    private final int code19 = 19;
    private final int code20 = 20;
    private final int code21 = 21;
    private final int code22 = 22;
    private final int code23 = 23;
    private final int code24 = 24;
    private String signUrl = IP.HXAPP + "/appstudent/student/live/userMeetCourseSign";
    private String sendDataUrl = "http://heartbeat.example/message/liveHeartbeat";
    private String initUrl = IP.HXAPP + "/appstudent/student/live/courseInit";
    private String sendAskUrl = IP.HXAPP + "/appstudent/student/live/sendLiveQuestions";
    private String sendDanmuUrl = IP.HXAPP + "/appstudent/student/live/sendLiveBarrage";
     private String setLiveWatchHistoryUrl = IP.HXAPP + "/appstudent/student/live/updateMeetCourseProcess";
    private String getWatchHistoryUrl = IP.HXAPP + "/appstudent/student/live/getMeetCourseWatchTimesByLiveIdAndUserId";
    private String getStreamUrl = IP.HXAPP + "/appstudent/student/live/getLineList";
    private String getSatisfactUrl =IP.HXAPP + "/appstudent/student/live/findUserSatisfactByIds";
    private String getLineUrl = IP.HXAPP + "/appstudent/student/live/changeLine";
    private ArrayList<TalkUtils> talks = new ArrayList<>();
    private ArrayList<TalkUtils> danmus = new ArrayList<>();
 
    int a  = 0;
    int b = 1;
    private boolean isRefList = false;
    private boolean isVoteMake = false;
    private boolean isVoteResult = false;
    private boolean isVoteInfo = false;
    private int num = 0;
    private boolean isStart = false;
    private boolean isteavote = false;
 
    private boolean stopThread = false;
    private int barrageTime = 0;
    private boolean isEidt = false;
    private int sId = 0;
    private int eId = 20;
    private Integer investigate = -1;
    private int sendAskTime = -1;
    // Each spelling, punctuation and spacing variant is listed on its own.
    private String[] SensitiveVocabulary = {"签到", "签到？", "签到?", "签到!", "签到！", "签到。", "签到.", "签 到", "如何签到",
        "请问如何签到", "请问如何签到？", "请问如何签到?", "如何签到?", "如何签到？", "请问怎么签到", "请问怎么签到？", "请问怎么签到?",
        "怎么签到","怎么签到?" , "怎么签到？", "哪里签到", "请问哪里签到", "请问哪里签到？", "请问哪里签到?", "哪里签到?",
        "哪里签到？", "签到了", "签到啦","签到签到","签到签到签到签","签到签到签到签到","怎么签？","怎么签?"};
    private boolean isShared = false;
    private boolean showSatisfaction = false;
    private boolean isOpenDanmu = true;

    // The anonymous TypeToken subclasses keep the full type so Gson can build the inner response
    // classes.
    private Type idsType = new TypeToken<IdsResponse>() {}.getType();
    private Type proType = new TypeToken<ProblemResponse>() {}.getType();

    private boolean isChange = true;
    private boolean bannedType = false;
    private boolean StackFromBottomAsk = false;
    private boolean StackFromBottomDanmu = false;
    private int proState = 0;
    private int screenchange = 0;
    private boolean screenchangestate = false;
    private boolean isEventBus = false;
    private boolean isflag = false;
    private boolean dialogIsShow = false;
    boolean isProgress = false;
    private long t4 = 30000L;
    private long t5 = 0L;
    private long t6 = 0L;
    private boolean isBack = false;
    public class ProblemResponse {
        public VoteView.OptionInfo optionList;
    }
    public class IdsResponse {
        public VoteView.Problem problems;
    }

    private Handler handlerWifi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog gets this handler, so its choices come back as messages 23 and
                    // 24, which clear dialogIsShow.
                    mWifiStatDialog.showWifiStatDialog(handlerWifi);
                    mediaPlayerPause();
                    dialogIsShow = true;
                    break;
                case 1:
                    // Playback resumes only if a URL and player exist and isflag is clear.
                    // dialogIsShow is not reset here, so a later message 1 dismisses again.
                    if (urlVideo != null && mediaPlayerView != null && !isflag) {
                        mediaPlayerView.playByUrl(urlVideo, true);
                    }
                    if (dialogIsShow) {
                        mWifiStatDialog.dismiss();
                    }
                    break;
                case 22:
                    mediaPlayerPause();
                    break;
                case 23:
                    if (urlVideo != null && mediaPlayerView != null && !isflag) {
                        mediaPlayerView.playByUrl(urlVideo, true);
                    }
                    dialogIsShow = false;
                    break;
                case 24:
                    mediaPlayerPause();
                    dialogIsShow = false;
                    break;
                case 25:
                    progressBar.setVisibility(View.VISIBLE);
                    AbleApplication.isFirstShowToast = true;
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handlerLocal = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // obj holds the raw JSON. optionInfo is replaced only when the response carries an
                // optionList; otherwise the old value stays.
                ProblemResponse pr = gson.fromJson(msg.obj.toString(), proType);
                if (pr != null && pr.optionList != null) {
                    optionInfo = pr.optionList;
                    initResult(msg.obj.toString());
                }
            }
        }
    };

    public class WatchThread implements Runnable {

        @Override
        public void run() {
            // The countdown only moves while isHome is true. It counts down from 60 and fires once
            // it drops below zero, so it fires about every 61 seconds, then starts over at 60.
            while (!stopThread) {
                if (isHome) {
                    watchDataTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (watchDataTime < 0) {
                        handler.sendEmptyMessage(code23);
                        watchDataTime = 60;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on through both the window flag and a dim wake lock taken here. Each
        // acquire needs a matching release.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        m_wklk.acquire();
        setContentView(R.layout.livecourse_systemvideo_activity);
        ctx = this;
        if (pdVideo == null) {
            pdVideo = new MyProgressDialog(this, R.style.MyProgressDialog);
        }
        pdVideo.setMessage("正在加载！");
        pdVideo.setOnKeyListener(this);
        rd = new ReportedData();
        // A fresh 32-character hex id for every onCreate, so each opening reports as a new client.
        rd.clientId = UUID.randomUUID().toString().replace("-", "");
        tr = new TimeRecord();
        wt = new WatchThread();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Created before init() and the later calls so they are non-null from the start.
        watchTimesSet = new HashSet();
        lines = new ArrayList<Line>();
        init();
        getSatisfactInfo();
        myOrientoinListener =new MyOrientoinListener(this);
        startCountTime();

    }


    private View barrageEdit;
    private boolean isSigned = false;

    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case code2:
                    // t4 goes back to 30000 ms each time this message arrives, before the task is
                    // queued.
                    t4 = 30000L;
                    ThreadPoolUtils.execute(getInstance2());
                    break;
                case code3:
                    float N = 0;
                    if (msg != null && msg.obj != null) {
                        // obj must be a Float here or the cast throws; a missing obj counts as 0.
                        N = (Float) msg.obj;
                    }
                    // Going through String.valueOf rounds the value as printed, not its binary
                    // float form, so 2.5f gives 3 and 0.5f gives 1, while 0.4f gives 0 and still
                    // shows "0%".
                    int i = new BigDecimal(String.valueOf(N)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    if (N <= 0) {
                        tvProgress.setText("0%");
                        tvProgressTop.setText("签到进度0%");
                    } else if (N > 0 && N < 1) {
                        tvProgress.setText(i + "%");
                        tvProgressTop.setText("签到进度" + i + "%");
                    } else if (N >= 1 && N < 80) {
                        tvProgress.setText(i + "%");
                        tvProgressTop.setText("签到进度" + i + "%");
                    } else {
                        if (N < 100) {
                            tvProgressTop.setText("签到进度" + i + "%");
                        } else {
                            tvProgressTop.setText("签到进度100%");
                        }
                        vSigned.setVisibility(View.VISIBLE);
                        tvProgress.setVisibility(View.GONE);
                    }
                    // The bar is N dp wide up to 80, with N truncated, so 45.7 gives 45 dp. Past
                    // 80 it jumps straight to the full 100 dp, matching the switch to the signed
                    // mark above.
                    if (N <= 80) {
                        vSignProgress.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(ctx, (int) (N)),
                                DisplayUtil.dip2px(ctx, 14.0F)));
                    } else {
                        vSignProgress.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(ctx, 100.0F),
                                DisplayUtil.dip2px(ctx, 14.0F)));
                    }
                    break;
                case code4: // 学习满40%弹出问卷调查
                    long mLiveProgress = 0;
                    if (msg != null && msg.obj != null) {
                        // obj must be a Long here. Progress is compared against courseContinueTime
                        // in the same unit and shown divided by 1000.
                        mLiveProgress = (Long) msg.obj;
                    }
                    if(investigate == 0 && !isSurvey){
                        // Strictly more than 40% of the course length, e.g. a length of 3600000
                        // needs progress above 1440000. This runs only while investigate is 0 and
                        // no survey was taken.
                        if (mLiveProgress > courseContinueTime * 0.4) {
                            showSatisfaction = true;
                            // The survey entry follows the top bar, so it only appears when the
                            // controls are showing.
                            if (layout_top.getVisibility() == View.VISIBLE) {
                                fl_examine.setVisibility(View.VISIBLE);
                            } else {
                                fl_examine.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Until the start time is reached the not-live panel stays up. The tick that
                    // flips to the live panel does not update the elapsed time; the next tick
                    // does.
                    if (rl_living.getVisibility() == View.GONE) {
                        if (System.currentTimeMillis() >= mLiveStartTime) {
                            rl_living.setVisibility(View.VISIBLE);
                            rl_notliving.setVisibility(View.GONE);
                        } else {
                            rl_living.setVisibility(View.GONE);
                            rl_notliving.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvLiveProgress.setText(FileUtil.formatTime(mLiveProgress / 1000, true));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 满意度调查提交地址
     */
    private String surveyPath = IP.HXAPP + "/appstudent/appserver/online/saveLivecourseSatisfactionSurvey";

    /**
     * 未在编辑时隐藏播放器上的控制栏和弹幕输入
     */
    private Handler visiblehandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // While the user is editing, nothing is hidden, so the input does not vanish
                    // under them.
                    if (!isEdit()) {
                        tvStream.setVisibility(View.GONE);
                        layout_top.setVisibility(View.GONE);
                        // The survey entry is only touched once it has been enabled, so it stays
                        // as it is otherwise.
                        if (showSatisfaction) {
                            fl_examine.setVisibility(View.GONE);
                        }
                        rl_bottom.setVisibility(View.GONE);
                        svStreamUrl.setVisibility(View.GONE);
                        // When from is 3 the barrage bar is left as it is.
                        if (from != 3) {
                            barrageLayout.setVisibility(View.GONE);
                            barrageEdit.setVisibility(View.GONE);
                            // The tag records that the input is hidden, for code that reads it
                            // later.
                            barrageEdit.setTag("false");
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private boolean isClick = false;
    private boolean isMove = false;
    private boolean isY = true;
    private boolean isX = true;
    private int streamIndex = 0;
    private int index_stu = -1;
    private int doCount = 0;
    private boolean isValue = true;
    private int index = -1;
    private boolean isSurvey = false;
    private boolean isStartTime = true;
    private int videoTag = 0;
    private int limitAskNum = 0;
    private int limitDanmuNum = 0;
    public PopupWindow shareWindow = null;
    private String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private String APP_ID_QQ = "YOUR_QQ_APP_ID";
    private String shareUrl = "http://live.example/h5live/weixin/index.html?courseId=";
    private boolean clickQQShare = false;
    private int n = 0;
    private boolean m = true;
    private int screen = 0;
    private int oldLauncher = 1;
}
