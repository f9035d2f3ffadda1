package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.livecourse.utils.AskView;
import com.ralnoto.wisdomtree.livecourse.utils.LiveListViewUtils;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.widget.GifView;
import com.ralnoto.wisdomtree.widget.MyDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 系列课程直播回看显示类
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
        LiveCourseSystemTalkAdapter.OnLiveClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, DialogInterface.OnKeyListener, TextWatcher,
        VlcMediaPlayerView.MediaPlayStatusClickListener {
    private RadioButton right;
    private RelativeLayout vote;
    private MyListView votelist;
    private ImageView no_vote_live;
    private VoteView voteview;
    private AskView askview;
    private MyProgressDialog pdVideo;
    private MyDialog mWifiStatDialog;
    private Integer isInnerSchool;
    private VlcMediaPlayerView mediaPlayerView;
    private boolean isLandscape;
    private RelativeLayout surfaceLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout bottomLayout;
    private ProgressBar progressBar;  //视频加载过渡菊花
    private LiveListViewUtils liveListViewUtils;
    private LiveReplayInfo liveinfo;
    private ImageView shareBtn;
    //是否参与测试的标志位
    private int isTestAccount;
    private TextView tvStream;
    private LinearLayout svStreamUrl;
    private LinearLayout normalStream;
    private LinearLayout normalStreamInner;
    private LinearLayout normalStreamTest;
    private LinearLayout normalStreamTestInner;
    private LinearLayout llCurrentStream;
    private ImageView barrageImg;
    private View barrageEdit;
    private TextView sendBarrage;
    private EditText barrageContent;
    private LinearLayout barrageLayout;
    private long courseContinueTime;
    //考试按钮
    private Button mSurveyBtn;
    private FrameLayout fl_examine;
    private long mCurrentTime;
    private long timeDX;
    private int from;
    public int isAttendance;
    //导师直播底部主要内容
    private RelativeLayout rl_bottom;
    private TextView tvLiveTime;
    private RelativeLayout rl_living;
    private RelativeLayout rl_notliving;
    private SimpleDateFormat mFormat;
    private long mLiveStartTime;
    private LinearLayout rl_sign_stutas;
    private LinearLayout llSignProgress;
    private View vSignProgress;
    private View vSigned;
    private TextView tvProgress;
    private TextView tvProgressTop;
    private TextView tvLiveProgress;
    private RelativeLayout rlSinAbout;
    private LinearLayout llUnderLineNotice;
    private TextView underLineTv;
    private LinearLayout signedLl;
    //是否定时签到成功的标志位
    private boolean isWatched;
    private TextView tvLiveContinue;
    private RelativeLayout layout_top;
    private int check;
    private int uncheck;
    //返回键
    private Button backBtn;
    //判断直播是否已经开始
    private boolean isStartTime;
    private boolean isEventBus;
    private int w;// 手机屏幕的宽度
    private int h;// 手机屏幕的高度
    GifView mGifBear;
    private int liveBearShowTime;
    private Button scaleBtn;
    private LinearLayout showBarrageLayout;
    private CourseDirectoryBarrage videoBarrage;
    private String getWatchHistoryUrl;
    private boolean isEidt;
    boolean isProgress;
    private Handler visiblehandler;

    @SuppressLint("NewApi")
    private void init() {
        // w and h are pixel sizes in the orientation current at init. They are not swapped when
        // the orientation changes.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        w = dm.widthPixels;
        h = dm.heightPixels;
        askview = new AskView(this, handler, hashMap, pd);
        voteview = new VoteView(this, handler, hashMap, pd);
        liveListViewUtils = new LiveListViewUtils();
        Intent it = getIntent();


        // The intent defaults are from = 2, size = 0 (no attendance required), isTestAccount = 2
        // and isInnerSchool = 0.
        from = it.getIntExtra("from", 2);
        isAttendance = it.getIntExtra("size", 0);
        isTestAccount = it.getIntExtra("isTestAccount", 2);
        isInnerSchool = it.getIntExtra("isInnerSchool", 0);
        mGifBear = (GifView) findViewById(R.id.gif1);
        // Only the from != 3 paths read the liveInfo extra. When the "from" extra is absent it
        // defaults to 2, which is the path that shows pdVideo and the topics.
        if (from != 3) {
            liveinfo = (LiveReplayInfo) getIntent().getSerializableExtra("liveInfo");

            // liveBear equal to 1 hides the bear animation. Any other value, including null or a
            // missing liveInfo, shows it and repeats it every liveBaerTimeInterval seconds.
            if (liveinfo != null && liveinfo.liveBear != null && (liveinfo.liveBear.intValue() == 1)) {
                mGifBear.setVisibility(View.GONE);
            } else {
                if (liveinfo != null && liveinfo.liveBaerTimeInterval != null) {
                    liveBearShowTime = liveinfo.liveBaerTimeInterval.intValue();
                } else {
                    // With no interval from the server, the bear repeats every 180 seconds.
                    liveBearShowTime = 180;
                }
                mGifBear.setVisibility(View.VISIBLE);
                mGifBear.setIntervalInSecond(liveBearShowTime);
            }
            getWatchHistory();
        }

        // pdVideo stays up for the whole of init on the from == 2 path and is dismissed near the
        // end.
        if (2 == from) {
            pdVideo.show();
        } else {
            pdVideo.dismiss();
        }

        if (3 == from) {
            // from == 3 reports an error and skips the liveInfo, barrage and sign setup.
            sendErroiMessagge();
        }

        check = getResources().getColor(
                R.color.course_text);
        uncheck = getResources().getColor(
                R.color.text_color9);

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
            // Barrage views exist only when from != 3. For from 3 these fields stay null.
            videoBarrage = new CourseDirectoryBarrage(this);
            videoBarrage.onResume();
            showBarrageLayout = (LinearLayout) findViewById(R.id.showBarrageLayout);
            addBarrageView(videoBarrage.getView());
            setShowBarrageLayout(View.INVISIBLE);
            barrageImg = (ImageView) findViewById(R.id.barrageImg);
            setTopBarrageVisibility(View.GONE);
            // The barrage toggles keep their state as the string tags "true" and "false", not as
            // fields.
            barrageImg.setTag("false");
            barrageImg.setOnClickListener(this);
            barrageEdit = findViewById(R.id.barrageEdit);
            barrageEdit.setOnClickListener(this);
            barrageEdit.setVisibility(View.GONE);
            barrageEdit.setTag("false");
            barrageLayout = (LinearLayout) findViewById(R.id.barrageLayout);
            // Alpha is out of 255, so 204 is 80% opaque and 77 is about 30%.
            barrageLayout.getBackground().setAlpha(204);
            barrageContent = (EditText) findViewById(R.id.barrageContent);
            barrageContent.getBackground().setAlpha(77);
            barrageContent.setOnClickListener(this);
            // This stops the landscape keyboard from opening a full-screen edit box over the
            // video.
            barrageContent.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            barrageContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // isEidt mirrors input focus on the barrage box.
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

        // The vote tab is shown only for students (isStudent 1).
        if (liveinfo.isStudent == 1) {
            right.setVisibility(View.VISIBLE);
            vote.setVisibility(View.VISIBLE);
        } else {
            vote.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }

        if (2 == from) {
            initTopic();
        }

        progressBar.setVisibility(View.VISIBLE);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // planStartTime must match yyyy-MM-dd HH:mm:ss. A ParseException skips the total-time
            // label. An empty planEndTime leaves courseContinueTime at 0. For example, a start of
            // 10:00:00 and an end of 11:30:00 on the same day give 5,400,000 ms, so 5400 seconds
            // go to formatTime.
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
            // Any exception in this block jumps to the catch below, so later steps such as the
            // start-time watcher are skipped.
            try {
                if (liveinfo.studentInfo != null) {
                    // The order matters. The server's attendance flag is applied first, and the
                    // two checks after it can only force isWatched to true, never back to false.
                    if (liveinfo.studentInfo.isDoAttendance == 0) {
                        isWatched = false;
                    } else if (liveinfo.studentInfo.isDoAttendance == 1) {
                        isWatched = true;
                    }
                }
                if (liveinfo.isStudent != 1) {
                    isWatched = true;
                }

                rl_living = (RelativeLayout) findViewById(R.id.rl_living);
                rl_notliving = (RelativeLayout) findViewById(R.id.rl_notliving);
                tvLiveTime = (TextView) findViewById(R.id.tv_live_time);
                try {
                    // Characters 11 to 16 of a yyyy-MM-dd HH:mm:ss value are HH:mm, so 19:30:00
                    // shows as 19:30. A shorter string throws, and the full string is shown
                    // instead.
                    tvLiveTime.setText("直播开始时间为" + liveinfo.planStartTime.substring(11, 16));
                } catch (Exception e) {
                    tvLiveTime.setText("直播开始时间为" + liveinfo.planStartTime);
                }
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
                // This branch covers a student watching online, or one excused with approved
                // leave. An excused student who has already signed needs no sign panel.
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
                    // Registration happens only in this branch. isEventBus records it, so teardown
                    // can tell whether this instance was registered.
                    EventBus.getDefault().register(this);
                    isEventBus = true;
                }
                mCurrentTime = new Date().getTime();
                timeDX = mCurrentTime - mLiveStartTime;
                // A negative difference means the live has not started yet.
                if (timeDX < 0) {
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The loop runs only while isStartTime is true. Once the planned start
                            // passes, clearing the flag ends the loop, so timed sign-in is queued
                            // at most once.
                            while (isStartTime) {
                                long nowTime = System.currentTimeMillis();
                                if (nowTime >= mLiveStartTime) {
                                    isStartTime = false;
                                    // Timed sign-in runs only when attendance is required (size 1)
                                    // and the student has not signed yet.
                                    if (isAttendance == 1 && liveinfo.studentInfo != null && liveinfo.studentInfo.isDoAttendance == 0) {
                                        //定时签到
                                        ThreadPoolUtils.execute(getInstance2());
                                    }
                                }
                                try {
                                    // Polling every second means the start can be noticed up to
                                    // one second late.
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

        // Only from == 2 starts in portrait with the scale button. Every other entry starts in
        // landscape with the button hidden. isLandscape is set before changeLauncher() runs.
        if (2 == from) {
            pdVideo.dismiss();
            isLandscape = false;
        } else {
            isLandscape = true;
            scaleBtn.setVisibility(View.GONE);
        }
        changeLauncher();
        // Clearing pending messages first keeps repeated calls from stacking several delayed
        // hides. Message 2 fires after 5000 ms.
        visiblehandler.removeCallbacksAndMessages(null);
        visiblehandler.sendEmptyMessageDelayed(2, 5000);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        if (from != 3) {
            getLiveStream();
            setLiveWatchHistory();
            courseInit(String.valueOf(liveinfo.liveId));
        }

        // isProgress is set before liveProgress() is called.
        isProgress = true;
        liveProgress();

        resgistWifiReceiver();
    }

    // Arguments are in dp and converted to pixels. The params object is changed in place, and the
    // change applies at the next layout pass.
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
        // hashMap is shared with other requests. It is cleared so keys from an earlier request are
        // not sent with this one.
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveinfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        // Both codes passed to the pool are 22.
        ThreadPoolUtils.execute(handler, getWatchHistoryUrl, hashMap, 22, 22);
    }
}
