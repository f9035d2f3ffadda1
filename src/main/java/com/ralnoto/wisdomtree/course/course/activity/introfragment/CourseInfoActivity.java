/*
 * Shows one course's detail screen: a video player on top, and three swipeable tabs (intro,
 * chapters, comments) kept in step with a radio group and a sliding indicator line. A bottom bar
 * lets the user join the course or go to study. The course entity arrives as an intent extra, and
 * the three fragments report back through the LoadNetInfoInter callbacks. A one-second handler
 * tick drives the control-bar auto-hide and a 10% preview limit for users who have not joined.
 * Share helpers build WeChat web-page messages and QQ share bundles from the course name, picture
 * and link.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivity;
import com.ralnoto.wisdomtree.course.course.adapter.CourseViewPagerAdapter;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.pay.activity.ConfirmOrderActivity;
import com.ralnoto.wisdomtree.pay.activity.FreeChargeOrderActivity;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MainCourseVideoPlayView;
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

/**
 * Implements the fragment callbacks (LoadNetInfoInter), the player's event callback and
 * Handler.Callback, so the once-per-second tick message is handled here as well.
 */
public class CourseInfoActivity extends FragmentActivity implements View.OnClickListener, LoadNetInfoInter, MainCourseVideoPlayView.OnVideoEventListener, android.os.Handler.Callback {
    private final int code1 = 1;
    private MainCourseInfoJson.CourseList courseDet;

    private TextView tvJoinCourse, tvGo2Study, tvNorecruit;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private RadioButton rbIntro, rbChapterSection, rbComment;

    private CourseIntroFragment courseIntroF;
    private CourseChapterSectionFragment courseChapterSectionF;
    private CourseCommentoFragment courseCommentoF;
    /**
     * Both flags start true and are cleared by firstLoadNetInfo, so selecting a tab triggers the
     * fragment's first network load only until that fragment reports it has loaded.
     */
    private boolean isLoadChapter = true, isLoadComment = true;

    private ArrayList<BaseFragment> mPagers;
    private View indicateLine;
    private int padLeft, width;
    private RelativeLayout rlBottomScreen;

    private MainCourseVideoPlayView mVideoPlayView;
    private CustomDialog customDialog;
    private MyAlertDialog loginDialog;
    private String reportType;
    private boolean isBanner;
    private String coursePicUrl;
    private BroadcastReceiver isLoginReceiver;
    private boolean isAutoPlay;
    private Video video;
    private long keyBacktime;
    private boolean isPlay, isPause;
    /**
     * Counts timer ticks since the last user or player event; handleMessage hides the player's top
     * and bottom bars once it passes 5, and most events reset it to 0.
     */
    private int isHiddeView;
    /**
     * Playback position saved in onPause and restored by the player event of type 19.
     */
    private int position;
    private Handler handler;
    /**
     * Set on a tick whenever the user has not joined; once set, it is not cleared here.
     */
    private boolean is10 = false;
    private final String REMIND = "加入该课程观看全部内容!";
    private MyAlertDialog joinCourseDialog;
    private Toast toast;
    /**
     * Index of the selected tab (0 intro, 1 chapters, 2 comments), used for both the pager page
     * and the indicator offset.
     */
    private int radioIndex;
    private boolean isHideNoRecruit;
    private String courseName = "";
    private String text = "";

    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxapi;
    private Dialog shareDialog;
    private String APP_ID_QQ = "YOUR_QQ_APP_ID";
    private String shareUrl = "http://online.learning.example/CreateCourse/course/newAppHome?";
    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the saved state before super.onCreate keeps the FragmentManager from restoring
        // old fragments, so initDate always builds a fresh set of three.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_course_info_old);
        // When a course-refresh broadcast arrives and the course is now marked as the user's own,
        // the join button is swapped for the study button; the receiver is unregistered in
        // onDestroy.
        isLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (courseDet.isMy != null && courseDet.isMy == 1) {
                    tvJoinCourse.setVisibility(View.GONE);
                    tvGo2Study.setVisibility(View.VISIBLE);
                }
            }
        };
        Action.setOnCourseRefreshSuccessReceiver(this, isLoginReceiver);
        initView();
        initDate();
        // isRun must be true before startTime, or the background loop exits at once.
        isRun = true;
        startTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused; isPause together with position lets the later player
        // event restore the same spot.
        if (isPlay) {
            position = mVideoPlayView.getCurrentTime();
            mVideoPlayView.pause();
            isPause = true;
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        tvGo2Study = (TextView) findViewById(R.id.tv_go2study);
        tvGo2Study.setOnClickListener(this);
        tvJoinCourse = (TextView) findViewById(R.id.tv_join_course);
        tvNorecruit = (TextView) findViewById(R.id.tv_norecruit);
        tvNorecruit.setVisibility(View.VISIBLE);
        tvJoinCourse.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.vp_fragment_intro);
        // A limit of 3 keeps all three tab fragments alive, so switching tabs never recreates
        // them.
        mViewPager.setOffscreenPageLimit(3);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_fragment_sel);
        rbIntro = (RadioButton) findViewById(R.id.rb_intro);
        rbChapterSection = (RadioButton) findViewById(R.id.rb_chapter_section);
        rbComment = (RadioButton) findViewById(R.id.rb_comment);
        rlBottomScreen = (RelativeLayout) findViewById(R.id.rl_bottom_screen);

        width = AbleApplication.sWidth;
        // Centres the indicator in the first third of the screen: with width 1080, 1080/3/2 = 180,
        // minus 33dp converted to pixels.
        padLeft = width / 3 / 2 - DisplayUtil.dip2px(this, 33);
        indicateLine = findViewById(R.id.v_indicate_line);
        indicateLine.animate().translationX(padLeft);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SuppressLint("NewApi")
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_intro: {
                        radioIndex = 0;
                    }
                    break;
                    case R.id.rb_chapter_section: {
                        radioIndex = 1;
                        if (isLoadChapter) {
                            courseChapterSectionF.firstLoadInfoFromNet();
                        }
                    }
                    break;
                    case R.id.rb_comment: {
                        radioIndex = 2;
                        if (isLoadComment) {
                            courseCommentoF.firstLoadInfoFromNet();
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Each tab shifts the indicator by one third of the width; with width 1080 the
                // comment tab (index 2) sits at padLeft + 720.
                int transX = padLeft + width / 3 * radioIndex;
                indicateLine.animate().translationX(transX);
                mViewPager.setCurrentItem(radioIndex);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Syncs the radio buttons when the user swipes, which feeds back into
                // onCheckedChanged to move the indicator and load the tab.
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

        mVideoPlayView = (MainCourseVideoPlayView) findViewById(R.id.videoPlayView);
        mVideoPlayView.setOnVideoEventListener(this);
        mVideoPlayView.setTopShareVisibility(View.GONE);
        mVideoPlayView.setTotalTime(0);
        ViewGroup.LayoutParams param = mVideoPlayView.getLayoutParams();
        param.width = AbleApplication.sWidth;
        // Portrait player size is full width by a third of the height, for example 1080 x 640 on a
        // 1080 x 1920 screen; changeScreen restores these same values.
        param.height = AbleApplication.sHeight / 3;
        mVideoPlayView.setLayoutParams(param);
    }

    @SuppressLint("ShowToast")
    private void initDate() {
        handler = new Handler(this);
        Intent intent = this.getIntent();
        video = new Video();
        isAutoPlay = AbleApplication.config.getNotice("AUTO_PLAY", false);
        // The CourseDetInfo extra is required: every later step reads courseDet without a null
        // check.
        courseDet = (MainCourseInfoJson.CourseList) intent.getSerializableExtra("CourseDetInfo");
        reportType = intent.getStringExtra("reportType");

        courseName = courseDet.courseName;
        text = "我在#学习园#发现一门好课《" + courseName + "》,快来和我一起学习吧！更多精品课程尽在学习园";
        // Appends the course and recruit ids as query parameters, so both share paths link to this
        // course.
        shareUrl = shareUrl + "courseId=" + courseDet.courseId + "&rid=" + courseDet.recruitId;
        // 实例化Instance
        tencent = Tencent.createInstance(APP_ID_QQ, this.getApplicationContext());

        isBanner = intent.getBooleanExtra("isBanner", false);
        // One Toast is created here and reused by showToast, so a new message replaces the one on
        // screen instead of queuing.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (courseDet.isMy != null && courseDet.isMy == 1) {
            tvJoinCourse.setVisibility(View.GONE);
            tvGo2Study.setVisibility(View.VISIBLE);
        } else {
            tvJoinCourse.setVisibility(View.VISIBLE);
            tvGo2Study.setVisibility(View.GONE);
        }
        // Page order must match radioIndex values 0, 1 and 2, since the tab listener and the page
        // listener map indices directly.
        mPagers = new ArrayList<BaseFragment>();
        courseIntroF = new CourseIntroFragment();
        courseIntroF.init(courseDet, this, this, isBanner);

        courseChapterSectionF = new CourseChapterSectionFragment();
        courseChapterSectionF.init(courseDet, this, this, null);

        courseCommentoF = new CourseCommentoFragment();
        courseCommentoF.init(courseDet, this, this);

        mPagers.add(courseIntroF);
        mPagers.add(courseChapterSectionF);
        mPagers.add(courseCommentoF);
        CourseViewPagerAdapter vpAdapter = new CourseViewPagerAdapter(getSupportFragmentManager(), mPagers);
        mViewPager.setAdapter(vpAdapter);
        mViewPager.setCurrentItem(radioIndex);
    }

    private volatile boolean isRun;

    private void startTime() {
        // Posts message 1 to the UI handler about once a second until onDestroy sets isRun false;
        // isRun is volatile so the pool thread sees that change.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        handler.sendEmptyMessage(1);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 已结束的课程对话框
     */
    private void showEndCourseDialog(MainCourseInfoJson.CourseList dto) {
        initDialog();
        customDialog.show("温馨提示", 2, dto, false, "已结束的课程不记录学习进度和成绩哦！");
    }

    /**
     * 初始化课程对话框
     */
    private void initDialog() {
        if (customDialog == null) {
            // Built once and reused; this activity receives both buttons through onClick, under
            // the ids positiveButton and negativeButton.
            customDialog = new CustomDialog(this).setBackgroundColor(getResources().getColor(android.R.color.white)).setOnPositiveButtonClickListener(this).setOnNegativeButtonClickListener(this);
            customDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new MyAlertDialog.Builder(this).setTitle("提示")
                    .setMessage("登录后才能选课哦，请到我的界面登录").setButtonColor(R.color.common, -1, -1).setPositiveButton("确定", null).create();
        }
        loginDialog.show();
    }

    /**
     * 参加课程操作
     */
    private void joinCourse() {
        // A null userId means not logged in, so only the login prompt is shown.
        if (AbleApplication.userId == null) {
            showLoginDialog();
            return;
        }
        // Recruit info comes from the intro fragment's loaded data (cinfo); until it is loaded,
        // the user only gets the no-enrollment toast.
        if (courseIntroF.cinfo != null && courseIntroF.cinfo.recruitInfo != null) {
            if (reportType != null) {
                CourseInfo.RecruitItem ri = new CourseInfo.RecruitItem();
                ri.courseCharge = courseDet.coursePrice;
                ri.recruitId = courseIntroF.cinfo.recruitInfo.recruitId;
                Intent intent = new Intent();
                // PriceUtil.noPrice on the course price chooses the free-order screen or the paid
                // confirm-order screen; both get the recruit item, course info and course entity.
                if (PriceUtil.noPrice(ri.courseCharge)) {
                    intent.setClass(this, FreeChargeOrderActivity.class);
                } else {
                    intent.setClass(this, ConfirmOrderActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("RecruitItem", ri);
                bundle.putSerializable("CourseInfo", courseIntroF.cinfo.courseInfo);
                bundle.putSerializable("CourseDet", courseDet);
                intent.putExtras(bundle);
                intent.putExtra("reportType", reportType);
                // Request code 101 is matched in onActivityResult.
                startActivityForResult(intent, 101);
            } else {
                showToast("暂不能入班");
            }
        } else {
            showToast("暂无招生");
        }
    }

    /**
     * Built once; confirming runs joinCourse, and the cancel button only closes the dialog.
     */
    private void showJionCourseDialog() {
        // 未加入课程时提示加入课程
        if (joinCourseDialog == null) {
            joinCourseDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage(REMIND)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinCourse();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
        // Pauses a playing video and shows its controls, so the dialog does not cover running
        // playback.
        if (mVideoPlayView != null && mVideoPlayView.isPlaying()) {
            mVideoPlayView.pause();
            mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
        }
        joinCourseDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because && binds tighter than ||, result 99 finishes only for request 101, while result
        // 1 or 2 finishes for any request; each case returns 99 to the caller.
        if (requestCode == 101 && resultCode == 99 || resultCode == 1 || resultCode == 2) {
            setResult(99);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background tick loop; one last queued tick may still reach handleMessage.
        isRun = false;
        if (mVideoPlayView != null) {
            mVideoPlayView.destroy();
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        if (isLoginReceiver != null) {
            unregisterReceiver(isLoginReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_join_course: {
                joinCourse();
            }
            break;
            case R.id.tv_go2study: {
                // handleStudyState gets the current time just before courseState is read; state 3
                // shows the ended-course dialog, state 1 shows a wait toast, and only other states
                // open the course directory.
                CourseStatusUtil.handleStudyState(courseDet, System.currentTimeMillis());
                if (courseDet.courseState == 3) {
                    showEndCourseDialog(courseDet);
                    return;
                }
                if (courseDet.courseState == 1) {
                    showToast("请等待课程开课！");
                    return;
                }
                mVideoPlayView.videoStop();
                Intent intent = new Intent();
                intent.setClass(this, CourseDirectoryVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("courseList", courseDet);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.negativeButton: {//取消
                startPlayVideo();
            }
            break;
            // Positive button of the ended-course dialog: it still enters the course directory,
            // after stopping the player.
            case R.id.positiveButton: {//确定
                mVideoPlayView.videoStop();
                Intent intent = new Intent(this, CourseDirectoryVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("courseList", courseDet);
                intent.putExtras(bundle);
                startActivity(intent);// 进入课程界面
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void firstLoadNetInfo(int isfirstLoad) {
        // 1 is the chapter fragment and 2 the comment fragment; other values are ignored.
        switch (isfirstLoad) {
            case 1:
                isLoadChapter = false;
                break;
            case 2:
                isLoadComment = false;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back in landscape only returns to portrait and records the time; back in portrait
            // closes the screen only if more than 1000 ms have passed since then. For example, a
            // second press 500 ms after leaving fullscreen is consumed and ignored.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mVideoPlayView.isLandscape()) {
                    keyBacktime = System.currentTimeMillis();
                    mVideoPlayView.changeScreen();
                    changeScreen();
                } else {
                    if (System.currentTimeMillis() - keyBacktime > 1000) {
                        mVideoPlayView.destroy();
                        finish();
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void playVideoByObject(CourseChapterSectionFragment.LessonInfos lessonListApps, int courseType) {
        mVideoPlayView.videoStop();
        isHiddeView = 0;
        mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
        isTrailers = false;
        video.videoPath = lessonListApps.videoUrl;
        video.videoSize = lessonListApps.videoSecs;
        video.videoName = lessonListApps.name;
        playVideo();
    }

    public void showToast(String text) {
        // Text goes through Html.fromHtml, so messages may carry simple HTML markup.
        if (toast != null) {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(Html.fromHtml(text));
            toast.show();
        }
    }

    @SuppressLint("ShowToast")
    public void cancelToast(int gravity) {
        toast.cancel();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
    }

    @Override
    public void startPlayVideo() {
    }

    @Override
    public void autoPlayVideo() {
        mVideoPlayView.videoStop();
        isHiddeView = 0;
        mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
        isTrailers = true;
        if (courseIntroF.cinfo != null && courseIntroF.cinfo.courseVideo != null && courseIntroF.cinfo.courseVideo.storage != null) {
            video.videoPath = courseIntroF.cinfo.courseVideo.storage;
            video.videoSize = courseIntroF.cinfo.courseVideo.duration;
            video.videoName = courseName;
        }
        if (isAutoPlay) {
            playVideo();
        }
    }

    @Override
    public void norecruitNotice() {
        // Remembered so changeScreen shows the bottom bar instead of the no-recruit notice when
        // returning to portrait.
        isHideNoRecruit = true;
        rlBottomScreen.setVisibility(View.VISIBLE);
        tvNorecruit.setVisibility(View.GONE);
    }

    @Override
    public void loadCoursePic(String picUrl) {
        // An empty URL falls back to the picture on the course entity; coursePicUrl is later used
        // for the share image cache path and the QQ imageUrl.
        if (!TextUtils.isEmpty(picUrl)) {
            coursePicUrl = picUrl;
        } else {
            coursePicUrl = courseDet.coursePicUrl;
        }
        mVideoPlayView.setVideoBg(coursePicUrl);
    }

    @Override
    public void showShareBtn(int visibility) {
    }

    /**
     * Length of the current lesson as returned by FileUtil.formatSize; it is only set for lessons
     * and is the base of the 10% preview check.
     */
    private int max;
    private boolean isTrailers;

    @Override
    public void onVideoEvent(int type, Object... obj) {
        try {
            // Type 2 acts like back: leave fullscreen if landscape, otherwise release the player
            // and finish.
            if (type == 2) {
                if (mVideoPlayView.isLandscape()) {
                    mVideoPlayView.changeScreen();
                    changeScreen();
                } else {
                    mVideoPlayView.destroy();
                    finish();
                }
            } else if (type == 10) {
                isHiddeView = 0;
                mVideoPlayView.changeScreen();
                changeScreen();
            } else if (type == 7) {
                isHiddeView = 0;
                playVideo();
            } else if (type == 3) {
                isHiddeView = 0;
            } else if (type == 23) {
                // Resets playback to zero and shows the controls; isPlay false keeps onPause and
                // the type-15 branch from acting.
                isPlay = false;
                isHiddeView = 0;
                mVideoPlayView.setCurrentTime(0, "00:00");
                mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
            } else if (type == 6) {
                isHiddeView = 0;
            } else if (type == 20) {
                isHiddeView = 0;
                isPlay = true;
            } else if (type == 15) {
                // Restarts the current video only if it had been playing.
                if (isPlay) {
                    playVideo();
                    isHiddeView = 0;
                    mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
                }
            } else if (type == 16) {
                // 不做处理
            } else if (type == 17) {
                if (mVideoPlayView != null) {
                    mVideoPlayView.destroy();
                }
            } else if (type == 19) {
                // Restores the position saved in onPause, once, and only for a video that was
                // playing when paused.
                if (isPlay && isPause && position > 0) {
                    mVideoPlayView.seekTo(position);
                    isPause = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo() {
        // An empty path shows a toast and leaves isPlay unchanged.
        if (TextUtils.isEmpty(video.videoPath)) {
            showToast("视频地址为空");
        } else {
            // Trailers pass videoSize straight through as the total and leave max alone; lessons
            // convert it with FileUtil.formatSize and store that as max for the preview limit.
            if (isTrailers) {
                mVideoPlayView.initValue(false, null, video.videoPath, video.videoName, Integer.valueOf(video.videoSize));
            } else {
                mVideoPlayView.initValue(false, null, video.videoPath, video.videoName, FileUtil.formatSize(video.videoSize));
                max = FileUtil.formatSize(video.videoSize);
            }
            mVideoPlayView.toPlay();
            isPlay = true;
        }
    }

    public void changeScreen() {
        try {
            ViewGroup.LayoutParams param = mVideoPlayView.getLayoutParams();
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Picks the layout from the player's current landscape flag. On a 1080 x 1920 screen,
            // portrait is 1080 x 640 with the bottom area restored, and landscape is 1920 x 1080
            // fullscreen with both bottom views hidden.
            if (mVideoPlayView.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                param.width = AbleApplication.sWidth;
                param.height = AbleApplication.sHeight / 3;
                attrs.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                if (!isHideNoRecruit) {
                    tvNorecruit.setVisibility(View.VISIBLE);
                } else {
                    rlBottomScreen.setVisibility(View.VISIBLE);
                }
            } else {
                param.width = AbleApplication.sHeight;
                param.height = AbleApplication.sWidth;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                tvNorecruit.setVisibility(View.GONE);
                rlBottomScreen.setVisibility(View.GONE);
            }
            getWindow().setAttributes(attrs);
            // Applies the new window flags before the player is resized.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mVideoPlayView.setLayoutParams(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (mVideoPlayView != null && mVideoPlayView.isPlaying()) {
                // Post-increment: the bars hide from the seventh tick onward, since the counter
                // must already exceed 5 when checked.
                if (isHiddeView++ > 5) {
                    mVideoPlayView.setTopAndBottomVisible(View.GONE);
                }
                // 课程控件播放时间
                int current = mVideoPlayView.getCurrentTime();
                if (courseDet.isMy == null || courseDet.isMy == 0) {
                    is10 = true;
                }
                if (is10 && !isTrailers) {

                    // 加入课程
                    if (max > 0 && current * 100 / max >= 10) {
                        current = max / 10;
                        showJionCourseDialog();
                        mVideoPlayView.seekTo(current);
                    }
                }
                String time = FileUtil.formatTime(current, false);
                mVideoPlayView.setCurrentTime(current, time);
            }
        }
        // Returning false still lets Handler run its own handleMessage after this callback.
        return false;
    }

    private void showShareDialog() {
        // The dialog and its click handlers are built on first use and reused afterwards.
        if (null == shareDialog) {
            shareDialog = new Dialog(CourseInfoActivity.this, R.style.dialogStyle);
            View v = View.inflate(CourseInfoActivity.this, R.layout.share_course_layout, null);

            v.findViewById(R.id.rl_null).setOnClickListener(this);

            View friendLayout = v.findViewById(R.id.friendLayout);
            View wechatLayout = v.findViewById(R.id.wechatLayout);
            View qqLayout = v.findViewById(R.id.qqLayout);
            View cancelLayout = v.findViewById(R.id.cancelLayout);
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cancel resumes the player before closing the sheet.
                        mVideoPlayView.toPlay();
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
                        // The friends row passes true, which selects the timeline scene in
                        // shareWebPage; the WeChat row passes false for a chat session.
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
            shareDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        shareDialog.show();
    }

    private void initWeChat(boolean isFriend) throws FileNotFoundException {
        wxapi = WXAPIFactory.createWXAPI(this, APP_ID);
        wxapi.registerApp(APP_ID);
        // Sharing needs WeChat installed and supporting this API; otherwise only a toast is shown.
        boolean isInstall = wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI();
        if (!isInstall) {
            showToast("微信客户端未安装");
        } else {
            // The thumbnail is read from the image cache under the hash code of coursePicUrl, so
            // loadCoursePic must have run first.
            String pathImg = FileUtil.getPath4CacheImg() + coursePicUrl.hashCode(); // 原图本地地址
            shareWebPage(pathImg, this, wxapi, shareUrl, isFriend, R.drawable.logo, text, text);
        }
    }

    @SuppressLint("NewApi")
    public void shareWebPage(String path, Context ctx, IWXAPI wxApi, String shareUrl, boolean isToFriend, int iconRes, String title, String description) {
        // Decodes the cached image scaled down to about 75 x 32, then delegates to the
        // message-building overload; the description is sent as both title and text.
        Bitmap icon = this.getSmallBitmap(path, 75, 32);
        shareWebPage(wxApi, shareUrl, isToFriend, icon, title, description);
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Chooses the smaller of the two rounded ratios, so both sides stay at least about the
        // requested size. For example, a 1500 x 600 image at 75 x 32 gives widthRatio 20 and
        // heightRatio round(18.75) = 19, so the sample size is 19; images already within bounds
        // keep 1.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        return inSampleSize;
    }

    public Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, which feed calculateInSampleSize; the second
        // decode produces the scaled bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private void shareWebPage(IWXAPI wxApi, String httpUrl, boolean isToFriend, Bitmap icon, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = httpUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = title;
        msg.description = description;
        // The icon is recycled after being compressed into the thumbnail bytes, so it cannot be
        // reused afterwards.
        msg.thumbData = bmpToByteArray(icon, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamp keeps each request's transaction id distinct.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isToFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * qq朋友分享
     */
    private void qqTencentShare() {
        // Fills the QQ share bundle with the course name, share text, course link and course
        // picture URL.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", courseName);
        params.putString("summary", text);
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", coursePicUrl);
        params.putString("appName", "学习园");

        doShareToQQ(params);
    }

    /**
     * 分享到qq
     */
    private void doShareToQQ(final Bundle params) {
        // Runs the share call on the QQ SDK's main-thread handler, and only if the Tencent
        // instance was created in initDate.
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != tencent) {
                    tencent.shareToQQ(CourseInfoActivity.this, params, new BaseUiListener());
                }
            }
        });
    }

    /**
     * Shows toasts for cancel and for errors (code, message and detail); a completed share shows
     * nothing.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            showToast("onCancel");
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
            showToast("code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
        }
    }

    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The bitmap is encoded as PNG, which is lossless, so the quality value of 100 has no
        // effect.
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

}
