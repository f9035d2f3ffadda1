/*
 * Runs a QR scanner, fed either by the live camera preview or by an image picked from the gallery,
 * and sends the decoded text to one of several flows according to its prefix or parameters:
 * resuming a course video, signing in to a course, confirming a scan-to-login, playing a live
 * stream, room login, live barrage info, live-course sign-in, opening web links, or showing a
 * generic result screen. resumeCode and pauseCode open and close the camera, called from
 * onResume/onPause and again around dialogs and failed scans; the surface callbacks decide when
 * the camera can actually open. Network calls go through ThreadPoolUtils using the inherited
 * shared hashMap and handler, and handleMessage tells replies apart by the code1–code7 values
 * carried in msg.arg1 and msg.what. The course list requested in onCreate is kept in
 * courseResponse and cached in ACache, and the live-course sign-in check in handleDecode reads it.
 */
package com.ralnoto.wisdomtree.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivity;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.utils.UriTranslateHelper;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.signin.CustomToast;
import com.ralnoto.wisdomtree.signin.EventBusBean;
import com.ralnoto.wisdomtree.signin.TransitionHelper;
import com.ralnoto.wisdomtree.signin.ZxSignSuccessActivity;
import com.ralnoto.wisdomtree.study.CourseEntity;
import com.ralnoto.wisdomtree.study.StudyUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.decoding.RGBLuminanceSource;
import com.mining.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements SurfaceHolder.Callback to learn when the preview surface exists, and
 * View.OnClickListener for the album, flashlight and close buttons registered in init.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Request code passed with the READ_EXTERNAL_STORAGE request in onClick and matched again in
     * onRequestPermissionsResult.
     */
    public static final int CODE_FOR_WRITE_PERMISSION = 113;
    /**
     * Request code for the image chooser; onActivityResult only acts on a picked image when this
     * code comes back.
     */
    private static final int REQUEST_CODE = 100;
    private static final String TAG = MipcaActivityCapture.class.getSimpleName();
    /**
     * Applied to both the left and right channels of the beep player in initBeepSound.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds, used once per decoded code.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * when the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * Receives the login key and account from sendAccount; handleMessage matches its reply by
     * msg.what == code1.
     */
    private final String URL = IP.USER + "/openapi/addLetvTattedCode.do";
    /**
     * Common prefix for app codes; handleDecode appends "?signScan=", "?key=" or "?rtmp=" to it
     * and treats the remainder as the payload.
     */
    private final String STR = "http://user.portal.example/user/toAppDownLoadPage.do";
    /**
     * Target of makeScanSign, whose reply is tagged code2.
     */
    private final String signUrl = IP.ONLINE + "/onlineSchool/userSignApp/saveOrUpdateSign";
    /*聊天室送登陆信息*/
    private final String sendBox = IP.HXAPP + "/appstudent/appserver/livecourse/zhsLoginCheck";
    //弹幕信息获取
    private final String sendBarrage = IP.HXAPP + "/appstudent/student/live/getLiveInfoById";
    /**
     * Target of the funCode 7 live-course sign-in, whose reply is tagged code6.
     */
    private final String signInUrl = IP.HXAPP + "/appstudent/student/live/userMeetCourseSignByQRCode";
    private final String meetingClassListUrl = IP.HXAPP + "/appstudent/student/live/getMeetCourseListByRecruitidAndUserId";
    /**
     * Message tags used as msg.what and msg.arg1: code1 scan login, code2 course sign, code3 a
     * local message to decode a picked image, code4 room login, code5 live info, code6 live
     * sign-in, code7 course list.
     */
    private final int code1 = 0x01, code2 = 0x02, code3 = 0x03, code4 = 0x04, code5 = 0x05, code6 = 0x06, code7 = 0x07;
    /**
     * Created in initCamera only while null, and quit and set to null in pauseCode, so getHandler
     * returns null whenever the camera is closed.
     */
    private CaptureActivityHandler cHandler;
    private ViewfinderView viewfinderView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; resumeCode opens the camera at once
     * when true, otherwise it waits for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on every resume and handed to CaptureActivityHandler as they are.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Created in init, told about activity on each decode, and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on every resume; it is true only while the ringer mode is normal.
     */
    private boolean playBeep;
    private boolean vibrate;
    private ImageView album;
    private ImageView flashlight;
    private ImageView close;
    /**
     * Obtained lazily; holds the course-list JSON under the key "code7" as a fallback for when the
     * live reply has not arrived.
     */
    private ACache mCache;
    /**
     * Set in onActivityResult and read later, when the code3 message is handled.
     */
    private String photo_path;
    private String courseName;
    /**
     * Holds the last bitmap decoded from the gallery, which is passed to handleDecode as the
     * barcode image.
     */
    private Bitmap scanBitmap;
    /**
     * Mirrors the flashlight state; every path that leaves the scanner resets it, together with
     * the icon.
     */
    private Boolean isOpen = false;
    /**
     * Parsed from a "video=" code and read by go2Study.
     */
    private PCStudyResponse pcsr;
    /**
     * Parsed from a signScan code and read by go2Sign and makeScanSign.
     */
    private PCSignResponse pcsign;
    private MyAlertDialog loginDialog;
    private MyAlertDialog infoDialog;
    private MyAlertDialog affirmDialog;
    /**
     * Kept in a field because affirmDialog is built only once and its listener reads this field,
     * so each call opens the latest link rather than the first one.
     */
    private Intent affirmIntent;
    private MyAlertDialog dialog1;
    /**
     * Taken from a funCode 7 code; handleCourseJsonRequest matches it against the course list, and
     * startActivitySign forwards it.
     */
    private String rId;
    /**
     * Filled with the matching course's name when handleCourseJsonRequest finds rId, then passed
     * to the sign-in result screen.
     */
    private String courseName11;
    /**
     * Intent extra; "1" allows sign-in for any scanned live course, while any other value requires
     * the scanned lId to equal liveId.
     */
    private String sign_in_type;
    /**
     * Defaults to 0 when the extra is absent; a nonzero value makes close and back post a "noSign"
     * event.
     */
    private int liveId;
    /**
     * Null until a successful code7 reply arrives; while null, the cached copy is used instead.
     */
    private CourseResponse courseResponse;
    private List<CourseEntity> courseList;
    /**
     * Starts true and turns false when the course-list request fails or its JSON has no rt; it
     * only selects which sign-in failure toast appears.
     */
    private boolean aInter = true;
    /**
     * Stores the full scanned text during the code5 request, because the reply handler needs it
     * for barragesite.
     */
    private String mipcaUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        if (getIntent() != null) {
            sign_in_type = getIntent().getStringExtra("sign_in_type");
            liveId = getIntent().getIntExtra("liveId", 0);
        }
        init();
        // The reply comes back with arg1 == code7; handleMessage treats what == code7 as success
        // and anything else as failure.
        StudyUtil.getCourseList(handler, hashMap, code7);

    }

    private void init() {
        // Runs once per creation, before onResume reaches the CameraManager.get() calls in
        // resumeCode and pauseCode.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        album = (ImageView) findViewById(R.id.album);
        album.setOnClickListener(this);
        flashlight = (ImageView) findViewById(R.id.flashlight);
        flashlight.setOnClickListener(this);
        flashlight.setImageResource(R.drawable.mipca_flashlight_close);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    /**
     * Called on every onResume, and also after dialogs and rejected codes to restart scanning
     * after an earlier pauseCode.
     */
    private void resumeCode() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers are needed for camera preview on old Android versions; later versions
            // ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off for this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the player only the first time; later resumes reuse it.
        initBeepSound();
        vibrate = true;
    }

    /**
     * Stops the decode handler before closing the camera; setting it to null lets the next
     * initCamera create a fresh handler. Callers run this before showing a dialog so that no
     * further codes are decoded behind it.
     */
    private void pauseCode() {
        if (cHandler != null) {
            cHandler.quitSynchronously();
            cHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCode();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCode();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed and set to null so the next show call builds a new dialog.
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The beep player is released here and nowhere else.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void showLoginDialog() {
        // Built once and reused; its button triggers no resumeCode, so scanning stays paused until
        // the activity resumes again.
        if (loginDialog == null) {
            loginDialog = new MyAlertDialog.Builder(this).setTitle("提示").setMessage("登录后才能操作哦，请到我的界面登录").setButtonColor(R.color.common, -1, -1).setPositiveButton("确定", null).create();
        }
        loginDialog.show();
    }

    private void showInfoDialog(String info) {
        // Built once; only the message changes between calls. Its OK button restarts scanning,
        // which pairs with the pauseCode each caller runs before showing it.
        if (infoDialog == null) {
            infoDialog = new MyAlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    infoDialog.dismiss();
                    resumeCode();
                }
            }).create();
        }
        infoDialog.setMessage(info);
        infoDialog.show();
    }

    private void go2Study() {
        // All five fields must be non-empty; if any one is empty, the code is rejected.
        if (TextUtils.isEmpty(pcsr.c) || TextUtils.isEmpty(pcsr.u) || TextUtils.isEmpty(pcsr.r) || TextUtils.isEmpty(pcsr.v) || TextUtils.isEmpty(pcsr.p)) {
            pauseCode();
            showInfoDialog("二维码信息有误");
        } else {
            // Fails both when nobody is logged in and when the code's u differs from the logged-in
            // userId.
            if (TextUtils.isEmpty(AbleApplication.userId) || !pcsr.u.equals(AbleApplication.userId)) {
                pauseCode();
                showLoginDialog();
            } else {
                // r must match one of the user's own courses; otherwise scanning pauses with an
                // error.
                MyCourse myCourse = MyCourseUtils.isMyCourseByRecruitId(this, pcsr.r);
                if (myCourse == null) {
                    pauseCode();
                    showInfoDialog("课程信息有误，请选择正在学习的课程播放");
                } else {
                    // Turns the flash off before leaving the scanner or showing the toast.
                    flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                    isOpen = false;
                    CameraManager.get().disableFlash();
                    // courseState 1 only shows a toast, and the activity stays open.
                    if (myCourse.courseState == 1) {
                        showToast("请等待课程开课！");
                    } else {
                        Intent it = new Intent(this, CourseDirectoryVideoActivityNew.class);
                        it.putExtra("MyCourse", myCourse);
                        // Stays -1 when v does not parse; for example "42" becomes 42, while "4a"
                        // throws and leaves -1.
                        int videoId = -1;
                        if (!TextUtils.isEmpty(pcsr.v)) {
                            try {
                                videoId = Integer.parseInt(pcsr.v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        it.putExtra("videoId", videoId);
                        int timeProgress = -1;
                        // Values "0" and "00:00:00" count as no progress and keep -1; any other
                        // value is converted by FileUtil.formatSize.
                        if (!TextUtils.isEmpty(pcsr.p) && !"0".equals(pcsr.p) && !"00:00:00".equals(pcsr.p)) {
                            timeProgress = FileUtil.formatSize(pcsr.p);
                        }
                        it.putExtra("timeProgress", timeProgress);
                        startActivity(it);
                        // Finishes so that back from the video does not return to the scanner.
                        finish();
                    }
                }
            }
        }
    }

    private void go2Sign() {
        // Both r and t are required; n is not checked.
        if (TextUtils.isEmpty(pcsign.r) || TextUtils.isEmpty(pcsign.t)) {
            pauseCode();
            showInfoDialog("二维码信息有误");
        } else {
            // Only requires a logged-in user; unlike go2Study, the code carries no user to
            // compare.
            if (TextUtils.isEmpty(AbleApplication.userId)) {
                pauseCode();
                showLoginDialog();
            } else {
                if (getIntent() != null) {
                }
                MyCourse myCourse = MyCourseUtils.isMyCourseByRecruitId(this, pcsign.r);
                if (myCourse == null) {
                    pauseCode();
                    showInfoDialog("请确认是否是正在学习的课程");
                } else {
                    // The end time is checked only when positive, so a missing or non-positive e
                    // means no deadline; a positive e earlier than the current epoch milliseconds
                    // rejects the sign-in.
                    if (pcsign.e > 0 && pcsign.e < System.currentTimeMillis()) {
                        pauseCode();
                        showInfoDialog("该见面课签到已结束，不能签到喽！");
                    } else {
                        // The progress dialog is dismissed when the code2 reply arrives.
                        pd.show();
                        makeScanSign(myCourse);
                    }
                }
            }
        }
    }

    private void sendAccount(String key) {
        // The map is shared by all requests in this activity, so it must be cleared before filling
        // to avoid sending keys from an earlier request.
        hashMap.clear();
        hashMap.put("key", key);
        hashMap.put("value", AbleApplication.config.getUser("account"));
        // Four-argument form; the reply is matched only by msg.what == code1, which shows a
        // success toast and finishes.
        ThreadPoolUtils.execute(handler, URL, hashMap, code1);
    }

    private void makeScanSign(MyCourse mc) {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("userName", AbleApplication.config.getUser("account"));
        hashMap.put("realName", AbleApplication.config.getUser("realName"));
        hashMap.put("courseId", mc.courseId);
        hashMap.put("courseName", mc.courseName);
        hashMap.put("machineCode", AbleApplication.IMEI);
        hashMap.put("recruitId", mc.recruitId);
        hashMap.put("taskId", pcsign.t);
        hashMap.put("classId", mc.classId);
        // Always sends sign type "3" along with the device IMEI as machineCode.
        hashMap.put("signType", "3");
        ThreadPoolUtils.execute(handler, signUrl, hashMap, code2, code2);
    }

    /**
     * Sorts replies by msg.arg1 first: code7 is the course list and code6 is the live sign-in;
     * everything else is sorted by msg.what. The tail block then handles code4 and code5 failures
     * by arg1, which is why the success branches set arg1 to -1. For example, a successful code5
     * reply resets arg1 and skips the tail, while a failed one keeps arg1 == code5 and the tail
     * shows "请重新扫描" and restarts the camera.
     */
    @Override
    public boolean handleMessage(Message msg) {
        //扫描签到流程
        if (msg.arg1 == code7) {
            if (msg.what == code7) {
                pd.dismiss();
                if (msg.obj != null) {
                    Gson gson = new Gson();
                    Log.e("数据  ****code7***", msg.obj.toString() + "");
                    courseResponse = gson.fromJson(msg.obj.toString(), CourseResponse.class);
                }
            } else {
                if (msg.obj != null) {
                    Log.e("数据  ****code7***", msg.obj.toString() + "");
                }
                Log.e("数据  ****code7***", "**请求接口失败**");
                // Marks the course-list request as failed, so a later failed sign-in shows "签到失败"
                // instead of "未选当前课程".
                aInter = false;
            }
        } else if (msg.arg1 == code6) {
            if (msg.what != code6) {
                // A failure message mentioning the QR code shows an expiry toast and stays on the
                // scanner; any other failure still opens the result screen, with tag "2" in place
                // of "1".
                if (msg.obj != null && msg.obj.toString().contains("二维码")) {
                    CustomToast.showToast(getApplicationContext(), "二维码已过期");
                    Log.e("数据  ****code6***", "**请求接口失败**");
                    return true;
                }
                startActivitySign(sign_in_type, "2");
            } else {
                startActivitySign(sign_in_type, "1");
            }
        } else {
            if (msg.what == code1) {
                showToast("授权成功！");
                finish();
            } else if (msg.what == code2) {
                msg.arg1 = -1;
                pd.dismiss();
            } else if (msg.what == code3) {
                // Decodes the file chosen in the album; if nothing is found, it shows a toast and
                // restarts the camera.
                Result result = scanningImage(photo_path);
                if (result == null) {
                    showToast("无法识别该图片");
                    resumeCode();
                } else {
                    handleDecode(result, scanBitmap);
                }
            } else if (msg.what == code4) {
                if (msg.obj != null) {
                    // Resetting arg1 keeps the tail from also showing "登录失败" for this reply.
                    msg.arg1 = -1;
                    pd.dismiss();
                    BoxLoginResponse sr = gson.fromJson(msg.obj.toString(), BoxLoginResponse.class);
                    // Only a status "200" reply with an rt map reaches these branches; each one
                    // finishes the activity, and returnCode "1" means success. Any other reply
                    // just dismisses the progress dialog.
                    if (sr != null && sr.status.equals("200") && sr.rt != null) {
                        String string = sr.rt.get("returnCode");
                        if (string != null) {
                            if (string.equals("1")) {
                                showToast("登录信息发送成功");
                                finish();
                            } else {
                                if (!TextUtils.isEmpty(sr.rt.get("message"))) {
                                    showToast(sr.rt.get("message"));
                                    finish();
                                } else {
                                    showToast("登录信息发送失败");
                                    finish();
                                }
                            }
                        } else {
                            showToast("登录信息发送失败");
                            finish();
                        }
                    }
                }
            } else if (msg.what == code5) {
                msg.arg1 = -1;
                BarrageResponse br = gson.fromJson(msg.obj.toString(), BarrageResponse.class);
                // On success, opens the barrage page using the text saved in mipcaUrl; otherwise
                // it shows a toast and restarts scanning.
                if ("200".equals(br.status) && br.rt != null) {
                    barragesite(mipcaUrl, br.rt.liveId, br.rt.liveName, br.rt.slogan);
                } else {
                    cancelToast(-1);
                    showToast("请重新扫描");
                    pd.dismiss();
                    pauseCode();
                    resumeCode();
                }
            }
        }
        // Failure handling for requests whose success branch did not reset arg1.
        if (msg.arg1 != code2) {
            if (msg.arg1 == code4) {
                showToast("登录失败");
                finish();
            } else if (msg.arg1 == code5) {
                cancelToast(-1);
                showToast("请重新扫描");
                pd.dismiss();
                pauseCode();
                resumeCode();
            }
        }
        return super.handleMessage(msg);
    }

    /**
     * Handler scan result
     */
    @SuppressLint("DefaultLocale")
    public void handleDecode(Result result, Bitmap barcode) {
        // Beeps and vibrates before any checks, so rejected codes also give feedback. The first
        // branch that matches wins, so the order of the prefix tests decides which flow handles a
        // code.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String codeStr = result.getText();

        if (codeStr != null) {
            String tag = "";
            if (getIntent() != null) {
                // The "tag" extra allows signScan codes; without it, such a code falls through to
                // the later link handling.
                tag = getIntent().getStringExtra("tag");
            }
            if (codeStr.startsWith("video=")) {
                try {
                    // The prefix is removed and the rest is parsed as JSON; a parse exception only
                    // shows a toast and returns without pauseCode.
                    pcsr = gson.fromJson(codeStr.replace("video=", ""), PCStudyResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("二维码信息有误");
                    return;
                }
                if (pcsr == null) {
                    pauseCode();
                    showInfoDialog("二维码信息有误");
                    return;
                }
                go2Study();
            } else if (!TextUtils.isEmpty(tag) && codeStr.startsWith(STR + "?signScan=")) {
                try {
                    pcsign = gson.fromJson(codeStr.replace(STR + "?signScan=", ""), PCSignResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("二维码信息有误");
                    return;
                }
                if (pcsign == null) {
                    pauseCode();
                    showInfoDialog("二维码信息有误");
                    return;
                }
                go2Sign();
            } else if (codeStr.startsWith(STR + "?key=")) {
                pauseCode();
                if (AbleApplication.userId == null) {
                    showInfoDialog("尚未登陆，无法使用扫码登陆功能！");
                } else {
                    // The login key is the text after the prefix; nothing is sent until the user
                    // confirms in the dialog.
                    String key = codeStr.replace(STR + "?key=", "");
                    showLoginAffirmDialog(key);
                }
            } else if (codeStr.startsWith(STR + "?rtmp=")) {
                pauseCode();
                flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                isOpen = false;
                CameraManager.get().disableFlash();
                Intent intent = new Intent();
                intent.setClass(this, LiveSystemVideoPlayerActivity.class);
                // The stream path is the text after the prefix, and the "from" value 3 goes to the
                // player.
                String livePath = codeStr.replace(STR + "?rtmp=", "");
                intent.putExtra("livePath", livePath);
                intent.putExtra("from", 3);
                startActivity(intent);
                finish();
            } else if (codeStr.contains("?funCode=")) {
                // 按 funCode 区分二维码功能
                Map<String, String> map = ScanUtils.getParams(codeStr);
                if (map != null) {
                    String funCode = map.get("funCode");
                    if (!TextUtils.isEmpty(funCode) && funCode.equals("5")) {
                        // 聊天室课程二维码，送登陆信息
                        String classRoomCode = map.get("classRoomCode");
                        if (!TextUtils.isEmpty(classRoomCode)) {
                            sendRoomCode(classRoomCode);
                        } else {
                            showToast("二维码信息有误");
                            pauseCode();
                            resumeCode();
                        }
                    } else if (!TextUtils.isEmpty(funCode) && funCode.equals("6")) {
                        // 单独直播
                        String mliveId = map.get("liveId");
                        if (!TextUtils.isEmpty(mliveId)) {
                            // Saved before the request because the code5 reply handler builds the
                            // barrage page from it.
                            mipcaUrl = codeStr;
                            sendBarrageInfo(mliveId);
                        } else {
                            showToast("二维码信息有误");
                            pauseCode();
                            resumeCode();
                        }
                    } else if (!TextUtils.isEmpty(funCode) && funCode.equals("7")) {
                        // 扫码签到
                        String s = map.get("apptype");
                        rId = map.get("rId");
                        String lId = map.get("lId");
                        String cT = map.get("cT");
                        String iT = map.get("iT");

                        // The code is rejected only when all four values are empty; if any one is
                        // present, the request goes ahead.
                        if (TextUtils.isEmpty(rId) && TextUtils.isEmpty(lId) && TextUtils.isEmpty(cT) && TextUtils.isEmpty(iT)) {
                            showToast("二维码信息有误");
                            pauseCode();
                            resumeCode();
                        } else {
                            hashMap.clear();
                            hashMap.put("userId", AbleApplication.userId);
                            hashMap.put("recruitId", rId);
                            hashMap.put("liveCourseId", lId);
                            hashMap.put("createTime", cT);
                            hashMap.put("invalidTime", iT);
                            hashMap.put("versionKey", "1");
                            try {
                                // Encrypts the concatenated values; for example, userId "u1", rId
                                // "r2", lId "3", cT "4" and iT "5" encrypt "u1r2345". If
                                // encryption throws, secretStr is simply left out of the map.
                                hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId + "" + rId + "" + lId + cT + iT));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mCache == null) {
                                mCache = ACache.get(this, false);
                            }
                            String asString = mCache.getAsString("code7");
                            CourseResponse courseResponse1 = null;
                            if (!TextUtils.isEmpty(asString)) {
                                courseResponse1 = gson.fromJson(asString, CourseResponse.class);
                            }
                            boolean courseFound;
                            // Prefers the live course-list reply and falls back to the ACache
                            // copy, which may also be null.
                            if (courseResponse != null) {
                                courseFound = handleCourseJsonRequest(courseResponse);
                                Log.e("接口 --&&&&&--", rId+"");
                            } else {
                                Log.e("ACache --&&&&&--", rId+"");
                                courseFound = handleCourseJsonRequest(courseResponse1);
                            }

                            if (courseFound) {
                                if ("1".equals(sign_in_type)) {
                                    ThreadPoolUtils.execute(handler, signInUrl, hashMap, code6, code6);
                                } else {
                                    // When sign_in_type is not "1", the scanned course must match
                                    // the liveId extra; with no extra, liveId is 0, so an lId of
                                    // "12" fails locally without sending a request.
                                    if(String.valueOf(liveId).equals(lId)){
                                        ThreadPoolUtils.execute(handler, signInUrl, hashMap, code6, code6);
                                    }else{
                                        CustomToast.showToast1(getApplicationContext(), "签到失败");
                                    }
                                }
                            } else {
                                // aInter separates a failed course-list request from a course that
                                // simply is not in the list.
                                if (aInter) {
                                    CustomToast.showToast(getApplicationContext(), "未选当前课程");
                                } else {
                                    CustomToast.showToast(getApplicationContext(), "签到失败");
                                }
                            }
                        }
                    } else {
                        showToast("二维码信息有误");
                        pauseCode();
                        resumeCode();
                    }
                } else {
                    showToast("二维码信息有误");
                    pauseCode();
                    resumeCode();
                }
            } else if (codeStr.contains("http://online.portal.example/CreateCourse/course/appHome")) {
                pauseCode();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(codeStr);
                intent.setData(content_url);
                startActivity(intent);
            } else if (codeStr.startsWith("http://".toLowerCase())) {
                pauseCode();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(codeStr);
                intent.setData(content_url);
                if (codeStr.contains("http://www.portal.example/download_ios.html")) {
                    // This download link only shows a dialog whose button closes the scanner.
                    showDialog1("无法执行该二维码操作");
                } else if (codeStr.contains("http://a.app.qq.com/o/simple.jsp")) {
                    flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                    isOpen = false;
                    CameraManager.get().disableFlash();
                    startActivity(intent);
                } else if (content_url.getHost() != null && (content_url.getHost().equals("portal.example") || content_url.getHost().endsWith(".portal.example"))) {
                    flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                    isOpen = false;
                    CameraManager.get().disableFlash();
                    startActivity(intent);
                } else {
                    showAffirmDialog(intent, "目标页面可能存在风险，是否继续访问？");
                }
            } else {
                // Any other text goes to ScanResultHandleActivity as raw text, and this activity
                // is not finished.
                flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                isOpen = false;
                CameraManager.get().disableFlash();
                pauseCode();
                Intent intent = new Intent(this, ScanResultHandleActivity.class);
                intent.putExtra("result", codeStr);
                startActivity(intent);
            }
        }
    }


    // 外链确认框
    @SuppressLint("ResourceAsColor")
    private void showAffirmDialog(final Intent intent, String msg) {
        // Labels are reversed relative to the button roles: the positive "取消" closes the scanner,
        // and the negative "打开链接" turns off the flash and opens affirmIntent.
        affirmIntent = intent;
        if (affirmDialog == null) {
            affirmDialog = new MyAlertDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setButtonColor(R.color.small_black, -1, R.color.common)
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("打开链接", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                            isOpen = false;
                            CameraManager.get().disableFlash();
                            startActivity(affirmIntent);
                        }
                    }).create();
        }
        affirmDialog.setMessage(msg);
        affirmDialog.show();
    }


    // 扫码登录确认框
    @SuppressLint("ResourceAsColor")
    private void showLoginAffirmDialog(final String key) {
        // Built fresh on every call so the listener captures this key; both buttons restart
        // scanning, and only confirm sends the account.
        MyAlertDialog loginAffirmDialog = new MyAlertDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setButtonColor(R.color.small_black, -1, R.color.common)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resumeCode();
                    }
                })
                .setNegativeButton("确认登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendAccount(key);
                        resumeCode();
                    }
                }).create();
        loginAffirmDialog.setMessage("是否确认使用当前账号登录？");
        loginAffirmDialog.show();
    }

    @SuppressLint("ResourceAsColor")
    private void showDialog1(String msg) {
        // Built once; its only button closes the activity.
        if (dialog1 == null) {
            dialog1 = new MyAlertDialog.Builder(this)
                    .setGravity(Gravity.CENTER)
                    .setButtonColor(R.color.small_black, -1, -1)
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        dialog1.setMessage(msg);
        dialog1.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and its result are checked; a grant result of 0 equals
        // PERMISSION_GRANTED, and a denial does nothing.
        if (requestCode == CODE_FOR_WRITE_PERMISSION && permissions.length > 0 && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[0] == 0) {
                    flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                    isOpen = false;
                    Intent innerIntent = new Intent();
                    innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    innerIntent.setType("image/*");
                    Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
                    startActivityForResult(wrapperIntent, REQUEST_CODE);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
                    } else {
                        flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                        isOpen = false;
                        Intent innerIntent = new Intent();
                        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                        innerIntent.setType("image/*");
                        Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
                        startActivityForResult(wrapperIntent, REQUEST_CODE);
                    }
                } else {
                    flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                    isOpen = false;
                    Intent innerIntent = new Intent();
                    innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    innerIntent.setType("image/*");
                    Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
                    startActivityForResult(wrapperIntent, REQUEST_CODE);
                }
                break;
            case R.id.flashlight:
                // Toggles the torch, keeping the icon, isOpen and the camera flash in step.
                if (isOpen) {
                    flashlight.setImageResource(R.drawable.mipca_flashlight_close);
                    isOpen = false;
                    CameraManager.get().disableFlash();
                } else {
                    flashlight.setImageResource(R.drawable.mipca_flashlight_open);
                    isOpen = true;
                    CameraManager.get().enableFlash();
                }
                break;
            case R.id.close:
                // Posts "noSign" only when a liveId extra was given, then closes.
                if (liveId != 0) {
                    EventBus.getDefault().post(new EventBusBean("noSign"));
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 发送聊天室课程二维码里面的信息
     *
     * @param classRoomCode
     */
    private void sendRoomCode(String classRoomCode) {
        // Requires a logged-in user; the reply is tagged code4 in both what and arg1, so the tail
        // of handleMessage can report failure.
        if (AbleApplication.userId == null) {
            showToast("没有登录请先登录");
            finish();
        } else {
            pd.show();
            hashMap.clear();
            hashMap.put("roomCode", classRoomCode);
            hashMap.put("userId", AbleApplication.userId);
            ThreadPoolUtils.execute(handler, sendBox, hashMap, code4, code4);
        }
    }

    /**
     * 获取单独直播课的信息
     *
     * @param liveId
     */
    private void sendBarrageInfo(String liveId) {
        // The parameter shadows the liveId field, so the request uses the scanned value and leaves
        // the intent extra untouched.
        if (AbleApplication.userId == null) {
            showToast("没有登录请先登录");
            finish();
        } else {
            pd.show();
            hashMap.clear();
            hashMap.put("liveId", liveId);
            ThreadPoolUtils.execute(handler, sendBarrage, hashMap, code5, code5);
        }
    }

    /**
     * 进入弹幕相关的页面
     *
     * @param codeStr
     * @param mliveId
     * @param mLiveName
     * @param mSlogan
     */
    private void barragesite(String codeStr, String mliveId, String mLiveName, String mSlogan) {
        // Opens the barrage page without finishing the scanner.
        if (AbleApplication.userId == null) {
            showToast("没有登录请先登录");
            finish();
        } else {
            Intent mIntent = new Intent(this, BarrageSiteActivity.class);
            mIntent.putExtra("codeStr", codeStr);
            mIntent.putExtra("mliveId", mliveId);
            mIntent.putExtra("mLiveName", mLiveName);
            mIntent.putExtra("mSlogan", mSlogan);
            startActivity(mIntent);
        }
    }

    /**
     * Returns null for an empty path, an unreadable image, or a failed QR decode, and leaves
     * scanBitmap set as a side effect.
     */
    public Result scanningImage(String path) {
        Result result = null;
        if (!TextUtils.isEmpty(path)) {
            Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8"); // 设置二维码内容的编码

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With bounds-only decoding this call returns no pixels and only fills outWidth and
            // outHeight.
            options.inJustDecodeBounds = true; // 先获取原大小
            scanBitmap = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false; // 获取新的大小
            // Scales by height against 400 pixels, truncated; for example, 1200 pixels gives 3,
            // which BitmapFactory rounds down to a power of two, 2, while 300 pixels gives 0 and
            // is raised to 1 below.
            options.inSampleSize = (int) (options.outHeight / (float) 400);

            if (options.inSampleSize <= 0)
                options.inSampleSize = 1;

            scanBitmap = BitmapFactory.decodeFile(path, options);

            if (scanBitmap != null) {
                RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);

                BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
                QRCodeReader reader = new QRCodeReader();

                try {
                    result = reader.decode(bitmap1, hints);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * If opening the camera fails, this returns silently and leaves cHandler null; if the handler
     * cannot be built, the activity finishes.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (cHandler == null) {
            try {
                cHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next resumeCode wait for a new surface; the camera itself is
        // closed in onPause.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * May return null while paused or after the camera failed to open.
     */
    public Handler getHandler() {
        return cHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // Builds the player only when the beep is allowed and no player exists yet; routing it on
        // STREAM_MUSIC lets the volume keys adjust that stream.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try {
                AssetFileDescriptor file = getResources().getAssets().openFd("beep.ogg");
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has been given its offset and
                // length.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is dropped, and playBeepSoundAndVibrate then skips
                // the sound.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

        } else if (requestCode == 2) {

        } else if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    showToast("无法识别该图片");
                } else {
                    photo_path = UriTranslateHelper.getPath(this, data.getData());
                    handler.sendEmptyMessage(code3);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, posts "noSign", and only when a liveId
        // extra exists.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (liveId != 0) {
                EventBus.getDefault().post(new EventBusBean("noSign"));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the activity with a shared-element scene transition; startActivitySign calls it only
     * from its Lollipop branch, so the Jelly Bean check always passes there.
     */
    private void transitionTo(Intent i) {
        @SuppressWarnings("unchecked")
        Pair<View, String> p[] = TransitionHelper.createSafeTransitionParticipants(this, true);
        // noinspection unchecked
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, p);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(i, transitionActivityOptions.toBundle());
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Carries rId and courseName11 from the sign-in flow and finishes the scanner; tag "1" or "2"
     * comes from the code6 reply.
     */
    private void startActivitySign(String type, String tag) {
        Intent intent = new Intent(this, ZxSignSuccessActivity.class);
        intent.putExtra("sign_type", type);
        intent.putExtra("recruitId", rId);
        intent.putExtra("courseName", courseName11);
        intent.putExtra("tag", tag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            transitionTo(intent);
            overridePendingTransition(0, 0);
        } else {
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
        finish();
    }

    /**
     * Rebuilds courseList from json.rt and looks for a recruitId equal to rId; on a match it saves
     * the course name and caches the JSON under "code7" with 3600 as its save time. For example,
     * recruitIds "10" and "20" with rId "20" match on the second entry and return true. An empty
     * rId returns false at the first entry, and an empty list returns false without touching
     * aInter.
     */
    private boolean handleCourseJsonRequest(CourseResponse json) {
        if (json != null && json.rt != null) {
            if (courseList != null) {
                courseList.clear();
            } else {
                courseList = new ArrayList<>();
            }
            courseList.addAll(json.rt);

            for (CourseEntity courseEntity : courseList) {
                if(!TextUtils.isEmpty(rId)){
                    if (courseEntity.recruitId.equals(rId)) {
                        Log.e("recruitId-- 招生id相等 ----", rId + "");
                        courseName11 = courseEntity.courseName;
                        mCache = ACache.get(this, false);
                        mCache.put("code7", GsonUtils.toJson(json), 3600);
                        return true;
                    }
                } else {
                    return false;
                }
            }

        } else {
            aInter = false;
            return false;
        }
        return false;
    }

    /**
     * Parsed from the code4 reply; rt is read for the keys "returnCode" and "message".
     */
    public class BoxLoginResponse {
        public String status;
        public Map<String, String> rt;
    }

    /**
     * Gson fills these private fields by reflection from the code5 reply.
     */
    private class BarrageResponse {
        private String status;
        private BarrageResult rt;
    }

    private class BarrageResult {
        private String liveId;
        private String liveName;
        private String slogan;
    }

    // 字段名即二维码 JSON 中的键名
    public class PCStudyResponse {
        public String u;
        public String c;
        public String v;
        public String r;
        public String p;
    }

    // 字段名即二维码 JSON 中的键名
    public class PCSignResponse {
        public String r;
        public String t;
        public String n;
        /**
         * go2Sign checks e only when it is positive, so whether a missing key leaves -1 or 0,
         * there is no end time.
         */
        public long e = -1;
    }

    /**
     * Parsed from the code7 reply and from the cached JSON; this class reads only rt.
     */
    public class CourseResponse {
        public String status;
        public String msg;
        public List<CourseEntity> rt;
        public long currentTime;
    }
}
