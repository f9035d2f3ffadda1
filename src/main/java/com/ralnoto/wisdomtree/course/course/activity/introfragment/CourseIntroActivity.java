/*
 * Shows a course's detail screen: a video player on top, a three-page pager below (intro,
 * chapters, comments), join or study buttons, and sharing to WeChat or QQ. onCreate registers a
 * refresh receiver, then runs initView, initDate and initPlayer in that order. initView creates
 * the nsvpIntroPlayer wrapper that initPlayer wires up. initDate sets courseDet and
 * courseChapterSectionF, which the player listeners and stopVideo read later. The fragments call
 * back through the LoadNetInfoInter methods to start playback, report the cover picture and mark
 * their first load done. For users without a myCourse record, the progress listener caps
 * course-video playback at the first tenth, sharing max, progress1, pauseProgress and is10 with
 * the seek bar listener.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryNewActivity;
import com.ralnoto.wisdomtree.course.course.activity.SmallVideoPlayer;
import com.ralnoto.wisdomtree.course.course.adapter.CourseViewPagerAdapter;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MainCourseJson;
import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.pay.activity.ConfirmOrderActivity;
import com.ralnoto.wisdomtree.pay.activity.FreeChargeOrderActivity;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class CourseIntroActivity extends FragmentActivity implements View.OnClickListener, LoadNetInfoInter {

    private CourseIntroFragment courseIntroF;
    private CourseChapterSectionFragment courseChapterSectionF;
    private CourseCommentoFragment courseCommentoF;
    private ImageButton backBtn, shareBtn;

    private TextView tvJoinCourse, tvNorecruit, tvGo2Study;
    private ViewPager vpFragmentIntro;
    private RadioGroup rgFragmentSel;
    private RadioButton rbIntro, rbChapterSection, rbComment;
    /**
     * Each flag stays true until the matching fragment reports through firstLoadNetInfo (1 for
     * chapters, 2 for comments). While it is true, selecting that tab asks the fragment to load
     * from the network.
     */
    private boolean isLoadChapter = true, isLoadComment = true;
    private ArrayList<BaseFragment> mPagers;
    private NewStyleVideoPlayer nsvpIntroPlayer;
    private MainCourseJson.CourseDet courseDet;
    private boolean isBanner;
    private RelativeLayout rlPlayer, rlBottomScreen, rl_top;
    private View indicateLine, rl_null;
    private WindowManager.LayoutParams attrs;
    /**
     * height and width hold the screen size read once in initView. padLeft is the indicator offset
     * under the first tab, and radioIndex is the selected page, from 0 to 2.
     */
    private int height, width, padLeft, radioIndex;

    private LinearLayout llUnderPlayer;
    /**
     * is10 becomes true once a non-member reaches the preview limit. From then on, every seek bar
     * drag is clamped to max / 10 seconds.
     */
    private boolean isLandScape = false, is10 = false;
    private Video video;
    /**
     * All three are in seconds. progress1 is the position seen on the previous progress tick,
     * pauseProgress is what the seek bar shows, and max is the duration, which stays 0 until
     * onPrepared.
     */
    private int progress1, pauseProgress, max;
    private String reportType;
    private Toast toast;
    private CustomDialog customDialog;
    /**
     * REMIND starts as NOT_MY_COURSE and is switched to CHARGE_COURSE by the progress listener
     * when the course has a price other than "0".
     */
    private String NOT_MY_COURSE = "加入该课程观看全部内容!", CHARGE_COURSE = "加入该课程观看全部内容!", REMIND = NOT_MY_COURSE;
    private BroadcastReceiver isLoginReceiver;
    private SmallVideoPlayer mPlayer;

    //微信
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxapi;

    private String coursePicUrl;

    //QQ
    private Tencent tencent;
    private String APP_ID_QQ = "YOUR_QQ_APP_ID";

    private Dialog shareDialog;

    /**
     * initDate appends courseId and recruitId to this base, so the URL is complete only after
     * initDate has run.
     */
    private String shareUrl = "http://online.courses.example/CreateCourse/course/newAppHome?";
    private String courseName = "";
    private String text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail_layout);

        // On a course refresh broadcast, membership is looked up again. If the course is now the
        // user's, the join button is swapped for the study button. Nothing here switches back the
        // other way.
        isLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                courseDet.myCourse = MyCourseUtils.isMyCourseByCourseId(CourseIntroActivity.this, courseDet.courseId);
                if (courseDet.myCourse != null) {
                    tvJoinCourse.setVisibility(View.GONE);
                    tvGo2Study.setVisibility(View.VISIBLE);
                }
            }
        };
        // The receiver is unregistered in onDestroy.
        Action.setOnCourseRefreshSuccessReceiver(this, isLoginReceiver);

        // initView must run before initPlayer, because initPlayer configures the nsvpIntroPlayer
        // that initView creates. initDate must run before any playback, because stopVideo touches
        // courseChapterSectionF.
        initView();
        initDate();
        initPlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another screen, the pause icon is shown. The control bar stays hidden
        // while the cover image is still visible.
        nsvpIntroPlayer.ivPlayContro.setVisibility(View.GONE);
        nsvpIntroPlayer.ivPauseContro.setVisibility(View.VISIBLE);
        if (nsvpIntroPlayer.ivPianHua.getVisibility() == View.VISIBLE) {
            nsvpIntroPlayer.llControll.setVisibility(View.GONE);
        }
    }

    private void initPlayer() {
        // The container is cleared so that the wrapper added at the end of this method is its only
        // child.
        rlPlayer.removeAllViews();
        video = new Video();
        // All playback goes through mPlayer, while nsvpIntroPlayer holds the controls and overlay
        // views.
        mPlayer = nsvpIntroPlayer.getPlayerInstanse(this);
        nsvpIntroPlayer.sbContro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Seek bar units are seconds, so seekTo gets milliseconds. For example, with max
                // 300 and the limit reached, a drag to 120 is clamped to 30 and seeks to 30000 ms.
                if (is10 && progress > max / 10) {
                    progress = max / 10;
                }
                mPlayer.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This updates the time label continuously while the thumb moves, before the seek
                // is applied on release.
                nsvpIntroPlayer.tvPlayTime.setText(FileUtil.formatTime(progress, false));
            }
        });
        mPlayer.setId(100);
        mPlayer.setOnPreparedListener(new SmallVideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoView v) {
                // getDuration is in milliseconds, so 254600 ms gives max 254, which becomes the
                // seek bar's range.
                max = v.getDuration() / 1000;
                nsvpIntroPlayer.pbCacheBar.setVisibility(View.GONE);
                nsvpIntroPlayer.sbContro.setMax(max);
                nsvpIntroPlayer.tvTotleTime.setText("/" + FileUtil.formatTime(max, false));
                nsvpIntroPlayer.llControll.setVisibility(View.GONE);
                nsvpIntroPlayer.ivPianHua.setVisibility(View.GONE);
            }
        });
        mPlayer.setOnProgressListener(new SmallVideoPlayer.OnProgressListener() {
            @Override
            public void onProgress(VideoView v) {
                // The max != 0 check keeps the division below from running before onPrepared has
                // set the duration.
                if (mPlayer.isPlaying() && max != 0) {
                    int progress = v.getCurrentPosition() / 1000;
                    pauseProgress = progress;
                    // If the position has not advanced since the last tick while playing, playback
                    // is treated as stalled and the buffering spinner is shown.
                    if (mPlayer.isPlaying() && progress1 == progress) {
                        nsvpIntroPlayer.pbCacheBar.setVisibility(View.VISIBLE);
                    } else {
                        nsvpIntroPlayer.pbCacheBar.setVisibility(View.GONE);
                    }
                    // The preview cap applies only while isStartPlayingPianHua is false and the
                    // user has no myCourse record.
                    if (!nsvpIntroPlayer.isStartPlayingPianHua && courseDet.myCourse == null) {
                        int p = progress * 100;
                        // Integer math checks progress against 10% of max. With max 300, progress
                        // 29 gives 2900 / 300 = 9 (no stop), and progress 30 gives 10, which
                        // triggers the stop.
                        if (p / max >= 10) {
                            if (courseDet.coursePrice != null && !"0".equals(courseDet.coursePrice)) {
                                REMIND = CHARGE_COURSE;
                            }
                            // The shown position is pinned to the limit, and is10 is set so later
                            // seeks are clamped there too.
                            pauseProgress = max / 10;
                            is10 = true;
                            pauseVideo();
                            // Confirming starts the same join flow as the join button. Cancelling
                            // closes the dialog and leaves the video paused.
                            MyAlertDialog myDialog = new MyAlertDialog.Builder(CourseIntroActivity.this)
                                    .setTitle("温馨提示").setMessage(REMIND).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            joinCourse();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create();
                            myDialog.show();
                        }
                    }
                    progress1 = progress;
                    // pauseProgress equals the current position unless the limit was just hit, in
                    // which case the bar shows max / 10.
                    nsvpIntroPlayer.sbContro.setProgress(pauseProgress);
                    nsvpIntroPlayer.tvPlayTime.setText(FileUtil.formatTime(pauseProgress, false));
                }
            }
        });
        mPlayer.setOnCompletionListener(new SmallVideoPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(VideoView v) {
                // On completion, the player returns to its stopped state, with the cover shown and
                // the seek bar at zero.
                stopVideo();
                nsvpIntroPlayer.tvPlayTime.setText(FileUtil.formatTime(0L, false));
            }
        });
        mPlayer.setOnErrorListener(new SmallVideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoView view) {
                showToast("视频播放失败");
                // stopVideo already restores the start button when the flag is set, so the video
                // ends in its idle state either way.
                stopVideo();
                if (nsvpIntroPlayer.isStartPlayingPianHua) {
                    nsvpIntroPlayer.isStartPlayingPianHua = false;
                    nsvpIntroPlayer.btnStart.setVisibility(View.VISIBLE);
                }
            }
        });
        // The wrapper fills rlPlayer, whose size is set by setPlayerOrien.
        rlPlayer.addView(nsvpIntroPlayer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * This puts the player in its idle state. It resets the chapter fragment's selection fields to
     * -1, stops playback, zeroes the seek bar and time, and shows the cover with the play icon.
     */
    private void stopVideo() {
        if (nsvpIntroPlayer.isStartPlayingPianHua) {
            nsvpIntroPlayer.isStartPlayingPianHua = false;
            nsvpIntroPlayer.btnStart.setVisibility(View.VISIBLE);
            nsvpIntroPlayer.llControll.setVisibility(View.GONE);
        }
        courseChapterSectionF.clickItem = -1;
        courseChapterSectionF.groupClickItem = -1;
        courseChapterSectionF.clickTag = -1;

        mPlayer.playerStop();
        nsvpIntroPlayer.isStopVideo = true;
        nsvpIntroPlayer.sbContro.setProgress(0);
        nsvpIntroPlayer.pbCacheBar.setVisibility(View.GONE);
        nsvpIntroPlayer.tvPlayTime.setText(FileUtil.formatTime(0L, false));
        nsvpIntroPlayer.llControll.setVisibility(View.VISIBLE);
        nsvpIntroPlayer.ivPianHua.setVisibility(View.VISIBLE);
        nsvpIntroPlayer.ivPauseContro.setVisibility(View.GONE);
        nsvpIntroPlayer.ivPlayContro.setVisibility(View.VISIBLE);
    }

    /**
     * This keeps the play and pause icons consistent with the player state; playVideo below is its
     * mirror.
     */
    private void pauseVideo() {
        mPlayer.playerPause();
        nsvpIntroPlayer.ivPauseContro.setVisibility(View.GONE);
        nsvpIntroPlayer.ivPlayContro.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        mPlayer.playerStart();
        nsvpIntroPlayer.ivPauseContro.setVisibility(View.VISIBLE);
        nsvpIntroPlayer.ivPlayContro.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back_Btn);
        backBtn.setOnClickListener(this);

        tvGo2Study = (TextView) findViewById(R.id.tv_go2study);
        tvGo2Study.setOnClickListener(this);

        tvJoinCourse = (TextView) findViewById(R.id.tv_join_course);
        tvNorecruit = (TextView) findViewById(R.id.tv_norecruit);
        tvNorecruit.setVisibility(View.VISIBLE);
        tvJoinCourse.setOnClickListener(this);
        vpFragmentIntro = (ViewPager) findViewById(R.id.vp_fragment_intro);
        vpFragmentIntro.setOffscreenPageLimit(3);

        rgFragmentSel = (RadioGroup) findViewById(R.id.rg_fragment_sel);
        rbIntro = (RadioButton) findViewById(R.id.rb_intro);
        rbChapterSection = (RadioButton) findViewById(R.id.rb_chapter_section);
        rbComment = (RadioButton) findViewById(R.id.rb_comment);
        rlPlayer = (RelativeLayout) findViewById(R.id.rl_player);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rlPlayer.setOnClickListener(this);

        llUnderPlayer = (LinearLayout) findViewById(R.id.ll_under_player);
        rlBottomScreen = (RelativeLayout) findViewById(R.id.rl_bottom_screen);

        shareBtn = (ImageButton) findViewById(R.id.share_Btn);
        shareBtn.setOnClickListener(this);

        attrs = getWindow().getAttributes();

        height = AbleApplication.sHeight;
        width = AbleApplication.sWidth;

        // This centres the indicator under the first of three equal tabs. For example, width 1080
        // with 33 dp converting to 99 px gives 1080 / 3 / 2 − 99 = 81.
        padLeft = (width / 3) / 2 - DisplayUtil.dip2px(this, 33);
        indicateLine = findViewById(R.id.v_indicate_line);
        indicateLine.animate().translationX(padLeft);

        // In portrait, the player is full width and one third of the screen height. This call
        // touches only rlPlayer and the window, so it can run before the wrapper exists.
        setPlayerOrien(width, height / 3, isLandScape);
        // The wrapper keeps the window attributes so that its onScale can adjust them on
        // orientation changes.
        nsvpIntroPlayer = new NewStyleVideoPlayer(this, attrs);
        nsvpIntroPlayer.setPortraitListner(new NewStyleVideoPlayer.PortraitListner() {

            @Override
            public void portrait() {
                // Besides restoring the portrait layout, the top bar is shown again here.
                change2Portrait();
                rl_top.setVisibility(View.VISIBLE);
            }
        });
        nsvpIntroPlayer.setLandScapeListner(new NewStyleVideoPlayer.LandScapeListner() {

            @Override
            public void landScape() {
                isLandScape = true;
                // Width and height are swapped so the player fills the rotated screen. The pager
                // and bottom bar are hidden while in landscape.
                setPlayerOrien(height, width, isLandScape);
                llUnderPlayer.setVisibility(View.GONE);
                rlBottomScreen.setVisibility(View.GONE);
                nsvpIntroPlayer.onScale(CourseIntroActivity.this, attrs);
            }
        });
        rgFragmentSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_intro:
                        radioIndex = 0;
                        break;
                    case R.id.rb_chapter_section:
                        radioIndex = 1;
                        // Chapters and comments load lazily the first time their tab is picked,
                        // until the fragment reports through firstLoadNetInfo.
                        if (isLoadChapter) {
                            courseChapterSectionF.firstLoadInfoFromNet();
                        }
                        break;
                    case R.id.rb_comment:
                        radioIndex = 2;
                        if (isLoadComment) {
                            courseCommentoF.firstLoadInfoFromNet();
                        }
                        break;
                }
                // Each tab is width / 3 wide. With width 1080 and padLeft 81, tab 2 moves the
                // indicator to 81 + 360 × 2 = 801.
                int transX = padLeft + width / 3 * radioIndex;
                indicateLine.animate().translationX(transX);
                vpFragmentIntro.setCurrentItem(radioIndex);
            }
        });
        // A swipe checks the matching radio button, whose change listener then moves the indicator
        // and calls setCurrentItem for the page already shown.
        vpFragmentIntro.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                rbIntro.setChecked(position == 0);
                rbChapterSection.setChecked(position == 1);
                rbComment.setChecked(position == 2);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setPlayerOrien(int width, int height, boolean isLandScape) {
        // Assigning the flags replaces any other window flags with FLAG_LAYOUT_NO_LIMITS, letting
        // the window extend past the screen decorations.
        attrs.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        getWindow().setAttributes(attrs);
        if (isLandScape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ViewGroup.LayoutParams param = rlPlayer.getLayoutParams();
        param.width = width;
        param.height = height;
        rlPlayer.setLayoutParams(param);
    }

    @SuppressLint("ShowToast")
    private void initDate() {
        Intent intent = getIntent();
        // The CourseDetInfo extra is required, and the code dereferences it right away.
        courseDet = (MainCourseJson.CourseDet) intent.getSerializableExtra("CourseDetInfo");
        courseDet.myCourse = MyCourseUtils.isMyCourseByCourseId(this, courseDet.courseId);
        reportType = intent.getStringExtra("reportType");

        courseName = courseDet.courseName;
        // This share text, which contains the course name, is the WeChat title and description and
        // the QQ summary.
        text = "我在#智慧树#发现一门好课《" + courseName + "》,快来和我一起学习吧！更多精品课程尽在智慧树";
        shareUrl += "courseId=" + courseDet.courseId + "&rid=" + courseDet.recruitId;
        tencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext());

        isBanner = intent.getBooleanExtra("isBanner", false);

        // One toast is reused by showToast, so a new message replaces the shown one instead of
        // queueing.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        if (courseDet.myCourse != null) {
            tvJoinCourse.setVisibility(View.GONE);
            tvGo2Study.setVisibility(View.VISIBLE);
        } else {
            tvJoinCourse.setVisibility(View.VISIBLE);
            tvGo2Study.setVisibility(View.GONE);
        }

        mPagers = new ArrayList<BaseFragment>();

        // The fragments read the course as a CourseList. courseId and recruitId arrive as strings.
        MainCourseInfoJson.CourseList courseList = new MainCourseInfoJson.CourseList();
        // parseInt throws NumberFormatException for a null or non-numeric id.
        courseList.courseId = Integer.parseInt(courseDet.courseId);
        courseList.recruitId = Integer.parseInt(courseDet.recruitId);
        courseList.courseName = courseDet.courseName;
        courseList.coursePrice = courseDet.coursePrice;
        courseList.courseSTime = courseDet.courseSTime;
        courseList.courseETime = courseDet.courseETime;
        courseList.courseSchool = courseDet.courseSchool;
        courseList.teacherName = courseDet.teacherName;
        courseList.teacherHeadPic = courseDet.teacherHeadPic;

        courseIntroF = new CourseIntroFragment();
        courseIntroF.init(courseList, this, this, isBanner);

        courseChapterSectionF = new CourseChapterSectionFragment();
        courseChapterSectionF.init(courseList, this, this, null);

        courseCommentoF = new CourseCommentoFragment();
        courseCommentoF.init(courseList, this, this);

        // The order of this list sets the page indices 0, 1 and 2 that the radio listener and
        // onPageSelected rely on.
        mPagers.add(courseIntroF);
        mPagers.add(courseChapterSectionF);
        mPagers.add(courseCommentoF);
        CourseViewPagerAdapter vpAdapter = new CourseViewPagerAdapter(getSupportFragmentManager(), mPagers);

        vpFragmentIntro.setAdapter(vpAdapter);
        // radioIndex is still 0 here, so the pager opens on the intro page.
        vpFragmentIntro.setCurrentItem(radioIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is the order screen started by joinCourse. Its result 99, and result 1 or 2
        // from any request, is passed on as 99 to this screen's caller, and this screen closes.
        if (requestCode == 101 && resultCode == 99) {
            setResult(99);
            finish();
        }
        if (resultCode == 1 || resultCode == 2) {
            setResult(99);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopVideo();
        // setRun(false) is called on the player after it is stopped.
        mPlayer.setRun(false);
        if (isLoginReceiver != null) {
            this.unregisterReceiver(isLoginReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_Btn:
                // In landscape, the back button only returns to portrait and keeps the screen
                // open.
                if (isLandScape) {
                    change2Portrait();
                    break;
                } else {
                    finish();
                }
                break;
            case R.id.tv_join_course:
                joinCourse();
                break;
            case R.id.tv_go2study: {
                pauseVideo();
                // handleStudyState updates the record's state against the current time. The code
                // treats courseState 3 as an ended course and shows a notice instead of opening
                // the directory.
                CourseStatusUtil.handleStudyState(courseDet.myCourse, System.currentTimeMillis());
                if (courseDet.myCourse.courseState == 3) {
                    showEndCourseDialog(courseDet);
                } else {
                    stopVideo();
                    Intent intent = new Intent();
                    intent.setClass(this, CourseDirectoryNewActivity.class);
                    intent.putExtra("MyCourse", courseDet.myCourse);
                    startActivity(intent);
                }
            }
            break;
            case R.id.share_Btn:
                if (isLandScape) {
                    change2Portrait();
                }
                showShareDialog();
                pauseVideo();
                break;
            // These two ids come from customDialog, which initDialog wires to this listener.
            // Positive still opens the course directory, and negative resumes the intro video.
            case R.id.positiveButton: {
                stopVideo();
                Intent intent = new Intent(this, CourseDirectoryNewActivity.class);
                intent.putExtra("MyCourse", courseDet.myCourse);
                startActivity(intent);
            }
            break;
            case R.id.negativeButton: {
                startPlayVideo();
            }
            break;
            // rl_null is an area in the share dialog. Tapping it closes the dialog and resumes the
            // video paused by the share button.
            case R.id.rl_null:
                shareDialog.dismiss();
                playVideo();
                break;
            default:
                break;
        }
    }

    /**
     * This reverses the landscape listener: portrait orientation, player at a third of the screen
     * height, pager and bottom bar visible, and the wrapper rescaled.
     */
    private void change2Portrait() {
        isLandScape = false;
        setPlayerOrien(width, height / 3, isLandScape);
        llUnderPlayer.setVisibility(View.VISIBLE);
        rlBottomScreen.setVisibility(View.VISIBLE);
        nsvpIntroPlayer.isLandScape = false;
        nsvpIntroPlayer.onScale(this, attrs);
    }

    private void showShareDialog() {
        // The share dialog is built once and reused, so its listeners are attached only on the
        // first call.
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.dialogStyle);
            View v = View.inflate(this, R.layout.share_course_layout, null);

            rl_null = v.findViewById(R.id.rl_null);
            rl_null.setOnClickListener(this);

            View friendLayout = v.findViewById(R.id.friendLayout);
            View wechatLayout = v.findViewById(R.id.wechatLayout);
            View qqLayout = v.findViewById(R.id.qqLayout);
            View cancelLayout = v.findViewById(R.id.cancelLayout);
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playVideo();
                        shareDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            friendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showToast("请稍等，正在进入分享...");
                        shareDialog.dismiss();
                        // true sends to the WeChat timeline and false to a chat session; the
                        // choice of scene is made in shareWebPage.
                        initWeChat(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            wechatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showToast("请稍等，正在进入分享...");
                        shareDialog.dismiss();
                        initWeChat(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            qqLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showToast("请稍等，正在进入分享...");
                        shareDialog.dismiss();
                        qqTencentShare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The dialog content fills the height at full screen width.
            shareDialog.setContentView(v, new LinearLayout.LayoutParams(AbleApplication.sWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        shareDialog.show();
    }

    private void initWeChat(boolean isFriend) throws FileNotFoundException {

        // The API is created and registered on every share. Sharing goes ahead only when WeChat is
        // installed and supports the API.
        wxapi = WXAPIFactory.createWXAPI(this, APP_ID);
        wxapi.registerApp(APP_ID);
        boolean isInstall = wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI();
        if (!isInstall) {
            showToast("微信客户端未安装");
        } else {
            // The thumbnail is read from the image cache under the hash of coursePicUrl, so
            // loadCoursePic must have run first.
            String pathImg = FileUtil.getPath4CacheImg() + coursePicUrl.hashCode();
            shareWebPage(pathImg, this, wxapi, shareUrl, isFriend, R.drawable.logo, text, text);
        }
    }

    @SuppressLint("NewApi")
    public void shareWebPage(String path, Context ctx, IWXAPI wxApi, String shareUrl, boolean isToFriend,
            int iconRes, String title, String description) {
        Bitmap icon = null;
        // The cached cover is decoded at reduced size, aiming at about 75 by 32 pixels, before
        // being handed to the sending overload.
        icon = getSmallBitmap(path, 75, 32);
        shareWebPage(wxApi, shareUrl, isToFriend, icon, title, description);
    }

    /**
     * This returns the smaller of the two rounded ratios, so the decoded image stays at least
     * about the requested size on one side. For example, 300×200 with a 75×32 target gives width
     * ratio 4 and height ratio round(6.25) = 6, so the result is 4. An image within bounds gives
     * 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds into options, so the sample size can be chosen
        // without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // The second pass decodes with the sample size; BitmapFactory returns null if the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    private void shareWebPage(IWXAPI wxApi, String httpUrl, boolean isToFriend, Bitmap icon, String title,
            String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = httpUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is sent as PNG bytes, and the bitmap is recycled once compressed.
        msg.thumbData = bmpToByteArray(icon, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamp makes the transaction id differ between requests.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // The timeline scene is used when isToFriend is true, otherwise the chat session scene.
        req.scene = isToFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private void qqTencentShare() {
        // The bundle keys are the ones the QQ SDK's shareToQQ reads. imageUrl is the cover URL
        // given by loadCoursePic.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", courseName);
        params.putString("summary", text);
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", coursePicUrl);
        params.putString("appName", "智慧树");
        doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params) {
        // shareToQQ opens UI, so it is posted to the main thread through the SDK's handler.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {

                if (tencent != null) {
                    tencent.shareToQQ(CourseIntroActivity.this, params, new BaseUiListener());
                }
            }
        });
    }

    /**
     * A successful QQ share is ignored. Errors toast the SDK's code, message and detail, and a
     * cancel toasts a short notice.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {
            showToast("code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            showToast("onCancel");
        }
    }

    /**
     * With needRecycle true the bitmap is recycled after compression, so the caller must not use
     * it again. Quality 100 has no effect on PNG, which is lossless.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void showEndCourseDialog(MainCourseJson.CourseDet dto) {
        initDialog();
        // Its buttons call this activity's onClick through the listeners set in initDialog.
        customDialog.show("温馨提示", 2, dto, false, "已结束的课程不记录学习进度和成绩哦！");
    }

    /**
     * The dialog is created once. Outside touches are ignored, so the user must press one of its
     * buttons.
     */
    private void initDialog() {
        if (customDialog == null) {
            customDialog = new CustomDialog(this).setBackgroundColor(this.getResources().getColor(android.R.color.white))
                    .setOnPositiveButtonClickListener(this).setOnNegativeButtonClickListener(this);
            customDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void joinCourse() {
    	// A missing userId means nobody is logged in, so the user is offered the login screen
    	// instead of joining.
    	if (AbleApplication.userId == null) {
    		new MyAlertDialog.Builder(this).setMessage("你还未登录，是否现在去登录?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent it = new Intent();
                    it.setClass(CourseIntroActivity.this, LoginActivity.class);
                    startActivity(it);
                }
            }).setNegativeButton("取消", null).create().show();
        } else if (courseIntroF.cinfo != null && courseIntroF.cinfo.recruitInfo != null) {
            if (reportType != null) {
                CourseInfo.RecruitItem ri = new CourseInfo.RecruitItem();
                ri.courseCharge = courseDet.coursePrice;
                ri.recruitId = courseIntroF.cinfo.recruitInfo.recruitId;
                ri.mc = courseDet.myCourse;
                Intent intent = new Intent();
                // PriceUtil.noPrice picks the free order screen or the paid confirmation screen.
                // Either one returns to onActivityResult with request 101.
                if (PriceUtil.noPrice(ri.courseCharge))
                    intent.setClass(this, FreeChargeOrderActivity.class);
                else
                    intent.setClass(this, ConfirmOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("RecruitItem", ri);
                bundle.putSerializable("CourseInfo", courseIntroF.cinfo.courseInfo);
                bundle.putSerializable("CourseDet", courseDet);
                intent.putExtras(bundle);
                intent.putExtra("reportType", reportType);
                startActivityForResult(intent, 101);
            } else {
                showToast("暂不能入班");
            }
        } else {
            showToast("暂无招生");
        }
    }

    @Override
    public void firstLoadNetInfo(int isfirstLoad) {
        switch (isfirstLoad) {
            case 1:
                isLoadChapter = false;
                break;
            case 2:
                isLoadComment = false;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, any key press returns to portrait and is consumed. In portrait, keys go to
        // the default handling.
        if (isLandScape) {
            change2Portrait();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void playVideoByObject(CourseChapterSectionFragment.LessonInfos lessonListApps, int courseType) {
        // The current video is stopped and the chapter selection reset first. Clearing
        // isStartPlayingPianHua puts the lesson under the preview cap for non-members.
        stopVideo();
        nsvpIntroPlayer.isStartPlayingPianHua = false;
        nsvpIntroPlayer.pbCacheBar.setVisibility(View.VISIBLE);
        nsvpIntroPlayer.isStartPlaying = true;

        String url = lessonListApps.videoUrl;
        video.videoPath = url;
        // videoSecs is stored as the video's size for the player.
        video.videoSize = lessonListApps.videoSecs;
        nsvpIntroPlayer.ivPlayContro.setVisibility(View.GONE);
        nsvpIntroPlayer.btnStart.setVisibility(View.GONE);
        nsvpIntroPlayer.ivPauseContro.setVisibility(View.VISIBLE);
        nsvpIntroPlayer.ivPianHua.setVisibility(View.GONE);
        mPlayer.playVideo(video);
    }

    public void showToast(String text) {
        // The text is parsed as HTML. Nothing is shown until initDate has created the toast.
        if (toast != null) {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(Html.fromHtml(text));
            toast.show();
        }

    }

    @SuppressLint("ShowToast")
    public void cancelToast(int gravity) {
        // The old toast is cancelled and replaced. A gravity of -1 keeps the default placement.
        toast.cancel();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
    }

    @Override
    public void startPlayVideo() {

        // Playback starts only when the intro fragment has loaded a course video with a storage
        // URL. The buffering spinner is shown either way.
        if (courseIntroF.cinfo != null && courseIntroF.cinfo.courseVideo != null &&
                courseIntroF.cinfo.courseVideo.storage != null) {
            String url = courseIntroF.cinfo.courseVideo.storage;

            video.videoPath = url;
            video.videoSize = courseIntroF.cinfo.courseVideo.size;
            nsvpIntroPlayer.ivPlayContro.setVisibility(View.GONE);
            nsvpIntroPlayer.btnStart.setVisibility(View.GONE);
            nsvpIntroPlayer.llControll.setVisibility(View.VISIBLE);
            nsvpIntroPlayer.ivPauseContro.setVisibility(View.VISIBLE);
            nsvpIntroPlayer.ivPianHua.setVisibility(View.GONE);
            mPlayer.playVideo(video);
        }
        nsvpIntroPlayer.pbCacheBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void autoPlayVideo() {
        // These flags mark the intro video as playing with isStartPlayingPianHua set, which
        // exempts it from the preview cap in the progress listener.
        nsvpIntroPlayer.isStartPlaying = true;
        nsvpIntroPlayer.isStartPlayingPianHua = true;
        nsvpIntroPlayer.llControll.setVisibility(View.VISIBLE);
        nsvpIntroPlayer.btnStart.setVisibility(View.GONE);
        nsvpIntroPlayer.ivPlayContro.setVisibility(View.GONE);
        nsvpIntroPlayer.ivPauseContro.setVisibility(View.VISIBLE);

        startPlayVideo();

    }

    @Override
    public void norecruitNotice() {
        rlBottomScreen.setVisibility(View.VISIBLE);
        tvNorecruit.setVisibility(View.GONE);
    }

    @Override
    public void loadCoursePic(String picUrl) {
        // The URL is kept for the WeChat thumbnail cache path and the QQ imageUrl, and it is shown
        // as the player's cover.
        coursePicUrl = picUrl;
        nsvpIntroPlayer.setPianHuaPic(coursePicUrl);
    }

    @Override
    public void showShareBtn(int visibility) {
        // In landscape, the top bar follows the requested visibility. In portrait, it always stays
        // visible.
        if (isLandScape) {
            rl_top.setVisibility(visibility);
        } else {
            rl_top.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
            // A message with arg1 of 1 puts the player in its idle state (start button, play icon
            // and cover shown) and stops playback.
            if (msg.arg1 == 1) {
                nsvpIntroPlayer.btnStart.setVisibility(View.VISIBLE);
                nsvpIntroPlayer.isStartPlaying = false;
                nsvpIntroPlayer.llControll.setVisibility(View.GONE);
                nsvpIntroPlayer.ivPauseContro.setVisibility(View.GONE);
                nsvpIntroPlayer.ivPlayContro.setVisibility(View.VISIBLE);
                nsvpIntroPlayer.ivPianHua.setVisibility(View.VISIBLE);

                mPlayer.playerStop();
            }
        }
    };

}
