/*
 * Plays a live class stream in a VlcMediaPlayerView and runs the classroom features around it:
 * switching between stream lines, barrage and question chat over a TIM group, teacher votes, a
 * satisfaction survey, social sharing, and automatic sign-in once enough minutes have been
 * watched. onCreate calls init, which reads the intent and LiveReplayInfo, binds views and sends
 * HTTP requests through ThreadPoolUtils using the shared hashMap. Each request carries a code, and
 * handleMessage switches on that code to parse the reply and update the screen. Background
 * runnables loop once a second until stopThread is set and post their results to timeHandler,
 * handler, handlerWifi and visiblehandler. The intent extra from picks the layout: 2 allows
 * portrait with interaction tabs, 3 skips barrage, history and IM setup, and any other value stays
 * in landscape.
 */
package com.ralnoto.wisdomtree.livecourse.activity;
import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.livecourse.utils.AskView;
import com.ralnoto.wisdomtree.livecourse.utils.LiveListViewUtils;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.ReportedData;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView.Option;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView.OptionInfo;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.scan.MipcaActivityCapture;
import com.ralnoto.wisdomtree.score.AccessTokenKeeper;
import com.ralnoto.wisdomtree.score.Util;
import com.ralnoto.wisdomtree.signin.EventBusBean;
import com.ralnoto.wisdomtree.utils.CameraUseable;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.vote.VoteDetailActivity;
import com.ralnoto.wisdomtree.vote.VoteDetailAdapter;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.ralnoto.wisdomtree.widget.GifView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.ralnoto.wisdomtree.widget.MyScrollview1;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.TIMCallBack;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for clicks, touches, tab changes, text edits, dialog keys,
 * surface events and player status. onClick, onTouch and the other callbacks therefore switch on
 * view ids or codes instead of using separate listener objects. HandlerLeak is suppressed because
 * several anonymous Handler fields hold a reference to the activity.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {

    // Gson model of one playback line from the line-list reply. Its position in lines decides
    // which of the eight picker buttons shows it, and streamIndex is that position plus one. When
    // the reply arrives, the first entry whose lineDefault is TRUE is played.
    private class Line {
        private Boolean lineDefault;
        private String lineID;
        private String lineName;
        private String lineUrl;
    }

    // Drives the watch-minute report. While isHome is true it lowers watchDataTime once a second.
    // When the value drops below 0 it posts message 23, which handleMessage turns into
    // setLiveWatchHistory, and starts again from 60. The loop ends only when onDestroy sets
    // stopThread.
    public class WatchThread implements Runnable {

        @Override
        public void run() {
            while (!stopThread) {
                if (isHome) {
                    watchDataTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The strict less-than check lets the counter pass through 0 before firing:
                    // 60, 59, ..., 0, -1, then the post and the reset. From 60 that is 61
                    // one-second steps per report.
                    if (watchDataTime < 0) {
                        handler.sendEmptyMessage(23);
                        watchDataTime = 60;
                    }
                }
            }

        }

    }

    // Drives the heartbeat. It mirrors WatchThread but uses sendDataTime and message 10, which
    // handleMessage answers with sendData. It fires at 0 rather than below it, so from 60 it posts
    // after exactly 60 one-second steps. It counts only while isHome is true and stops when
    // stopThread is set.
    public class TimeRecord implements Runnable {

        @Override
        public void run() {
            while (!stopThread) {
                if (isHome) {
                    sendDataTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Less-than-or-equal here, unlike WatchThread, is why the heartbeat period is
                    // 60 steps and the watch report period is 61.
                    if (sendDataTime <= 0) {
                        handler.sendEmptyMessage(10);
                        sendDataTime = 60;
                    }
                }

            }

        }

    }

    // The handler's message codes, one per request.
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


    // Connectivity receiver built with handlerWifi, so network changes arrive there as messages.
    // resgistWifiReceiver registers it and onDestroy unregisters it; the two calls must stay
    // paired.
    private WifiBroadCastReceiver wifiReceiver;
    // The state codes doListener handles: 4 switches the on-video barrage on or off, and 11 sends
    // a barrage line.
    final public static int tagBarrage = 4;
    final public static int tagSendBarrage = 11;
    // Becomes true once the clock reaches mLiveStartTime inside startCountTime, so
    // startWatchDataTime launches the watch counter only once per activity.
    private boolean isStart = false;
    // Stays 0 until initIm runs and sets it to 2. Case 20 of handleMessage checks it, so a
    // repeated course-init reply does not register a second IM listener or log in a second time.
    private int num = 0;

    // TIM login name from the course-init reply. Together with sdkAppID, accountType and userSig
    // it must be set before initIm can log in.
    private String identifier;
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wechatApi;
    private Tencent tencent;
    private IWeiboShareAPI sinaApi;

    private TIMUser user;
    // Kept so onDestroy can remove the same listener object from TIMManager.
    private TIMMessageListener imListener;

    private RelativeLayout layout_top;

    private TextView btn2;
    private Button scaleBtn, mSurveyBtn;

    // True while the player fills the screen. changeLauncher, the back paths and the orientation
    // listener set it. Incoming chat refreshes the list adapters only while it is false, and
    // on-video barrage is drawn only while it is true.
    private boolean isLandscape;

    private MyScrollview1 myScrollview1;

    private TextView tvStream;

    private LinearLayout svStreamUrl;

    private String ci;

    private String path;
    private String urlVideo;

    private LinearLayout rl;

    private LinearLayout llUnderLineNotice;

    private TextView underLineTv;

    private LinearLayout btn_send;

    private TextView tvLiveProgress, tvLiveTime, tvLiveContinue;

    private TextView text1, text2, text3, text4;

    GifView mGifBear;

    private ImageView shareBtn;

    private LinearLayout questionLayout;

    private ImageView pys;

    private String getSatisfactUrl = IP.HXAPP + "/appstudent/student/live/findUserSatisfactByIds";

    private String getLineUrl = IP.HXAPP + "/appstudent/student/live/changeLine";


    private String initUrl = IP.HXAPP + "/appstudent/student/live/courseInit";

    private String setLiveWatchHistoryUrl = IP.HXAPP + "/appstudent/student/live/updateMeetCourseProcess";

    private MyAlertDialog dialog;

    // Set when the line picker is opened from ll_current_stream and cleared by the next touch on
    // the video.
    private boolean isShowStreamUrl;

    // Set by a back press in portrait. Once it is true, DivaideTime2 stops requesting another
    // 30-second slice.
    private boolean isBack = false;

    // Main-thread handler for timer results. Code 2 restarts the DivaideTime2 slice, code 3 draws
    // the sign-in progress carried as a Float, and code 4 handles the once-a-second live progress
    // carried as a Long. setSurveyState clears every pending message on this handler.
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case code2:
                    // sliceTimeLeft goes back to 30000 ms each time this message arrives, before the task is
                    // queued.
                    sliceTimeLeft = 30000L;
                    // getInstance2 returns one shared DivaideTime2, so each message 2 reruns the
                    // same runnable for a fresh slice. The runnable posts message 2 again when it
                    // ends, which forms a repeating 30-second cycle until it decides to stop.
                    ThreadPoolUtils.execute(getInstance2());
                    break;
                case code3:
                    // Progress in percent, from setSignProgress. It stays 0 when the message has
                    // no payload.
                    float N = 0;
                    if (msg != null && msg.obj != null) {
                        N = (Float) msg.obj;
                    }
                    // Rounded half up through BigDecimal for display: 37.5 becomes 38, 0.5 becomes
                    // 1 and 0.4 becomes 0.
                    int i = new BigDecimal(String.valueOf(N)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    // Below 80 percent only the numbers change. At 80 or more the signed marker
                    // replaces the percentage text, and the top label is capped at 100, so a value
                    // such as 104 still reads 100%.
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
                    // Up to 80, the bar's width in dp equals the percentage, so 50 percent draws a
                    // 50 dp bar. Anything above 80 draws the full 100 dp bar. The height is always
                    // 14 dp.
                    if (N <= 80) {
                        vSignProgress.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(ctx, (int) (N)),
                                DisplayUtil.dip2px(ctx, 14.0F)));
                    } else {
                        vSignProgress.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(ctx, 100.0F),
                                DisplayUtil.dip2px(ctx, 14.0F)));
                    }
                    break;
                case code4: // 学习满40%弹出问卷调查
                    // Milliseconds since the planned start, from the liveProgress loop. The value
                    // is negative before the class begins.
                    long mLiveProgress = 0;
                    if (msg != null && msg.obj != null) {
                        mLiveProgress = (Long) msg.obj;
                    }
                    // investigate is -1 until the satisfaction lookup answers and 0 when the user
                    // has not answered yet. The survey button can therefore appear only after that
                    // reply, and only when no answer has been recorded locally.
                    if(investigate == 0 && !isSurvey){
                        // Shows the survey once 40 percent of the planned length has passed; for a
                        // 60-minute class that is after 1,440,000 ms. The button follows the
                        // overlay, so it is made visible only while layout_top is showing.
                        if (mLiveProgress > courseContinueTime * 0.4) {
                            showSatisfaction = true;
                            if (layout_top.getVisibility() == View.VISIBLE) {
                                fl_examine.setVisibility(View.VISIBLE);
                            } else {
                                fl_examine.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The first tick after the start time only swaps the waiting panel for the
                    // live panel. The elapsed-time text is written from the following tick on.
                    if (rl_living.getVisibility() == View.GONE) {
                        if (System.currentTimeMillis() >= mLiveStartTime) {
                            rl_living.setVisibility(View.VISIBLE);
                            rl_notliving.setVisibility(View.GONE);
                        } else {
                            rl_living.setVisibility(View.GONE);
                            rl_notliving.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // formatTime receives whole seconds, so 125,400 ms is passed as 125.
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

    // True once the survey is answered, either from the server state in case 14 or after a local
    // submit. It blocks both the 40-percent prompt and the survey dialog.
    private boolean isSurvey = false;

    private Dialog surveyDialog;

    private View surveyView;

    // Loop flag for the waiter thread that init starts before the class begins. It is cleared when
    // the start time is reached or in onDestroy.
    private boolean isStartTime = true;

    private LinearLayout preView;


    private TextView centerTv1_stu, centerTv2_stu, centerTv1_re;

    // Set after a vote is submitted, so leaving the answer view or the result view reloads the
    // vote list.
    private boolean isRefList = false;

    private LinearLayout leftBtn_re;
    private TextView number_re;
    // Set when the sign-in reply reports success. Every exit path then calls setResult(300) before
    // finish.
    private boolean isSigned = false;

    // Touch state. isClick holds from ACTION_DOWN until the finger moves more than 10 px, and only
    // then does ACTION_UP toggle the overlay. isMove marks a vertical drag inside a side zone,
    // which changes brightness or volume.
    private boolean isClick = false;

    private boolean isMove = false;

    // Axis flags for a drag. A vertical move over 10 px clears isX, and a horizontal move over 10
    // px clears isY, so whichever axis passes the threshold first blocks the other.
    private boolean isY = true;

    private boolean isX = true;
    private String getStreamUrl = IP.HXAPP + "/appstudent/student/live/getLineList";


    private RelativeLayout rlSinAbout;

    private LinearLayout rl_sign_stutas;
    private RadioButton right;
    private ImageView wes, wbs;
    // Launch mode from the intent extra from, default 2. init and changeLauncher branch on it: 2
    // allows portrait with the chat and vote tabs; 3 skips barrage, watch history, sign-in UI and
    // IM; any other value is landscape only.
    private int from;
    private ImageButton rightBtn1_re, rightBtn1_stu, rightBtn2_re, rightBtn2_stu;
    private LinearLayout questionLayout_stu;
    private TextView testNormalOne, testNormalTwo, testInnerOne, testInnerTwo;

    // Intent extra size. A value of 1 marks a class that counts for attendance, which enables the
    // watch reports that lead to automatic sign-in. A value of 0 makes init treat the user as
    // already watched.
    public int isAttendance;

    private LinearLayout signedLl;

    public PopupWindow shareWindow = null;
    private LinearLayout leftBtn_stu;

    private RadioGroup radiogroup;

    private TextView normalOne, normalTwo, innerOne, innerTwo;

    private ImageButton leftBtn_de;

    private VoteMess vm_stu;

    private String mess;

    private CourseDirectoryBarrage videoBarrage;

    private RelativeLayout rl_notliving;

    private RelativeLayout rl_living;

    private RelativeLayout rl_bottom;

    private RelativeLayout videoLayout;

    private String APP_KEY = "YOUR_WEIBO_APP_KEY";

    private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    private String APP_ID_QQ = "YOUR_QQ_APP_ID";

    private int isTestAccount;

    // True once the survey button is due. The overlay show and hide paths move fl_examine together
    // with layout_top only while this is set.
    private boolean showSatisfaction = false;

    // Focus state of barrageContent. While the field has focus, visiblehandler leaves the controls
    // on screen.
    private boolean isEidt = false;


    // Playback lines from the line-list reply. Each successful reply appends with addAll. Index i
    // maps to streamIndex i + 1 and to the i-th picker button.
    private ArrayList<Line> lines;


    // Report record for this session. clientId is a random UUID with its dashes removed, which is
    // 32 hex characters. isWifi and case 15 set the stream name and type before playback.
    private ReportedData rd;
    private long liveStartTime;
    private int liveBearShowTime;
    private long systemTime;
    // Brightness from 20 to 255 and volume from 0 to the music-stream maximum. Both are read when
    // changeValue first runs and then moved by swipes.
    private int curLight, curVioce;
    private float disVioce;
    // Time of the last accepted click. onClick ignores clicks that come less than 1000 ms after
    // it.
    private long clickTime;
    // Display size in pixels, read once in init. Layout code uses w as the video height in
    // landscape and w by h / 3 in portrait, and the landscape swipe zones use h as the screen
    // width.
    private int w, h;
    private String sendDataUrl = IP.HEARTBEAT + "/message/liveHeartbeat",
            signUrl = IP.HXAPP + "/appstudent/student/live/userMeetCourseSign";


    private String shareUrl = "http://live.example/h5live/weixin/index.html?courseId=";

    boolean isProgress = false;
    private String type;

    private boolean isWatched;

    private InputMethodManager manager;

    // Last status reported by the player through onMediaPlayStatus. checkVideoState compares
    // requests against it.
    private int videoTag = 0;

    private SimpleDateFormat mFormat;

    private Integer isInnerSchool;

    private boolean isScroll;

    private LinearLayout normalStream;
    private LinearLayout normalStreamInner;
    private LinearLayout normalStreamTest;
    private LinearLayout normalStreamTestInner;

    private TextView tvProgressTop;

    private RelativeLayout vote_stu_layout;

    private MyListView vote_list_detail;
    private TextView vote_submit;
    private ArrayList<VoteMess> votes;
    // Problem ids of the vote whose results are shown, split from a comma list. index is the
    // position currently displayed, and it is -1 before the first problem arrives.
    private String ids[];

    private VoteView.OptionInfo optionInfo;
    private VoteView.OptionInfo optionInfo_stu;
    private LiveVoteListAdapter adapter;
    private VoteDetailAdapter adapter2;
    private ArrayList<VoteDetailActivity.AnswerInfo> ansInfo;
    private RelativeLayout voteResultLayout = null;
    private boolean isVoteResult = false;
    private String sdkAppID;
    private MyListView votelist;
    private MyListView danmulist;
    private MyListView asklist;
    private RelativeLayout votelayout;
    private RelativeLayout vote_detail_layout;
    private RelativeLayout topiclayout;
    private boolean isteavote = false;
    private boolean isVoteMake = false;
    private VoteView voteview;
    private boolean isValue = true;

    // Options of the problems fetched so far in the answer view, in order. index_stu points into
    // this list, and the forward button fetches a new problem only when index_stu is at its end.
    private ArrayList<VoteView.OptionInfo> ois;
    private String[] ids_stu;
    private int check_stu, uncheck_stu;
    // Text colours for checked and unchecked options. index and index_stu start at -1, meaning no
    // problem has been shown yet; cases 4, 6 and 8 move them to 0 on the first load.
    private int check, uncheck, index = -1, index_stu = -1;
    private RelativeLayout vote;
    private boolean isVoteInfo = false;
    private TextView centerTv2_re;
    private TimeRecord tr;
    private WatchThread wt;
    private int sendDataTime;
    private int watchDataTime;
    // Distinct minutes watched, stored as strings of minute offsets from the planned start. Server
    // history and local reports both add to it, so repeats within the same minute do not raise the
    // count. Its size times 60 seconds drives the sign-in percentage.
    private HashSet watchTimesSet;

    private String sendDanmuUrl = IP.HXAPP + "/appstudent/student/live/sendLiveBarrage";
    private String sendAskUrl = IP.HXAPP + "/appstudent/student/live/sendLiveQuestions";

    private int barrageTime = 0;

    // The user's choice for on-video barrage. It is kept so that returning to landscape restores
    // the choice.
    private boolean isOpenDanmu = true;
    // Session id from the line-list reply, sent with line switches and heartbeats.
    private String uuid;
    private VlcMediaPlayerView mediaPlayerView;
    private String userSig;

    private String accountType;

    private ImageView qqs;

    // The question list is capped at 500 entries and the barrage list at 50. When a list is full,
    // its oldest entry is removed before a new one is added.
    private ArrayList<TalkUtils> talks = new ArrayList<>(), danmus = new ArrayList<>();

    private LinearLayout questionPercent;

    private TextView percent1, percent2, percent3, percent4;

    private ImageView no_vote_live, no_danmu_list, no_quest_list;

    private String getWatchHistoryUrl = IP.HXAPP + "/appstudent/student/live/getMeetCourseWatchTimesByLiveIdAndUserId";

    private View viewV, viewL;

    private float x, y;
    private LinearLayout mLeftAskLine, mRightLine, mLeftLine;

    // Orientation codes: 1 for portrait and 2 for landscape. disMissDialog closes popups only when
    // newLauncher differs from oldLauncher, and then records the change.
    private int oldLauncher = 1;

    private int newLauncher;


    private MyDialog mWifiStatDialog;

    private AudioManager am;

    // Screen-dim wake lock. It is acquired in onCreate and onResume and released in onPause and
    // onDestroy.
    PowerManager.WakeLock m_wklk;

    @SuppressLint("HandlerLeak")
    private Handler handlerLocal = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                ProblemResponse pr = gson.fromJson(msg.obj.toString(), proType);
                if (pr != null && pr.optionList != null) {
                    optionInfo = pr.optionList;
                    initResult(msg.obj.toString());
                }
            }
        }
    };

    private long mCurrentTime;
    // Planned start time in epoch milliseconds, parsed in init. Most time checks in the activity
    // compare against it.
    private long mLiveStartTime;
    private long mWatchedTime;

    private LinearLayout llSignProgress;

    private int mSurveyState;

    // isShared is set when a share request starts, so the return path restarts the stream.
    // bannedType is the mute flag from the course-init reply and from IM control messages.
    private boolean isShared = false, bannedType = false;


    private View vSigned, vSignProgress;


    private LinearLayout llCurrentStream;

    // Per-second caps on incoming chat, reset to 0 by the startCountTime loop after each sleep.
    // The checks use less-than-or-equal, so up to 6 questions and 21 barrage lines from other
    // users are accepted each second.
    private int limitAskNum = 0, limitDanmuNum = 0;
    // Direction of the last result-page move: 1 for back, 2 for forward. Cases 4 and 8 apply it
    // only when isChange is set.
    private int proState = 0;

    private LinearLayout layout1, layout2, layout3, layout4;

    private RelativeLayout bottomLayout;

    // Count of answered problems in the answer view.
    private int doCount = 0;

    // Planned length in milliseconds, end minus start. It stays 0 when planEndTime is empty.
    private long courseContinueTime;

    private AskView askview;

    private boolean clickQQShare = false;
    private EditText barrageContent;
    private FrameLayout fl_examine;

    private ImageView barrageImg;

    private View barrageEdit;

    private LinearLayout barrageLayout;

    private LiveListViewUtils liveListViewUtils;

    private static final int DISCONTENT = 2;
    private static final int SATISFILED = 1;
    private static final String logUrl = IP.HXAPP + "/appstudent/appserver/base/addLog";
    // Watched percentage computed from the server history in case 22. DivaideTime2 stops repeating
    // once it reaches 100.
    private float M;
    private Button backBtn;
    private ProgressBar barL;
    private ProgressBar barV;
    private Button btn_ask_send;
    private Context ctx;
    private CustomDialog customDialog;
    private LiveCourseSystemTalkAdapter danmuAdapter;
    private String danmuInfo;
    private EditText et_ask;
    private String groupId;
    private boolean isHave;
    private boolean isLight;
    private View line;
    private LiveReplayInfo liveinfo;
    private DivaideTime2 mDivaideTime2;
    private MyOrientoinListener myOrientoinListener;
    private Toast myToast;
    private MyProgressDialog pdVideo;
    private ProgressBar progressBar;
    private float py;
    private RelativeLayout.LayoutParams scrollviewParams;
    private SimpleDateFormat sdf;
    private TextView sendBarrage;
    private TalkUtils sendTU;
    private long shareTime;
    private LinearLayout showBarrageLayout;
    private RelativeLayout surfaceLayout;
    private LiveCourseSystemTalkAdapter talkAdapter;
    private long timeDX;
    private TextView tvProgress;
    private Type vlrType;
    int a = 0;
    int b = 1;
    // Set in onDestroy. Every once-a-second loop checks it and exits.
    private boolean stopThread = false;
    private int sId = 0;
    private int eId = 20;
    // Satisfaction state from the server: -1 before the reply, 0 when unanswered, and 1 or 2 when
    // an answer was already given.
    private Integer investigate = -1;
    // Seconds left before another question may be sent; -1 means no countdown is running. Sending
    // a question sets it to 31, and message 24 counts it down.
    private int sendAskTime = -1;
    // Exact-match list of sign-in questions. Barrage or question text equal to an entry is not
    // sent; a sign-in notice is shown instead. Any extra character, such as a trailing space,
    // prevents the match.
    private String[] SensitiveVocabulary = {"签到", "签到？", "签到?", "签到!", "签到！", "签到。", "签到.", "签 到", "如何签到",
        "请问如何签到", "请问如何签到？", "请问如何签到?", "如何签到?", "如何签到？", "请问怎么签到", "请问怎么签到？", "请问怎么签到?",
        "怎么签到","怎么签到?" , "怎么签到？", "哪里签到", "请问哪里签到", "请问哪里签到？", "请问哪里签到?", "哪里签到?",
        "哪里签到？", "签到了", "签到啦","签到签到","签到签到签到签","签到签到签到签到","怎么签？","怎么签?"};
    // One-way switches. Once a list holds 3 or more items it is set to stack from the bottom and
    // always scroll, and the flag stops that setup from being applied again.
    private boolean StackFromBottomAsk = false;
    private boolean StackFromBottomDanmu = false;
    // Last polled value of the system auto-rotate setting, and whether the orientation listener is
    // currently enabled because of it.
    private int screenchange = 0;
    private boolean screenchangestate = false;
    private boolean isEventBus = false;
    // True while the QR scanner is open for sign-in. Paths that restart playback do nothing while
    // it is set, and the EventBus result clears it.
    private boolean isflag = false;
    private boolean dialogIsShow = false;
    // Network-state handler. Code 0 opens the network dialog and shows the spinner. Code 1
    // restarts the stream and closes the dialog if it is up. Codes 22 and 24 only show the
    // spinner. Code 23 restarts the stream. Code 25 shows the spinner and sets a toast flag on
    // AbleApplication.
    private Handler handlerWifi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mWifiStatDialog.showWifiStatDialog(handlerWifi);
                    // mediaPlayerPause only makes progressBar visible; it does not call the
                    // player.
                    mediaPlayerPause();
                    dialogIsShow = true;
                    break;
                case 1:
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
    // Timers for DivaideTime2: time left in the current 30-second slice, time watched within that
    // slice, and a running total that is reset to 0 once it passes 120,000 ms.
    private long sliceTimeLeft = 30000L;
    private long sliceWatchedTime = 0L;
    private long runningTime = 0L;
    /**
     * 未在编辑时隐藏播放器上的控制栏和弹幕输入
     */
    private Handler visiblehandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 arrives 5000 ms after the overlay was last shown. Each tap or control
                // use removes pending messages and posts a new one, so the overlay hides 5 seconds
                // after the last interaction unless the barrage field has focus.
                case 2:
                    if (!isEdit()) {
                        tvStream.setVisibility(View.GONE);
                        layout_top.setVisibility(View.GONE);
                        if (showSatisfaction) {
                            fl_examine.setVisibility(View.GONE);
                        }
                        rl_bottom.setVisibility(View.GONE);
                        svStreamUrl.setVisibility(View.GONE);
                        // Barrage views are bound only when from is not 3, so this step leaves
                        // them alone in that mode.
                        if (from != 3) {
                            barrageLayout.setVisibility(View.GONE);
                            barrageEdit.setVisibility(View.GONE);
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
    // 1-based position in lines of the line being played, or 0 before any line is picked. It
    // selects which picker button is highlighted.
    private int streamIndex = 0;
    // Which retry the stream-failure dialog runs: 1 reloads the line list, and any other value
    // repeats the switch to the current line.
    private int nameDialogIndex;
    // Limits startTime to the first successful line-list reply.
    private boolean timeRecordStarted = false;
    private Type idsType = new TypeToken<IdsResponse>() {}.getType();
    private Type proType = new TypeToken<ProblemResponse>() {}.getType();
    // Set by the result-page arrows so that the next problem reply shifts index. It is cleared
    // after each problem reply, so a pull-to-refresh reply does not shift it.
    private boolean isChange = true;
    // 0 lets the orientation listener rotate freely. 1 or 2 names the screen that a manual switch
    // chose, and the listener ignores rotation triggers until the device reaches that screen.
    private int lockedScreen = 0;
    // Reverse landscape may trigger a rotation only while this is true. changeLauncher clears it
    // when the last sensor reading was reverse landscape.
    private boolean reverseLandscapeAllowed = true;
    // Last sensor sector: 1 portrait, 2 landscape, 3 reverse landscape, or 0 when auto-rotate is
    // off.
    private int screen = 0;
    private float progressPercent;
    private boolean askReceived;
    // Gson wrappers for the vote replies: one problem with its options and answers, and the
    // comma-separated problem ids of a vote.
    public class ProblemResponse {
        public VoteView.OptionInfo optionList;
    }
    public class IdsResponse {
        public VoteView.Problem problems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the window is visible, independently of the wake lock below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock taken here is taken again in onResume and released in onPause and
        // onDestroy.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        m_wklk.acquire();
        setContentView(R.layout.livecourse_systemvideo_activity);
        ctx = this;
        if (pdVideo == null) {
            pdVideo = new MyProgressDialog(this, R.style.MyProgressDialog);
        }
        pdVideo.setMessage("正在加载！");
        pdVideo.setOnKeyListener(this);
        // The report record gets its client id now, before isWifi or a line switch fills the
        // stream fields.
        rd = new ReportedData();
        rd.clientId = UUID.randomUUID().toString().replace("-", "");
        // The two runnables are created once and reused; startTime and startWatchDataTime launch
        // them later.
        tr = new TimeRecord();
        wt = new WatchThread();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        watchTimesSet = new HashSet();
        lines = new ArrayList<Line>();
        // init must run first because it loads liveinfo, whose live id getSatisfactInfo reads.
        init();
        getSatisfactInfo();
        // The listener is created disabled. The startCountTime loop enables it only while system
        // auto-rotate is on.
        myOrientoinListener =new MyOrientoinListener(this);
        // Starts the per-second loop that follows auto-rotate, foreground state, the live start
        // and the question cooldown; it reads mLiveStartTime, which init has just set.
        startCountTime();

    }

    @SuppressLint("NewApi")
    private void init() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Measured in the current orientation. The layout code assumes w is the short side, as it
        // is in portrait.
        w = dm.widthPixels;
        h = dm.heightPixels;
        // The helpers receive the activity's handler, hashMap and progress dialog, so their
        // requests reply through handleMessage with the codes passed to them, such as 1 for
        // question history and 2 for the vote list.
        askview = new AskView(this, handler, hashMap, pd);
        voteview = new VoteView(this, handler, hashMap, pd);
        liveListViewUtils = new LiveListViewUtils();
        Intent it = getIntent();


        // Intent extras and their fallbacks: from 2, attendance size 0, test account 2,
        // isInnerSchool 0.
        from = it.getIntExtra("from", 2);
        isAttendance = it.getIntExtra("size", 0);
        isTestAccount = it.getIntExtra("isTestAccount", 2);
        isInnerSchool = it.getIntExtra("isInnerSchool", 0);
        mGifBear = (GifView) findViewById(R.id.gif1);
        if (from != 3) {
            liveinfo = (LiveReplayInfo) getIntent().getSerializableExtra("liveInfo");

            // liveBear 1 hides the animated bear. Otherwise the bear shows every
            // liveBaerTimeInterval seconds, or every 180 seconds when no interval is given.
            if (liveinfo != null && liveinfo.liveBear != null && (liveinfo.liveBear.intValue() == 1)) {
                mGifBear.setVisibility(View.GONE);
            } else {
                if (liveinfo != null && liveinfo.liveBaerTimeInterval != null) {
                    liveBearShowTime = liveinfo.liveBaerTimeInterval.intValue();
                } else {
                    liveBearShowTime = 180;
                }
                mGifBear.setVisibility(View.VISIBLE);
                mGifBear.setIntervalInSecond(liveBearShowTime);
            }
            // Requests the minutes the server has already recorded. Case 22 uses the reply to fill
            // watchTimesSet and M.
            getWatchHistory();
        }

        // In mode 2 the loading dialog is shown here and dismissed again near the end of init.
        // handleMessage also dismisses pdVideo after most replies.
        if (2 == from) {
            pdVideo.show();
        } else {
            pdVideo.dismiss();
        }

        if (3 == from) {
            // Mode 3 sends a log entry through sendErroiMessagge.
            sendErroiMessagge();
        }

        check = getResources().getColor(
                R.color.course_text);
        uncheck = getResources().getColor(
                R.color.text_color9);

        // Network dialog that handlerWifi code 0 shows.
        mWifiStatDialog = new MyDialog(this);
        TextView livecoursename = (TextView) findViewById(R.id.coursename_livecourse);
        livecoursename.setText(liveinfo.liveName);
        tvStream = (TextView) findViewById(R.id.tv_stream);
        tvStream.setOnClickListener(this);
        tvLiveContinue = (TextView) findViewById(R.id.tv_live_continue);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_videoLayout);
        videoLayout.setOnClickListener(this);
        // 初始化播放器视频
        mediaPlayerView = (VlcMediaPlayerView) findViewById(R.id.mp_videoPlayView);
        mediaPlayerView.setMediaPlayStatusClickListener(this);

        // The line picker starts hidden; case 13 fills it and shows it once lines arrive.
        svStreamUrl = (LinearLayout) findViewById(R.id.sv_stream_url);
        svStreamUrl.setVisibility(View.GONE);
        normalStream = (LinearLayout) findViewById(R.id.normal_stream);
        normalStreamInner = (LinearLayout) findViewById(R.id.normal_stream_inner);
        normalStreamTest = (LinearLayout) findViewById(R.id.normal_stream_test);
        normalStreamTestInner = (LinearLayout) findViewById(R.id.normal_stream_test_inner);
        llCurrentStream = (LinearLayout) findViewById(R.id.ll_current_stream);
        llCurrentStream.setOnClickListener(this);
        llCurrentStream.setVisibility(View.GONE);

        shareBtn = (ImageView) findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);
        if (from != 3) {
            videoBarrage = new CourseDirectoryBarrage(this);
            videoBarrage.onResume();
            showBarrageLayout = (LinearLayout) findViewById(R.id.showBarrageLayout);
            addBarrageView(videoBarrage.getView());
            setShowBarrageLayout(View.INVISIBLE);
            barrageImg = (ImageView) findViewById(R.id.barrageImg);
            setTopBarrageVisibility(View.GONE);
            barrageImg.setTag("false");
            barrageImg.setOnClickListener(this);
            barrageEdit = findViewById(R.id.barrageEdit);
            barrageEdit.setOnClickListener(this);
            barrageEdit.setVisibility(View.GONE);
            barrageEdit.setTag("false");
            barrageLayout = (LinearLayout) findViewById(R.id.barrageLayout);
            // Alpha 204 of 255 leaves the input bar about 80 percent opaque. The field inside it
            // uses 77, about 30 percent.
            barrageLayout.getBackground().setAlpha(204);
            barrageContent = (EditText) findViewById(R.id.barrageContent);
            barrageContent.getBackground().setAlpha(77);
            barrageContent.setOnClickListener(this);
            // Stops the keyboard from opening its full-screen extracted editor, which would cover
            // the video in landscape.
            barrageContent.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Tracks typing, so the auto-hide timer keeps the controls visible while the field has
            // focus.
            barrageContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    isEidt = hasFocus;
                }
            });
            barrageContent.setOnClickListener(this);
            sendBarrage = (TextView) findViewById(R.id.sendBarrage);
            sendBarrage.setOnClickListener(this);
        }

        surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
        surfaceLayout.setOnClickListener(this);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        scaleBtn = (Button) findViewById(R.id.scaleBtn);
        scaleBtn.setOnClickListener(this);

        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        right = (RadioButton) findViewById(R.id.right);
        vote = (RelativeLayout) findViewById(R.id.vote);
        votelist = (MyListView) findViewById(R.id.votelist);
        votelist.moveFootView();
        no_vote_live = (ImageView) findViewById(R.id.no_vote_live);

        // Only students (isStudent 1) get the vote tab and its button.
        if (liveinfo.isStudent == 1) {
            right.setVisibility(View.VISIBLE);
            vote.setVisibility(View.VISIBLE);
        } else {
            vote.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }

        // The chat and question tabs exist only in mode 2. initTopic also restores saved barrage
        // and loads the question history.
        if (2 == from) {
            initTopic();
        }

        progressBar.setVisibility(View.VISIBLE);
        // planStartTime and planEndTime use the pattern yyyy-MM-dd HH:mm:ss. A parse failure
        // leaves mLiveStartTime and courseContinueTime at 0 and the total-time label unset.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            mLiveStartTime = mFormat.parse(liveinfo.planStartTime).getTime();
            if (!TextUtils.isEmpty(liveinfo.planEndTime)) {
                courseContinueTime = mFormat.parse(liveinfo.planEndTime).getTime() - mLiveStartTime;
            }
            String liveTotleTime = FileUtil.formatTime(courseContinueTime / 1000, true);
            tvLiveContinue.setText("/" + liveTotleTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        if (from != 3) {
            mSurveyBtn = (Button) findViewById(R.id.examine_white);
            mSurveyBtn.setOnClickListener(this);
            try {
                // isDoAttendance 1 means the user has already signed, so the progress shows as
                // complete; 0 means not yet.
                if (liveinfo.studentInfo != null) {
                    if (liveinfo.studentInfo.isDoAttendance == 0) {
                        isWatched = false;
                    } else if (liveinfo.studentInfo.isDoAttendance == 1) {
                        isWatched = true;
                    }
                }
                // Non-students are treated as watched, so their progress shows as full.
                if (liveinfo.isStudent != 1) {
                    isWatched = true;
                }

                rl_living = (RelativeLayout) findViewById(R.id.rl_living);
                rl_notliving = (RelativeLayout) findViewById(R.id.rl_notliving);
                tvLiveTime = (TextView) findViewById(R.id.tv_live_time);
                try {
                    // Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss value are HH:mm. A shorter or
                    // null value throws, and the raw value is shown instead.
                    tvLiveTime.setText("直播开始时间为" + liveinfo.planStartTime.substring(11, 16));
                } catch (Exception e) {
                    tvLiveTime.setText("直播开始时间为" + liveinfo.planStartTime);
                }
                // Chooses the live panel or the waiting panel by the planned start. timeHandler
                // code 4 switches panels later if the class starts while the screen is open.
                if (System.currentTimeMillis() >= mLiveStartTime) {
                    rl_living.setVisibility(View.VISIBLE);
                    rl_notliving.setVisibility(View.GONE);
                } else {
                    rl_living.setVisibility(View.GONE);
                    rl_notliving.setVisibility(View.VISIBLE);
                }
                llSignProgress = (LinearLayout) findViewById(R.id.ll_sign_progress);
                vSignProgress = findViewById(R.id.v_sign_progress);
                vSigned = findViewById(R.id.v_signed);
                tvProgress = (TextView) findViewById(R.id.tv_progress);
                tvProgressTop = (TextView) findViewById(R.id.tv_progress_top);
                tvLiveProgress = (TextView) findViewById(R.id.tv_live_progress);
                rlSinAbout = (RelativeLayout) findViewById(R.id.rl_sin_about);
                llUnderLineNotice = (LinearLayout) findViewById(R.id.ll_under_line_notice);
                underLineTv = (TextView) findViewById(R.id.under_line_tv);
                underLineTv.setOnClickListener(this);
                signedLl = (LinearLayout) findViewById(R.id.signed_ll);
                signedLl.setVisibility(View.GONE);
                rl_sign_stutas = (LinearLayout) findViewById(R.id.rl_sign_stutas);
                rlSinAbout.setOnClickListener(this);
                fl_examine = (FrameLayout) findViewById(R.id.fl_examine);
                if (isAttendance == 0) {
                    isWatched = true;
                }
                // The progress UI is shown to students with isWatchOnline 1, or with isWatchOnline
                // 0 and isAgreeLeave 1, except that the latter group sees nothing once signed.
                // isStudent 0 and already-signed students get no status bar. Everyone else gets
                // the notice with the scan entry, and only that branch subscribes to EventBus for
                // the scan result.
                if ((liveinfo.isStudent == 1 && liveinfo.studentInfo != null) && (liveinfo.studentInfo.isWatchOnline.intValue() == 1 || (liveinfo.studentInfo.isWatchOnline.intValue() == 0 && liveinfo.studentInfo.isAgreeLeave.intValue() == 1))) {
                    if (liveinfo.studentInfo.isWatchOnline.intValue() == 0 && liveinfo.studentInfo.isAgreeLeave.intValue() == 1 && liveinfo.studentInfo.isDoAttendance == 1) {
                        rl_sign_stutas.setVisibility(View.GONE);
                    } else {
                        rl_sign_stutas.setVisibility(View.VISIBLE);
                        llSignProgress.setVisibility(View.VISIBLE);
                        rlSinAbout.setVisibility(View.VISIBLE);
                        llUnderLineNotice.setVisibility(View.GONE);
                    }
                } else if (liveinfo.isStudent == 0) {//监课模式
                    rl_sign_stutas.setVisibility(View.GONE);
                } else if (liveinfo.studentInfo != null && liveinfo.studentInfo.isDoAttendance == 1) {//非监课模式且网课签到成功
                    rl_sign_stutas.setVisibility(View.GONE);
                } else {
                    rl_sign_stutas.setVisibility(View.VISIBLE);
                    llSignProgress.setVisibility(View.GONE);
                    rlSinAbout.setVisibility(View.GONE);
                    llUnderLineNotice.setVisibility(View.VISIBLE);
                    // isEventBus records the subscription, so onDestroy unregisters only when this
                    // branch ran.
                    EventBus.getDefault().register(this);
                    isEventBus = true;
                }
                mCurrentTime = new Date().getTime();
                // A negative difference means the class has not started yet, so a waiter thread
                // checks once a second until it has.
                timeDX = mCurrentTime - mLiveStartTime;
                if (timeDX < 0) {
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            while (isStartTime) {
                                long nowTime = System.currentTimeMillis();
                                if (nowTime >= mLiveStartTime) {
                                    isStartTime = false;
                                    // At the start time, an attendance student who has not signed
                                    // starts the first DivaideTime2 slice.
                                    if (isAttendance == 1 && liveinfo.studentInfo != null && liveinfo.studentInfo.isDoAttendance == 0) {
                                        //定时签到
                                        ThreadPoolUtils.execute(getInstance2());
                                    }
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only mode 2 starts in portrait. Other modes start in landscape and hide the scale
        // button, because they never switch to portrait.
        if (2 == from) {
            pdVideo.dismiss();
            isLandscape = false;
        } else {
            isLandscape = true;
            scaleBtn.setVisibility(View.GONE);
        }
        // Applies the orientation chosen above. It needs the views that init bound earlier.
        changeLauncher();
        // Arms the 5-second auto-hide of the overlay.
        visiblehandler.removeCallbacksAndMessages(null);
        visiblehandler.sendEmptyMessageDelayed(2, 5000);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        if (from != 3) {
            // Loads the stream lines, sends the first watch-minute report and fetches the IM
            // credentials; their replies use request codes 13, 21 and 20.
            getLiveStream();
            setLiveWatchHistory();
            courseInit(String.valueOf(liveinfo.liveId));
        }

        // isProgress keeps the liveProgress loop running until onDestroy clears it.
        isProgress = true;
        liveProgress();

        // Registered last, after mWifiStatDialog and progressBar exist, because handlerWifi uses
        // both.
        resgistWifiReceiver();
    }

    // Sizes the bear animation by changing its layout params in place, converting dp to pixels:
    // portrait uses 10 dp margins and a 58 dp width, landscape uses 15 dp margins and an 80 dp
    // width.
    private void setGifViewLayout(int rightFloat, int topFloat, int widthFloat) {
        RelativeLayout.LayoutParams gifLp = (RelativeLayout.LayoutParams) mGifBear.getLayoutParams();
        gifLp.rightMargin = DisplayUtil.dip2px(this, rightFloat);
        gifLp.topMargin = DisplayUtil.dip2px(this, topFloat);
        gifLp.width = DisplayUtil.dip2px(this, widthFloat);
    }

    /**
     * 获取直播观看记录
     */
    private void getWatchHistory() {
        // hashMap is shared by every request builder, so each one clears it before filling it. The
        // code 22 reply is a comma list of watched minute offsets.
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveinfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, getWatchHistoryUrl, hashMap, 22, 22);
    }

    // Control message parsed from the first text element. msgType 6 mutes or unmutes the user
    // named by userId, and msgType 8 deletes the question whose id is qId.
    private class BannerIM {
        private String msgType, qId, bannedType, userId;

    }

    // Sender details carried in the second text element of each chat message. msgType 1 marks
    // barrage and 2 marks a question.
    public class TextJson {
        public String userPhotoPath, realName, schoolName, qId, isDelete, msgUUID, qType, msgType, userId, className;
        public long msgTime;
    }


    // Sets up TIM messaging once case 20 has stored credentials. It registers a listener that
    // sorts group messages into barrage, questions and control messages, then initialises the SDK,
    // logs in and joins the class group. num is set to 2 so case 20 never repeats this setup.
    private void initIm() {

        if (!TextUtils.isEmpty(sdkAppID)) {
            num = 2;
            TIMManager.getInstance().addMessageListener(imListener = new TIMMessageListener() {
                @Override
                public boolean onNewMessages(List<TIMMessage> msg) {
                    // Marks the current message as an accepted question. It is reset after each
                    // message.
                    boolean flag = false;
                    ArrayList<TIMMessage> mmList = new ArrayList<TIMMessage>();
                    String text = "";
                    for (TIMMessage mm : msg) {
                        // A fresh TalkUtils for each message. Element 0 fills its content, and
                        // later elements fill the sender fields.
                        sendTU = new TalkUtils();
                        CourseDirectoryVideoActivityNew.BarrageInfo mBarrageInfo = new CourseDirectoryVideoActivityNew.BarrageInfo();
                        for (int i = 0; i < mm.getElementCount(); i++) {
                            TIMElem elem = mm.getElement(i);
                            TIMElemType elemType = elem.getType();
                            if (elemType == TIMElemType.Text) {
                                TIMTextElem tte = (TIMTextElem) elem;
                                // Element 0 holds the text: the barrage or question body, or a
                                // control message whose text contains msgType.
                                if (i == 0) {
                                    sendTU.content = tte.getText().toString();
                                    text = tte.getText().toString();
                                    if (text.contains("msgType")) {
                                        try {
                                            // The first and last characters are dropped before
                                            // parsing, so the JSON must be wrapped by exactly one
                                            // character on each side. A parse failure is caught,
                                            // and the message is still handled as plain text.
                                            BannerIM bim = gson.fromJson(text.substring(1, text.length() - 1), new TypeToken<BannerIM>() {
                                            }.getType());
                                            if (bim != null && "6".equals(bim.msgType)) {
                                                // A mute message changes bannedType only when it
                                                // targets the current user. bannedType 1 mutes; any
                                                // other value unmutes.
                                                if (bim.userId.equals(AbleApplication.userId)) {
                                                    if ("1".equals(bim.bannedType)) {
                                                        bannedType = true;
                                                    } else {
                                                        bannedType = false;
                                                    }
                                                }
                                            } else if (bim != null && "8".equals(bim.msgType)) {
                                                // Questions keep their qId in the score field (case
                                                // 1 puts it there), so a delete removes the first
                                                // question whose score matches and then refreshes
                                                // the list in portrait.
                                                for (int j = 0; j < talks.size(); j++) {
                                                    if (talks.get(j).score.equals(bim.qId)) {
                                                        talks.remove(j);
                                                        break;
                                                    }
                                                }
                                                if (!isLandscape) {
                                                    talkAdapter.setData(talks, 1);
                                                    if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                                                        if (talks == null || talks.size() <= 0) {
                                                            no_quest_list.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                    if (!StackFromBottomAsk && talks.size() >= 3) {
                                                        StackFromBottomAsk = true;
                                                        asklist.setStackFromBottom(true);
                                                        asklist.setTranscriptMode(MyListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mBarrageInfo.cOMMENT = text;
                                } else {
                                    String s = tte.getText().toString();
                                    // Same wrapper stripping as for the first element. An element
                                    // that cannot be parsed is skipped.
                                    TextJson tj1;
                                    try {
                                        s = s.substring(1, s.length() - 1);
                                        tj1 = gson.fromJson(s, new TypeToken<TextJson>() {
                                        }.getType());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    if (tj1 == null) {
                                        continue;
                                    }
                                    // Sender fields are filled only when the wrapped JSON parses;
                                    // an element that fails to parse leaves sendTU without a
                                    // sender.
                                    sendTU.userId = tj1.userId;
                                    sendTU.fullHeadPicPath = tj1.userPhotoPath;
                                    sendTU.realName = tj1.realName;
                                    String realName = tj1.realName;
                                    String msgUUID = tj1.msgUUID;
                                    if (tj1.schoolName == null) {
                                        sendTU.schoolName = "";
                                    } else {
                                        sendTU.schoolName = tj1.schoolName;
                                    }
                                    sendTU.createTime = String.valueOf(tj1.msgTime);

                                    String shaString =
                                            String.valueOf(tj1.msgTime);
                                    // A question is kept when it comes from another user, the body
                                    // is not empty and fewer than 6 have been accepted this
                                    // second. The send paths add the user's own messages to the
                                    // local lists, so those are skipped here.
                                    if ("2".equals(tj1.msgType) && !sendTU.userId.equals(AbleApplication.userId) && !TextUtils.isEmpty(text)
                                            && limitAskNum <= 5) {
                                        limitAskNum++;
                                        flag = true;
                                    } else if ("1".equals(tj1.msgType) && !sendTU.userId.equals(AbleApplication.userId) && !TextUtils.isEmpty(text)
                                            && limitDanmuNum <= 20) {
                                        // Barrage from other users, up to 21 a second, goes to the
                                        // on-video layer when in landscape with barrage on, and
                                        // always goes to the capped list.
                                        limitDanmuNum++;
                                        if (isLandscape && "true".equals(barrageImg.getTag().toString())) {
                                            videoBarrage.addOtherBarrage(text);
                                        }
                                        // At 50 entries the oldest line is dropped first.
                                        if (danmus.size() == 50) {
                                            danmus.remove(0);
                                        }
                                        danmus.add(sendTU);

                                        if (!isLandscape) {
                                            danmuAdapter.setData(danmus, 3);
                                            if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
                                                no_danmu_list.setVisibility(ImageView.INVISIBLE);
                                            }
                                            if (!StackFromBottomDanmu && danmus.size() >= 3) {
                                                StackFromBottomDanmu = true;
                                                danmulist.setStackFromBottom(true);
                                                danmulist.setTranscriptMode(MyListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Questions are appended only after all elements are read, because the
                        // sender details come from the second element.
                        if (flag == true) {
                            if (talks != null) {
                                // At 500 entries the oldest question is removed first.
                                if (talks.size() == 500) {
                                    talks.remove(0);
                                }
                            }
                            talks.add(sendTU);

                            if (!isLandscape) {
                                talkAdapter.setData(talks, 1);
                                if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                                    if (talks != null && talks.size() > 0) {
                                        no_quest_list.setVisibility(ImageView.INVISIBLE);
                                    } else {
                                        no_quest_list.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (!StackFromBottomAsk && talks.size() >= 3) {
                                    StackFromBottomAsk = true;
                                    asklist.setStackFromBottom(true);
                                    asklist.setTranscriptMode(MyListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                }
                            }
                        }
                        flag = false;
                    }
                    return false;
                }
            });

            TIMManager.getInstance().setEnv(0);
            TIMManager.getInstance().init(getApplicationContext());

            // identifier为用户名，userSig 为用户登录凭证
            user = new TIMUser();
            // The TIM user combines the account type, app id and identifier from case 20. The
            // login below parses sdkAppID as an int, so the value must be a decimal integer
            // string.
            user.setAccountType(accountType);
            user.setAppIdAt3rd(sdkAppID);
            user.setIdentifier(identifier);
            // 登录sdk
            TIMManager.getInstance().login(Integer.parseInt(sdkAppID), user, userSig, new TIMCallBack() {
                // The class group is joined only after login succeeds. Errors from either step are
                // ignored.
                @Override
                public void onSuccess() {
                    // 申请加入群
                    TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }

                @Override
                public void onError(int code, String desc) {

                }
            });

        }

    }

    /**
     * 上报直播观看记录，并更新签到进度
     */
    private void setLiveWatchHistory() {
        try {
            // Reports only after the planned start. The minute offset s counts whole minutes since
            // then, so 125,000 ms after the start gives s = 2.
            liveStartTime = mFormat.parse(liveinfo.planStartTime).getTime();
            long time = System.currentTimeMillis();
            if (liveStartTime < time) {
                int s = (int) ((time - liveStartTime) / 1000 / 60);
                if (watchTimesSet != null) {
                    // The set ignores a minute it already holds, so the percentage grows only when
                    // a new minute is added.
                    watchTimesSet.add("" + s);

                    // Share of the planned length covered: 72 distinct minutes of a 5400-second
                    // class give 72 × 60 / 5400 × 100 = 80.
                    progressPercent = (float) (watchTimesSet.size() * 60) / (courseContinueTime / 1000) * 100;
                    // Reaching 80 percent in an attendance class signs the user in once.
                    // isDoAttendance is set to 1 locally, so later reports do not send the sign-in
                    // again.
                    if (progressPercent >= 80 && isAttendance == 1) {
                        if (liveinfo.studentInfo != null) {
                            if (liveinfo.studentInfo.isDoAttendance == 0) {
                                // 签到
                                signPost(liveinfo.liveId + "");
                                isWatched = true;
                                liveinfo.studentInfo.isDoAttendance = 1;
                            }
                        }
                    }
                    if (isAttendance == 1 && liveinfo.studentInfo != null && liveinfo.studentInfo.isDoAttendance == 1) {
                        setSignProgress(100.f);
                    } else {
                        setSignProgress(progressPercent);
                    }
                } else {
                    setSignProgress(0.f);
                }
                // The report names the minute and carries secretStr, an RSA encryption of userId,
                // liveId and s concatenated. The reply code is 21.
                hashMap.clear();
                hashMap.put("liveCourseId", String.valueOf(liveinfo.liveId));
                hashMap.put("userId", AbleApplication.userId);
                hashMap.put("watchType", "1");
                hashMap.put("relativeTime", "" + s);
                hashMap.put("versionKey", "1");
                hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + String.valueOf(liveinfo.liveId) + s));
                ThreadPoolUtils.execute(handler, setLiveWatchHistoryUrl, hashMap, 21, 21);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取直播视频流
     */
    private void getLiveStream() {
        // Asks for the playable lines. Case 13 reads them, picks the default line and starts
        // playback.
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveinfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("type", "2");
        ThreadPoolUtils.execute(handler, getStreamUrl, hashMap, 13, 13);
    }

    /**
     * 获取满意度信息
     */
    private void getSatisfactInfo() {
        // Case 14 reads the reply: the stored survey state and whether sharing is allowed.
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveinfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, getSatisfactUrl, hashMap, 14, 14);
    }

    /**
     * 切换线路
     */
    private void changeLine(String lineId) {
        // Moves the server session to another line. Case 15 receives the new URL and restarts the
        // player.
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveinfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("uuid", uuid);
        hashMap.put("lineId", lineId);
        hashMap.put("type", "2");
        ThreadPoolUtils.execute(handler, getLineUrl, hashMap, 15, 15);
    }

    private void courseInit(String id) {
        // Case 20 reads the reply for the TIM credentials and the mute flag.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("courseId", id);
        ThreadPoolUtils.execute(handler, initUrl, hashMap, 20, 20);
    }

    /**
     * 发送弹幕
     */
    private void sendDanmu(String text) throws JSONException {
        // Posts a barrage line with the sender's details; msgBody is the JSON from getValueJson.
        // When no head picture is stored, the literal text userPhotoPath is sent. The school falls
        // back to studentInfo, then null. The reply code is 19.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("courseId", String.valueOf(liveinfo.liveId));
        if (TextUtils.isEmpty(AbleApplication.config.getUser("headPic"))) {
            hashMap.put("userPhotoPath", "userPhotoPath");
        } else {
            hashMap.put("userPhotoPath", AbleApplication.config.getUser("headPic"));
        }
        hashMap.put("realName", AbleApplication.config.getUser("realName"));
        hashMap.put("msgBody", getValueJson(text));
        if (TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName"))) {
            if (liveinfo.studentInfo != null) {
                hashMap.put("schoolName", liveinfo.studentInfo.schoolName);
            } else {
                hashMap.put("schoolName", null);
            }
        } else {
            hashMap.put("schoolName", AbleApplication.config.getUser("schoolIdName"));
        }
        if (liveinfo.studentInfo != null) {
            hashMap.put("className", liveinfo.studentInfo.className);
        } else {
            hashMap.put("className", null);
        }
        ThreadPoolUtils.execute(handler, sendDanmuUrl, hashMap, 19, 19);
    }

    /**
     * 发送提问
     */
    private void sendAsk(String text) throws JSONException {
        // Same body as sendDanmu plus relativeTime, the milliseconds since the planned start, or 0
        // when there is no player. The reply code is 18.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("courseId", String.valueOf(liveinfo.liveId));

        if (TextUtils.isEmpty(AbleApplication.config.getUser("headPic"))) {
            hashMap.put("userPhotoPath", "userPhotoPath");
        } else {
            hashMap.put("userPhotoPath", AbleApplication.config.getUser("headPic"));
        }
        hashMap.put("realName", AbleApplication.config.getUser("realName"));
        hashMap.put("msgBody", getValueJson(text));
        if (TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName"))) {
            if (liveinfo.studentInfo != null) {
                hashMap.put("schoolName", liveinfo.studentInfo.schoolName);
            } else {
                hashMap.put("schoolName", null);
            }
        } else {
            hashMap.put("schoolName", AbleApplication.config.getUser("schoolIdName"));
        }
        if (liveinfo.studentInfo != null) {
            hashMap.put("className", liveinfo.studentInfo.className);
        } else {
            hashMap.put("className", null);
        }
        if (mediaPlayerView != null) {
            hashMap.put("relativeTime", "" + (System.currentTimeMillis() - mLiveStartTime));
        } else {
            hashMap.put("relativeTime", "0");
        }
        ThreadPoolUtils.execute(handler, sendAskUrl, hashMap, 18, 18);
    }

    // Builds the message body as a JSON array holding one object with MsgType TIMTextElem and
    // MsgContent holding Text. For the text hi, the object's MsgContent is {"Text":"hi"}.
    private String getValueJson(String text) throws JSONException {
        JSONArray json = new JSONArray();
        JSONObject jo = new JSONObject();
        jo.put("MsgType", "TIMTextElem");
        JSONObject temp = new JSONObject();
        temp.put("Text", text);
        jo.put("MsgContent", temp);
        json.put(jo);
        return json.toString();
    }

    // Posts the percentage to timeHandler as message 3, which does the drawing. A signed
    // attendance student always gets 100.
    private void setSignProgress(float progressPercent) {
        Message msg = timeHandler.obtainMessage(3);
        if (isAttendance == 1 && liveinfo.studentInfo != null && liveinfo.studentInfo.isDoAttendance == 1) {
            progressPercent = 100.f;
        }
        msg.obj = progressPercent;
        timeHandler.sendMessage(msg);
    }

	// Saved barrage shape. getDanmuJsonString writes these four fields under the key danmus, and
	// initTopic reads them back.
	private class Danmu {
		private String userId, content, fullHeadPicPath, realName;
	}

	private class SpfDanmu {
		private ArrayList<Danmu> danmus;
	}

	private void changeStreamUrl(){
		normalOne = (TextView) findViewById(R.id.normal_one);
		normalOne.setOnClickListener(this);
		normalTwo = (TextView) findViewById(R.id.normal_two);
		normalTwo.setOnClickListener(this);
		innerOne = (TextView) findViewById(R.id.inner_one);
		innerOne.setOnClickListener(this);
		innerTwo = (TextView) findViewById(R.id.inner_two);
		innerTwo.setOnClickListener(this);
		testNormalOne = (TextView) findViewById(R.id.test_normal_one);
		testNormalOne.setOnClickListener(this);
		testNormalTwo = (TextView) findViewById(R.id.test_normal_two);
		testNormalTwo.setOnClickListener(this);
		testInnerOne = (TextView) findViewById(R.id.test_inner_one);
		testInnerOne.setOnClickListener(this);
		testInnerTwo = (TextView) findViewById(R.id.test_inner_two);
		testInnerTwo.setOnClickListener(this);
		if(lines != null){
			if(lines.size() > 0){
				normalOne.setText(lines.get(0).lineName);
			}
			if(lines.size() > 1){
				normalTwo.setText(lines.get(1).lineName);
			}
			if(lines.size() > 2){
				innerOne.setText(lines.get(2).lineName);
			}
			if(lines.size() > 3){
				innerTwo.setText(lines.get(3).lineName);
			}
			if(lines.size() > 4){
				testNormalOne.setText(lines.get(4).lineName);
			}
			if(lines.size() > 5){
				testNormalTwo.setText(lines.get(5).lineName);
			}
			if(lines.size() > 6){
				testInnerOne.setText(lines.get(6).lineName);
			}
			if(lines.size() > 7){
				testInnerTwo.setText(lines.get(7).lineName);
			}
			// For an odd count, the unused second button of the last row is INVISIBLE rather than
			// GONE, which keeps the row's spacing. For example, 5 lines show rows one to three,
			// with only the first button in row three.
			if(lines.size() == 1){
				setNormalVisible(View.VISIBLE,View.INVISIBLE,View.GONE,View.GONE);
				setLayoutVisible(View.VISIBLE,View.GONE,View.GONE,View.GONE);
			}else if(lines.size() == 2){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
				setLayoutVisible(View.VISIBLE,View.GONE,View.GONE,View.GONE);
			}else if(lines.size() == 3){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.INVISIBLE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
			}else if(lines.size() == 4){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
			}else if(lines.size() == 5){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setTestVisible(View.VISIBLE,View.INVISIBLE,View.GONE,View.GONE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
			}else if(lines.size() == 6){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setTestVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
			}else if(lines.size() == 7){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setTestVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.INVISIBLE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
			}else if(lines.size() == 8){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setTestVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
			}
		}
	}
	// Sets the visibility of the first row pair and the inner pair, in button order.
	private void setNormalVisible(int visible1,int visible2,int visible3,int visible4){
		normalOne.setVisibility(visible1);
		normalTwo.setVisibility(visible2);
		innerOne.setVisibility(visible3);
		innerTwo.setVisibility(visible4);
	}

	// Same for the two test pairs.
	private void setTestVisible(int visible1,int visible2,int visible3,int visible4){
		testNormalOne.setVisibility(visible1);
		testNormalTwo.setVisibility(visible2);
		testInnerOne.setVisibility(visible3);
		testInnerTwo.setVisibility(visible4);
	}

	// Same for the four row containers.
	private void setLayoutVisible(int visible1,int visible2,int visible3,int visible4){
		normalStream.setVisibility(visible1);
		normalStreamInner.setVisibility(visible2);
		normalStreamTest.setVisibility(visible3);
		normalStreamTestInner.setVisibility(visible4);
	}

	// Logs a module 14 entry for a class opened by scan. The reply goes to a new Handler and is
	// not read here.
	private void sendErroiMessagge() {
		HashMap<String, String> map = new HashMap<>();
		map.put("project", "android");
		if (AbleApplication.userId != null) {
			map.put("userId", AbleApplication.userId);
		}
		map.put("module", "14");
		String errorStr = "扫描到直播";
		map.put("content", errorStr);
		map.put("errorInfo", errorStr);
		ThreadPoolUtils.execute(new Handler(), logUrl, map, 1);
	}
	/**
	 * 判断网络是否在运行
	 */
	private void isWifi() {
		rd.streamName = "hls";
		rd.streamType = "4";
		if (1 == FileUtil.getNetWork(LiveSystemVideoPlayerActivityOld.this)) {
			if(urlVideo != null && mediaPlayerView != null && !isflag){
				mediaPlayerView.playByUrl(urlVideo, true);
			}
		} else {
			mediaPlayerPause();
		}
	}
	// Listens for connectivity changes; onDestroy must unregister the receiver.
	public void resgistWifiReceiver(){
		wifiReceiver = new WifiBroadCastReceiver(handlerWifi);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver,filter);
	}

	private void mediaPlayerPause() {
		progressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * 开始计算观看学生时间
	 */
	private void startWatchDataTime() {
		// Resets the countdown before launching, so the first report comes about 61 seconds after
		// the live start.
		watchDataTime = 60;
		ThreadPoolUtils.execute(wt);
	}

	// Posts the elapsed milliseconds since the planned start to timeHandler every second, until
	// onDestroy clears isProgress.
	private void liveProgress(){
		ThreadPoolUtils.execute(new Runnable(){

			@Override
			public void run() {
				while(isProgress){
					try {
						setLiveProgress(System.currentTimeMillis()-mLiveStartTime);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 开始计算答题时间
	 */
	public void startTime() {
		// Resets the countdown and starts the heartbeat loop. Case 13 calls it once.
		sendDataTime = 60;
		ThreadPoolUtils.execute(tr);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	// Enables the send button only when the field has text. In the question tab it also waits for
	// the cooldown: while sendAskTime is 0 or more, the button stays as message 24 left it.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
			if (!TextUtils.isEmpty(et_ask.getText().toString())) {
				btn_ask_send.setOnClickListener(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btn_ask_send.setBackground(getResources().getDrawable(
							R.drawable.my_ask_shapr));
				} else {
					btn_ask_send.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.my_ask_shapr));
				}
			} else {
				btn_ask_send.setOnClickListener(null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btn_ask_send.setBackground(getResources().getDrawable(
							R.drawable.my_not_ask_shapr));
				} else {
					btn_ask_send.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.my_not_ask_shapr));
				}
			}
		} else if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
			if (sendAskTime < 0) {
				if (!TextUtils.isEmpty(et_ask.getText().toString())) {
					btn_ask_send.setOnClickListener(this);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						btn_ask_send.setBackground(getResources().getDrawable(
								R.drawable.my_ask_shapr));
					} else {
						btn_ask_send.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.my_ask_shapr));
					}
				} else {
					btn_ask_send.setOnClickListener(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						btn_ask_send.setBackground(getResources().getDrawable(
								R.drawable.my_not_ask_shapr));
					} else {
						btn_ask_send.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.my_not_ask_shapr));
					}
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	// Lazily creates the single DivaideTime2 under a class lock, with a second null check. A back
	// press in portrait, or the runnable itself when it stops, clears the reference.
	public DivaideTime2 getInstance2() {
		if (mDivaideTime2 == null) {
			synchronized (DivaideTime2.class) {
				if (mDivaideTime2 == null) {
					mDivaideTime2 = new DivaideTime2();
				}
			}
		}
		return mDivaideTime2;
	}

	// quote is 1 for satisfied and 2 for dissatisfied. Reply code 11 hides the button and thanks
	// the user.
	public void sendSurveyData(int mSurverState){
		hashMap.clear();
		hashMap.put("quote",""+mSurverState);
		hashMap.put("liveId",""+ liveinfo.liveId);
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, surveyPath, hashMap, 11);
	}

	// Removing all timeHandler messages also drops any pending slice restarts and progress
	// updates.
	private void setSurveyState(int surveyState){
		mSurveyState = surveyState;
		isSurvey = true;
		timeHandler.removeCallbacksAndMessages(null);
		sendSurveyData(mSurveyState);
	}

	// Wraps the elapsed time as message 4 for timeHandler.
	private void setLiveProgress(long mLiveProgress){
		Message msg = timeHandler.obtainMessage(4);
		msg.obj = mLiveProgress;
		timeHandler.sendMessage(msg);
	}

	// Sets up the barrage and question tabs, restores the barrage saved under userId-liveId, and
	// loads the question history with code 1. The pd shown here is dismissed in case 1.
	private void initTopic() {
		topiclayout = (RelativeLayout) findViewById(R.id.topiclayout);
		topiclayout.setVisibility(View.VISIBLE);
		danmulist = (MyListView) findViewById(R.id.danmulist);
		asklist = (MyListView) findViewById(R.id.asklist);
		no_danmu_list = (ImageView) findViewById(R.id.no_danmu_list);
		no_quest_list = (ImageView) findViewById(R.id.no_quest_list);
		no_danmu_list.setVisibility(View.VISIBLE);
		no_quest_list.setVisibility(View.INVISIBLE);
		// Pull-to-refresh reloads the question history.
		asklist.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pd.show();
				askview.getHistoryAsk(String.valueOf(liveinfo.liveId), 1);
			}
		});
		rl = (LinearLayout) findViewById(R.id.rl);
		line = findViewById(R.id.line);
		danmuAdapter = new LiveCourseSystemTalkAdapter(LiveSystemVideoPlayerActivityOld.this,
				danmus, 3, liveinfo.isStudent);
		danmulist.setAdapter(danmuAdapter);
		talkAdapter = new LiveCourseSystemTalkAdapter(LiveSystemVideoPlayerActivityOld.this,
				talks, 1, liveinfo.isStudent);
		asklist.setAdapter(talkAdapter);
		talkAdapter.setOnLiveClickListener(this);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);
		mLeftLine = (LinearLayout) findViewById(R.id.left_line);
		mLeftAskLine = (LinearLayout) findViewById(R.id.left_ask_line);
		mRightLine = (LinearLayout) findViewById(R.id.right_line);
		mLeftLine.setVisibility(View.VISIBLE);
		mLeftAskLine.setVisibility(View.INVISIBLE);
		if (liveinfo.isStudent == 1) {// 是学生
			mRightLine.setVisibility(View.INVISIBLE);
		} else {// 不是学生
			mRightLine.setVisibility(View.GONE);
		}
		et_ask = (EditText) findViewById(R.id.et_ask);
		btn_send = (LinearLayout) findViewById(R.id.btn_send);
		btn_ask_send = (Button) findViewById(R.id.btn_ask_send);
		btn_ask_send.setOnClickListener(this);
		et_ask.addTextChangedListener(this);
		et_ask.setHint("输入想发射的弹幕");
		danmulist.setVisibility(View.VISIBLE);
		asklist.setVisibility(View.INVISIBLE);
		vote.setVisibility(View.INVISIBLE);
		rl.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		danmuInfo = SharedPreferenceUtil.getString(AbleApplication.userId + "-"
				+ liveinfo.liveId, null, LiveSystemVideoPlayerActivityOld.this);
		// Gson returns null for a null string, so a first visit skips the restore.
		SpfDanmu spfDanmu = gson.fromJson(danmuInfo, SpfDanmu.class);
		if (spfDanmu != null) {
			if (spfDanmu.danmus != null && spfDanmu.danmus.size() > 0) {
				for (int i = 0; i < spfDanmu.danmus.size(); i++) {
					TalkUtils talkUtils = new TalkUtils();
					talkUtils.realName = spfDanmu.danmus.get(i).realName;
					talkUtils.content = spfDanmu.danmus.get(i).content;
					talkUtils.fullHeadPicPath = spfDanmu.danmus.get(i).fullHeadPicPath;
					talkUtils.userId = spfDanmu.danmus.get(i).userId;
					// The restore keeps at most the last 50 entries, dropping the oldest as it
					// goes.
					if (danmus != null) {
						if (danmus.size() == 50) {
							danmus.remove(0);
						}
					}
					danmus.add(talkUtils);
				}
			}
		}
		if (danmus != null && danmus.size() > 0) {
			no_danmu_list.setVisibility(View.INVISIBLE);
			danmuAdapter.setData(danmus, 3);
			if (!StackFromBottomDanmu) {
				if (!(danmus == null || danmus.size() < 3)) {
					StackFromBottomDanmu = true;
					danmulist.setStackFromBottom(true);
					danmulist
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		} else {
			no_danmu_list.setVisibility(View.VISIBLE);
		}
		pd.show();
		askview.getHistoryAsk(String.valueOf(liveinfo.liveId), 1);
	}

    /**
     * Handles async results for chat, voting, surveys, stream lines, sign-in
     * and IM setup, and updates the UI.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The refresh headers exist only in mode 2, so other modes skip ending them.
        if (2 == from) {
            votelist.onRefreshComplete();
            asklist.onRefreshComplete();
        }

        try {
            switch (msg.what) {
             
                // Question history. rt is a JSON string of entries. Each msgBody is a list whose
                // first element holds the text and whose second holds the wrapped sender JSON.
                // Entries are read from last to first, and reading stops once the list holds 500.
                case 1:
                    pd.dismiss();
                    // The block after the switch treats an arg1 equal to a request code as a
                    // failure. Setting -1 marks this reply as handled.
                    msg.arg1 = -1;
                    AskListJson alj = gson.fromJson(msg.obj.toString(), AskListJson.class);
                    if (alj != null && !TextUtils.isEmpty(alj.rt)) {
                        ArrayList<StringJson> json = gson.fromJson(alj.rt, new TypeToken<List<StringJson>>() {
                        }.getType());
                        if (json != null && json.size() > 0) {
                            talks.clear();
                            for (int i = json.size() - 1; i >= 0; i--) {
                                String s = json.get(i).msgBody;
                                ArrayList<ContentMsg> json1 = gson.fromJson(s.toString(), new TypeToken<List<ContentMsg>>() {
                                }.getType());
                                TalkUtils tu = new TalkUtils();
                                tu.content = json1.get(0).MsgContent.Text;
                                String s1 = json1.get(1).MsgContent.Text;
                                // Same one-character wrapper stripping as in initIm.
                                s1 = s1.substring(1, s1.length() - 1);
                                TextJson tj = gson.fromJson(s1, new TypeToken<TextJson>() {
                                }.getType());
                                tu.userId = tj.userId;
                                tu.fullHeadPicPath = tj.userPhotoPath;
                                tu.realName = tj.realName;
                                if (tj.schoolName == null) {
                                    if (tu.userId.equals(AbleApplication.userId)) {
                                        tu.schoolName = AbleApplication.config.getUser("schoolIdName");
                                    } else {
                                        tu.schoolName = "";
                                    }
                                } else {
                                    tu.schoolName = tj.schoolName;
                                }
                                if (tj.className == null) {
                                    tu.className = "";
                                } else {
                                    tu.className = tj.className;
                                }
                                tu.createTime = String.valueOf(tj.msgTime);
                                // The question id is kept in score, so an IM delete message can
                                // find it.
                                tu.score = tj.qId;
                                talks.add(tu);
                                if (talks.size() == 500) {
                                    break;
                                }
                            }
                            if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                                no_quest_list.setVisibility(View.VISIBLE);
                                no_danmu_list.setVisibility(View.INVISIBLE);

                                if (talks != null && talks.size() > 0) {
                                    if (!StackFromBottomAsk && talks.size() >= 3) {
                                        StackFromBottomAsk = true;
                                        asklist.setStackFromBottom(true);
                                        asklist.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                    }
                                    asklist.setVisibility(View.VISIBLE);
                                    no_quest_list.setVisibility(View.INVISIBLE);
                                    talkAdapter.setData(talks, 1);
                                } else {
                                    asklist.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                                if (talks == null || talks.size() <= 0) {
                                    no_quest_list.setVisibility(View.VISIBLE);
                                    asklist.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else {
                        if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                            if (talks == null || talks.size() <= 0) {
                                no_quest_list.setVisibility(View.VISIBLE);
                                asklist.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
              
                // Vote list. Only votes of type 1 are kept. systemTime, the server clock, is
                // stored for comparing start and end times when an item is opened.
                case 2:
                    pd.dismiss();
                    msg.arg1 = -1;
                    no_vote_live.setVisibility(View.GONE);
                    votes.clear();
                    VoteListResponse vlr = gson.fromJson((String) msg.obj, vlrType);
                    if (vlr != null && vlr.voteList != null && vlr.voteList.size() > 0) {
                        for (VoteMess v : vlr.voteList) {
                            if ("1".equals(v.type)) {
                                votes.add(v);
                            }
                        }
                        systemTime = vlr.systemTime;
                        if (radiogroup.getCheckedRadioButtonId() == R.id.right) {
                            adapter.setData(votes, vlr.systemTime);
                        }
                    } else {
                        no_vote_live.setVisibility(View.VISIBLE);
                    }
                    votelist.onLoadFinal();
                    break;
               
                // Problem ids of a vote's results. The page label starts at 1, and the first
                // problem is requested with code 4. Returning early skips the dialog dismiss and
                // the base handler.
                case 3:
                    pd.dismiss();
                    IdsResponse ir = gson.fromJson(msg.obj.toString(), idsType);
                    if (ir != null && ir.problems != null && !TextUtils.isEmpty(ir.problems.problemIds)) {
                        ids = ir.problems.problemIds.split(",");
                        centerTv1_re.setText("1 /");
                        centerTv2_re.setText(" " + ids.length);
                        voteview.getProblem(ids[0], 4);
                        return false;
                    }
                    break;
              
                // A result problem arrives. The first load sets index to 0. Later loads move index
                // by proState only when an arrow set isChange, so index 2 after a forward press
                // becomes 3.
                case 4:
                    msg.arg1 = -1;
                    if (myScrollview1 != null) {
                        myScrollview1.onRefreshComplete();
                    }
                    pd.dismiss();
                    if (index == -1) {
                        index = 0;
                    } else {
                        if (isChange) {
                            if (proState == 1) {
                                index = index - 1;
                            } else if (proState == 2) {
                                index = index + 1;
                            }
                        }
                    }
                    ProblemResponse pr = gson.fromJson(msg.obj.toString(), proType);
                    if (pr != null && pr.optionList != null) {
                        optionInfo = pr.optionList;
                        optionInfo.done = "";
                        if (pr.optionList.answers != null && !TextUtils.isEmpty(pr.optionList.answers.userAnswer)) {
                            optionInfo.done = pr.optionList.answers.userAnswer;
                        }

                        // initResult fills the per-option counts before intPercent draws them, so
                        // this order matters.
                        initResult(msg.obj.toString());
                        intPercent();
                        initQuestion();
                        centerTv1_re.setText((index + 1) + " /");
                    }
                    isChange = false;
                    break;
               
                // Vote-submit reply. type false means the vote has closed. Otherwise the stored
                // answers are cleared, the results view opens, and its problem ids load with code
                // 3.
                case 5:
                    pd.dismiss();
                    isRefList = true;
                    doCount = 0;
                    JsonSubmit submit = gson.fromJson(msg.obj.toString(), JsonSubmit.class);
                    if (!submit.type) {
                        cancelToast(-1);
                        showToast("投票已关闭");
                        break;
                    }
                    for (int i = 0; i < ids_stu.length; i++) {
                        AbleApplication.config.clearDelete(getKey(ids_stu[i]));
                    }
                    vote_stu_layout.setVisibility(View.GONE);
                    initVoteResult();
                    initResultInfo(vm_stu.stuOrTea);
                    voteResultLayout.setVisibility(View.VISIBLE);
                    isVoteMake = false;
                    isVoteResult = true;
                    cancelToast(-1);
                    showToast("投票成功");
                    voteview.getIDs(vm_stu.teachSurveyid, liveinfo, 3);
                    break;
                
                // A problem for the answer view arrives and is appended to ois.
                case 6:
                    pd.dismiss();
                    msg.arg1 = -1;
                    if (myScrollview1 != null) {
                        myScrollview1.onRefreshComplete();
                    }
                    if (index_stu == -1) {
                        index_stu = 0;
                    } else {
                        index_stu = index_stu + 1;
                    }
                    ProblemResponse pr1 = gson.fromJson(msg.obj.toString(), proType);
                    if (pr1 != null && pr1.optionList != null) {
                        optionInfo_stu = pr1.optionList;
                        optionInfo_stu.done = "";
                        ois.add(optionInfo_stu);
                        initQuestionChoose();
                        centerTv1_stu.setText((index_stu + 1) + " /");
                    }
                    // Runs only while isValue is true, and the block clears it. It counts answers
                    // already stored from an earlier visit. With integer division, 3 answers for 3
                    // problems gives 1, which enables submit.
                    if (isValue) {
                        for (int i = 0; i < ids_stu.length; i++) {
                            if (!TextUtils.isEmpty(AbleApplication.config.getPicMess(getKey(ids_stu[i]), ""))) {
                                doCount++;
                            }
                        }
                        if (ids_stu.length > 0 && doCount / ids_stu.length == 1) {
                            vote_submit.setClickable(true);
                            vote_submit.setBackgroundResource(R.drawable.vote_submit_done_corner);
                        } else {
                            vote_submit.setClickable(false);
                            vote_submit.setBackgroundResource(R.drawable.vote_submit_corner);
                        }
                        isValue = false;
                    }
                    break;
            
                // Problem ids of a vote to answer. The first problem is fetched with code 6.
                case 7:
                    IdsResponse ir1 = gson.fromJson(msg.obj.toString(), idsType);
                    if (ir1 != null && ir1.problems != null && !TextUtils.isEmpty(ir1.problems.problemIds)) {
                        ids_stu = ir1.problems.problemIds.split(",");
                        centerTv1_stu.setText("1 /");
                        centerTv2_stu.setText(" " + ids_stu.length);
                        voteview.getProblemChoose(0, ids_stu, 6);
                        return false;
                    }
                    break;
             
                // Result-refresh reply. It works like case 4, but the vote bars are not redrawn.
                case 8:
                    msg.arg1 = -1;
                    if (myScrollview1 != null) {
                        myScrollview1.onRefreshComplete();
                    }
                    if (index == -1) {
                        index = 0;
                    } else {
                        if (isChange) {
                            if (proState == 1) {
                                index = index - 1;
                            } else if (proState == 2) {
                                index = index + 1;
                            }
                        }
                    }
                    ProblemResponse pr2 = gson.fromJson(msg.obj.toString(), proType);
                    if (pr2 != null && pr2.optionList != null) {
                        optionInfo = pr2.optionList;
                        optionInfo.done = "";
                        if (pr2.optionList.answers != null && !TextUtils.isEmpty(pr2.optionList.answers.userAnswer)) {
                            optionInfo.done = pr2.optionList.answers.userAnswer;
                        }
                        initResult(msg.obj.toString());
                        initQuestion();
                        centerTv1_re.setText((index + 1) + " /");
                    }
                    isChange = false;
                    break;
            
                case 9:
                    msg.arg1 = -1;
                    break;
              
                // Heartbeat tick from TimeRecord.
                case 10:
                    sendData();
                    break;
              
                case 11:
                    cancelToast(-1);
                    showSatisfaction = false;
                    fl_examine.setVisibility(View.GONE);
                    showToast("满意度调查提交成功，谢谢");
                    isSurvey = true;
                    break;
               
                // Sign-in reply. Any body that contains 200 counts as success. Otherwise arg1 is
                // set to 12, so the block below logs the attempt with signPostSave.
                case 12:
                    msg.arg1 = -1;
                    if (msg.obj.toString().contains("200")) {
                        isWatched = true;
                        isSigned = true;
                    } else {
                        msg.arg1 = 12;
                    }
                    break;
               
                // Line list. uuid is kept for later requests, new lines are appended and shown in
                // the picker, and the first default line is highlighted and played through isWifi.
                // A reply without rt opens the retry dialog.
                case 13:
                    msg.arg1 = -1;
                    LiveLineJson llj = gson.fromJson(msg.obj.toString(), LiveLineJson.class);
                    if (llj != null && llj.rt != null) {
                        uuid = llj.rt.uuid;
                        // startTime() runs before the lines are read, so it runs even when no
                        // lines arrive. It is started only on the first response.
                        if (!timeRecordStarted) {
                            timeRecordStarted = true;
                            startTime();
                        }
                        if (llj != null && llj.rt != null && llj.rt.lines != null && llj.rt.lines.size() > 0) {
                            lines.addAll(llj.rt.lines);
                        }
                        if (isLandscape && lines != null && lines.size() > 0) {
                            llCurrentStream.setVisibility(View.VISIBLE);
                        } else {
                            llCurrentStream.setVisibility(View.GONE);
                        }
                        changeStreamUrl();
                        for (int i = 0; i < lines.size(); i++) {
                            if (Boolean.TRUE.equals(lines.get(i).lineDefault)) {
                                urlVideo = lines.get(i).lineUrl;
                                streamIndex = i + 1;
                                if (streamIndex == 1) {
                                    normalOne.setTextColor(Color.parseColor("#000000"));
                                    normalOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 2) {
                                    normalTwo.setTextColor(Color.parseColor("#000000"));
                                    normalTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 3) {
                                    innerOne.setTextColor(Color.parseColor("#000000"));
                                    innerOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 4) {
                                    innerTwo.setTextColor(Color.parseColor("#000000"));
                                    innerTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 5) {
                                    testNormalOne.setTextColor(Color.parseColor("#000000"));
                                    testNormalOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 6) {
                                    testNormalTwo.setTextColor(Color.parseColor("#000000"));
                                    testNormalTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 7) {
                                    testInnerOne.setTextColor(Color.parseColor("#000000"));
                                    testInnerOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 8) {
                                    testInnerTwo.setTextColor(Color.parseColor("#000000"));
                                    testInnerTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                                }
                                tvStream.setText(lines.get(i).lineName);
                                isWifi();
                                break;
                            }
                        }
                    } else {
                        if (!isFinishing()) {
                            showNameDialog(1);
                        }
                    }
                    // Watched users see the full bar. Others see M, the percentage from the server
                    // history.
                    if (isWatched) {
                        setSignProgress(100f);
                        vSigned.setVisibility(View.VISIBLE);
                        tvProgress.setVisibility(View.GONE);
                    } else {
                        setSignProgress(M);
                        vSigned.setVisibility(View.GONE);
                        tvProgress.setVisibility(View.VISIBLE);
                    }
                    break;
              
                // Satisfaction lookup. rt is the stored answer state, and isShare controls the
                // share button. A missing rt counts as unanswered and hides sharing.
                case 14:
                    msg.arg1 = -1;
                    InvestigateJson ij = gson.fromJson(msg.obj.toString(), InvestigateJson.class);
                    if (ij != null && ij.rt != null) {
                        investigate = ij.rt;
                        if (ij.isShare != null && ij.isShare == 1) {
                            shareBtn.setVisibility(View.VISIBLE);
                        } else {
                            shareBtn.setVisibility(View.GONE);
                        }
                    } else {
                        investigate = 0;
                        shareBtn.setVisibility(View.GONE);
                    }
                    try {
                        // The stream label's right margin is 90 raw pixels when the share button
                        // shows and 55 when it does not.
                        if (null != shareBtn && shareBtn.getVisibility() == View.VISIBLE) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) svStreamUrl
                                    .getLayoutParams();
                            lp.setMargins(0, 0, 90, 0);
                            svStreamUrl.setLayoutParams(lp);
                        } else {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) svStreamUrl
                                    .getLayoutParams();
                            lp.setMargins(0, 0, 55, 0);
                            svStreamUrl.setLayoutParams(lp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // States 1 and 2 are stored answers, and either one disables the survey.
                    mSurveyState = investigate;
                    if (mSurveyState == 1 || mSurveyState == 2) {
                        isSurvey = true;
                        fl_examine.setVisibility(View.GONE);
                    } else {
                        isSurvey = false;
                    }
                    break;
            
                // Line-switch reply. rt is the new URL, and playback restarts unless the scanner
                // is open.
                case 15:
                    msg.arg1 = -1;
                    ChangeLineJson clj = gson.fromJson(msg.obj.toString(), ChangeLineJson.class);
                    if (clj != null && !TextUtils.isEmpty(clj.rt)) {
                        urlVideo = clj.rt;
                        rd.streamName = "hls";
                        rd.streamType = "4";
                        if (null != mediaPlayerView && !isflag) {
                            mediaPlayerView.playByUrl(urlVideo, true);
                        }
                    } else {
                        cancelToast(-1);
                        showToast("流地址为空");
                    }
                    break;
               
                case 18:
                    msg.arg1 = -1;
                    cancelToast(-1);
                    break;
               
                case 19:
                    msg.arg1 = -1;
                    cancelToast(-1);
                    break;

                
                // Course init. The TIM credentials and the mute flag are stored, and IM starts
                // only if it has not started yet.
                case 20:
                    IMInfojson IMjson = gson.fromJson(msg.obj.toString(), new TypeToken<IMInfojson>() {}.getType());
                    if (IMjson != null && IMjson.rt != null) {
                        accountType = IMjson.rt.accountType;
                        bannedType = IMjson.rt.bannedType;
                        groupId = IMjson.rt.groupId;
                        identifier = IMjson.rt.identifier;
                        sdkAppID = IMjson.rt.sdkAppID;
                        userSig = IMjson.rt.userSig;
                        if (0 == num) {
                            initIm();
                        }
                    }
                    break;
                    
                // Watch history. rt is a comma list of minute offsets: 30 entries for a
                // 3600-second class give M = 30 × 60 / 3600 × 100 = 50. The entries also fill
                // watchTimesSet, so local reports for the same minutes are not counted twice.
                case 22:
                    History hJson = gson.fromJson(msg.obj.toString(), History.class);
                    if (!TextUtils.isEmpty(hJson.rt)) {
                        String[] history = hJson.rt.split(",");
                        if (history.length > 0) {
                            M = 1.0f * (history.length * 60) / (courseContinueTime / 1000) * 100;
                            setSignProgress(M);
                        }
                        for (int i = 0; i < history.length; i++) {
                            watchTimesSet.add(history[i]);
                        }
                    } else {
                        M = 0f;
                        setSignProgress(0f);
                    }
                    break;
             
                // Watch-minute tick from WatchThread. Only attendance students with student info
                // send a report.
                case 23:
                    if (1 == isAttendance && null != liveinfo.studentInfo) {
                        setLiveWatchHistory();
                    }
                    break;
              
                // Question-cooldown tick from the startCountTime loop. Starting from 31, the
                // button reads 30(s) down to 1(s). At 0 it shows the submit label and is
                // re-enabled, and the next tick takes the value to -1, which stops the ticks.
                case 24:
                    sendAskTime--;
                    if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                        if (sendAskTime > 0) {
                            btn_ask_send.setText((sendAskTime) + "(s)");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                btn_ask_send.setBackground(getResources()
                                        .getDrawable(R.drawable.my_not_ask_shapr));
                            } else {
                                btn_ask_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                            }
                        } else if (sendAskTime == 0) {
                            btn_ask_send.setOnClickListener(this);
                            btn_ask_send.setText("提交");
                            if (!TextUtils.isEmpty(et_ask.getText().toString())) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    btn_ask_send.setBackground(getResources()
                                            .getDrawable(R.drawable.my_ask_shapr));
                                } else {
                                    btn_ask_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_ask_shapr));
                                }

                            }
                        }
                    }
                    break;
            }
            // Failure handling by request code: empty states for questions and votes, ending the
            // pull-to-refresh for problem requests, a log entry for sign-in, the retry dialog for
            // line requests, and hidden sharing for the survey lookup.
            if (msg.arg1 == 1) {
                pd.dismiss();
                if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                    if (talks == null || talks.size() <= 0) {
                        no_quest_list.setVisibility(View.VISIBLE);
                        asklist.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (msg.arg1 == 2) {
                pd.dismiss();
                if (votes == null || votes.size() <= 0) {
                    no_vote_live.setVisibility(View.VISIBLE);
                }
            } else if (msg.arg1 == 4 || msg.arg1 == 6 || msg.arg1 == 8) {
                if (myScrollview1 != null) {
                    myScrollview1.onRefreshComplete();
                }
            } else if (msg.arg1 == 12) {
                signPostSave("" + liveinfo.liveId);
                isSigned = false;
            } else if (msg.arg1 == 13) {
                if (!isFinishing()) {
                    showNameDialog(1);
                }
                // Returning here skips the pdVideo dismiss and the base handler.
                return true;
            } else if (msg.arg1 == 14) {
                investigate = 0;
                shareBtn.setVisibility(View.GONE);
            } else if (msg.arg1 == 15) {
                if (!isFinishing()) {
                    showNameDialog(2);
                }
                return true;
            } else if (msg.arg1 == 18) {
                return false;
            } else if (msg.arg1 == 19) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Most replies end by closing the loading dialog and passing the message to the base
        // handler.
        pdVideo.dismiss();
        return super.handleMessage(msg);
    }

    // Gson shapes of the replies: question history, vote submit, TIM message parts, line list,
    // line switch, survey lookup, watch history, IM credentials and the vote list.
    private class AskListJson {
        private String rt;
    }

    private class JsonSubmit {
        public boolean type;
    }

    public class ContentMsg {
        public MsgContentJson MsgContent;
        public String MsgType;
    }

    private class StringJson {
        private String msgBody;
    }

    private class ChangeLineJson {
        private String rt;
    }

    private class LiveLineJson {
        private LiveLine rt;
    }

    private class InvestigateJson {
        private String introduce;
        private Integer isShare;
        private Integer rt;
    }

    public class History {
        public String rt;
    }

    public class IMInfojson {
        public IMInfo rt;
    }

    public class VoteListResponse {
        public long systemTime;
        public ArrayList<VoteMess> voteList;
    }

    // After a QQ share in landscape, injects a back key with the input shell command; the flag is
    // cleared once isHome is true. After any share, playback restarts when the app is in front and
    // the scanner is not open. The spinner stays until the player reports playing.
    @Override
    protected void onRestart() {
        if (isLandscape) {
            if (clickQQShare) {
                Runtime runtime = Runtime.getRuntime();//获取当前程序的运行进对象
                try {
                    runtime.exec("input keyevent 4");//调用底层指令返回
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (isHome) {
                    clickQQShare = false;
                }
            }
        }
        if (isShared) {
            if(isHome){
                isShared = false;
                if (urlVideo != null && mediaPlayerView != null && !isflag) {
                    mediaPlayerView.playByUrl(urlVideo, true);
                }
            }
        }
        super.onRestart();
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-acquires the wake lock released in onPause and reports the resume to StatService.
        m_wklk.acquire();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_wklk.release();
        StatService.onPause(this);
    }

    // Closes the retry dialog and stops the player when the activity leaves the screen.
    @Override
    protected void onStop() {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        if (mediaPlayerView != null) {
            mediaPlayerView.videoStop();
        }
        super.onStop();
    }

    // Tear-down order: stop rotation tracking, unsubscribe from EventBus and IM, leave the group
    // and log out, save barrage under userId-liveId, release the wake lock, stop the loops, stop
    // the player, and finally unregister the network receiver.
    @Override
    protected void onDestroy() {
        if (myOrientoinListener != null) {
            myOrientoinListener.disable();
        }
        if (isEventBus) {
            EventBus.getDefault().unregister(this);
        }
        if (imListener != null) {
            TIMManager.getInstance().removeMessageListener(imListener);
        }
        if (groupId != null) {
            // Logout runs only after leaving the group succeeds.
            TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
                @Override
                public void onError(int code, String s) {

                }

                @Override
                public void onSuccess() {
                    TIMManager.getInstance().logout(new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
            });
        }

        String json = getDanmuJsonString();
        if (!TextUtils.isEmpty(json)) {
            SharedPreferenceUtil.putString(AbleApplication.userId + "-" + liveinfo.liveId, json, this);
        }
        m_wklk.release();
        // These flags end WatchThread, TimeRecord, the startCountTime loop, the pre-start waiter
        // and the progress loop on their next check.
        stopThread = true;
        isStartTime = false;
        isProgress = false;
        if (mediaPlayerView != null) {
            // The player is stopped and destroyed on a pool thread.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    mediaPlayerView.videoStop();
                    mediaPlayerView.videoDestroy();
                }
            });
        }
        if (videoBarrage != null) {
            videoBarrage.onDestroy();
        }
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    /**
     * 返回弹幕 json 字符串,没有弹幕时返回 null
     */
    private String getDanmuJsonString() {
        String json = null;
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();
            if (danmus != null && danmus.size() > 0) {
                int size = danmus.size();
                for (int i = 0; i < size; i++) {
                    JSONObject danmuJson = new JSONObject();
                    danmuJson.put("realName", danmus.get(i).realName);
                    danmuJson.put("content", danmus.get(i).content);
                    danmuJson.put("fullHeadPicPath", danmus.get(i).fullHeadPicPath);
                    danmuJson.put("userId", danmus.get(i).userId);
                    jsonArray.put(danmuJson);
                }
                obj.put("danmus", jsonArray);
                json = obj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    // Applies isLandscape to the window and the layout. In mode 2, landscape goes full screen,
    // restores the barrage toggle, shows the stream label and progress, and sizes the video;
    // portrait refreshes the current tab list, turns barrage off and shrinks the video. Other
    // modes stay in landscape. lockedScreen records the manual choice for the orientation
    // listener.
    private void changeLauncher() {
        // A manual switch made while the last reading was reverse landscape blocks
        // reverse-landscape rotation until a portrait or landscape reading arrives.
        if (screen == 3) {
            reverseLandscapeAllowed = false;
        }


        if (isLandscape) {
            newLauncher = 2;
        } else {
            newLauncher = 1;
        }
        // Closes popups only if the target orientation differs from the previous one, and resizes
        // an open survey dialog.
        disMissDialog();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        if (from == 2) {
            if (isLandscape) {
                setGifViewLayout(15, 15, 80);
                if (isOpenDanmu) {
                    barrageImg.setTag("true");
                    doListener(4, "true");
                    barrageImg.setImageResource(R.drawable.video_barrage_on);
                }
                // & binds tighter than |, so this clears FORCE_NOT_FULLSCREEN first and then sets
                // FULLSCREEN.
                attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                // Records landscape as a manual choice, so portrait sensor readings are ignored
                // until the device itself reaches landscape.
                lockedScreen = 2;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (isAttendance == 1) {
                    // Students with isWatchOnline 0, approved leave and a completed sign-in do not
                    // see the top progress label.
                    if (liveinfo != null && liveinfo.studentInfo != null && liveinfo.studentInfo.isWatchOnline.intValue() == 0 && liveinfo.studentInfo.isAgreeLeave.intValue() == 1 && liveinfo.studentInfo.isDoAttendance == 1) {
                        tvProgressTop.setVisibility(View.GONE);
                    } else {
                        tvProgressTop.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvProgressTop.setVisibility(View.GONE);
                }
                tvStream.setVisibility(View.VISIBLE);
                if (lines != null && lines.size() > 0)
                    llCurrentStream.setVisibility(View.VISIBLE);
                setTopBarrageVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // The video spans the full width and takes w as its height.
                setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
                scaleBtn.setBackgroundResource(R.drawable.portrait);
                scaleBtn.setVisibility(View.GONE);
            } else {
                setGifViewLayout(10, 10, 58);
                if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                    talkAdapter.setData(talks, 1);
                    if (talks != null && talks.size() > 0) {
                        no_quest_list.setVisibility(View.INVISIBLE);
                    } else {
                        no_quest_list.setVisibility(View.VISIBLE);
                    }
                } else if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
                    danmuAdapter.setData(danmus, 3);
                    if (danmus != null && danmus.size() > 0) {
                        no_danmu_list.setVisibility(View.INVISIBLE);
                    } else {
                        no_danmu_list.setVisibility(View.VISIBLE);
                    }
                }
                barrageImg.setTag("false");
                doListener(4, "false");
                barrageImg.setImageResource(R.drawable.video_barrage_off);
                setTopBarrageVisibility(View.GONE);
                // The reverse mask: FULLSCREEN is cleared and FORCE_NOT_FULLSCREEN is set.
                attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                getWindow().setAttributes(attrs);
                // lockedScreen is 2 in landscape. In portrait it is 0 when screen is 3, otherwise 1.
                if (screen == 3) {
                    lockedScreen = 0;
                } else {
                    lockedScreen = 1;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (lines != null && lines.size() > 0) {
                    tvStream.setVisibility(View.GONE);
                }
                tvProgressTop.setVisibility(View.GONE);
                llCurrentStream.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                barrageEdit.setVisibility(View.GONE);

                // The portrait video is full width and a third of the height, so a 1080 by 1920
                // screen gives 1080 by 640.
                setButLayoutParams(w, h / 3);
                scaleBtn.setBackgroundResource(R.drawable.landscape);
                scaleBtn.setVisibility(View.VISIBLE);

            }
        } else if (from == 1) {
            setGifViewLayout(15, 15, 80);
            attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            lockedScreen = 2;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setTopBarrageVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
            scaleBtn.setBackgroundResource(R.drawable.portrait);
            scaleBtn.setVisibility(View.GONE);
        } else {
            setGifViewLayout(15, 15, 80);
            bottomLayout.setVisibility(View.GONE);
            lockedScreen = 2;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
            scaleBtn.setBackgroundResource(R.drawable.portrait);
            scaleBtn.setVisibility(View.GONE);
        }
    }

    // Returns true when videoTag is exactly one above type; for type 5 it also requires playback
    // to be at its end. The line buttons pass 1, so switching is refused while the player reports
    // 2.
    private boolean checkVideoState(int type) {
        boolean tab = false;
        if (mediaPlayerView != null) {
            if (type == -1 && videoTag == 0) {
                tab = true;
            } else if (type == 0 && videoTag == 1) {
                tab = true;
            } else if (type == 1 && videoTag == 2) {
                tab = true;
            } else if (type == 2 && videoTag == 3) {
                tab = true;
            } else if (type == 3 && videoTag == 4) {
                tab = true;
            } else if (type == 4 && videoTag == 5) {
                tab = true;
            } else if (type == 5 && videoTag == 5 && mediaPlayerView.getTotalTime() == mediaPlayerView.getCurrentTime()) {
                tab = true;
            } else if (type == 6 && videoTag == 6) {
                tab = true;
            }
        }

        return tab;
    }

    //设置视频区域的宽高
    private void setButLayoutParams(int w, int h) {
        ViewGroup.LayoutParams param = surfaceLayout.getLayoutParams();
        param.height = h;
        param.width = w;
        surfaceLayout.setLayoutParams(param);
        // The params are applied twice; the second pass reads them back and writes the same size
        // again.
        param = surfaceLayout.getLayoutParams();
        if (null != param) {
            param.height = h;
            param.width = w;
        }
        surfaceLayout.setLayoutParams(param);
    }

    // Shows a brightness or volume toast. The toast, both views and the starting brightness and
    // volume are created on the first call. Switching between brightness and volume cancels the
    // toast first. Brightness is clamped to 20..255 and applied to the window, so 128 sets 128 /
    // 255 ≈ 0.50. Volume is clamped to 0..max and set with a click sound.
    private void changeValue(boolean isLight) {
        try {
            if (this.isLight != isLight) {
                if (null != myToast) {
                    myToast.cancel();
                }
                this.isLight = isLight;
            }
            if (null == myToast) {
                myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                curLight = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                viewL = View.inflate(this, R.layout.livecourse_video_toast, null);
                final TextView nameL = (TextView) viewL.findViewById(R.id.value);
                barL = (ProgressBar) viewL.findViewById(R.id.progressBar);
                ViewGroup.LayoutParams pL = barL.getLayoutParams();
                pL.width = w * 3 / 5;
                barL.setLayoutParams(pL);
                nameL.setText("当前亮度");
                barL.setMax(255);

                this.am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                int maxV = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                curVioce = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                viewV = View.inflate(this, R.layout.livecourse_video_toast, null);
                final TextView nameV = (TextView) viewV.findViewById(R.id.value);
                barV = (ProgressBar) viewV.findViewById(R.id.progressBar);
                ViewGroup.LayoutParams pV = barV.getLayoutParams();
                pV.width = w * 3 / 5;
                barV.setLayoutParams(pV);
                nameV.setText("当前音量");
                barV.setMax(maxV);
            }

            if (isLight) {
                myToast.setView(viewL);
                curLight = curLight > 255 ? 255 : curLight < 20 ? 20 : curLight;
                barL.setProgress(curLight);
                WindowManager.LayoutParams param = getWindow().getAttributes();
                param.screenBrightness = curLight / 255f;
                getWindow().setAttributes(param);
            } else {
                myToast.setView(viewV);
                curVioce = curVioce > barV.getMax() ? barV.getMax() : (curVioce < 0 ? 0 : curVioce);
                barV.setProgress(curVioce);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, curVioce, AudioManager.FLAG_PLAY_SOUND);
            }
            myToast.show();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isShowStreamUrl) {
            isShowStreamUrl = false;
        }
        // Stores the start point. py follows the last applied position during a drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            isMove = false;
            x = event.getX();
            py = y = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isClick) {
                if (layout_top.getVisibility() == View.VISIBLE) {
                    layout_top.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.GONE);
                    if (showSatisfaction) {
                        fl_examine.setVisibility(View.GONE);
                    }
                    if (isLandscape) {
                        if (lines != null && lines.size() > 0) {
                            tvStream.setVisibility(View.GONE);
                        }
                    }
                    svStreamUrl.setVisibility(View.GONE);
                    if (from != 3) {
                        barrageEdit.setVisibility(View.GONE);
                    }
                } else {
                    layout_top.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.VISIBLE);
                    if (showSatisfaction) {
                        fl_examine.setVisibility(View.VISIBLE);
                    }
                    if (isLandscape) {
                        if (lines != null && lines.size() > 0) {
                            tvStream.setVisibility(View.VISIBLE);
                        }
                    }
                    if (from != 3) {
                        if ("true".equals(barrageImg.getTag().toString())) {
                            barrageEdit.setVisibility(View.VISIBLE);
                        } else {
                            barrageEdit.setVisibility(View.GONE);
                        }
                    }

                    // Showing the overlay restarts the 5-second hide timer.
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isY) {
                if (Math.abs(y - event.getY()) > 10) {
                    isX = false;
                }
            }
            if (isX) {
                if (Math.abs(x - event.getX()) > 10) {
                    isY = false;
                }
            }
            // Any move beyond 10 px turns the gesture from a tap into a drag.
            if (Math.abs(x - event.getX()) > 10 || Math.abs(y - event.getY()) > 10) {
                isClick = false;
            }
            if (isLandscape) {
                if (x > 0 && x < h / 3) {
                    if (!isMove) {
                        if (Math.abs(y - event.getY()) > 10) {
                            isMove = true;
                        }
                    }
                    if (isMove) {
                        // Brightness changes by one step per move event, in the direction of the
                        // finger.
                        if (py - event.getY() > 0) {
                            curLight++;
                        } else {
                            curLight--;
                        }
                        py = event.getY();
                        changeValue(true);
                    }
                } else if (x > h * 2 / 3 && x < h) {
                    if (!isMove) {
                        if (Math.abs(y - event.getY()) > 10) {
                            isMove = true;
                        }
                    }
                    if (isMove) {
                        if (py - event.getY() > 0) {
                            disVioce = py - event.getY();
                            // Volume changes by one step for every 30 px of travel, and py moves
                            // only when a step is taken.
                            if (disVioce >= 30) {
                                curVioce++;
                                py = event.getY();
                            }
                        } else {
                            disVioce = event.getY() - py;
                            if (disVioce >= 30) {
                                curVioce--;
                                py = event.getY();
                            }
                        }
                        changeValue(false);
                    }
                }
            } else {
                if (x > 0 && x < w / 3) {
                    if (!isMove) {
                        if (Math.abs(y - event.getY()) > 10) {
                            isMove = true;
                        }
                    }
                    if (isMove) {
                        if (py - event.getY() > 0) {
                            curLight++;
                        } else {
                            curLight--;
                        }
                        py = event.getY();
                        changeValue(true);
                    }
                } else if (x > w * 2 / 3 && x < w) {
                    if (!isMove) {
                        if (Math.abs(y - event.getY()) > 10) {
                            isMove = true;
                        }
                    }
                    if (isMove) {
                        if (py - event.getY() > 0) {
                            disVioce = py - event.getY();
                            if (disVioce >= 30) {
                                curVioce++;
                                py = event.getY();
                            }
                        } else {
                            disVioce = event.getY() - py;
                            if (disVioce >= 30) {
                                curVioce--;
                                py = event.getY();
                            }
                        }
                        changeValue(false);
                    }
                }
            }
        }
        return true;
    }


    //切换互动方式
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Barrage tab. The field is cleared and send stays disabled until text is typed.
            case R.id.left://弹幕
                mLeftLine.setVisibility(View.VISIBLE);
                mLeftAskLine.setVisibility(View.INVISIBLE);
                if (liveinfo.isStudent == 1) {
                    mRightLine.setVisibility(View.INVISIBLE);
                } else {
                    mRightLine.setVisibility(View.GONE);
                }
                danmulist.setVisibility(View.VISIBLE);
                no_quest_list.setVisibility(View.INVISIBLE);
                asklist.setVisibility(View.INVISIBLE);
                vote.setVisibility(View.INVISIBLE);
                et_ask.setText("");
                et_ask.setHint("输入想发射的弹幕");
                btn_ask_send.setText("发送");
                btn_ask_send.setOnClickListener(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    btn_ask_send.setBackground(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                else
                    btn_ask_send.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.my_not_ask_shapr));
                rl.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                if (danmus != null && danmus.size() > 0) {
                    danmuAdapter.setData(danmus, 3);
                    no_danmu_list.setVisibility(View.INVISIBLE);
                } else {
                    no_danmu_list.setVisibility(View.VISIBLE);
                }
                break;
            // Vote tab. The input row is hidden and cached votes are shown; when none are cached,
            // the list loads, but only if no results view has been opened yet.
            case R.id.right://投票
                vote.setVisibility(View.VISIBLE);
                mLeftLine.setVisibility(View.INVISIBLE);
                mLeftAskLine.setVisibility(View.INVISIBLE);
                mRightLine.setVisibility(View.VISIBLE);
                asklist.setVisibility(View.INVISIBLE);
                danmulist.setVisibility(View.INVISIBLE);
                no_danmu_list.setVisibility(View.INVISIBLE);
                no_quest_list.setVisibility(View.INVISIBLE);
                rl.setVisibility(View.GONE);
                line.setVisibility(View.GONE);

                if (votes != null && votes.size() > 0) {
                    no_vote_live.setVisibility(View.GONE);
                    if (radiogroup.getCheckedRadioButtonId() == R.id.right) {
                        adapter.setData(votes, systemTime);
                    }
                } else {
                    no_vote_live.setVisibility(View.VISIBLE);
                    no_vote_live.setImageResource(R.drawable.novote_live);
                    if (!isteavote) {
                        initVoteList();
                    }
                }
                break;
            // Question tab. The button shows the remaining cooldown, or the submit label, disabled
            // until text is typed.
            case R.id.left_ask://提问
                mLeftLine.setVisibility(View.INVISIBLE);
                mLeftAskLine.setVisibility(View.VISIBLE);
                asklist.setVisibility(View.VISIBLE);
                no_danmu_list.setVisibility(View.INVISIBLE);
                danmulist.setVisibility(View.INVISIBLE);
                vote.setVisibility(View.INVISIBLE);
                rl.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                if (liveinfo.isStudent == 1) {
                    mRightLine.setVisibility(View.INVISIBLE);
                } else {
                    mRightLine.setVisibility(View.GONE);
                }
                if (talks != null && talks.size() > 0) {
                    talkAdapter.setData(talks, 1);
                    no_quest_list.setVisibility(View.INVISIBLE);
                } else {
                    no_quest_list.setVisibility(View.VISIBLE);
                }
                if (sendAskTime > 0) {
                    btn_ask_send.setOnClickListener(null);
                    btn_ask_send.setText(sendAskTime + "(s)");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        btn_ask_send.setBackground(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                    else
                        btn_ask_send.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.my_not_ask_shapr));
                } else if (sendAskTime <= 0) {
                    btn_ask_send.setText("提交");
                    btn_ask_send.setOnClickListener(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        btn_ask_send.setBackground(getResources()
                                .getDrawable(R.drawable.my_not_ask_shapr));
                    else
                        btn_ask_send.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.my_not_ask_shapr));

                }
                et_ask.setText("");
                et_ask.setHint("提个问题吧");
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // 防止快速重复点击
        if ((System.currentTimeMillis() - clickTime) > 1000) {
            clickTime = System.currentTimeMillis();
            switch (v.getId()) {
                // In mode 2 landscape, back returns to portrait. Otherwise it finishes, returning
                // 300 when signed.
                case R.id.backBtn:
                    if (2 == from) {
                        if (isLandscape) {
                            isLandscape = !isLandscape;
                            changeLauncher();
                        } else {
                            if (isSigned)
                                setResult(300);
                            finish();
                        }
                    } else {
                        if (isSigned)
                            setResult(300);
                        finish();
                    }
                    break;
                // Toggles the barrage input bar by its string tag and restarts the hide timer.
                case R.id.barrageEdit:
                    String tag1 = barrageEdit.getTag().toString();
                    if ("false".equals(tag1)) {
                        barrageEdit.setTag("true");
                        showBarrageView(true);
                    } else {
                        barrageEdit.setTag("false");
                        showBarrageView(false);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.share_btn:
                    showWindow();
                    break;
                // Toggles on-video barrage. isOpenDanmu remembers the choice across rotations.
                case R.id.barrageImg:
                    cancelToast(-1);
                    String tag = barrageImg.getTag().toString();
                    if ("true".equals(tag)) {
                        isOpenDanmu = false;
                        barrageImg.setTag("false");
                        doListener(4, "false");
                        barrageImg.setImageResource(R.drawable.video_barrage_off);
                    } else {
                        isOpenDanmu = true;
                        barrageImg.setTag("true");
                        doListener(4, "true");
                        barrageImg.setImageResource(R.drawable.video_barrage_on);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                // Sends a barrage line from the input bar. Muted users get a notice, empty text
                // and text over 80 characters are refused, an exact sign-in question gets the
                // sign-in notice, and anything else goes to doListener state 11.
                case R.id.sendBarrage:// 发送弹幕
                    hideSoftKeyBoard();
                    if (!bannedType) {
                        String content = barrageContent.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            cancelToast(-1);
                            showToast("请输入发送信息！");
                        } else {
                            if (content.length() > 80) {
                                cancelToast(-1);
                                showToast("最多只能输入80字哦");
                            } else {
                                // 敏感词检查
                                boolean isSensitive = false;
                                for (int i = 0; !isSensitive && i < SensitiveVocabulary.length; i++) {
                                    if (content.equals(SensitiveVocabulary[i]))
                                        isSensitive = true;
                                }
                                if (isSensitive) {
                                    // The notice depends on the student: isWatchOnline 0 without
                                    // approved leave gets notice 1, other students get notice 2,
                                    // and everyone else gets notice 3.
                                    if (liveinfo.isStudent == 1 && liveinfo.studentInfo != null) {
                                        if (liveinfo.studentInfo.isWatchOnline != null && liveinfo.studentInfo.isWatchOnline == 0 && liveinfo.studentInfo.isAgreeLeave != null && liveinfo.studentInfo.isAgreeLeave == 0)
                                            flag(1);
                                        else
                                            flag(2);
                                    } else
                                        flag(3);
                                } else {
                                    doListener(11, content);
                                    visiblehandler.removeCallbacksAndMessages(null);
                                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                                }
                            }
                        }
                    } else {
                        cancelToast(17);
                        showToast("少年～你已被禁言！");
                    }
                    break;
                case R.id.rl_sin_about:
                    showDialog("温馨提示", 100, null, false, "观看本次直播或回放，进度达到80%就可获得见面课得分");
                    break;
                case R.id.under_line_tv:
                    // Scan sign-in. Without camera access the user is told, and from Android 6 on
                    // is asked for permission with request code 100. Otherwise the player pauses,
                    // isflag is set and the scanner opens for this live id.
                    if (!CameraUseable.isCameraUseable()) {
                        cancelToast(-1);
                        showToast("请开启相机权限");
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
                    } else {
                        if (mediaPlayerView != null)
                            mediaPlayerView.videoPause();
                        isflag = true;
                        Intent it = new Intent();
                        it.setClass(this, MipcaActivityCapture.class);
                        it.putExtra("from", "live");
                        it.putExtra("liveId", liveinfo.liveId);
                        it.putExtra("sign_in_type", "2");
                        startActivity(it);
                    }
                    break;
                // Tapping the video area toggles the same overlay as onTouch; when hiding, it also
                // closes the barrage bar and the line picker.
                case R.id.rl_videoLayout:
                    if (layout_top.getVisibility() == View.VISIBLE) {
                        layout_top.setVisibility(View.GONE);
                        rl_bottom.setVisibility(View.GONE);
                        if (showSatisfaction)
                            fl_examine.setVisibility(View.GONE);
                        if (isLandscape && lines != null && lines.size() > 0)
                            tvStream.setVisibility(View.GONE);
                        if (from != 3) {
                            barrageLayout.setVisibility(View.GONE);
                            barrageEdit.setVisibility(View.GONE);
                            barrageEdit.setTag("false");
                        }
                        if (svStreamUrl.getVisibility() == View.VISIBLE)
                            svStreamUrl.setVisibility(View.GONE);
                    } else {
                        layout_top.setVisibility(View.VISIBLE);
                        if (showSatisfaction)
                            fl_examine.setVisibility(View.VISIBLE);
                        if (from != 3 && "true".equals(barrageImg.getTag().toString()))
                            barrageEdit.setVisibility(View.VISIBLE);
                        rl_bottom.setVisibility(View.VISIBLE);
                        if (isLandscape && lines != null && lines.size() > 0)
                            tvStream.setVisibility(View.VISIBLE);
                        visiblehandler.removeCallbacksAndMessages(null);
                        visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    }
                    break;
                case R.id.examine_white:// 见面课满意度调查
                    // The survey opens only after the planned start, and only if it has not been
                    // answered.
                    if ((System.currentTimeMillis() - mLiveStartTime) >= 0) {
                        if (!isSurvey)
                            showSurveyDialog();
                    }
                    break;
                case R.id.scaleBtn:// 放大按钮
                    isLandscape = !isLandscape;
                    changeLauncher();
                    break;
                // Opening the picker cancels the auto-hide so the picker stays up; closing it
                // re-arms the timer.
                case R.id.ll_current_stream:
                    if (svStreamUrl.getVisibility() == View.GONE) {
                        visiblehandler.removeCallbacksAndMessages(null);
                        svStreamUrl.setVisibility(View.VISIBLE);
                        isShowStreamUrl = true;
                    } else {
                        visiblehandler.removeCallbacksAndMessages(null);
                        visiblehandler.sendEmptyMessageDelayed(2, 5000);
                        svStreamUrl.setVisibility(View.GONE);
                        isShowStreamUrl = false;
                    }
                    break;
                case R.id.tv_stream:
                    if (svStreamUrl.getVisibility() == View.GONE)
                        svStreamUrl.setVisibility(View.VISIBLE);
                    else
                        svStreamUrl.setVisibility(View.GONE);
                    break;
                // Line buttons are refused while the player is preparing. changeStyle clears the
                // old highlight before streamIndex changes, so the order of these steps matters.
                // The new button is then highlighted and changeLine asks for its URL. Picking the
                // line already playing only restarts the hide timer.
                case R.id.normal_one:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 1) {
                        tvStream.setText(lines.get(0).lineName);
                        changeStyle();
                        streamIndex = 1;
                        normalOne.setTextColor(Color.parseColor("#000000"));
                        normalOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(0).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.normal_two:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 2) {
                        tvStream.setText(lines.get(1).lineName);
                        changeStyle();
                        streamIndex = 2;
                        normalTwo.setTextColor(Color.parseColor("#000000"));
                        normalTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(1).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.inner_one:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 3) {
                        tvStream.setText(lines.get(2).lineName);
                        changeStyle();
                        streamIndex = 3;
                        innerOne.setTextColor(Color.parseColor("#000000"));
                        innerOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(2).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.inner_two:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 4) {
                        tvStream.setText(lines.get(3).lineName);
                        changeStyle();
                        streamIndex = 4;
                        innerTwo.setTextColor(Color.parseColor("#000000"));
                        innerTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(3).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.test_normal_one:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 5) {
                        tvStream.setText(lines.get(4).lineName);
                        changeStyle();
                        streamIndex = 5;
                        testNormalOne.setTextColor(Color.parseColor("#000000"));
                        testNormalOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(4).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.test_normal_two:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 6) {
                        tvStream.setText(lines.get(5).lineName);
                        changeStyle();
                        streamIndex = 6;
                        testNormalTwo.setTextColor(Color.parseColor("#000000"));
                        testNormalTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(5).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.test_inner_one:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 7) {
                        tvStream.setText(lines.get(6).lineName);
                        changeStyle();
                        streamIndex = 7;
                        testInnerOne.setTextColor(Color.parseColor("#000000"));
                        testInnerOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(6).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.test_inner_two:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 8) {
                        tvStream.setText(lines.get(7).lineName);
                        changeStyle();
                        streamIndex = 8;
                        testInnerTwo.setTextColor(Color.parseColor("#000000"));
                        testInnerTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(7).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                // Send button under the tabs. It sends a question or a barrage line depending on
                // the selected tab, unless the user is muted.
                case R.id.btn_ask_send:
                    if (!bannedType) {
                        if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                            String ask = askview.askClick(et_ask);
                            if (!TextUtils.isEmpty(ask)) {
                                // Questions may be up to 300 characters.
                                if (ask.length() > 300) {
                                    cancelToast(-1);
                                    showToast("最多只能输入300字哦");
                                } else {
                                    boolean isSensitive = false;
                                    for (int i = 0; !isSensitive && i < SensitiveVocabulary.length; i++) {
                                        if (ask.equals(SensitiveVocabulary[i]))
                                            isSensitive = true;
                                    }
                                    if (isSensitive) {
                                        if (liveinfo.isStudent == 1 && liveinfo.studentInfo != null) {
                                            if (liveinfo.studentInfo.isWatchOnline != null && liveinfo.studentInfo.isWatchOnline == 0 && liveinfo.studentInfo.isAgreeLeave != null && liveinfo.studentInfo.isAgreeLeave == 0)
                                                flag(1);
                                            else
                                                flag(2);
                                        } else
                                            flag(3);
                                    } else {
                                        try {
                                            // The question is added to the local list at once and
                                            // then posted. The send button stays disabled during
                                            // the 31-second cooldown.
                                            TalkUtils sendTU = new TalkUtils();
                                            sendTU.userId = AbleApplication.userId;
                                            sendTU.content = ask;
                                            sendTU.fullHeadPicPath = AbleApplication.config.getUser("headPic");
                                            sendTU.realName = AbleApplication.config.getUser("realName");
                                            if (!TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName")))
                                                sendTU.schoolName = AbleApplication.config.getUser("schoolIdName");
                                            else if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.schoolName))
                                                sendTU.schoolName = liveinfo.studentInfo.schoolName;
                                            else
                                                sendTU.schoolName = "";
                                            if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.className))
                                                sendTU.className = liveinfo.studentInfo.className;
                                            else
                                                sendTU.className = "";
                                            hideSoftKeyBoard();
                                            et_ask.setText("");
                                            et_ask.setHint("提个问题吧");
                                            if (talks != null && talks.size() >= 500)
                                                talks.remove(0);
                                            talks.add(sendTU);
                                            talkAdapter.setData(talks, 1);
                                            no_quest_list.setVisibility(View.INVISIBLE);
                                            if (!StackFromBottomAsk && talks != null && talks.size() >= 3) {
                                                StackFromBottomAsk = true;
                                                asklist.setStackFromBottom(true);
                                                asklist.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                            }
                                            sendAsk(ask);
                                            btn_ask_send.setOnClickListener(null);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                                btn_ask_send.setBackground(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                                            else
                                                btn_ask_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                                            sendAskTime = 31;
                                            asklist.setSelection(130);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
                            String ask = askview.askClick(et_ask);
                            if (!TextUtils.isEmpty(ask)) {
                                // Barrage typed in this field may be up to 80 characters. It also
                                // goes to the on-video layer when in landscape with barrage on.
                                if (ask.length() > 80) {
                                    cancelToast(-1);
                                    showToast("最多只能输入80字哦");
                                } else {
                                    boolean isSensitive = false;
                                    for (int i = 0; !isSensitive && i < SensitiveVocabulary.length; i++) {
                                        if (ask.equals(SensitiveVocabulary[i]))
                                            isSensitive = true;
                                    }
                                    if (isSensitive) {
                                        if (liveinfo.isStudent == 1 && liveinfo.studentInfo != null) {
                                            if (liveinfo.studentInfo.isWatchOnline != null && liveinfo.studentInfo.isWatchOnline == 0 && liveinfo.studentInfo.isAgreeLeave != null && liveinfo.studentInfo.isAgreeLeave == 0)
                                                flag(1);
                                            else
                                                flag(2);
                                        } else
                                            flag(3);
                                    } else {
                                        try {
                                            TalkUtils sendTU = new TalkUtils();
                                            sendTU.userId = AbleApplication.userId;
                                            sendTU.content = ask;
                                            sendTU.fullHeadPicPath = AbleApplication.config.getUser("headPic");
                                            sendTU.realName = AbleApplication.config.getUser("realName");
                                            if (!TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName")))
                                                sendTU.schoolName = AbleApplication.config.getUser("schoolIdName");
                                            else if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.schoolName))
                                                sendTU.schoolName = liveinfo.studentInfo.schoolName;
                                            else
                                                sendTU.schoolName = "";
                                            if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.className))
                                                sendTU.className = liveinfo.studentInfo.className;
                                            else
                                                sendTU.className = "";
                                            hideSoftKeyBoard();
                                            if ("true".equals(barrageImg.getTag().toString()) && isLandscape) {
                                                videoBarrage.addMyBarrage(ask);
                                            }
                                            et_ask.setText("");
                                            et_ask.setHint("输入想发射的弹幕");
                                            if (danmus != null && danmus.size() == 50)
                                                danmus.remove(0);
                                            danmus.add(sendTU);
                                            danmuAdapter.setData(danmus, 3);
                                            no_danmu_list.setVisibility(View.INVISIBLE);
                                            if (!StackFromBottomDanmu && danmus != null && danmus.size() >= 3) {
                                                StackFromBottomDanmu = true;
                                                danmulist.setStackFromBottom(true);
                                                danmulist.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                            }
                                            sendDanmu(ask);
                                            danmulist.setSelection(130);
                                            btn_ask_send.setOnClickListener(null);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                                btn_ask_send.setBackground(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                                            else
                                                btn_ask_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        cancelToast(17);
                        showToast("少年～你已被禁言！");
                    }
                    break;
                case R.id.leftBtn_de:
                    vote_detail_layout.setVisibility(View.GONE);
                    voteResultLayout.setVisibility(View.VISIBLE);
                    break;
                // Leaving the answer view discards its stored answers and resets the problem
                // position.
                case R.id.leftBtn_stu:
                    vote_stu_layout.setVisibility(View.GONE);
                    votelayout.setVisibility(View.VISIBLE);
                    isVoteMake = false;
                    for (int i = 0; ids_stu != null && i < ids_stu.length; i++) {
                        AbleApplication.config.clearDelete(getKey(ids_stu[i]));
                    }
                    doCount = 0;
                    index_stu = -1;
                    break;
                case R.id.rightBtn1_stu:
                    try {
                        // Forward in the answer view. At the end of ois the next problem is
                        // fetched with code 6; otherwise it is taken from ois. Nothing happens on
                        // the last problem.
                        if (ois != null && ids_stu != null && index_stu != ids_stu.length - 1) {
                            if (index_stu == ois.size() - 1) {
                                pd.show();
                                voteview.getProblemChoose(index_stu + 1, ids_stu, 6);
                            } else {
                                index_stu++;
                                optionInfo_stu = ois.get(index_stu);
                                initQuestionChoose();
                                centerTv1_stu.setText((index_stu + 1) + "/");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rightBtn2_stu:
                    try {
                        // Back in the answer view reads only from ois, because earlier problems
                        // are always cached.
                        if (ois != null && index_stu > 0 && index_stu < ois.size()) {
                            index_stu--;
                            optionInfo_stu = ois.get(index_stu);
                            initQuestionChoose();
                            centerTv1_stu.setText((index_stu + 1) + "/");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Counts stored answers. None asks the user to vote first, all asks for
                // confirmation, and a partial set says how many remain.
                case R.id.vote_submit:
                    if (ids_stu != null) {
                        int count = 0;
                        for (int i = 0; i < ids_stu.length; i++) {
                            String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
                            if (!TextUtils.isEmpty(vote))
                                count++;
                        }
                        if (count == 0) {
                            cancelToast(-1);
                            showToast("请先投票再提交");
                        } else if (count == ids_stu.length)
                            commitDialog("你已经完成本次投票，确认需要提交吗?");
                        else
                            commitDialog("你还有 " + (ids_stu.length - count) + " 题没有完成，确认需要提交吗?");
                    }
                    break;
                // Leaving the results view returns to the vote list and reloads it.
                case R.id.leftBtn_re:
                    voteResultLayout.setVisibility(View.GONE);
                    votelayout.setVisibility(View.VISIBLE);
                    isVoteResult = false;
                    index_stu = -1;
                    initVoteList();
                    break;
                // The result arrows fetch the neighbouring problem with code 4 and record the
                // direction in proState, so the reply moves index.
                case R.id.rightBtn1_re:
                    try {
                        if (ids != null && index != ids.length - 1) {
                            proState = 2;
                            isChange = true;
                            pd.show();
                            voteview.getProblem(ids[index + 1], 4);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rightBtn2_re:
                    try {
                        if (ids != null && index != 0) {
                            proState = 1;
                            isChange = true;
                            pd.show();
                            voteview.getProblem(ids[index - 1], 4);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    // Resets the button for the current streamIndex to the unselected look. Callers run it before
    // they change streamIndex.
    private void changeStyle() {
        if (streamIndex == 1) {
            normalOne.setTextColor(Color.parseColor("#FFFFFF"));
            normalOne.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 2) {
            normalTwo.setTextColor(Color.parseColor("#FFFFFF"));
            normalTwo.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 3) {
            innerOne.setTextColor(Color.parseColor("#FFFFFF"));
            innerOne.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 4) {
            innerTwo.setTextColor(Color.parseColor("#FFFFFF"));
            innerTwo.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 5) {
            testNormalOne.setTextColor(Color.parseColor("#FFFFFF"));
            testNormalOne.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 6) {
            testNormalTwo.setTextColor(Color.parseColor("#FFFFFF"));
            testNormalTwo.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 7) {
            testInnerOne.setTextColor(Color.parseColor("#FFFFFF"));
            testInnerOne.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 8) {
            testInnerTwo.setTextColor(Color.parseColor("#FFFFFF"));
            testInnerTwo.setBackgroundResource(R.drawable.live_stream_shape);
        }
    }

    // Picks the sign-in notice: 1 says online watching earns no score for required classroom
    // attendance, 2 states the 80 percent rule, and any other value says no sign-in is needed.
    private void flag(int index) {
        if (index == 1) {
            mess = "按照学校要求,您必须去现场上课,在线观看没有分数哦!";
        } else if (index == 2) {
            mess = "观看本次直播或回放,进度达到80%就可获得见面课得分";
        } else {
            mess = "本次直播无需签到！";
        }
        showDialog("温馨提示", 100, null, false, mess);
    }

    // State 4 shows or hides the barrage layer and input according to the tag value; state 11
    // sends barrage text. Exceptions are caught and printed.
    private void doListener(int state, Object... args) {
        try {
            switch (state) {
                case 4: // 弹幕
                    String index = args[0].toString();
                    if ("true".equals(index)) {
                        if (from != 3) {
                            barrageEdit.setVisibility(View.VISIBLE);
                            setShowBarrageLayout(View.VISIBLE);
                        }
                    } else {
                        if (from != 3) {
                            setShowBarrageLayout(View.INVISIBLE);
                            barrageEdit.setVisibility(View.GONE);
                            barrageEdit.setTag("false");
                            showBarrageView(false);
                        }

                    }

                    break;
                case 11: // 发送弹幕
                    String content = args[0].toString();
                    // Only spaces are removed for the empty check, so three spaces are refused but
                    // a tab is not.
                    if (TextUtils.isEmpty(content.replace(" ", ""))) {
                        cancelToast(-1);
                        showToast("请输入发送信息！");
                    } else {

                        if (isLandscape) {
                            String tag = barrageImg.getTag().toString();
                            if ("true".equals(tag)) {
                                videoBarrage.addMyBarrage(content);
                            }
                        }

                        // The line is added to the local list, capped at 50, before the request is
                        // sent.
                        TalkUtils tu = new TalkUtils();
                        tu.content = content;
                        tu.userId = AbleApplication.userId;
                        tu.fullHeadPicPath = AbleApplication.config.getUser("headPic");
                        tu.realName = AbleApplication.config.getUser("realName");

                        if (!TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName"))) {
                            tu.schoolName =  AbleApplication.config.getUser("schoolIdName");
                        } else if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.schoolName)) {
                            tu.schoolName = liveinfo.studentInfo.schoolName;
                        }
                        if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.className)) {
                            tu.className = liveinfo.studentInfo.className;
                        }
                        tu.createTime = String.valueOf(System.currentTimeMillis());


                        if (danmus != null) {
                            if (danmus.size() == 50){
                                danmus.remove(0);
                            }
                        }
                        danmus.add(tu);

                        if (!isLandscape) {
                            if (radiogroup.getCheckedRadioButtonId() == R.id.left
                                    && (danmus == null || danmus.size() <= 0)) {
                                no_danmu_list.setVisibility(View.VISIBLE);
                            }
                            if (danmus != null && danmus.size() > 0) {
                                danmuAdapter.setData(danmus, 3);
                                if (!StackFromBottomDanmu && danmus.size() >= 3) {
                                    StackFromBottomDanmu = true;
                                    danmulist.setStackFromBottom(true);
                                    // 2 is AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL.
                                    danmulist.setTranscriptMode(2);
                                }
                            }
                        }

                        sendDanmu(content);

                        // Sending closes the input bar and clears the field.
                        barrageEdit.setTag("false");
                        showBarrageView(false);
                        if (barrageContent != null) {
                            barrageContent.setText("");
                        }
                    }

                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Confirming sends every stored answer with code 5.
    private void commitDialog(String mess) {
        new MyAlertDialog.Builder(this)
                .setTitle("提示").setMessage(mess)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pd.show();
                        voteview.saveVote(getJsonPath(), vm_stu, 5);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In portrait, a back press clears mDivaideTime2 and sets isBack before any other
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isLandscape) {
            mDivaideTime2 = null;
            isBack = true;
        }

        // 点击返回键退出全屏
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // In mode 2, back closes the top layer first: landscape, then the answer view, the
            // results view and the detail view. Only when none of them is open does it finish.
            // Handled presses return false.
            if (2 == from) {
                if (isLandscape) {
                    isLandscape = isLandscape ? false : true;
                    changeLauncher();
                    return false;
                }

                // Leaving the answer view discards the stored answers, and after a submit it
                // reloads the list.
                if (isVoteMake) { // 做投票状态
                    vote_stu_layout.setVisibility(View.GONE);
                    votelayout.setVisibility(View.VISIBLE);
                    isVoteMake = false;

                    // 清空sp
                    for (int i = 0; ids_stu != null && i < ids_stu.length; i++) {
                        String key = getKey(ids_stu[i]);
                        AbleApplication.config.clearDelete(key);
                    }
                    doCount = 0;
                    index_stu = -1;
                    if (isRefList) {
                        initVoteList();
                        pd.show();
                        voteview.getVoteList(liveinfo, 2);
                    }
                    return false;
                }
                if (isVoteResult) {
                    voteResultLayout.setVisibility(View.GONE);
                    voteResultLayout.setVisibility(View.GONE);
                    votelayout.setVisibility(View.VISIBLE);

                    isVoteResult = false;

                    index_stu = -1;
                    if (isRefList) {
                        initVoteList();
                        pd.show();
                        voteview.getVoteList(liveinfo, 2);
                    }
                    return false;
                }



                if (isVoteInfo) {
                    vote_detail_layout.setVisibility(View.GONE);
                    voteResultLayout.setVisibility(View.VISIBLE);

                    isVoteInfo = false;
                    isVoteResult = true;
                    return false;
                }

                // A signed user leaves with result code 300.
                if (isSigned) {


                        setResult(300);
                }

                finish();
                return false;
            } else {
                if (isSigned) {

                        setResult(300);
                }
                finish();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnLiveClick(TalkUtils tk, View view) {
        handMenu(tk, view);
    }

    @SuppressLint("NewApi")
    private void handMenu(TalkUtils tk, View view) {
    }

    // Binds the vote views, sets the item-click and refresh handlers, and loads the list with code
    // 2.
    private void initVoteList() {
        voteResultLayout = (RelativeLayout) findViewById(R.id.vote_result_Layout);
        vote_stu_layout = (RelativeLayout) findViewById(R.id.vote_stu_layout);
        votelayout = (RelativeLayout) findViewById(R.id.votelayout);
        // kk is the 1 to 24 hour field. The pattern covers the first 19 characters of the vote
        // times.
        sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        vlrType = new TypeToken<VoteListResponse>() {
        }.getType();
        votes = new ArrayList<VoteMess>();
        adapter = new LiveVoteListAdapter(this);
        votelist.setAdapter(adapter);
        votelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = 0;
                // Position 0 is skipped, and item positions are offset by one into votes.
                if (position > 0) {
                    VoteMess vm = votes.get(position - 1);
                    // Times longer than 19 characters are cut to yyyy-MM-dd kk:mm:ss before
                    // parsing.
                    if (vm.endTime.length() > 19) {
                        vm.endTime = vm.endTime
                                .substring(0, 19);
                    }
                    try {
                        // Ended votes open the results. Votes not yet started show a notice. Open
                        // votes open the answer view when isVote is 0 and the results otherwise.
                        // All times are compared with the server clock.
                        if (sdf.parse(vm.endTime).getTime() < systemTime) {
                            initVoteResult();
                            initResultInfo(vm.stuOrTea);
                            voteview.getIDs(vm.teachSurveyid, liveinfo, 3);
                            votelayout.setVisibility(View.GONE);
                            voteResultLayout.setVisibility(View.VISIBLE);
                            isVoteResult = true;
                            voteview.getIDs(vm.teachSurveyid, liveinfo, 3);
                        } else {
                            if (sdf.parse(vm.startTime).getTime() > systemTime) {
                                showToast("暂未开始！");
                            } else {
                                if ("0".equals(vm.isVote)) {
                                    initChoose(vm);
                                    votelayout.setVisibility(View.GONE);
                                    vote_stu_layout.setVisibility(View.VISIBLE);
                                    isVoteMake = true;
                                } else {
                                    initVoteResult();
                                    initResultInfo(vm.stuOrTea);
                                    voteview.getIDs(vm.teachSurveyid, liveinfo, 3);
                                    votelayout.setVisibility(View.GONE);
                                    voteResultLayout.setVisibility(View.VISIBLE);
                                    isVoteResult = true;
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        votelist.setFootVisibility(View.GONE);
        votelist.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pd.show();
                voteview.getVoteList(liveinfo, 2);
            }
        });
        votelayout.setVisibility(View.VISIBLE);
        if (!isFinishing()) {
            pd.show();
        }
        voteview.getVoteList(liveinfo, 2);
    }

    // Rebuilds the answer view for one vote and requests its problem ids with code 7. Submit stays
    // disabled until every problem has an answer.
    private void initChoose(VoteMess vote) {
        vm_stu = vote;
        vote_stu_layout.removeAllViews();
        View v = View.inflate(this, R.layout.vote_stu_layout, null);
        leftBtn_stu = (LinearLayout) v.findViewById(R.id.leftBtn_stu);
        leftBtn_stu.setOnClickListener(this);
        check_stu = getResources().getColor(R.color.course_text);
        uncheck_stu = getResources().getColor(R.color.text_color9);
        ois = new ArrayList<VoteView.OptionInfo>();
        vote_submit = (TextView) v.findViewById(R.id.vote_submit);
        centerTv1_stu = (TextView) v.findViewById(R.id.centerTv1_stu);
        centerTv2_stu = (TextView) v.findViewById(R.id.centerTv2_stu);
        rightBtn1_stu = (ImageButton) v.findViewById(R.id.rightBtn1_stu);
        rightBtn2_stu = (ImageButton) v.findViewById(R.id.rightBtn2_stu);
        questionLayout_stu = (LinearLayout) v.findViewById(R.id.questionLayout_stu);
        rightBtn1_stu.setOnClickListener(this);
        rightBtn2_stu.setOnClickListener(this);
        vote_submit.setBackgroundResource(R.drawable.vote_submit_corner);
        vote_submit.setOnClickListener(this);
        vote_submit.setClickable(false);
        vote_stu_layout.addView(v);
        voteview.getIDsChoose(vm_stu, 7);
    }

    // Draws the current answer-view problem and loads its stored answer into done. For multiple
    // choice a leading comma is added, so ids can be matched and removed as ,id; a stored a,b
    // becomes ,a,b.
    private void initQuestionChoose() {
        if (index_stu <= ois.size() - 1 && index_stu <= ids_stu.length - 1) {
            ois.get(index_stu).done = AbleApplication.config.getPicMess(getKey(ids_stu[index_stu]), "");
            questionLayout_stu.removeAllViews();
            View v = View.inflate(this, R.layout.vote_question, null);
            TextView questionType = (TextView) v.findViewById(R.id.questionType);

            // Problem type 2 is single choice and 3 is multiple choice.
            if ("2".equals(optionInfo_stu.problemType)) {
                if (!TextUtils.isEmpty(optionInfo_stu.problemTitle)) {
                    questionType.setText(Html.fromHtml((index_stu + 1)
                            + "." + optionInfo_stu.problemTitle + "（单选）"));
                } else {
                    questionType.setText(Html.fromHtml((index_stu + 1) + ".（单选）"));
                }
            } else if ("3".equals(optionInfo_stu.problemType)) {
                if (!TextUtils.isEmpty(ois.get(index_stu).done)) {
                    ois.get(index_stu).done = "," + ois.get(index_stu).done;
                }
                if (!TextUtils.isEmpty(optionInfo_stu.problemTitle)) {
                    questionType.setText(Html.fromHtml((index_stu + 1)
                            + "." + optionInfo_stu.problemTitle + "（多选）"));
                } else {
                    questionType.setText(Html.fromHtml((index_stu + 1) + ".（多选）"));
                }

            }
            questionLayout_stu.addView(v);
            for (int i = 0; i < optionInfo_stu.optionInfo.size(); i++) {
                if ("2".equals(optionInfo_stu.problemType)) {
                    questionLayout_stu.addView(singleViewChoose(i));
                } else if ("3".equals(optionInfo_stu.problemType)) {
                    questionLayout_stu.addView(moreViewChoose(i));
                }
            }

            if (index_stu == 0) {
                rightBtn2_stu.setImageResource(R.drawable.vote_last);

            } else {
                rightBtn2_stu.setImageResource(R.drawable.vote_last);
            }
            if (index_stu == ids_stu.length - 1) {
                rightBtn1_stu.setImageResource(R.drawable.vote_next);
            } else {
                rightBtn1_stu.setImageResource(R.drawable.vote_next);
            }

        }
    }


    /**
     * 单选项目
     */
    private LinearLayout singleViewChoose(final int indexI) {
        final Option o = optionInfo_stu.optionInfo.get(indexI);
        final LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        final TextView option1 = (TextView) ov.findViewById(R.id.option1);
        final TextView option2 = (TextView) ov.findViewById(R.id.option2);

        // contains matches the stored id anywhere in done.
        if (ois.get(index_stu).done.contains(o.optionId)) {
            option1.setBackgroundResource(R.drawable.vote_percent_oval);
            option2.setTextColor(check_stu);

            preView = ov;
        }
        char c = Character.toChars(indexI + 65)[0];
        option1.setText(String.valueOf(c));
        option2.setText(Html.fromHtml(o.content));

        ov.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (preView != ov) {
                    if (preView != null) {
                        TextView option1 = (TextView) preView.findViewById(R.id.option1);
                        TextView option2 = (TextView) preView.findViewById(R.id.option2);
                        option1.setBackgroundResource(R.drawable.vote_question_option_oval);
                        option2.setTextColor(uncheck_stu);

                    }
                    option1.setBackgroundResource(R.drawable.vote_percent_oval);
                    option2.setTextColor(check_stu);
                    preView = ov;

                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        doCount++;
                    }
                    ois.get(index_stu).done = o.optionId;
                    AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), o.optionId);
                    int count = 0;
                    if (ids_stu != null) {
                        for (int i = 0; i < ids_stu.length; i++) {
                            String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
                            if (!TextUtils.isEmpty(vote)) {
                                count++;
                            }
                        }
                        if (count == ids_stu.length) {
                            vote_submit.setClickable(true);
                            vote_submit.setBackgroundResource(R.drawable.vote_submit_done_corner);
                        } else {
                            vote_submit.setClickable(false);
                            vote_submit.setBackgroundResource(R.drawable.vote_submit_corner);
                        }
                    }
                }
            }
        });
        return ov;
    }

    /**
     * 多选项目
     */
    private LinearLayout moreViewChoose(final int indexI) {
        final Option o = optionInfo_stu.optionInfo.get(indexI);
        final LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        final TextView option1 = (TextView) ov.findViewById(R.id.option1);
        final TextView option2 = (TextView) ov.findViewById(R.id.option2);

        if (ois.get(index_stu).done.contains(o.optionId)) {
            option1.setBackgroundResource(R.drawable.vote_percent_oval);
            option2.setTextColor(check_stu);
        } else {
            option1.setBackgroundResource(R.drawable.vote_question_option_oval);
            option2.setTextColor(uncheck_stu);
        }
        char c = Character.toChars(indexI + 65)[0];
        option1.setText(Html.fromHtml(c + ""));
        option2.setText(Html.fromHtml(o.content));
        ov.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ois.get(index_stu).done.contains(o.optionId)) {
                    option1.setBackgroundResource(R.drawable.vote_question_option_oval);
                    option2.setTextColor(uncheck_stu);
                    ois.get(index_stu).done = ois.get(index_stu).done.replace("," + o.optionId, "");
                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        doCount = doCount == 0 ? 0 : (doCount - 1);
                        AbleApplication.config.clearDelete(getKey(ids_stu[index_stu]));
                    } else {
                        AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), ois.get(index_stu).done
                                .substring(1, ois.get(index_stu).done.length()));
                    }
                } else {
                    option1.setBackgroundResource(R.drawable.vote_percent_oval);
                    option2.setTextColor(check_stu);

                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        doCount++;
                    }
                    ois.get(index_stu).done += "," + o.optionId;
                    AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), ois.get(index_stu).done
                            .substring(1, ois.get(index_stu).done.length()));
                }
                int count = 0;
                if (ids_stu != null) {
                    for (int i = 0; i < ids_stu.length; i++) {
                        String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
                        if (!TextUtils.isEmpty(vote)) {
                            count++;
                        }
                    }
                    if (count == ids_stu.length) {
                        vote_submit.setClickable(true);
                        vote_submit.setBackgroundResource(R.drawable.vote_submit_done_corner);
                    } else {
                        vote_submit.setClickable(false);
                        vote_submit.setBackgroundResource(R.drawable.vote_submit_corner);
                    }
                }
            }
        });
        return ov;

    }


    /**
     * 生成所有答案的 JSON 字符串
     */
    private String getJsonPath() {
        String jp = "[";
        for (int i = 0; i < ids_stu.length; i++) {
            if (i != 0) {
                jp += ",";
            }
            String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
            jp += "{" + "\"id\":" + "\"" + ids_stu[i] + "\",\"answerId\":" + "\"" + vote + "\"}";
        }
        jp += "]";
        return jp;
    }

    /**
     * 生成Key
     */
    private String getKey(String id) {
        return AbleApplication.userId + "_" + vm_stu.teachSurveyid + "_" + id + "_vote";
    }

    // Rebuilds the results view with its arrows and pull-to-refresh, resets the voter count to 0,
    // and sets isteavote.
    private void initVoteResult() {
        voteResultLayout.removeAllViews();

        View v = View.inflate(this, R.layout.voteresult_layout, null);
        final View v1 = View.inflate(this, R.layout.voteresult_layout_child, null);
        leftBtn_re = (LinearLayout) v.findViewById(R.id.leftBtn_re);
        leftBtn_re.setOnClickListener(this);
        centerTv1_re = (TextView) v.findViewById(R.id.centerTv1_re);
        centerTv2_re = (TextView) v.findViewById(R.id.centerTv2_re);
        rightBtn1_re = (ImageButton) v.findViewById(R.id.rightBtn1_re);
        rightBtn1_re.setOnClickListener(this);
        rightBtn2_re = (ImageButton) v.findViewById(R.id.rightBtn2_re);
        rightBtn2_re.setOnClickListener(this);
        number_re = (TextView) v1.findViewById(R.id.number_re);
        myScrollview1 = (MyScrollview1) v.findViewById(R.id.myscrollview1);
        questionLayout = (LinearLayout) v1.findViewById(R.id.questionLayout);
        questionPercent = (LinearLayout) v1.findViewById(R.id.questionPercent);

        myScrollview1.addChild(v1, 1);
        myScrollview1.setOnRefreshListener(new MyScrollview1.OnRefreshListener1() {
            // 下拉回弹数据加载
            @Override
            public void onRefresh() {
                refreshResult();
            }
        });

        number_re.setText(Html.fromHtml("当前投票人数:&nbsp;&nbsp;<font color=" + "'#008573'>" + 0 + "&nbsp;人</font>"));
        voteResultLayout.addView(v);
        isteavote = true;

    }

    // A teacher flag of 0 gives type 2; any other value gives type 1.
    private void initResultInfo(String isTeacher) {
        type = "0".equals(isTeacher) ? "2" : "1";
    }


    // Reloads the displayed problem with code 8. When nothing is loaded, it ends the refresh and
    // shows a failure notice.
    private void refreshResult() {
        if (ids != null && ids.length > 0 && index != -1)
            voteview.getProblemLocal(index, ids, 8);
        else {
            myScrollview1.onRefreshComplete();
            showToast("获取数据失败");
        }
    }

    // Copies vote counts from the raw JSON. Each key of answers other than userAnswer that
    // contains an option id stores its count at that option's optionsOrder. When there are no
    // answers, 0 voters is shown.
    private void initResult(String obj) {
        try {
            JSONObject ol = new JSONObject(obj).getJSONObject("optionList");

            if (ol.isNull("answers")) {
                number_re.setText(Html.fromHtml("当前投票人数:&nbsp;&nbsp;<font color=" + "'#008573'>" + 0 + "&nbsp;人</font>"));
            } else {

                number_re.setText(Html.fromHtml("当前投票人数:&nbsp;&nbsp;<font color=" + "'#008573'>" + optionInfo.voteNum + "&nbsp;人</font>"));

                JSONObject answers = ol.getJSONObject("answers");

                Iterator it = answers.keys();
                optionInfo.answers.clearValue();

                while (it.hasNext()) {
                    String key = it.next().toString();
                    String myAnswer = answers.get(key).toString();
                    for (int j = 0; j < optionInfo.optionInfo.size(); j++) {
                        Option o = optionInfo.optionInfo.get(j);
                        if (!"userAnswer".equals(key) && key.contains(o.optionId)) {
                            optionInfo.answers.setValue(Integer.parseInt(o.optionsOrder), myAnswer);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Draws vote counts in rows of four. size is the number of full rows and index the remainder,
    // so 6 options make 2 rows and the last row shows 2 slots. Counts from 10,000 upward show in
    // units of ten thousand with one decimal, so 12,345 shows as 1.2; with no voters every slot
    // shows 0.
    private void intPercent() {
        questionPercent.removeAllViews();
        int size = optionInfo.optionInfo.size() / 4;
        int index = optionInfo.optionInfo.size() % 4;
        // getLetterValue gives letter,count pairs joined by -.
        String[] l = optionInfo.answers.getLetterValue(optionInfo.optionInfo.size()).split("-");
        int[] numbers = new int[l.length];

        String[] letters = new String[l.length];

        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Integer.parseInt(l[i].split(",")[1]);
            letters[i] = l[i].split(",")[0];
        }

        for (int i = 0; index == 0 ? i < size : i < size + 1; i++) {
            View v = View.inflate(this, R.layout.percent_question, null);
            text1 = (TextView) v.findViewById(R.id.text1);
            text2 = (TextView) v.findViewById(R.id.text2);
            text3 = (TextView) v.findViewById(R.id.text3);
            text4 = (TextView) v.findViewById(R.id.text4);

            percent1 = (TextView) v.findViewById(R.id.percent1);
            percent2 = (TextView) v.findViewById(R.id.percent2);
            percent3 = (TextView) v.findViewById(R.id.percent3);
            percent4 = (TextView) v.findViewById(R.id.percent4);

            layout1 = (LinearLayout) v.findViewById(R.id.layout1);
            layout2 = (LinearLayout) v.findViewById(R.id.layout2);
            layout3 = (LinearLayout) v.findViewById(R.id.layout3);
            layout4 = (LinearLayout) v.findViewById(R.id.layout4);

            // Row i labels letters starting from character 65 + 4i, so row 1 starts at E.
            text1.setText(Html.fromHtml(Character.toChars(65 + i * 4)[0] + ""));

            text2.setText(Html.fromHtml(Character.toChars(66 + i * 4)[0] + ""));

            text3.setText(Html.fromHtml(Character.toChars(67 + i * 4)[0] + ""));

            text4.setText(Html.fromHtml(Character.toChars(68 + i * 4)[0] + ""));

            if (!TextUtils.isEmpty(optionInfo.voteNum) && !"0".equals(optionInfo.voteNum)) {
                if (i * 4 < numbers.length) {
                    if (numbers[i * 4] < 10000)
                        percent1.setText(numbers[i * 4] + "票");
                    else
                        percent1.setText(new BigDecimal(1.0f * numbers[i * 4] / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "万票");
                }
                if (i * 4 + 1 < numbers.length) {
                    if (numbers[i * 4 + 1] < 10000)
                        percent2.setText(numbers[i * 4 + 1] + "票");
                    else
                        percent2.setText(new BigDecimal(1.0f * numbers[i * 4 + 1] / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "万票");
                }
                if (i * 4 + 2 < numbers.length) {
                    if (numbers[i * 4 + 2] < 10000)
                        percent3.setText(numbers[i * 4 + 2] + "票");
                    else
                        percent3.setText(new BigDecimal(1.0f * numbers[i * 4 + 2] / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "万票");
                }
                if (i * 4 + 3 < numbers.length) {
                    if (numbers[i * 4 + 3] < 10000)
                        percent4.setText(numbers[i * 4 + 3] + "票");
                    else
                        percent4.setText(new BigDecimal(1.0f * numbers[i * 4 + 3] / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "万票");
                }
            } else {
                percent1.setText("0票");
                percent2.setText("0票");
                percent3.setText("0票");
                percent4.setText("0票");
            }
            // Only the last row hides the slots that have no option; 4 options give one row with
            // all four slots shown.
            if (i == (index == 0 ? size - 1 : size)) {
                if (index == 1) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.INVISIBLE);
                    layout3.setVisibility(View.INVISIBLE);
                    layout4.setVisibility(View.INVISIBLE);
                }
                if (index == 2) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.INVISIBLE);
                    layout4.setVisibility(View.INVISIBLE);
                }
                if (index == 3) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);
                    layout4.setVisibility(View.INVISIBLE);
                }
                if (index == 0) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);
                    layout4.setVisibility(View.VISIBLE);
                }
            }

            questionPercent.addView(v);
        }
    }

    // Draws the results-view problem title and its options as read-only rows.
    private void initQuestion() {
        questionLayout.removeAllViews();
        View v = View.inflate(this, R.layout.vote_question, null);
        TextView questionType = (TextView) v.findViewById(R.id.questionType);
        if ("2".equals(optionInfo.problemType)) {
            if (!TextUtils.isEmpty(optionInfo.problemTitle)) {
                questionType.setText(Html.fromHtml((index + 1) + "." + optionInfo.problemTitle + "（单选）"));
            } else {
                questionType.setText(Html.fromHtml((index + 1) + ".（单选）"));

            }
        } else if ("3".equals(optionInfo.problemType)) {
            if (!TextUtils.isEmpty(optionInfo.problemTitle)) {
                questionType.setText(Html.fromHtml((index + 1) + "." + optionInfo.problemTitle + "（多选）"));
            } else {
                questionType.setText(Html.fromHtml((index + 1) + ".（多选）"));
            }
        }

        questionType.setTextColor(Color.parseColor("#cccccc"));


        questionLayout.addView(v);
        for (int i = 0; i < optionInfo.optionInfo.size(); i++) {
            if ("2".equals(optionInfo.problemType)) {
                questionLayout.addView(singleView(i));

            } else if ("3".equals(optionInfo.problemType)) {
                questionLayout.addView(moreView(i));
            }
        }
        if (index == 0) {
            rightBtn2_re.setImageResource(R.drawable.vote_last);
        } else {
            rightBtn2_re.setImageResource(R.drawable.vote_last);
        }
        if (index == ids.length - 1) {
            rightBtn1_re.setImageResource(R.drawable.vote_next);
        } else {
            rightBtn1_re.setImageResource(R.drawable.vote_next);
        }

    }

    // Read-only option row. singleView and moreView build the same row.
    private LinearLayout singleView(int indexI) {
        final Option o = optionInfo.optionInfo.get(indexI);
        LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        TextView option1 = (TextView) ov.findViewById(R.id.option1);
        TextView option2 = (TextView) ov.findViewById(R.id.option2);
        char c = Character.toChars(indexI + 65)[0];
        option1.setText(String.valueOf(c));
        option2.setText(Html.fromHtml(o.content));
        return ov;
    }

    private LinearLayout moreView(int indexI) {
        final Option o = optionInfo.optionInfo.get(indexI);
        LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        TextView option1 = (TextView) ov.findViewById(R.id.option1);
        TextView option2 = (TextView) ov.findViewById(R.id.option2);
        char c = Character.toChars(indexI + 65)[0];
        option1.setText(String.valueOf(c));
        option2.setText(Html.fromHtml(o.content));
        return ov;
    }

    // Binds the voter detail list and its back button.
    private void initVoteDetail() {
        ansInfo = new ArrayList<VoteDetailActivity.AnswerInfo>();
        adapter2 = new VoteDetailAdapter(this, ansInfo);
        vote_list_detail = (MyListView) findViewById(R.id.vote_list_detail);
        vote_list_detail.setAdapter(adapter2);
        vote_detail_layout = (RelativeLayout) findViewById(R.id.vote_detail_layout);
        leftBtn_de = (ImageButton) findViewById(R.id.leftBtn_de);
        leftBtn_de.setOnClickListener(this);

    }

    // Builds the satisfied and dissatisfied dialog. Either button closes it and submits state 1 or
    // 2. The size is screen width by height in portrait and swapped in landscape.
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

        if (!isLandscape) {
            surveyDialog.setContentView(surveyView, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        } else {
            surveyDialog.setContentView(surveyView, new ViewGroup.LayoutParams(AbleApplication.sHeight, AbleApplication.sWidth));
        }
        surveyDialog.show();
    }

    // Heartbeat carrying the user, the live id, device type 3, the session uuid and project type
    // 1. The reply code is 9.
    private void sendData() {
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
        try {
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("recruitId", liveinfo.recruitId);
            hashMap.put("liveCourseId", liveCourseId);
            // secretStr encrypts userId, recruitId and the live id concatenated. The reply code is
            // 12.
            hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + liveinfo.recruitId + liveCourseId));
            hashMap.put("appLive", "1");
            hashMap.put("versionKey", "1");
            ThreadPoolUtils.execute(handler, signUrl, hashMap, 12, 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logs the sign-in attempt under module 22 when the sign-in reply was not a success.
    private void signPostSave(String liveCourseId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("project", "android");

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
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface starts playback through isWifi.
        isWifi();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // Opens the share sheet: a landscape layout showing the class name, or a portrait one anchored
    // at the bottom. Tapping the background closes it. Each target shows a notice, closes the
    // sheet and starts that share.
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
                shareWindow.dismiss();
            }
        });

        wes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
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
        if (!isLandscape) {// 非全屏显示
            shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    // 系统直播播放
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback and hides the loading dialog and the spinner.
        mp.start();
        if (pdVideo.isShowing()) {
            pdVideo.dismiss();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
            boolean debugPrint = false;
            if (debugPrint) {
                System.out.println(mess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The null checks cover mode 3, where the barrage views are never bound.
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

    public boolean isEdit() {
        return isEidt;
    }

    // The input bar and the bottom control bar replace each other.
    public void showBarrageView(boolean isShow) {
        if (isShow) {
            barrageLayout.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
        } else {
            barrageLayout.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
        }
    }

    // Per-second loop until stopThread. It follows the auto-rotate setting, pauses or resumes the
    // player when the app leaves or returns (skipped while scanning), starts the watch counter at
    // the live start, and ticks the question cooldown. After each sleep it resets the chat rate
    // limits.
    private void startCountTime() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                boolean isAppHome = false;
                while (!stopThread) {
                    try {
                        // 自动旋转是否开启
                        screenchange = Settings.System.getInt(getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION);
                        if (myOrientoinListener != null) {
                            // The listener is enabled when auto-rotate turns on, and disabled,
                            // with screen reset to 0, when it turns off.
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
                                if (mediaPlayerView != null) {
                                    mediaPlayerView.videoPause();
                                    handler.sendEmptyMessage(16);
                                }
                            } else if (isHome && isAppHome) {
                                isAppHome = false;
                                if (urlVideo != null && mediaPlayerView != null) {
                                    mediaPlayerView.videoPlay();
                                }
                            }
                        }
                        // 开始直播
                        if (!isStart) {
                            if (System.currentTimeMillis() >= mLiveStartTime) {
                                isStart = true;
                                startWatchDataTime();
                            }
                        }
                        // 问题 上传问题
                        if (sendAskTime >= 0) {
                            handler.sendEmptyMessage(24);
                        }
                        Thread.sleep(1000);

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
        // The dialog is built once and then reused. The index of the latest call decides the
        // retry branch.
        nameDialogIndex = index;
        if (dialog == null) {
            dialog = new MyAlertDialog.Builder(LiveSystemVideoPlayerActivityOld.this).setGravity(Gravity.CENTER)
                    .setMessage("直播流地址获取失败，请检查网络是否连接？如果网络没有问题，请点击确定重新获取。")
                    .setButtonColor(R.color.common, Color.WHITE, R.color.common)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // 重新跑接口获取直播流
                            if (nameDialogIndex == 1) {
                                getLiveStream();
                            } else {
                                // Retrying a line switch needs a streamIndex between 1 and
                                // lines.size().
                                if (lines != null && !lines.isEmpty() && streamIndex >= 1 && streamIndex <= lines.size()) {
                                    changeLine(lines.get(streamIndex - 1).lineID);
                                }
                            }

                        }
                    }).setNegativeButton("取消", null).create();
        }
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every press anywhere hides the keyboard on a pool thread, then the event is dispatched
        // normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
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
        // Needs a focused view with a window token; without one nothing happens.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示提示对话框
     */
    private void showDialog(String title, int num, Object object, boolean showTime, CharSequence... msg) {
        // Reuses one CustomDialog whose positive button goes to this activity's click listener;
        // setShowTime(5) is applied before each show. Nothing is shown while the activity is
        // finishing.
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

	// QQ share callbacks. The results are not acted on.
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError uiError) {
		}

	}

	// Shares the class page to WeChat: to Moments when isFriend is true, to a chat otherwise. The
	// thumbnail is decoded twice, first for bounds only and then scaled for 75 by 32. The link
	// carries the share time and a SHA-1 signature; if signing fails, the link is sent without it.
	// isShared makes onRestart restart the stream.
	private void initWeChat(boolean isFriend) throws FileNotFoundException {
		wechatApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		wechatApi.registerApp(APP_ID);
		boolean isInstall = false;
		if (wechatApi.isWXAppInstalled() && wechatApi.isWXAppSupportAPI()) {
			isInstall = true;
		}
		if (!isInstall) {
			cancelToast(-1);
			showToast("微信客户端未安装");
		} else {
			// 缩略图
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(this.getResources(),
					R.drawable.share_pic, opts);
			// 计算图片缩放比例
			opts.inSampleSize = calculateInSampleSize(opts, 75, 32);
			opts.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.share_pic, opts);
			WXWebpageObject webpage = new WXWebpageObject();
			long sharetime = System.currentTimeMillis();
			shareTime = sharetime;
			try {
				webpage.webpageUrl = shareUrl + liveinfo.liveId + "&times="
						+ sharetime + "&secret=" + SHA1(shareSecret(sharetime));
			} catch (DigestException e)

			{
				e.printStackTrace();
				webpage.webpageUrl = shareUrl + liveinfo.liveId + "&times="
						+ sharetime;
			}
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = liveinfo.liveName;
			msg.description = shareUrl;
			msg.thumbData = Util.bmpToByteArray(bmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "img" + System.currentTimeMillis();
			req.message = msg;
			req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			isShared = true;
			wechatApi.sendReq(req);
		}
	}

	// Returns the smaller of the rounded height and width ratios, or 1 when the image already
	// fits. A 150 by 100 image for 75 by 32 gives a width ratio of 2 and a height ratio of
	// round(3.125) = 3, so the result is 2.
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 取两个缩放比例中的较小值作为inSampleSize的值，
			// 保证缩放后的图片宽高不小于目标尺寸宽高
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	// Shares text with the signed link, plus an image, to Weibo using the saved token. Completion
	// restarts the stream and saves the new token. Failure or cancel shows a notice and restarts
	// the stream.
	private void initSina() throws FileNotFoundException {
		sinaApi = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		sinaApi.registerApp();
		AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, "");
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(this);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		long sharetime = System.currentTimeMillis();
		shareTime = sharetime;
		try {
			textObject.text = liveinfo.liveName + shareUrl + liveinfo.liveId
					+ "&times=" + sharetime + "&secret="
					+ SHA1(shareSecret(sharetime));
		} catch (DigestException e)

		{
			e.printStackTrace();
			textObject.text = liveinfo.liveName + shareUrl + liveinfo.liveId
					+ "&times=" + sharetime;
		}
		weiboMessage.textObject = textObject;
		ImageObject imageObject = new ImageObject();

		final Bitmap bm = BitmapFactory.decodeResource(
				LiveSystemVideoPlayerActivityOld.this.getResources(),
				R.drawable.weibo_share_pic);
		imageObject.setImageObject(bm);
		weiboMessage.imageObject = imageObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		isShared = true;
		sinaApi.sendRequest(LiveSystemVideoPlayerActivityOld.this, request,
				authInfo, token, new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException e) {
						cancelToast(-1);
						showToast("分享失败：");
						if (isShared && !isflag) {
							isShared = false;
							if (urlVideo != null && mediaPlayerView != null && !isflag) {
								mediaPlayerView.playByUrl(urlVideo, true);
							}
						}
					}

					@Override
					public void onComplete(Bundle bundle) {
						if (isShared) {
							isShared = false;
							if (urlVideo != null && mediaPlayerView != null && !isflag) {
								mediaPlayerView.playByUrl(urlVideo, true);
							}
						}
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								LiveSystemVideoPlayerActivityOld.this, newToken);
					}

					@Override
					public void onCancel() {
						cancelToast(-1);
						showToast("取消分享");
						if (isShared) {
							isShared = false;
							if (urlVideo != null && mediaPlayerView != null && !isflag) {
								mediaPlayerView.playByUrl(urlVideo, true);
							}
						}
					}
				});
	}

	// Shares to QQ with the signed link and a fixed icon URL. A signing failure propagates to the
	// catch in the click handler.
	private void qqTencentShare() throws Exception {
		long sharetime = System.currentTimeMillis();
		shareTime = sharetime;
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID_QQ,
					this.getApplicationContext());
		}
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		// 分享的标题
		String title = liveinfo.liveName;
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		// 分享的消息摘要
		String summary = liveinfo.liveName;
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		String defualt_targeturl = "";
		String middle_targeturl;
		// 这条分享消息被好友点击后的跳转URL
		defualt_targeturl = shareUrl + liveinfo.liveId + "&times=" + sharetime
				+ "&secret=" + SHA1(shareSecret(sharetime));
		middle_targeturl = defualt_targeturl;
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, middle_targeturl);
		String defaultImage = "http://images.example/share/icon.png";
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, defaultImage);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "学习助手");
		doShareToQQ(params);
	}

	// Sets clickQQShare and isShared so onRestart can step back and restart playback, then posts
	// the share to the SDK's main handler.
	private void doShareToQQ(final Bundle params) {
		clickQQShare = true;
		isShared = true;
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQQ(LiveSystemVideoPlayerActivityOld.this, params, new BaseUiListener());
				}
			}
		});
	}

	// Three signature inputs: the course id, the share time and a fixed secret.
	private Map<String, Object> shareSecret(long sharetime) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("courseId", liveinfo.liveId);
		maps.put("times", sharetime);
		maps.put("secret", "SHARE_SECRET_PLACEHOLDER");
		return maps;
	}

	// Signs the sorted concatenation. The keys sort to courseId, secret, times, so the input is
	// courseId followed by its value, then secret and its value, then times and its value. The
	// digest is upper-case hex with two digits per byte, 40 characters in all. DigestException is
	// thrown only when SHA-1 is unavailable.
	private String SHA1(Map<String, Object> maps) throws DigestException {
		String decrypt = getOrderByLexicographic(maps);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(decrypt.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		throw new DigestException("签名错误！");
	}

	// Keys in lexicographic order, each followed by its value.
	private String getOrderByLexicographic(Map<String, Object> maps) {
		List<String> lists = getParamsName(maps);
		return splitParams(lexicographicOrder(lists), maps);
	}

	private List<String> getParamsName(Map<String, Object> maps) {
		List<String> paramsNames = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : maps.entrySet()) {
			paramsNames.add(entry.getKey());
		}
		return paramsNames;
	}

	private List<String> lexicographicOrder(List<String> params) {
		// 在Java中String的“>”不能进行大小的比较，所以要对字符串的大小进行比较需要用到compareTo()方法,该方法是对字符串的字典顺序进行比较
		Collections.sort(params);

		return params;
	}

	// For each key, scans all entries for the matching value.
	private String splitParams(List<String> params, Map<String, Object> maps) {
		StringBuilder paramsStr = new StringBuilder();
		for (String str : params) {
			paramsStr.append(str);
			for (Map.Entry<String, Object> entry : maps.entrySet()) {
				if (str.equals(entry.getKey())) {
					paramsStr.append(String.valueOf(entry.getValue()));
				}
			}
		}
		return paramsStr.toString();
	}

	// On a real orientation change, closes the share sheet and the line picker and hides the
	// keyboard. An open survey dialog is resized on every call: width by height in portrait,
	// swapped in landscape.
	private void disMissDialog() {
		if (oldLauncher != newLauncher) {
			oldLauncher = newLauncher;
			if (shareWindow != null && shareWindow.isShowing()) {
				shareWindow.dismiss();
			}
			if (svStreamUrl != null && svStreamUrl.getVisibility() == View.VISIBLE) {
				svStreamUrl.setVisibility(View.GONE);
			}
			hideSoftKeyBoard();
		}
		if (surveyDialog != null && surveyDialog.isShowing()) {
			if (surveyView != null) {
				if (!isLandscape) {
					surveyDialog.setContentView(surveyView, new ViewGroup.LayoutParams(
							AbleApplication.sWidth,
							AbleApplication.sHeight));
				} else {
					surveyDialog.setContentView(surveyView, new ViewGroup.LayoutParams(
							AbleApplication.sHeight,
							AbleApplication.sWidth));
				}
			}
		}
	}
	// Sensor-driven counterpart of changeLauncher. orientation is compared with Configuration
	// constants: 1 portrait, 2 landscape, and 3 (ORIENTATION_SQUARE), which maps to reverse
	// landscape. These match the newLauncher values 1 or 2 and the screen value 3 that the
	// listener passes. lockedScreen is left unchanged.
	private void changeLauncherAuto(int orientation) {
		disMissDialog();
		android.view.WindowManager.LayoutParams params;
		params = getWindow().getAttributes();
		if (from == 2) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setGifViewLayout(10, 10, 58);
				if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
					talkAdapter.setData(talks, 1);
					if (talks != null && talks.size() > 0) {
						no_quest_list.setVisibility(View.INVISIBLE);
					} else {
						no_quest_list.setVisibility(View.VISIBLE);
					}
				} else
					if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
					danmuAdapter.setData(danmus, 3);
					if (danmus != null && danmus.size() > 0) {
						no_danmu_list.setVisibility(View.INVISIBLE);
					} else {
						no_danmu_list.setVisibility(View.VISIBLE);
					}
				}
				barrageImg.setTag("false");
				if (from != 3) {
					setShowBarrageLayout(View.INVISIBLE);
					barrageEdit.setVisibility(View.GONE);
					barrageEdit.setTag("false");
					barrageLayout.setVisibility(View.GONE);
				}
				barrageImg.setImageResource(R.drawable.video_barrage_off);
				// In portrait, the bottom bar follows whether the overlay is showing.
				if (layout_top.getVisibility() == View.VISIBLE) {
					rl_bottom.setVisibility(View.VISIBLE);
				} else {
					rl_bottom.setVisibility(View.GONE);
				}
				setTopBarrageVisibility(RelativeLayout.GONE);
				params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;// 非全屏显示
				getWindow().setAttributes(params);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (lines != null && lines.size() > 0) {
					tvStream.setVisibility(View.GONE);
				}
				tvProgressTop.setVisibility(View.GONE);
				llCurrentStream.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				barrageEdit.setVisibility(View.GONE);
				setButLayoutParams(w, h / 3);
				scaleBtn.setBackgroundResource(R.drawable.landscape);
				scaleBtn.setVisibility(View.VISIBLE);
			} else {
				setGifViewLayout(15, 15, 80);
				params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(params);
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (orientation == Configuration.ORIENTATION_SQUARE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				if (isAttendance == 1) {
					if (liveinfo != null && liveinfo.studentInfo != null && liveinfo.studentInfo.isWatchOnline == 0
							&& liveinfo.studentInfo.isAgreeLeave == 1 && liveinfo.studentInfo.isDoAttendance == 1) {
						tvProgressTop.setVisibility(View.GONE);
					}else {
						tvProgressTop.setVisibility(View.VISIBLE);
					}
				} else {
					tvProgressTop.setVisibility(View.GONE);
				}
				tvStream.setVisibility(View.VISIBLE);
				if (lines != null && lines.size() > 0) {
					llCurrentStream.setVisibility(View.VISIBLE);
				}
				// Barrage comes back only if the user left it on; its input shows only together
				// with the overlay.
				if (isOpenDanmu) {
					if (layout_top.getVisibility() == View.VISIBLE) {
						barrageEdit.setVisibility(View.VISIBLE);
					} else {
						barrageEdit.setVisibility(View.GONE);
					}
					if (from != 3) {
						setShowBarrageLayout(RelativeLayout.VISIBLE);
					}
					barrageImg.setTag("true");
					barrageImg.setImageResource(R.drawable.video_barrage_on);
				}
				setTopBarrageVisibility(RelativeLayout.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
				scaleBtn.setBackgroundResource(R.drawable.portrait);
				scaleBtn.setVisibility(View.GONE);
			}
		} else if (from == 1) {
			setGifViewLayout(15, 15, 80);
			params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == Configuration.ORIENTATION_SQUARE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			setTopBarrageVisibility(RelativeLayout.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
			scaleBtn.setBackgroundResource(R.drawable.portrait);
			scaleBtn.setVisibility(View.GONE);
		} else {
			setGifViewLayout(15, 15, 80);
			bottomLayout.setVisibility(View.GONE);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == Configuration.ORIENTATION_SQUARE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
			scaleBtn.setBackgroundResource(R.drawable.portrait);
			scaleBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 签到状态栏收起动画 **/
	private void performAnim2() {
		// Shrinks the bar's height from its current value to 0 over 500 ms, requesting a layout on
		// each frame.
		final ValueAnimator va = ValueAnimator.ofInt(rl_sign_stutas.getHeight(), 0);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// 获得当前动画的进度值,整型,height-0
				int currentValue = (Integer) valueAnimator.getAnimatedValue();

				rl_sign_stutas.getLayoutParams().height = currentValue;
				rl_sign_stutas.requestLayout();
			}
		});
		va.setDuration(500);
		va.start();
	}

	@Subscribe
	public void onEventMainThread(EventBusBean eventBusBean) {
		final String type = eventBusBean.type;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				if (!stopThread) {
					if (mediaPlayerView != null) {
						mediaPlayerView.videoPlay();
					}
					isflag = false;
				}
			}
		});

		if ("live".equals(type)) {
			llUnderLineNotice.setVisibility(View.GONE);
			signedLl.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					performAnim2();
				}
			}, 2050);
		}
	}

	// Turns sensor degrees into rotations: below 45 or above 315 is portrait, 226 to 314 is
	// landscape, and 46 to 134 is reverse landscape. Exactly 45 and 315, the range 135 to 225, and
	// -1 when the device lies flat are ignored.
	class MyOrientoinListener extends OrientationEventListener {
		public MyOrientoinListener(Context context) {
			super(context);
		}
		public MyOrientoinListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Configuration's portrait value 1 equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
			// which the comparison below relies on.
			int currentOrientatin = getResources().getConfiguration().orientation;
			if ((orientation >= 0 && orientation < 45) || orientation > 315) {// 设置竖屏
				screen = 1;
				reverseLandscapeAllowed = true;
				// lockedScreen holds a screen value that blocks automatic rotation until the device is turned
				// back to that screen; reaching it clears lockedScreen to 0.
				if (lockedScreen == 1)
					lockedScreen = 0;
				// Rotation runs only while lockedScreen is 0, so a portrait reading is ignored while lockedScreen is 2.
				if (currentOrientatin != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && lockedScreen == 0) {
					isLandscape = false;
					newLauncher = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					changeLauncherAuto(newLauncher);
				}
			} else if (orientation > 225 && orientation < 315) { // 设置横屏
				screen = 2;
				reverseLandscapeAllowed = true;
				if (lockedScreen == 2)
					lockedScreen = 0;
				// Compares against the requested orientation, so after a landscape request has
				// been made, further landscape readings do nothing.
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && lockedScreen == 0) {
					isLandscape = true;
					newLauncher = 2;
					changeLauncherAuto(newLauncher);
				}
			} else if (orientation > 45 && orientation < 135) {// 设置反向横屏
				screen = 3;
				lockedScreen = 0;
				// reverseLandscapeAllowed is set only by the portrait or landscape branches, so reverse landscape cannot
				// trigger a rotation until one of them has run.
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && reverseLandscapeAllowed) {
					isLandscape = true;
					newLauncher = 2;
					// Passes screen, which is 3 here, and changeLauncherAuto reads 3 as reverse
					// landscape.
					changeLauncherAuto(screen);
				}
			}
		}
	}

	// Reply body of the line list: the lines and the session uuid.
	private class LiveLine {
		private ArrayList<Line> lines;
		private String uuid;
	}

	// Gson shapes for comment data, with nested reply lists and date fields split into parts.
	public class LiveTalkResponse {
		public String code;
		public String msg;
		public String message;
		public Datas datas;
	}

	public class Datas {
		ArrayList<ArrayList<DataInfo>> diss;
	}

	public class DataInfo {
		public int ID;
		public int POSTSID;
		public int COMMENTUSERID;
		public String photoUrl;
		public int POSTSUSERID;
		public String POSTSTYPE;
		public String COMMENTTYPE;
		public String COMMENT;
		public int OPTCOUNTER;
		public String ISDELETED;
		public CreateTime CREATETIME;
		public CreateTime UPDATETIME;
		public String APPROVALRESULTSTATUS;
		public CreateTime APPROVALRESULTTIME;
		public String APPROVALQUERYSTATUS;
		public int TARGETUSERID;
		public String commentRealName;
		public int DURATION;
		public ArrayList<ListReplyCommentDto> listReplyCommentDto;
		public boolean mine;
	}

	public class ListReplyCommentDto {
	}

	public class CreateTime {
		public int date;
		public int day;
		public int hours;
		public int minutes;
		public int month;
		public int nanos;
		public int seconds;
		public long time;
		public int timezoneOffset;

		public int year;
	}

	// TIM credentials and mute flag from the course-init reply; case 20 copies them into the
	// activity's fields.
	public class IMInfo {
		public String userSig;
		public String identifier;
		public String accountType;
		public String groupId;
		public String sdkAppID;
		public String courseState;
		public boolean bannedType;
	}

	public class MsgContentJson {
		public String Text;
	}
	
	// One 30-second watch slice. It counts sliceTimeLeft down a second at a time, then either asks
	// timeHandler to start the next slice or clears the shared instance.
	public class DivaideTime2 implements Runnable {
		@Override
		public void run() {
			// sliceTimeLeft drops by 1000 per second until it reaches 0 or below, so 2500 gives three ticks
			// and ends at -500.
			while (sliceTimeLeft > 0) {
				sliceTimeLeft = sliceTimeLeft - 1000;
				sliceWatchedTime = sliceWatchedTime + 1000;
				runningTime = runningTime + 1000;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The watched time is kept per slice and set back to 0 when the slice ends.
			sliceWatchedTime = 0;
			// runningTime keeps counting across runs and is wrapped to 0 only once it passes 120000.
			if (runningTime > 120000) {
				runningTime = 0;
			}
			// Message 2 is posted only while isBack is false, stopThread is clear and M is under
			// 100; otherwise the runnable reference is cleared.
			if (isBack == false && !stopThread && !(M >= 100f)) {
				timeHandler.sendEmptyMessage(2);
			} else {
				// Thread.interrupted clears the pool thread's interrupted status before the
				// reference is dropped.
				Thread.interrupted();
				mDivaideTime2 = null;
			}
		}
	}
}
