/*
 * Routes a tap on a live session, a replay or a salon item to the right screen. JumpBack and
 * JumpShaLong build a LiveSystemInfo for RePlayNewActivity, and JumpLive builds a LiveReplayInfo
 * for the live screen or the waiting screen. Student status comes from the server response, and
 * course-end status comes from the cached course list. Entry then happens in one of four ways:
 * directly, after a one-time notice remembered per video or live and per user in shared
 * preferences, after a verification code when permissionMge is set, or, for live type "1", through
 * handleMessage once a zoom response reaches handler. The fields json, replayInfo, index and
 * courseState are written by the Jump methods and read later by dialog listeners and
 * handleMessage, so they reflect the most recent Jump call.
 */
package com.ralnoto.wisdomtree.liveChannels.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.livecourse.activity.LiveAndVirtualListFragment;
import com.ralnoto.wisdomtree.livecourse.activity.NotlivingActivity;
import com.ralnoto.wisdomtree.livecourse.activity.RePlayNewActivity;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;
import com.ralnoto.wisdomtree.livecourse.utils.ZhumuUtils;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.study.CourseEntity;
import com.ralnoto.wisdomtree.study.StudyFragment;
import com.ralnoto.wisdomtree.study.StudyUtil;
import com.ralnoto.wisdomtree.utils.FileIcon;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 跳转工具类 直播点击进入，录制点击进入，沙龙点击进入
 */
public class LiveJumpUtil implements Handler.Callback {
    /**
     * Rebuilt on each JumpLive with the current time; its isTimeTo result alone sets advanceJoin.
     */
    private TimeHelper tHelper;
    /**
     * Parses planStartTime; the pattern uses kk, so hours are read as 1 to 24.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat(
            "yyyy-MM-dd kk:mm:ss", Locale.CHINA);
    /**
     * Not reset before the time check, so if parsing throws, the value from the previous call
     * decides (false on a new instance).
     */
    private boolean advanceJoin;
    /**
     * One Toast is reused, and showToast only swaps its text, so a new message replaces the shown
     * one instead of queueing.
     */
    protected Toast toast;
    /**
     * Kept so the button listeners created inside inputCodeDialog can dismiss the dialog they
     * belong to.
     */
    private MyAlertDialog codeDialog;
    /**
     * Built once on first use and then reused; only its positive listener changes per call.
     */
    private CustomDialog customDialog;
    /**
     * Shares handler and hashMap with this class, so its replies are handled by handleMessage.
     */
    private ZhumuUtils zhumuUtils;
    private Context ctx;
    /**
     * Notice text chosen by JumpBack or JumpLive and passed to showDialog.
     */
    private String mess;
    /**
     * Screen variant passed to zhumuUtils.toActivity: 0 when on-site attendance is required
     * (isWatchOnline and isAgreeLeave both 0), otherwise 1. It is read at click time by the live
     * branch of showDialog's listener.
     */
    private int index;
    /**
     * Created with this as its callback, so every message is routed to handleMessage on the looper
     * of the constructing thread.
     */
    public Handler handler;
    /**
     * Shared with ZhumuUtils and StudyUtil.signPost.
     */
    public HashMap<String, String> hashMap;
    /**
     * Gson text of the last response, cached under "<liveId>-back" or "<liveId>-live" only when no
     * entry exists yet for that key.
     */
    private String json;
    /**
     * Reused across JumpBack calls and cleared each time; systemInfo.backVideos points at this
     * same list, not at a copy.
     */
    private ArrayList<LiveSystemInfo.BackVideo> backList;
    private LiveSystemInfo systemInfo;
    private List<CourseEntity> courseList;
    /**
     * Value 3 marks the course as ended (isCourseEnd 1). It is not reset between calls, so when
     * recruitId matches no course, the previous value stays.
     */
    private int courseState;
    /**
     * Live info from the last JumpLive; handleMessage and toActivity read it when the zoom reply
     * arrives.
     */
    private LiveReplayInfo replayInfo;

    /**
     * handler must be created before ZhumuUtils, which receives it along with hashMap.
     */
    public LiveJumpUtil(Context ctx) {
        this.ctx = ctx;
        handler = new Handler(this);
        hashMap = new HashMap<>();
        toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        backList = new ArrayList<>();
        zhumuUtils = new ZhumuUtils(ctx, handler, hashMap);
    }

    /**
     * Opens a replay. With no videos it shows a toast. A student sees the one-time notice unless
     * it was accepted before. A non-student gets the code dialog when permissionMge is set;
     * otherwise the replay opens directly.
     */
    public void JumpBack(StudentInfoResponse sir, String recruitId, int liveId, String liveName, String videoSize) {
        // Gson serialises a null sir as the text "null", so a null response reaches the null check
        // below rather than the empty-text branch.
        json = new Gson().toJson(sir);
        if (!TextUtils.isEmpty(json)) {
            if (sir != null && sir.rt != null) {
                if (sir.rt.backVideos != null && !sir.rt.backVideos.isEmpty()) {
                    systemInfo = new LiveSystemInfo();
                    systemInfo.liveId = liveId;
                    systemInfo.liveName = liveName;
                    systemInfo.recruitId = recruitId;
                    // A non-empty videoSize must be a decimal number; Long.parseLong throws on
                    // anything else, and nothing here catches it.
                    if (TextUtils.isEmpty(videoSize))
                        systemInfo.videoSize = "0KB";
                    else
                        systemInfo.videoSize = FileIcon.parseVideoSize(Long.parseLong(videoSize));
                    backList.clear();
                    // Copies only each video's duration and id; watch progress always starts at 0.
                    for (int i = 0; i < sir.rt.backVideos.size(); i++) {
                        LiveSystemInfo.BackVideo bv = new LiveSystemInfo.BackVideo();
                        bv.duration = sir.rt.backVideos.get(i).duration;
                        bv.id = sir.rt.backVideos.get(i).id;
                        bv.watchTime = 0;
                        backList.add(bv);
                    }
                    systemInfo.backVideos = backList;
                    LiveSystemInfo.StudentInfo infoS = new LiveSystemInfo.StudentInfo();
                    if (sir.rt.studentInfo != null) {
                        // Course-end lookup needs a recruitId; without one, the course is treated
                        // as ended (courseState 3).
                        if (!TextUtils.isEmpty(recruitId)) {
                            String course = AbleApplication.config.getMyCourses();
                            handleCourseJson(MyCourseUtils.saveMyCourseInfo(false, course), recruitId);
                        } else {
                            courseState = 3;
                        }
                        infoS.isDoAttendance = sir.rt.studentInfo.isDoAttendance;
                        infoS.isWatchOnline = sir.rt.studentInfo.isWatchOnline;
                        infoS.isAgreeLeave = sir.rt.studentInfo.isAgreeLeave;
                        if (courseState == 3) {
                            infoS.isCourseEnd = 1;
                        } else {
                            infoS.isCourseEnd = 0;
                        }
                        systemInfo.isStudent = 1;
                        systemInfo.studentInfo = infoS;
                        // BACK_VIDEOID is a comma-separated list of "<videoId>-<userId>" entries,
                        // for example "12-7,15-7". Only the first back video's id is checked, so
                        // with first video 15 and user 7, the replay opens without the notice.
                        String videoIdInfo = SharedPreferenceUtil.getString("BACK_VIDEOID", "", ctx);
                        String[] s;
                        if (!TextUtils.isEmpty(videoIdInfo)) {
                            s = videoIdInfo.split(",");
                            if (s != null && s.length > 0) {
                                for (int i = 0; i < s.length; i++) {
                                    if (s[i].equals(systemInfo.backVideos.get(0).id + "-" + AbleApplication.userId)) {
                                        Intent it2 = new Intent();
                                        it2.putExtra("liveReplayInfo", systemInfo);
                                        it2.putExtra("index2", 0);
                                        it2.putExtra("hasVideoSize", 1);
                                        it2.setClass(ctx, RePlayNewActivity.class);
                                        // Caches the response only on first entry, so an earlier
                                        // cached copy for this live is kept.
                                        if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(liveId + "-back"))) {
                                            AbleApplication.config.setLiveListInfo(liveId + "-back", json);
                                        }
                                        ctx.startActivity(it2);
                                        return;
                                    }
                                }
                            }
                        }
                        // Both flags at 0 means class must be attended in person, so the warning
                        // that online viewing scores nothing is shown instead of the 80% scoring
                        // hint.
                        if (sir.rt.studentInfo.isWatchOnline == 0 && sir.rt.studentInfo.isAgreeLeave == 0) {
                            mess = "按照学校要求,本次见面课需要到指定教室上课,在线观看没有分数哦!";
                        } else {
                            mess = "观看本次直播或回放，进度达到80%就可获得见面课得分";
                        }
                        // Action 100 and tag null are handed to CustomDialog unchanged; accepting
                        // the dialog records the video in BACK_VIDEOID and opens the replay.
                        showDialog(systemInfo, null, "温馨提示", 100, null, true, mess);
                    } else {
                        // Unlike JumpLive, the access code is checked only for non-students,
                        // because the student branch above is taken first.
                        if (!TextUtils.isEmpty(sir.rt.permissionMge)) {
                            systemInfo.isStudent = 0;
                            systemInfo.studentInfo = null;
                            inputCodeDialog(systemInfo, null, sir.rt.permissionMge);
                        } else {
                            systemInfo.isStudent = 0;
                            systemInfo.studentInfo = null;
                            Intent it1 = new Intent();
                            it1.putExtra("liveReplayInfo", systemInfo);
                            it1.putExtra("index2", 0);
                            it1.putExtra("hasVideoSize", 1);
                            it1.setClass(ctx, RePlayNewActivity.class);
                            if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(liveId + "-back"))) {
                                AbleApplication.config.setLiveListInfo(liveId + "-back", json);
                            }
                            ctx.startActivity(it1);
                        }
                    }
                } else {
                    showToast("视频暂未上传，敬请期待哦");
                }
            } else {
                showToast("视频暂未上传，敬请期待哦");
            }
        } else {
            showToast("数据获取失败，请刷新列表");
        }
    }

    /**
     * Opens a live session. Status "0" runs the early-join time check, "2" only shows the ended
     * toast, and any other status goes straight to entry. Nothing happens when sir or sir.rt is
     * null.
     */
    public void JumpLive(StudentInfoResponse sir, String recruitId, int liveId, String liveName, String planStartTime, String planEndTime, String logoPic, String speakerName, String status) {
        json = new Gson().toJson(sir);
        if (!TextUtils.isEmpty(json)) {
            if (sir != null && sir.rt != null) {
                replayInfo = new LiveReplayInfo();
                if ("0".equals(status)) {
                    long adTime = 0;
                    try {
                        if (!TextUtils.isEmpty(sir.rt.advanceJoinTime)) {
                            // advanceJoinTime is in seconds and moves the threshold earlier. For
                            // example, "300" gives planned start minus 300000 ms, five minutes
                            // before.
                            adTime = mFormat.parse(planStartTime).getTime() - Integer.parseInt(sir.rt.advanceJoinTime) * 1000L;
                        } else {
                            adTime = mFormat.parse(planStartTime).getTime();
                        }
                        tHelper = new TimeHelper(System.currentTimeMillis());
                        if (tHelper.isTimeTo(adTime)) {
                            advanceJoin = true;
                        } else {
                            advanceJoin = false;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Not joinable yet: NotlivingActivity gets display details, with liveId passed
                    // as a String, and the cached response is stored under "-live".
                    if (!advanceJoin) {
                        Intent it = new Intent();
                        it.setClass(ctx, NotlivingActivity.class);
                        it.putExtra("livename", liveName);
                        it.putExtra("teachername", speakerName);
                        it.putExtra("planStartTime", planStartTime);
                        it.putExtra("livepic", logoPic);
                        it.putExtra("liveId", String.valueOf(liveId));
                        if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(liveId + "-live"))) {
                            AbleApplication.config.setLiveListInfo(liveId + "-live", json);
                        }
                        ctx.startActivity(it);
                        return;
                    }
                } else if ("2".equals(status)) {
                    showToast("直播已结束");
                    return;
                }
                // Reached for a started session, or a session that may be joined early; these
                // fields are later read by handleMessage and toActivity.
                replayInfo.liveId = liveId;
                replayInfo.liveName = liveName;
                replayInfo.planStartTime = planStartTime;
                replayInfo.planEndTime = planEndTime;
                replayInfo.recruitId = recruitId;
                replayInfo.liveType = sir.rt.liveType;
                // A non-empty permissionMge sends every user, student or not, to the code dialog
                // before any student handling.
                if (!TextUtils.isEmpty(sir.rt.permissionMge)) {
                    replayInfo.isStudent = 0;
                    replayInfo.studentInfo = null;
                    inputCodeDialog(null, replayInfo, sir.rt.permissionMge);
                } else {
                    if (sir.rt.studentInfo != null) {
                        if (!TextUtils.isEmpty(recruitId)) {
                            String course = AbleApplication.config.getMyCourses();
                            handleCourseJson(MyCourseUtils.saveMyCourseInfo(false, course), recruitId);
                        } else {
                            courseState = 3;
                        }
                        LiveReplayInfo.StudentInfo infoR = new LiveReplayInfo.StudentInfo();
                        replayInfo.isStudent = 1;
                        infoR.isDoAttendance = sir.rt.studentInfo.isDoAttendance;
                        infoR.isWatchOnline = sir.rt.studentInfo.isWatchOnline;
                        infoR.isAgreeLeave = sir.rt.studentInfo.isAgreeLeave;
                        if (courseState == 3) {
                            infoR.isCourseEnd = 1;
                        } else {
                            infoR.isCourseEnd = 0;
                        }
                        // School name and id come from stored user config, not from the response.
                        infoR.schoolName = AbleApplication.config.getUser("schoolIdName");
                        infoR.schoolId = AbleApplication.config.getUser("schoolId");
                        replayInfo.studentInfo = infoR;
                    } else {
                        replayInfo.isStudent = 0;
                        replayInfo.studentInfo = null;
                    }
                    if (replayInfo.isStudent == 1) {
                        if ("1".equals(replayInfo.liveType)) {
                            // Interactive live: nothing launches here. handleMessage's what==1
                            // branch picks the screen using replayInfo as set by this call.
                            zhumuUtils.getZoomInfo(replayInfo.liveId, 1, null);
                        } else {
                            if (sir.rt.studentInfo.isWatchOnline == 0 && sir.rt.studentInfo.isAgreeLeave == 0) {
                                mess = "按照学校要求,本次见面课需要到指定教室上课,在线观看没有分数哦!";
                                index = 0;
                            } else {
                                mess = "观看本次直播,进度达到80%就可获得见面课得分";
                                index = 1;
                            }
                            // LIVE_LIVEID uses the same "<liveId>-<userId>" comma list as
                            // BACK_VIDEOID. A match means this user already accepted the notice
                            // for this live.
                            String liveIdInfo = SharedPreferenceUtil.getString("LIVE_LIVEID", "", ctx);
                            String[] s;
                            if (!TextUtils.isEmpty(liveIdInfo)) {
                                s = liveIdInfo.split(",");
                                if (s != null && s.length > 0) {
                                    for (int m = 0; m < s.length; m++) {
                                        if (s[m].equals(liveId + "-" + AbleApplication.userId)) {
                                            Intent it = new Intent();
                                            zhumuUtils.toActivity(it, 0, replayInfo, index);
                                            if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(liveId + "-live"))) {
                                                AbleApplication.config.setLiveListInfo(liveId + "-live", json);
                                            }
                                            ctx.startActivity(it);
                                            return;
                                        }
                                    }
                                }
                            }
                            showDialog(null, replayInfo, "温馨提示", 100, null, true, mess);
                        }
                    } else {
                        // Non-students enter directly with variant 0, with no notice and no
                        // preference entry.
                        Intent it = new Intent();
                        zhumuUtils.toActivity(it, 0, replayInfo, 0);
                        if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(liveId + "-live"))) {
                            AbleApplication.config.setLiveListInfo(liveId + "-live", json);
                        }
                        ctx.startActivity(it);
                    }
                }
            }
        } else {
            showToast("数据获取失败，请刷新列表");
        }
    }

    /**
     * Opens a salon recording without any server response. A single back video whose id is the
     * liveId is played as a non-student, and no response is cached because json is not touched.
     */
    public void JumpShaLong(String recruitId, int liveId, String liveName, String duration, String videoSize) {
        systemInfo = new LiveSystemInfo();
        systemInfo.liveId = liveId;
        systemInfo.liveName = liveName;
        systemInfo.recruitId = recruitId;
        LiveSystemInfo.BackVideo bv = new LiveSystemInfo.BackVideo();
        ArrayList<LiveSystemInfo.BackVideo> list = new ArrayList<>();
        // A non-empty duration must be an integer string, or Integer.parseInt throws.
        if (TextUtils.isEmpty(duration))
            bv.duration = 0;
        else
            bv.duration = Integer.parseInt(duration);
        bv.id = liveId;
        bv.watchTime = 0;
        if (TextUtils.isEmpty(videoSize))
            systemInfo.videoSize = "0KB";
        else
            systemInfo.videoSize = FileIcon.parseVideoSize(Long.parseLong(videoSize));
        list.add(bv);
        systemInfo.backVideos = list;
        systemInfo.isStudent = 0;
        systemInfo.studentInfo = null;
        Intent it1 = new Intent();
        it1.putExtra("liveReplayInfo", systemInfo);
        it1.putExtra("index2", 0);
        it1.putExtra("hasVideoSize", 1);
        it1.setClass(ctx, RePlayNewActivity.class);
        ctx.startActivity(it1);
    }

    /**
     * The json parameter hides the field of the same name, so this method never touches the cached
     * response text.
     */
    private void handleCourseJson(StudyFragment.CourseResponse json, String recruitId) {
        // With no course data, courseState keeps its previous value.
        if (json != null && json.rt != null) {
            courseList = new ArrayList<>();
            courseList.addAll(json.rt);
            Iterator<CourseEntity> iterator = courseList.iterator();
            while (iterator.hasNext()) {
                CourseEntity courseEntity = iterator.next();
                // The first course whose recruitId matches wins. Calling equals on recruitId
                // requires it to be non-null, which both callers check first.
                if (recruitId.equals(courseEntity.recruitId)) {
                    courseState = courseEntity.courseState;
                    break;
                }
            }
        }
    }

    /**
     * Exactly one of infoS (replay) or infoR (live) is expected to be non-null; the listener
     * branches on infoS alone.
     */
    private void showDialog(final LiveSystemInfo infoS, final LiveReplayInfo infoR, String title, int action, Object tag, boolean isStartTime, CharSequence... msg) {
        if (customDialog == null) {
            customDialog = new CustomDialog(ctx).setBackgroundColor(ctx.getResources().getColor(android.R.color.white));
            customDialog.setCancelable(true);
            customDialog.setCanceledOnTouchOutside(false);
        }
        // Set on every call, so the kept dialog opens what this call was given.
        customDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay path: appends "<firstVideoId>-<userId>" to BACK_VIDEOID so the next
                // JumpBack for this video skips the notice.
                if (infoS != null) {
                    String videoIdInfo = SharedPreferenceUtil.getString("BACK_VIDEOID", "", ctx);
                    if (TextUtils.isEmpty(videoIdInfo)) {
                        SharedPreferenceUtil.putString("BACK_VIDEOID", infoS.backVideos.get(0).id + "-" + AbleApplication.userId, ctx);
                    } else {
                        SharedPreferenceUtil.putString("BACK_VIDEOID", videoIdInfo + "," + infoS.backVideos.get(0).id + "-" + AbleApplication.userId, ctx);
                    }
                    Intent it = new Intent();
                    it.putExtra("liveReplayInfo", infoS);
                    it.putExtra("index2", 0);
                    it.putExtra("hasVideoSize", 1);
                    it.setClass(ctx, RePlayNewActivity.class);
                    if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(infoS.liveId + "-back"))) {
                        AbleApplication.config.setLiveListInfo(infoS.liveId + "-back", json);
                    }
                    ctx.startActivity(it);
                } else {
                    // Live path: appends "<liveId>-<userId>" to LIVE_LIVEID. The index field
                    // passed below is read at click time.
                    String liveIdInfo = SharedPreferenceUtil.getString("LIVE_LIVEID", "", ctx);
                    if (TextUtils.isEmpty(liveIdInfo)) {
                        SharedPreferenceUtil.putString("LIVE_LIVEID", infoR.liveId + "-" + AbleApplication.userId, ctx);
                    } else {
                        SharedPreferenceUtil.putString("LIVE_LIVEID", liveIdInfo + "," + infoR.liveId + "-" + AbleApplication.userId, ctx);
                    }
                    Intent it = new Intent();
                    if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(infoR.liveId + "-live"))) {
                        AbleApplication.config.setLiveListInfo(infoR.liveId + "-live", json);
                    }
                    zhumuUtils.toActivity(it, 0, infoR, index);
                    ctx.startActivity(it);
                }
            }
        });
        // Applied before show so the value is in effect for this display.
        customDialog.setShowTime(5);
        customDialog.show(title, action, tag, isStartTime, msg);
    }

    /**
     * Asks for an access code and, on a match, opens the replay (infoS) or the live screen (infoR,
     * variant 0). code is JSON that holds the expected code.
     */
    private void inputCodeDialog(final LiveSystemInfo infoS, final LiveReplayInfo infoR, final String code) {
        final EditText etCode = new EditText(ctx);
        etCode.setHint("请输入验证码");
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable to clear the underline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            etCode.setBackground(null);
        } else {
            etCode.setBackgroundDrawable(null);
        }
        final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        codeDialog = new MyAlertDialog.Builder(ctx)
                .setView(etCode)
                .setWidth(5)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        imm.hideSoftInputFromWindow(
                                etCode.getWindowToken(), 0);
                        codeDialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // Overwritten on every click with the current field text.
                    private String valueCode;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        valueCode = etCode.getText().toString();
                        // The expected code is parsed again on each click, from the permissionMge
                        // text captured when the dialog was built.
                        LiveAndVirtualListFragment.Code c = new Gson().fromJson(code.toString(), new TypeToken<LiveAndVirtualListFragment.Code>() {
                        }.getType());
                        if (c != null && !TextUtils.isEmpty(c.code) && !TextUtils.isEmpty(valueCode)) {
                            // Exact, case-sensitive match with no trimming, so "ab12 " does not
                            // match "ab12".
                            if (c.code.equals(valueCode)) {
                                if (infoS != null) {
                                    Intent it2 = new Intent();
                                    it2.putExtra("liveReplayInfo", infoS);
                                    it2.putExtra("index2", 0);
                                    it2.putExtra("hasVideoSize", 1);
                                    it2.setClass(ctx, RePlayNewActivity.class);
                                    if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(infoS.liveId + "-back"))) {
                                        AbleApplication.config.setLiveListInfo(infoS.liveId + "-back", json);
                                    }
                                    ctx.startActivity(it2);
                                } else {
                                    Intent it = new Intent();
                                    zhumuUtils.toActivity(it, 0, infoR, 0);
                                    if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(infoR.liveId + "-live"))) {
                                        AbleApplication.config.setLiveListInfo(infoR.liveId + "-live", json);
                                    }
                                    ctx.startActivity(it);
                                }
                            } else {
                                showToast("验证码输入错误");
                            }
                        } else {
                            showToast("请输入验证码");
                        }
                        // Runs after every outcome, including a wrong or empty code, so the user
                        // has to reopen the dialog to try again.
                        imm.hideSoftInputFromWindow(
                                etCode.getWindowToken(), 0);
                        codeDialog.dismiss();
                    }
                }).create();
        codeDialog.show();
    }

    /**
     * Text goes through Html.fromHtml, so callers may pass simple markup and must escape literal
     * angle brackets.
     */
    public void showToast(String str) {
        if (toast != null) {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(Html.fromHtml(str));
            toast.show();
        }
    }

    /**
     * Returns true for every message, so the Handler's own handleMessage never runs. Only what 1
     * and 2 are recognised; 1 carries a zoom response in msg.obj.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            msg.arg1 = -1;
            // msg.obj is turned into text and parsed as a ZoomResponse, so it must hold that JSON
            // or a value whose toString gives it.
            LiveAndVirtualListFragment.ZoomResponse zr = new Gson().fromJson(msg.obj.toString(), LiveAndVirtualListFragment.ZoomResponse.class);
            final Intent intent = new Intent();
            if (zr != null && zr.rt != null) {
                if (zr.rt.isEnter != null) {
                    int isEnter = zr.rt.isEnter;
                    final String meetingId = zr.rt.meetingId;
                    // isEnter 1 joins the meeting directly, with no dialog, no sign-in and no
                    // caching.
                    if (isEnter == 1) {
                        zhumuUtils.joinZhuMuMeeting(meetingId);
                    } else {
                        // Room has space: for example, currentCount 3 with totalCount 5 shows the
                        // welcome dialog, while 5 of 5, or either count missing, falls through to
                        // the regular live screen.
                        if (zr.rt.currentCount != null && zr.rt.totalCount != null && zr.rt.currentCount.intValue() < zr.rt.totalCount.intValue()) {
                            new MyAlertDialog.Builder(ctx)
                                    .setTitle("温馨提示")
                                    .setMessage("欢迎进入直播互动区，你可以与老师近距离视频语音互动，还可以举手提问题哦")
                                    .setButtonColor(R.color.small_black, -1, R.color.common)
                                    .setGravity(Gravity.LEFT)
                                    .setPositiveButton("取消", null)
                                    .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Uses replayInfo at click time, the one set by the
                                            // latest JumpLive.
                                            signPost(String.valueOf(replayInfo.liveId), (replayInfo.recruitId));
                                            if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(replayInfo.liveId + "-live"))) {
                                                AbleApplication.config.setLiveListInfo(replayInfo.liveId + "-live", json);
                                            }
                                            zhumuUtils.joinZhuMuMeeting(meetingId);
                                        }
                                    }).show();
                        } else {
                            toActivity(intent);
                            if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(replayInfo.liveId + "-live"))) {
                                AbleApplication.config.setLiveListInfo(replayInfo.liveId + "-live", json);
                            }
                            ctx.startActivity(intent);
                        }
                    }
                } else {
                    // Without isEnter, and below without rt, the user is sent to the regular live
                    // screen just as when the room is full.
                    toActivity(intent);
                    if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(replayInfo.liveId + "-live"))) {
                        AbleApplication.config.setLiveListInfo(replayInfo.liveId + "-live", json);
                    }
                    ctx.startActivity(intent);
                }
            } else {
                toActivity(intent);
                if (TextUtils.isEmpty(AbleApplication.config.getLiveListInfo(replayInfo.liveId + "-live"))) {
                    AbleApplication.config.setLiveListInfo(replayInfo.liveId + "-live", json);
                }
                ctx.startActivity(intent);
            }
        } else if (msg.what == 2) {
            msg.arg1 = -1;
        }
        return true;
    }

    /**
     * Fills the intent through zhumuUtils using the variant rules: 0 for an ended course or
     * required on-site attendance, else 1. The intent is left untouched when replayInfo or its
     * studentInfo is null.
     */
    private void toActivity(Intent it) {
        if (replayInfo != null && replayInfo.studentInfo != null) {
            if (replayInfo.studentInfo.isCourseEnd == 1) {
                zhumuUtils.toActivity(it, 0, replayInfo, 0);
            } else {
                if (replayInfo.studentInfo.isWatchOnline == 0 && replayInfo.studentInfo.isAgreeLeave == 0) {
                    //去现场上课
                    zhumuUtils.toActivity(it, 0, replayInfo, 0);
                } else {
                    zhumuUtils.toActivity(it, 0, replayInfo, 1);
                }
            }
        }
    }

    /**
     * Delegates to StudyUtil with this class's handler and hashMap; the trailing 2 is passed as
     * is.
     */
    public void signPost(String liveCourseId, String recruitId) {
        StudyUtil.signPost(handler, hashMap, liveCourseId, recruitId, 2);
    }
}
