/*
 * Hosts five bottom tabs as fragments that are added once and then shown or hidden, and runs a
 * main-thread Handler that receives results from background requests and timers as numbered
 * message codes. onCreate sets up a device id and ticket, builds the views and tabs, then
 * schedules message 3 to register the network and update receivers. The first onStart schedules
 * message 1 to show the update popup, whose download progress arrives through UpdateReceiver. A
 * live-reminder banner reads cached live info and either opens a single live or lists several; a
 * countdown dialog driven by ExamThread gates the first entry to each live per user. onResume
 * consumes routing extras from the launching intent and removes them so each fires once.
 */
package com.ralnoto.wisdomtree.login;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.base.BaseUtil;
import com.ralnoto.wisdomtree.base.MemoryCache;
import com.ralnoto.wisdomtree.course.course.activity.OverseasActivity;
import com.ralnoto.wisdomtree.entity.BottomItem;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.entity.Version;
import com.ralnoto.wisdomtree.liveChannels.base.GroupFragmentChannel_Test;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.livecourse.activity.GroupFragment;
import com.ralnoto.wisdomtree.livecourse.activity.LiveAndVirtualListFragment;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.ZhumuUtils;
import com.ralnoto.wisdomtree.maincourse.MainCourseFragment;
import com.ralnoto.wisdomtree.message.MessageNoticeActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.network.NetWorkUtils;
import com.ralnoto.wisdomtree.newforum.NewForumFragment;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.service.DownLoadService;
import com.ralnoto.wisdomtree.study.StudyFragment;
import com.ralnoto.wisdomtree.study.StudyUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageBottom;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 主页面，承载底部各个tab对应的fragment
 */

public class MainGroupActivity extends FragmentActivity implements PageBottom.OnCheckedChangeListener, Handler.Callback, OnClickListener, OnItemClickListener {


    /**
     * Time of the last back press that showed the exit toast; -1 means none, so the first press
     * always lands in the toast branch because the elapsed time far exceeds 2000 ms.
     */
    private long lastTime = -1;
    /**
     * Read and reset in onStart; when set and no user id exists, onStart selects tab 2.
     */
    public static boolean isExit = false;
    public PageBottom bottom;
    private Handler handler;
    private ArrayList<LiveReplayInfo> liveList;
    private LiveRemindAdapter adapter;
    private ImageView mClose;
    private LinearLayout mLiveLl;
    private MyListView mLiveList;
    private RelativeLayout mLiveRemind;
    public FragmentManager manager;
    /**
     * Unread count stored by refreshUI and drawn on tab 4 when message 4 is handled.
     */
    private int myFragmentMsgNum;
    public ArrayList<Tab> tabs;
    private LiveReplayInfo live;
    private Dialog liveDialog;
    private ZhumuUtils zhumuUtils;
    /**
     * Shared request parameter map, also passed to ZhumuUtils and StudyUtil; getSignCourse and
     * getTicket clear it before filling it.
     */
    public HashMap<String, String> hashMap;
    /**
     * Results of this request come back as message 11, which opens CourseListActivity for courses
     * whose exam has not started.
     */
    private final String cUrl = IP.HXAPP + "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo";// 未审核同意订单课程网址

    private String messCheck;
    /**
     * Countdown shared by two threads: ExamThread decrements it in the background and message 9
     * reads it on the UI thread. It is set to 5 when the dialog opens and to -1 on dismiss or
     * cancel, which ends the loop.
     */
    private int second;
    private ExamThread examThread;
    private TextView sure;
    private String mess;
    private View netStatus;
    private NetWorkStatusChangeReceiver netReceiver;
    /**
     * Static handle to the running instance, set in onCreate and cleared in onDestroy.
     */
    public static MainGroupActivity activityInstance = null;
    private TextView mUpdateButton;
    /**
     * Action of the download-progress broadcasts that UpdateReceiver listens for; the install
     * click also re-sends it with the apk path.
     */
    public static final String UPDATE_FILTER = "com.wisdomtree.updatereceiver";
    private BroadcastReceiver mUpdateReceiver;
    private ProgressBar mUpdateProgress;
    private TextView mProgressNum;
    /**
     * Largest package length seen in progress broadcasts; it only grows, so the size label never
     * shrinks.
     */
    private long updatePackageSize;
    private TextView mUpdateSize;
    private Button mGo2Setting;
    private View mNoPermissionLayout;
    /**
     * Reuses one full-screen PopupWindow but inflates fresh content on each call and rebinds the
     * update fields to the new views. isForce hides the close button, leaving no in-popup way to
     * dismiss it; noWifi hides the wifi indicator. The popup is shown only while the activity is
     * not finishing, so it is never attached to a window that is being torn down.
     */
    private void showUpdateDialog(boolean noWifi, boolean isForce) {
        if(pw == null){
            pw = new PopupWindow(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            // The popup neither takes focus nor closes on outside touches.
            pw.setOutsideTouchable(false);
            pw.setFocusable(false);
        }
        View d = View.inflate(this, R.layout.umeng_update_dialog, null);
        mUpdateProgress = (ProgressBar)d.findViewById(R.id.update_progress_bar);
        mUpdateButton = (TextView)d.findViewById(R.id.umeng_update_id_ok);
        mProgressNum = (TextView)d.findViewById(R.id.progress_num);
        mUpdateSize = (TextView)d.findViewById(R.id.update_size);
        mGo2Setting = (Button)d.findViewById(R.id.go_to_setting);
        mNoPermissionLayout = d.findViewById(R.id.no_permission);
        View closePopupWindow = d.findViewById(R.id.umeng_update_id_close);
        // The size request runs asynchronously; its UI callback checks pw.isShowing, so the text
        // is written only once the popup is visible.
        setUpdatePackageSize();
        initUpdateLayoutListener();
        if(isForce){
            closePopupWindow.setVisibility(View.GONE);
        }else{
            closePopupWindow.setVisibility(View.VISIBLE);
        }
        closePopupWindow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pw.dismiss();

            }
        });
        //判断是否已获取权限
        checkReadAndWritePermission();
        // A download already in progress turns the popup into a progress display: the start button
        // is hidden and the percentage text is shown.
        if (noWifi)
            d.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);
        //检查DownLoadService是否正在下载
        if (DownLoadService.isDownLoad){
            //正在下载，本dialog用来显示进度
            mUpdateButton.setVisibility(View.GONE);
            mProgressNum.setVisibility(View.VISIBLE);
        }else{
            mUpdateButton.setVisibility(View.VISIBLE);
            mProgressNum.setVisibility(View.GONE);
        }
        TextView content = (TextView)d.findViewById(R.id.umeng_update_content);
        // The release notes come from StartActivity.version.
        content.setText(StartActivity.version.updateContent);
        if (!this.isFinishing()) {
            pw.setContentView(d);
            pw.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The start button broadcasts "DOWNLOAD_RECE" with ORDER_CODE 3 to begin the download. It does
     * so only when none is running, then switches to the progress text. The settings button opens
     * this app's details page so the user can grant storage permission.
     */
    private void initUpdateLayoutListener() {
        mUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送广播通知开始下载
                Intent intent = new Intent();
                intent.putExtra("ORDER_CODE",3);
                intent.setAction("DOWNLOAD_RECE");
                if (!DownLoadService.isDownLoad) {
                    sendBroadcast(intent);
                mUpdateButton.setVisibility(View.GONE);
                    mProgressNum.setVisibility(View.VISIBLE);
                }
            }
        });
        mGo2Setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The "package:<name>" Uri form is what the app-details settings action expects.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs a HEAD request on a pool thread, stores the length in the static updateLength, and
     * posts the formatted size back to the UI thread. On IOException the length stays 0, so the
     * label shows a zero size.
     */
    private void setUpdatePackageSize() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                long length = 0;
                try {
                    length = getUpdatePakageSize();
                    updateLength = length;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // formatFileSize picks the unit (B, KB, MB…) for the platform and locale.
                final String size = Formatter.formatFileSize(getApplicationContext(), length);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // pw is non-null here because showUpdateDialog creates it before starting
                        // this task; the popup may already have been dismissed, hence the
                        // visibility check.
                        if(pw.isShowing()){
                            if(mUpdateSize != null){
                                mUpdateSize.setText("本次更新约"+size);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 检查写的权限
     * @return 如果有，就true,没有就false
     */
    private boolean checkReadAndWritePermission() {
        // Returns whether write-external-storage is granted. If it is not, on API 23+ it requests
        // the permission with code 100, answered in onRequestPermissionsResult. Below 23 no
        // request is made and only the UI is disabled. In both cases the button is greyed and made
        // unclickable, and the no-permission notice is shown.
        boolean flag = false;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        }
        if(!flag){
            if (Build.VERSION.SDK_INT >= 23) {
                String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, mPermissionList, 100);
            }
            mUpdateButton.setTextColor(Color.parseColor("#d3d3d3"));
            mNoPermissionLayout.setVisibility(View.VISIBLE);
            mUpdateButton.setClickable(false);
            mUpdateButton.setEnabled(false);
        }else{
            mUpdateButton.setTextColor(Color.parseColor("#4a8be9"));
            mNoPermissionLayout.setVisibility(View.GONE);
            mUpdateButton.setClickable(true);
            mUpdateButton.setEnabled(true);
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Looks only at the first result and ignores requestCode. It restores the colour, hides
        // the notice and sets clickable; setEnabled(true) is applied by checkUpdatePermission in
        // onResume. This is skipped while a download runs, because the button is hidden then.
        if(grantResults!=null && grantResults.length>0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(pw != null && pw.isShowing() && !DownLoadService.isDownLoad){
                mUpdateButton.setTextColor(Color.parseColor("#4a8be9"));
                mNoPermissionLayout.setVisibility(View.GONE);
                mUpdateButton.setClickable(true);
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Prefers patchUrl over apkUrl when a patch is offered; returns 0 if no Version is in
     * MemoryCache.
     */
    private long getUpdatePakageSize() throws IOException {
        long length = 0;
        Version version = (Version)MemoryCache.getInstance().getCache(MemoryCache.MemoryKey.VERSION_INFO);
        if(version!=null){
            if(!TextUtils.isEmpty(version.patchUrl)){
                length = getRemoteFileSize(version.patchUrl);
            }else{
                length = getRemoteFileSize(version.apkUrl);
            }
        }
        return length;
    }
    /**
     * A HEAD request reads only the headers, so no package body is transferred; a missing or empty
     * Content-Length yields 0. The connection is disconnected in finally, whatever the outcome.
     */
    private long getRemoteFileSize(String urlPath) throws IOException {
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        try {
            conn.setRequestMethod("HEAD");
            String head = conn.getHeaderField("Content-Length");
            return head!=null && !"".equals(head) ? Long.parseLong(head):0;
        } finally {
            conn.disconnect();
        }
    }
    /**
     * The single update popup; it is created lazily and reused across showUpdateDialog calls.
     */
    private PopupWindow pw;
    /**
     * Value of "con" from the "bd" preferences; 1 suppresses the update popup in message 1.
     */
    private int num;

    /**
     * Empty body with no super call, so no instance state is written, including the
     * FragmentManager's saved fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Applies a default Configuration on every call before returning the Resources. Among other
     * fields this sets fontScale to 1, so text sizes ignore the system font-scale setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private TextView mOvalRing;

    /**
     * Tab order fixes the indexes used elsewhere: 0 study, 1 live, 2 discovery, 3 forum, 4 mine.
     * Index 2 is the start tab without a user, and index 4 carries the unread badge. Each tag is
     * the FragmentManager tag that onCheckedChange and onActivityResult look up.
     */
    private void intDate() {
        tabs = new ArrayList<Tab>();
        tabs.add(new Tab("学习", new int[] {R.drawable.icon_learn, R.drawable.icon_learn_sel}, "StudyFragment", StudyFragment.class));
        tabs.add(new Tab("直播", new int[] {R.drawable.main_live_unpress, R.drawable.main_live_press}, "GroupFragment", GroupFragmentChannel_Test.class));
        tabs.add(new Tab("发现", new int[] {R.drawable.icon_bbs, R.drawable.icon_bbs_sel}, "MainFragment", MainCourseFragment.class));
        tabs.add(new Tab("广场", new int[] {R.drawable.main_squre_unpress, R.drawable.main_squre_press}, "ForumFragment", NewForumFragment.class));
        tabs.add(new Tab("我的", new int[] {R.drawable.main_my_unpress, R.drawable.main_my_press}, "MyFunctionFragment", MyFunctionFragment.class));
        // This start-tab rule must match firstIndex in onCheckedChange: a null userId means 2,
        // otherwise 0.
        if(AbleApplication.userId==null){
            init(tabs,2);
        }else{
            init(tabs,0);
        }

    }

    /**
     * Needs handler and hashMap to exist, since ZhumuUtils receives them; onCreate creates both
     * first. The live banner starts hidden and is shown through setLiveRemind.
     */
    private void intView() {
        mLiveRemind = (RelativeLayout)findViewById(R.id.live_remind);
        mLiveRemind.setOnClickListener(this);
        mLiveRemind.setVisibility(View.GONE);
        bottom = (PageBottom)findViewById(R.id.bottom);
        manager = getSupportFragmentManager();
        netStatus = findViewById(R.id.net_status);
        netStatus.setVisibility(View.GONE);
        mLiveLl = (LinearLayout)findViewById(R.id.live_ll);
        mLiveLl.setOnClickListener(this);
        mLiveLl.setVisibility(View.GONE);
        mLiveList = (MyListView)findViewById(R.id.live_list);
        liveList = new ArrayList<LiveReplayInfo>();
        adapter = new LiveRemindAdapter(this, liveList);
        zhumuUtils = new ZhumuUtils(this, handler, hashMap);
        live = new LiveReplayInfo();
        mLiveList.setAdapter(adapter);
        mLiveList.moveHeadView();
        mLiveList.moveFootView();
        mLiveList.setOnItemClickListener(this);
        mClose = (ImageView)findViewById(R.id.close);
        mClose.setOnClickListener(this);
        mOvalRing = (TextView)findViewById(R.id.oval_ring);
    }
    /**
     * Ensures message 1 (the update check) is posted only on the first onStart, 1.5 s later.
     */
    private boolean isViewGroupStart = true;
    @Override
    protected void onStart() {
        super.onStart();
        if(isViewGroupStart){
            isViewGroupStart = false;
            handler.sendEmptyMessageDelayed(1,1500);
        }
        // isExit is cleared on every start, whether or not it caused a tab switch.
        if(TextUtils.isEmpty(AbleApplication.userId)&&isExit){
            bottom.setCheckedItem(2);
        }
        isExit = false;
        // A "course_new" extra of "course" selects tab 2; the extra is then removed, so a later
        // onStart does not switch tabs again.
        if(getIntent()!=null){
            final String course_new = getIntent().getStringExtra("course_new");
            LogUtil.e("主页面qqqqq onStart = " + getIntent().getStringExtra("course_new"));
            if("course".equals(course_new)){
                bottom.setCheckedItem(2);
                getIntent().removeExtra("course_new");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the new intent directly; setIntent is not called, so onStart and onResume keep
        // reading the original intent's extras.
        if(getIntent()!=null){
            final String course_new = intent.getStringExtra("course_new");
            LogUtil.e("主页面qqqqq onNewIntent = " + intent.getStringExtra("course_new"));
            if("course".equals(course_new)){
                bottom.setCheckedItem(2);
            }
        }
    }

    private boolean isStopService = true;
    /**
     * Close hides the live list. The banner re-parses the cached live JSON stored under
     * userId+"liveInfoJsonString". With one entry it enters that live directly: liveType "1"
     * requests meeting info (reply as message 7), other types go through toActivity(). With
     * several entries it shows the list.
     */
    @Override
    public void onClick(View v) {
        switch ( v.getId()) {
            case R.id.close:
                mLiveLl.setVisibility(View.GONE);
                break;
            case R.id.live_remind:
                String liveString = AbleApplication.config.getUser(AbleApplication.userId + "liveInfoJsonString");
                // When the cached rt list is empty, handleLiveJson returns early and liveList
                // keeps its earlier contents.
                handleLiveJson(liveString);
                if(liveList!=null&&liveList.size()>0){
                    if(liveList.size() == 1){
                        live = liveList.get(0);
                        if(live!=null){
                            if("1".equals(live.liveType)){
                                zhumuUtils.getZoomInfo(live.liveId,7,null);
                            }else{
                                toActivity();
                            }
                        }
                    }else{
                        mLiveLl.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Acts only for a student (isStudent 1) with studentInfo. Without online watching and without
     * approved leave it uses the classroom notice (type 1, size 0); otherwise it uses the progress
     * notice (type 2, size 1). Anything else does nothing.
     */
    private void toActivity() {
        if(live.studentInfo!=null&&live.isStudent == 1){
            if(live.studentInfo.isWatchOnline == 0&&live.studentInfo.isAgreeLeave == 0){
                flag(1,0);
            }else{
                flag(2,1);
            }
        }
    }
    /**
     * 根据类型设置提示语并显示直播提示对话框
     */
    private void flag(int type, final int size) {
        if(type == 1){
            mess = "按照学校要求,本次见面课需要到指定教室上课,在线观看没有分数哦!";
        }else{
            mess = "观看本次直播,进度达到80%就可获得见面课得分";
        }
        messCheck = "我知道了";
        showLiveDialog(mess,false,size);
    }
    /**
     * 显示直播提示对话框，已确认过的直播直接进入
     */
    private void showLiveDialog(String info,boolean islate, final int size) {
        try {
            final String liveIdInfo = SharedPreferenceUtil.getString("LIVE_LIVEID","",this);
            if(!TextUtils.isEmpty(liveIdInfo)){
                String[] s = liveIdInfo.split(",");
                if(s!=null&&s.length>0){
                    for(int i = 0;i<s.length;i++){
                        if(s[i].equals(live.liveId+"-"+AbleApplication.userId)){
                            if(liveDialog!=null){
                                liveDialog.dismiss();
                                liveDialog = null;
                            }
                            Intent it = new Intent();
                            zhumuUtils.toActivity(it,0,live,size);
                            startActivity(it);
                            return;
                        }
                    }
                }
            }
        // A new Dialog is built for each call; liveDialog keeps the latest one so that it can be
        // dismissed later.
        liveDialog = new Dialog(this,R.style.dialogStyle);
        View v = View.inflate(this, R.layout.live_and_backwatch_dialog, null);
        TextView mess = (TextView)v.findViewById(R.id.mess_live);
        sure = (TextView)v.findViewById(R.id.sure_live);
        mess.setText(Html.fromHtml(info));
        // islate enables the button at once; otherwise it stays disabled until the countdown ends.
        if(islate){
            sure.setTextColor(Color.parseColor("#17B592"));
            sure.setEnabled(true);
            sure.setText(messCheck);
        }else{
            sure.setEnabled(false);
        }
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(liveIdInfo)){
                    SharedPreferenceUtil.putString("LIVE_LIVEID",live.liveId+"-"+AbleApplication.userId,MainGroupActivity.this);
                }else{
                    SharedPreferenceUtil.putString("LIVE_LIVEID",liveIdInfo+","+live.liveId+"-"+AbleApplication.userId,MainGroupActivity.this);
                }

                if(liveDialog!=null){
                    liveDialog.dismiss();
                    liveDialog = null;
                }
                Intent intent = new Intent();
                zhumuUtils.toActivity(intent,0,live,size);
                startActivity(intent);
            }
        });
        // Sized to the full screen using AbleApplication.sWidth and sHeight.
        liveDialog.setContentView(v, new LayoutParams(AbleApplication.sWidth,AbleApplication.sHeight));
        liveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Setting -1 ends ExamThread's loop at its next check; the same happens on cancel.
                second = -1;
            }
        });
        liveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                second = -1;
            }
        });
        liveDialog.show();
            // Timeline from second = 5: the thread posts message 9, sleeps 1 s, then decrements.
            // The label therefore reads roughly 5s, 4s … 0s, and at 0 the button is enabled. The
            // next decrement to -1 stops the thread.
            if(!islate){
                second = 5;
                examThread = new ExamThread(9);
                ThreadPoolUtils.execute(examThread);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the intent with size 0 when the course has ended or the student neither watches online
     * nor has leave, and with size 1 otherwise; if live or studentInfo is null the intent is left
     * untouched.
     */
    private void toActivity(Intent it) {
        if(live!=null&&live.studentInfo!=null){
            if(live.studentInfo.isCourseEnd ==1){
                zhumuUtils.toActivity(it,0,live,0);
            }else{
                if(live.studentInfo.isWatchOnline == 0&&live.studentInfo.isAgreeLeave == 0){
                    zhumuUtils.toActivity(it,0,live,0);
                }else{
                    zhumuUtils.toActivity(it,0,live,1);
                }
            }

        }
    }

    /**
     * Gson target for the cached live JSON; rt holds the entries, and advanceJoinTime is not read
     * in this activity.
     */
    private class LiveInfoResponse {
        private List<LiveReplayInfo> rt;
        private String advanceJoinTime;
    }
    /**
     * Keeps only entries with a non-empty planStartTime, so the list and the adapter may hold
     * fewer entries than rt.
     */
    private void handleLiveJson(String jsonStr) {
        LiveInfoResponse rj = new Gson().fromJson(jsonStr, LiveInfoResponse.class);
        if(rj.rt==null||rj.rt.size()==0){
            return ;
        }
            if(liveList==null){
                liveList = new ArrayList<LiveReplayInfo>();
            }else{
                liveList.clear();
            }
        for(int i = 0;i<rj.rt.size();i++){
            LiveReplayInfo info = rj.rt.get(i);
            if(!TextUtils.isEmpty(info.planStartTime)){
                liveList.add(info);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check guards against a position outside liveList; entries with an empty
        // status are ignored.
        if(liveList.size()>0&&position<liveList.size()){
            live = liveList.get(position);
            if(live!=null&&!TextUtils.isEmpty(live.status)){
                if("1".equals(live.liveType)){
                    zhumuUtils.getZoomInfo(live.liveId,7,null);
                }else{
                    toActivity();
                }
            }
        }
    }

    /**
     * resIds[0] and resIds[1] go to BottomItem in that order; tag is the fragment tag; cls must
     * have a public no-arg constructor because onCheckedChange calls newInstance.
     */
    public class Tab {
        public String tag;
        public String text;
        public int[] resIds;
        public Class<? extends BaseFragment> cls;

        public Tab(String text, int[] resIds, String tag, Class<? extends BaseFragment> cls) {
            this.text = text;
            this.resIds = resIds;
            this.tag = tag;
            this.cls = cls;
        }
    }

    /**
     * 获取ticket的接口地址
     */
    private final String ticketUrl = IP.HXAPP_LOGIN + "/api/ticket";
    /**
     * Index of the tab currently shown; -1 before the first selection, which makes onCheckedChange
     * run a full show/hide sweep.
     */
    private int position = -1;

    /**
     * Order matters: handler and hashMap before intView (ZhumuUtils takes them), and intView
     * before intDate (init needs bottom). A ticket is requested only when none is stored (reply as
     * message 10). Message 3 registers the receivers after 2 s, and message 12 carries the unread
     * count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_main_group);
        PushManager.getInstance().initialize(this.getApplicationContext());
        handler = new Handler(this);
        hashMap = new HashMap<String, String>();
        // Regenerates the id when the in-memory IMEI is empty, when none is stored, or when the
        // stored value lacks "student". The raw id is saved as appkey and the prefixed form
        // "student-<id>" as imei.
        if (TextUtils.isEmpty(AbleApplication.IMEI) || TextUtils.isEmpty(AbleApplication.config.getIMEI("imei")) || !AbleApplication.config.getIMEI("imei").contains("student")) {
            String imei = null;
            try {
                TelephonyManager mTm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId can throw SecurityException without the phone-state permission; the
                // catch then uses the same random fallback.
                imei = mTm.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    // A random UUID with its four dashes removed: 36 characters become 32 hex
                    // digits.
                    imei = UUID.randomUUID().toString().replace("-", "");
                }
                AbleApplication.config.setAppkey("appkey", imei);
                AbleApplication.config.setIMEI("imei", "student-" + imei);
                AbleApplication.IMEI = imei;
            } catch (Exception e) {
                imei = UUID.randomUUID().toString().replace("-", "");
                AbleApplication.config.setAppkey("appkey", imei);
                AbleApplication.config.setIMEI("imei", "student-" + imei);
                AbleApplication.IMEI = imei;
            }
        }
        if (TextUtils.isEmpty(AbleApplication.config.getTicket("ticket"))) {
            getTicket();
        }
        intView();
        intDate();
        handler.sendEmptyMessageDelayed(3,2000);
        activityInstance = this;
        initDownloadManagerReceiver();
        StudyUtil.getMsgUnreadCount(handler,hashMap,12);
    }

    /**  在主进程中初始化DownloadManager */
    private void initDownloadManagerReceiver() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {

            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.pid != android.os.Process.myPid() || !TextUtils.equals("com.ralnoto.wisdomtree", info.processName)) {
                    continue;
                }
                DownloadManager.getInstance();
            }
        }
    }

    /**
     * Sends userId with appType "1"; the result arrives as message 11.
     */
    private void getSignCourse() {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("appType", "1");
        ThreadPoolUtils.execute(handler, cUrl, hashMap, 11,11);
    }
    /**
     * Gson target for the ticket reply; rt carries the ticket string.
     */
    private class Ticket{
        private String rt;
    }
    /**
     * 获取访问其他接口的ticket
     */
    private void getTicket() {
        try {
            hashMap.clear();
            hashMap.put("appkey", FileUtil.getMD5(AbleApplication.config.getIMEI("imei")));
            ThreadPoolUtils.execute(handler, ticketUrl, hashMap, 10, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one BottomItem per tab from its two icons and text; position is the initially
     * selected index.
     */
    private void init(final ArrayList<Tab> tabs, int position) {
        ArrayList<BottomItem> items = new ArrayList<BottomItem>();
        for (Tab tab : tabs) {
            items.add(new BottomItem(tab.resIds[0], tab.resIds[1], tab.text));
        }
        bottom.init(items, this, -1,position);
    }

    /**
     * 控制底部fragment显示和隐藏
     */
    public void setChecked(int index){
        if(bottom!=null){
            bottom.setCheckedItem(index);
        }

    }
    /**
     * Requires intView to have run, since mLiveRemind is bound there.
     */
    public void setLiveRemind(int visibility){

        mLiveRemind.setVisibility(visibility);
    }
    /**
     * Shows the net_status bar when NetWorkUtils reports no connection and hides it otherwise;
     * registered for connectivity changes in message 3.
     */
    public class NetWorkStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            if(NetWorkUtils.isNetworkAvailable(mContext)){
                netStatus.setVisibility(View.GONE);
            }else{
                netStatus.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Request 100 with result 1 selects the tab in "indexType" (default 0); request 101 with
     * result 1 selects tab 2. Results 80 and 81 from any request are forwarded to the fragment
     * tagged "GroupFragment", only when it is a GroupFragment instance.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==100&&resultCode == 1){
            int indexType = data.getIntExtra("indexType",0);
            setChecked(indexType);
        }else if(requestCode == 101&&resultCode == 1){
            setChecked(2);
        }else if(resultCode == 81 || resultCode == 80){
            BaseFragment bf = (BaseFragment) manager
                    .findFragmentByTag("GroupFragment");
            if (bf != null && bf instanceof GroupFragment) {

                ((GroupFragment) bf).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reset at every resume.
     */
    public boolean isGoMainCourse = false;

    /**
     * Routes on the launching intent's "fromType". "14" fetches unapproved courses (message 11).
     * "15" opens the banner detail. "16" opens OverseasActivity with serviceUrl and from "3".
     * Without fromType, an articleDailyDto opens OverseasActivity with from "4". Otherwise
     * isToMessage posts message 6. Used extras are removed so returning here does not relaunch
     * them; other fromType values stay and are ignored.
     */
    @Override
    public void onResume() {
        isGoMainCourse = false;
        String fromType = getIntent().getStringExtra("fromType");
        if(!TextUtils.isEmpty(fromType)){
            if("14".equals(fromType)) {
            getSignCourse();
            getIntent().removeExtra("fromType");
            }else if("15".equals(fromType)){
                MainCourseInfoJson.Banner banner = (MainCourseInfoJson.Banner)getIntent().getSerializableExtra("vpInfo");
                Intent intent = new Intent(this, CourseDetailFromViewPagerActivity.class);
                intent.putExtra("vpInfo", banner);
                startActivity(intent);
                getIntent().removeExtra("fromType");
                getIntent().removeExtra("vpInfo");
            }else if("16".equals(fromType)){
                String adUrl = getIntent().getStringExtra("serviceUrl");
                Intent intent = new Intent(this,OverseasActivity.class);
                intent.putExtra("serviceUrl",adUrl);
                intent.putExtra("from","3");
                startActivity(intent);
                getIntent().removeExtra("fromType");
                getIntent().removeExtra("serviceUrl");
            }
        }else{
            NewForumFragment.ArticleDailyDto dto = (NewForumFragment.ArticleDailyDto)getIntent().getSerializableExtra("articleDailyDto");
            if(dto != null){
                Intent intent = new Intent(this,OverseasActivity.class);
                intent.putExtra("xinxianshiUrl", dto.articleLink);
                intent.putExtra("articleDailyDto",dto);
                intent.putExtra("from","4");
                startActivity(intent);
                getIntent().removeExtra("articleDailyDto");
            }else{
                boolean isToMessage = getIntent().getBooleanExtra("isToMessage",false);
                if(isToMessage){
                    handler.sendEmptyMessage(6);
                }
            }
        }
        // Re-checks storage permission for an open update popup, for example after returning from
        // the settings page.
        checkUpdatePermission();
        super.onResume();
    }

    /**
     * 判断是否已获取权限
     */
    private void checkUpdatePermission() {
        if(pw != null && pw.isShowing()){
            boolean flag = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                flag = true;
            }
            if (flag && mUpdateButton != null) {
                mUpdateButton.setTextColor(Color.parseColor("#4a8be9"));
                mNoPermissionLayout.setVisibility(View.GONE);
                mUpdateButton.setClickable(true);
                mUpdateButton.setEnabled(true);
            }
        }

    }

    /**
     * Zeroes the badge on tab 4; reached through message 5.
     */
    private void refreshLoginOutMsgCount() {
        if(bottom != null){
            bottom.setUnreadMsgCount(4, 0);
        }
    }
    /**
     * Ignores a reselection or an out-of-range index. On the first selection a tab's fragment is
     * created and added under its tag; later it is only shown again. The previous tab is then
     * hidden, and changeStateListener tells each fragment its new visibility.
     * commitAllowingStateLoss keeps the transactions from throwing after state is saved.
     */
    @Override
    public void onCheckedChange(int index) {
        if (index == position||index<0||index>=tabs.size())
            return;

        Tab tab = tabs.get(index);
        BaseFragment bf = (BaseFragment) manager
                .findFragmentByTag(tab.tag);
        if (bf == null) {
            Class<? extends BaseFragment> cls = tabs.get(index).cls;
            try {
                manager.beginTransaction()
                        .add(R.id.parent, cls.newInstance(), tab.tag)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bf.isHidden()) {
            manager.beginTransaction().show(bf).commitAllowingStateLoss();
            bf.changeStateListener(true);
        }

        // The first call has no previous tab, so it sweeps every tagged fragment, showing
        // firstIndex and hiding the rest. Example: a logged-in user gives firstIndex 0, so a
        // hidden StudyFragment is shown and any visible others are hidden.
        if (position != -1) {
            BaseFragment show = (BaseFragment) manager
                    .findFragmentByTag(tabs.get(position).tag);
            if(show != null){
                manager.beginTransaction().hide(show).commitAllowingStateLoss();
                show.changeStateListener(false);
            }
        }else{
            int firstIndex = 2;
            if(AbleApplication.userId!=null){
                firstIndex = 0;
            }
            for(int i=0;i<tabs.size();i++){
                Tab t = tabs.get(i);
                BaseFragment b = (BaseFragment) manager
                        .findFragmentByTag(t.tag);
                if(i == firstIndex){
                    if(b!=null&&b.isHidden()){
                        manager.beginTransaction().show(b).commitAllowingStateLoss();
                    }
                }else{
                    if(b!=null&&!b.isHidden()){
                        manager.beginTransaction().hide(b).commitAllowingStateLoss();
                    }
                }
            }
        }

        position = index;
        // Tab 4 always broadcasts a user-info refresh, and both tab 4 and tab 0 send the
        // unapproved-course broadcast when logged in.
        if (index == 4) {// 更新UI
            Action.updateUserInfoBroadcast(this);
            if (AbleApplication.isLogin) {
                Action.sendNoneCheckCourseBroadcast(this);
            }
        }else if(index == 0){
            if(AbleApplication.isLogin){
                Action.sendNoneCheckCourseBroadcast(MainGroupActivity.this);
            }
        }
    }

    /**
     * Stores the count, then posts message 4 so the badge is drawn on the main thread; the Handler
     * was created in onCreate.
     */
    public void refreshUI(int unreadCount) {
        myFragmentMsgNum = unreadCount;
        handler.sendEmptyMessage(4);
    }
    public void refreshNotLoginUI() {
        handler.sendEmptyMessage(5);
    }

    public void refreshIconMsgCount() {
        if(bottom != null){
            bottom.setUnreadMsgCount(4, myFragmentMsgNum);
        }

    }

    // 每秒发送一次倒计时消息，直到second小于0
    private class ExamThread implements Runnable {
        /**
         * Default 9 matches the countdown message; the constructor overrides it.
         */
        int what = 9;
        public ExamThread(int what){
            this.what = what;
        }
        public void run() {

            while (second > -1) {
                    try {
                        handler.sendEmptyMessage(this.what);
                        Thread.sleep(1000);
                        second--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }

        }
    };
    /**
     * DownLoadService is stopped only when no user is logged in, isStopService is set and no
     * download is running. The pending message 3 is removed so the receivers are not registered
     * after destroy. Each receiver is unregistered only if message 3 had already registered it.
     */
    @Override
    public void onDestroy() {
        activityInstance = null;
        if(AbleApplication.userId == null && isStopService && !DownLoadService.isDownLoad){
            stopService(new Intent(MainGroupActivity.this, DownLoadService.class));
        }
        handler.removeMessages(3);
        if(netReceiver!=null){
            unregisterReceiver(netReceiver);
        }
        if(mUpdateReceiver!=null){
            unregisterReceiver(mUpdateReceiver);
        }
        AbleApplication.config.clearLiveListInfo();
        super.onDestroy();
    }

    /**
     * Back first closes an open live list. Otherwise two presses within 2000 ms exit. Example: a
     * press at 10,000 ms shows the toast; one at 11,500 (1,500 apart) dismisses the popup and
     * finishes; one at 12,500 instead would show the toast again. The repeat-count check ignores
     * auto-repeat.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if(mLiveLl != null && mLiveLl.getVisibility() == View.VISIBLE){
                mLiveLl.setVisibility(View.GONE);
            }else if(System.currentTimeMillis() - lastTime > 2000){
                lastTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            }else{
                if(pw != null){
                    pw.dismiss();
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static int buttonCancle = 0;
    /**
     * Package size found by setUpdatePackageSize; stays 0 if that request failed.
     */
    public static long updateLength = 0;

    /**
     * Dispatches on msg.what and returns false for every code.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {

            // An empty "con" counts as 0; any other value is parsed as an integer, and 1
            // suppresses the popup.
            SharedPreferences sharedPreferences = getSharedPreferences("bd",
                    Context.MODE_PRIVATE);
            String con = sharedPreferences.getString("con", "");
            if("".equals(con)){
                num = 0;
            }else {
                num = Integer.valueOf(con);
            }
            if (num!=1) {
                if (StartActivity.updateStatus != 0&&!MainGroupActivity.this.isFinishing()) {
                    //updateStatus=2:需要强制更新；
                    //updateStatus=1:不需要强制更新;
                    showUpdateDialog(FileUtil.getNetWork(MainGroupActivity.this) == 1,StartActivity.updateStatus == 2);
                }
            }
        } else if (msg.what == 3) {
            // Runs 2 s after onCreate; onDestroy unregisters whichever of these receivers were
            // created.
            netReceiver = new NetWorkStatusChangeReceiver();
            registerReceiver(netReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            mUpdateReceiver = new UpdateReceiver();
            registerReceiver(mUpdateReceiver, new IntentFilter(UPDATE_FILTER));
        } else if (msg.what == 4) {
            refreshIconMsgCount();
        } else if (msg.what == 5) {
            refreshLoginOutMsgCount();
        } else if (msg.what == 6) {
            // The flag is cleared first so a later resume does not open the notices again; the
            // notices open only when a user id exists.
            getIntent().putExtra("isToMessage", false);
            if (AbleApplication.userId != null) {
                Intent intent = new Intent(MainGroupActivity.this, MessageNoticeActivity.class);
                startActivity(intent);
            }
        } else if (msg.what == 7) {
            // Reply to getZoomInfo. A missing rt, a null isEnter, missing counts or a full room
            // all fall back to the normal entry through toActivity(intent). isEnter 1 joins the
            // meeting directly.
            msg.arg1 = -1;
            String body = msg.obj.toString();
            LiveAndVirtualListFragment.ZoomResponse zr = new Gson().fromJson(body, LiveAndVirtualListFragment.ZoomResponse.class);
            Intent intent = new Intent();
            if(zr==null ||zr.rt== null){
                toActivity(intent);
                startActivity(intent);
                return false;
            }
            if(zr.rt.isEnter != null) {
                int isEnter = zr.rt.isEnter;
                final String meetingId = zr.rt.meetingId;

                if(isEnter==1){
                    zhumuUtils.joinZhuMuMeeting(meetingId);
                }else if(zr.rt.currentCount != null && zr.rt.totalCount != null) {
                    // Example: currentCount 30 and totalCount 50 show the prompt; 50 and 50 fall
                    // back to normal entry.
                    if (zr.rt.currentCount < zr.rt.totalCount) {
                        new MyAlertDialog.Builder(MainGroupActivity.this).setTitle("温馨提示").setMessage("欢迎进入直播互动区，" +
                                "你可以与老师近距离视频语音互动，还可以举手提问题哦").setButtonColor(R.color.small_black, -1, R.color.common).setGravity(Gravity.LEFT).setPositiveButton("取消", null).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Only the "我知道了" button signs in and joins; the "取消" button has
                                // no listener. The sign-in reply is message 8.
                                signPost(String.valueOf(live.liveId), live.recruitId);
                                zhumuUtils.joinZhuMuMeeting(meetingId);
                            }
                        }).show();
                    } else {
                        toActivity(intent);
                        startActivity(intent);
                    }
                } else {
                    toActivity(intent);
                    startActivity(intent);
                }


            }else{
                toActivity(intent);
                startActivity(intent);
            }
        }else if(msg.what == 8){
            msg.arg1 = -1;
        }else if(msg.what == 9){
            // sure is the button of the latest dialog. At 0 it turns green, becomes enabled and
            // drops the seconds suffix.
            sure.setText(messCheck+"("+second+"s)");
            if(second == 0){

                sure.setTextColor(Color.parseColor("#17B592"));
                sure.setEnabled(true);
                sure.setText(messCheck);
            }
        }else if(msg.what == 10){
            Ticket t = new Gson().fromJson(msg.obj.toString(), Ticket.class);
            // The ticket is saved only when rt is non-empty; otherwise onCreate requests it again
            // on the next launch.
            if(t!=null&&!TextUtils.isEmpty(t.rt)){
                AbleApplication.config.setTicket("ticket",t.rt);
            }
        }else if (msg.what == 11) {// 正常请求数据
            // Keeps courses whose examStartTime parses and lies more than 1 s ahead. Now is
            // formatted and parsed again, so it drops its milliseconds. Example: now 10:00:00.700
            // becomes 10:00:00; an exam at 10:00:02 (2,000 ms ahead) is kept, one at 10:00:01
            // (1,000 ms) is not. Unparseable times are skipped.
            CourseListActivity.DoClassCourseJson dccJson = BaseUtil.gson.fromJson(msg.obj.toString(), CourseListActivity.DoClassCourseJson.class);
            if (dccJson.rt != null && dccJson.rt.size() > 0) {
                ArrayList<RecruitList > recruitLists = new ArrayList<RecruitList>();
                for(int i = 0 ;i< dccJson.rt.size();i++){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if(!TextUtils.isEmpty(dccJson.rt.get(i).examStartTime)){
                        Date d1 = null;
                        try {
                            d1 = sdf.parse(dccJson.rt.get(i).examStartTime);
                            String s2= sdf.format(new Date(System.currentTimeMillis()));
                            Date d2 = sdf.parse(s2);
                            if(d1.getTime() > d2.getTime()&& (d1.getTime()-d2.getTime() > 1000)){
                                recruitLists.add(dccJson.rt.get(i));
                            }

                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }



                    }
                }
                // CourseListActivity opens only if at least one course passed the filter.
                if(recruitLists != null && !recruitLists.isEmpty()){
                    Intent intent1 = new Intent(MainGroupActivity.this,CourseListActivity.class);
                    intent1.putExtra("list",recruitLists);
                    startActivity(intent1);
                }

            }
        } else if (msg.what == 12) {
            // The time and raw body are cached before parsing, so even an unparseable body is
            // stored. A parse failure leaves the response null, which sets the badge to 0; an rt
            // of 0 does the same.
            AbleApplication.config.setTime("my_page_newMessageCountTime", System.currentTimeMillis());
            AbleApplication.config.setUser("my_page_newMessageCountString", msg.obj.toString());
            MyFunctionFragment.MsgUnreadCountResponse msgUnreadCountResponse = null;
            try {
                msgUnreadCountResponse = BaseUtil.gson.fromJson(msg.obj.toString(), MyFunctionFragment.MsgUnreadCountResponse.class);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
            if (msgUnreadCountResponse != null && msgUnreadCountResponse.rt > 0) {
                bottom.setUnreadMsgCount(4, msgUnreadCountResponse.rt);
            } else {
                bottom.setUnreadMsgCount(4, 0);
            }
        }
        return false;
    }
    /**
     * Sends the sign-in request through StudyUtil; the reply is handled as message 8.
     */
    public void signPost(String liveCourseId, String recruitId){
        StudyUtil.signPost(handler,hashMap,liveCourseId,recruitId,8);
    }


    // 更新包下载进度的广播接收器
    public class UpdateReceiver extends BroadcastReceiver{
        private int progress;
        @Override
        public void onReceive(Context context, Intent intent) {
            if(pw != null && pw.isShowing() && mUpdateProgress != null){
                final String installPath = intent.getStringExtra("apkName");
                // An incoming 10 while the stored value is 95 is ignored and 95 is kept. A
                // broadcast carrying apkName always forces 100.
                if(progress==95&&intent.getIntExtra("progress", 0)==10){
                }else {
                    progress = intent.getIntExtra("progress", 0);
                }
                if(installPath != null){
                    progress = 100;
                }
                mUpdateProgress.setProgress(progress);
                if(mProgressNum.getVisibility() != View.VISIBLE){//显示mProgressNum
                    mProgressNum.setVisibility(View.VISIBLE);
                }
                if(updatePackageSize < intent.getLongExtra("length",0)){
                    updatePackageSize = intent.getLongExtra("length",0);
                    String fileSize = Formatter.formatFileSize(MainGroupActivity.this, updatePackageSize);
                    mUpdateSize.setText("本次更新约"+ fileSize);
                }
                // At 100 with an apk path the percentage text becomes a tappable "去安装"; otherwise
                // it shows the number, e.g. 42 becomes "42%", and stays unclickable.
                if(progress==100&&installPath!=null) {
                    mProgressNum.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File apkfile = new File(installPath);
                            // A tap does nothing when the downloaded file no longer exists.
                            if (!apkfile.exists()) {
                                return;
                            }
                            // 通过Intent安装APK文件
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // NEW_TASK starts the installer as its own task; the read grant lets
                            // it open the Uri from FileUtil.getInstallUri.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.setDataAndType(FileUtil.getInstallUri(MainGroupActivity.this, apkfile), "application/vnd.android.package-archive");
                            // This broadcast reaches this receiver again with apkName, forcing 100
                            // so the popup stays in the install state.
                            sendBroadcast(new Intent(UPDATE_FILTER).putExtra("apkName",installPath));
                            startActivity(i);
                        }
                    });
                    mProgressNum.setText("去安装");
                    mProgressNum.setClickable(true);
                    mProgressNum.setEnabled(true);
                } else {
                    mProgressNum.setText(progress + "%");
                    mProgressNum.setClickable(false);
                    mProgressNum.setEnabled(false);
                }

            }
        }
    }
}
