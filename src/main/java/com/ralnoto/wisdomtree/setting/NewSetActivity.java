/*
 * Settings screen that lists account, playback, cache and version options and routes each tap
 * through onClick. Version state comes from two places: initview reads a "@_@"-joined record saved
 * in config under "message_newVersion", and a server reply arrives in handleMessage as what 1,
 * which rewrites that record and may open the update popup. The popup is built once into pw and
 * reused. Its download button broadcasts a start order, and the registered UpdateReceiver drives
 * the progress bar from UPDATE_FILTER broadcasts while pw is showing. Logout either clears the
 * session at once or first asks the server to drop the push token, then finishes in handleMessage
 * as what 2.
 */
package com.ralnoto.wisdomtree.setting;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.MemoryCache;
import com.ralnoto.wisdomtree.course.course.activity.OverseasActivity;
import com.ralnoto.wisdomtree.login.AppSystem;
import com.ralnoto.wisdomtree.login.ChangePasswordActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.service.DownLoadService;
import com.ralnoto.wisdomtree.utils.DataCleanManager;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.videocache.CacheSetActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Handles its own views' clicks and, through the overridden handleMessage, the replies of requests
 * sent with ThreadPoolUtils and the inherited handler.
 */
public class NewSetActivity extends BaseActivity implements OnClickListener {
    private ImageView back;
    private TextView exitlayout;

    private RelativeLayout changepsw, feedback, about, clearcache, invitestudents;

    /**
     * Endpoint asked for the latest version; appType and the installed versionCode go with it in
     * getNewVersion.
     */
    private final String urlNewVersion = IP.HXAPP + "/appstudent/appserver/admin/findNewVersion";
    /**
     * Endpoint called on logout with the user id, before the local session is cleared.
     */
    private final String deleJpushId = IP.HXAPP+"/appstudent/appserver/base/delAppTokenByUserId";
    /**
     * Gson type for StartActivity.Json, built once in initData; both the cached record and fresh
     * replies are parsed with it.
     */
    private Type versionType;
    private View autoplay;

    /**
     * Mirrors the "AUTO_PLAY" notice flag; the autoplay click flips this field and the stored flag
     * together so they stay equal.
     */
    private boolean isAuto;
    private PopupWindow pw;
    private TextView versionupdate;
    private TextView cacheNum;
    private Toast toast;
    /**
     * "1" when no phone is stored, "2" otherwise; onClick uses it to pick which phone screen to
     * open.
     */
    private String from;
    private RelativeLayout mChangePhoneNum;
    private TextView mPhoneNum;
    private View mNoPermissionLayout;
    private Button mGo2Setting;

    /**
     * Action the receiver listens for; the install click also broadcasts it with the apk path.
     */
    public static final String UPDATE_FILTER = "com.wisdomtree.updatereceiver";
    private BroadcastReceiver mUpdateReceiver;
    /**
     * Largest "length" extra seen so far; it only grows, so a smaller value in a later broadcast
     * leaves the shown size unchanged.
     */
    private long updatePackageSize;
    private TextView mUpdateSize;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_set);

		initData();
        initview();
        // Registered for the whole life of the activity and unregistered in onDestroy, so progress
        // updates arrive even before the popup exists; onReceive ignores them until pw is showing.
        mUpdateReceiver = new UpdateReceiver();
        IntentFilter mIntentFilter = new IntentFilter(UPDATE_FILTER);
        registerReceiver(mUpdateReceiver,mIntentFilter);
	}

    @Override
    protected void onResume() {

        // Re-read on every return so a phone bound in another screen shows up and from stays in
        // step with the label.
        if (mPhoneNum != null) {
            if (TextUtils.isEmpty(AbleApplication.config.getUser("phone"))) {
                from = "1";
                mPhoneNum.setText("未绑定");
            } else {
                from = "2";
                mPhoneNum.setText(AbleApplication.config.getUser("phone"));
            }
        }

        super.onResume();

        // Runs after each return, including from the system app-details page opened by the
        // go-to-setting button, so a grant made there unlocks the download button.
        checkUpdatePermission();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Only ever enables the button; if permission is still missing, the disabled state set by
     * checkReadAndWritePermission stays.
     */
    private void checkUpdatePermission() {
        if (pw != null && pw.isShowing()) {
            boolean hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission && mUpdateButton != null) {
                mUpdateButton.setTextColor(Color.parseColor("#4a8be9"));
                mNoPermissionLayout.setVisibility(View.GONE);
                mUpdateButton.setClickable(true);
                mUpdateButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against unregistering a receiver that was never created.
        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
        }
    }

    private void initData() {
        versionType = new TypeToken<StartActivity.Json>() {}.getType();
        // Autoplay counts as on when the flag has never been stored.
        isAuto = AbleApplication.config.getNotice("AUTO_PLAY",true);

    }

	private void initview() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

        exitlayout = (TextView) findViewById(R.id.exitlayout);
        exitlayout.setOnClickListener(this);
		changepsw = (RelativeLayout)findViewById(R.id.changepsw);
        changepsw.setOnClickListener(this);

        findViewById(R.id.cacheSetLayout).setOnClickListener(this);
        mChangePhoneNum = (RelativeLayout) findViewById(R.id.change_phone_num);
        mChangePhoneNum.setOnClickListener(this);
        mPhoneNum = (TextView) findViewById(R.id.phone_num);
        // Same label logic as onResume; it also runs here so the text is set before the first
        // resume.
        if (TextUtils.isEmpty(AbleApplication.config.getUser("phone"))) {
            from = "1";
            mPhoneNum.setText("未绑定");
        } else {
            from = "2";
            mPhoneNum.setText(AbleApplication.config.getUser("phone"));
        }
        autoplay = findViewById(R.id.autoplay);
        autoplay.setOnClickListener(this);
        if(isAuto){
            autoplay.setBackgroundResource(R.drawable.img_checkbox);
        }else {
            autoplay.setBackgroundResource(R.drawable.img_radio);
        }
        feedback = (RelativeLayout) findViewById(R.id.feedback);
        feedback.setOnClickListener(this);
        invitestudents = (RelativeLayout) findViewById(R.id.invite_students);
        invitestudents.setOnClickListener(this);
        invitestudents.setVisibility(View.GONE);
        about = (RelativeLayout) findViewById(R.id.about);
        about.setOnClickListener(this);
        versionupdate = (TextView) findViewById(R.id.versionupdate);
        versionupdate.setOnClickListener(this);
        clearcache = (RelativeLayout) findViewById(R.id.clearcache);
        clearcache.setOnClickListener(this);
        cacheNum = (TextView) findViewById(R.id.cacheNum);
        // If the size lookup throws, the label keeps its layout text.
        try {
            cacheNum.setText(DataCleanManager.getTotalCacheSize(NewSetActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Password change is offered only when a user id is set.
        if (AbleApplication.userId==null) {
            changepsw.setVisibility(View.GONE);
        }
        // The record has the form installedCode@_@serverCode@_@rawJson, as written in
        // handleMessage.
        String versionInfo = AbleApplication.config.getMessage("message_newVersion",null);
        if(!TextUtils.isEmpty(versionInfo)) {
            String[] versions = versionInfo.split("@_@");
            try {
                // Example: installed versionCode 57 and record "57@_@60@_@{...}" gives 57 < 60, so
                // a new version is flagged; a missing part or a non-number lands in the catch.
                if(AbleApplication.versionCode < Integer.parseInt(versions[1])) {
                    //有新版本
                    havaNewVersion(true);
                    // Filling updateContent here means a later version-row tap opens the popup
                    // directly instead of asking the server.
                    StartActivity.Json json = gson.fromJson(versions[2],versionType);
                    updateContent = json.rt.updateContent;
                }else {
                    //木有新版本
                    havaNewVersion(false);
                }
            }catch (Exception e) {
                e.printStackTrace();
                havaNewVersion(false);
            }
        }else {
            havaNewVersion(false);
        }

    }

    /**
     * Asks the server for the newest version; the 1 passed here matches the what value
     * handleMessage reads as the version reply.
     */
    private void getNewVersion() {
        HashMap<String,String> hashMap = new HashMap<String, String>();
        hashMap.put("appType","3");
        hashMap.put("oldVersion",""+AbleApplication.versionCode);
        ThreadPoolUtils.execute(handler, urlNewVersion, hashMap,1,1);
    }
    private final int code1 = 1;
    private final int code2 = 2;

    private TextView mUpdateButton;
    private ProgressBar mUpdateProgress;
    private TextView mProgressNum;

    /**
     * "-1" means no update text has been loaded yet; while it holds, a version-row tap sends a
     * fresh request instead of opening the popup.
     */
    private String updateContent = "-1";
    private void showUpdateDialog() {
        // Built only on the first call; later calls just show the same window again, so the update
        // text and the permission check are applied only once, and onResume re-checks the
        // permission later.
        if (pw == null) {
            View view =View.inflate(this,R.layout.umeng_update_dialog,null);
            // Full-screen, focusable popup with a transparent background, so it takes touches and
            // key events while shown and outside touches do not close it.
            pw = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            pw.setOutsideTouchable(false);
            pw.setFocusable(true);
            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mUpdateProgress = (ProgressBar) view.findViewById(R.id.update_progress_bar);
            mUpdateButton = (TextView) view.findViewById(R.id.umeng_update_id_ok);
            mProgressNum = (TextView) view.findViewById(R.id.progress_num);
            mUpdateSize = (TextView) view.findViewById(R.id.update_size);
            mGo2Setting = (Button) view.findViewById(R.id.go_to_setting);
            mNoPermissionLayout = view.findViewById(R.id.no_permission);
            TextView updateText = (TextView) view.findViewById(R.id.umeng_update_content);
            updateText.setText(updateContent);
            // Initial size comes from MainGroupActivity.updateLength; UpdateReceiver replaces it
            // when a larger length arrives.
            setUpdatePackageSize();
            initUpdateLayoutListener();

            checkReadAndWritePermission();

            // The wifi indicator is hidden when FileUtil.getNetWork returns 1.
            if(FileUtil.getNetWork(this) == 1){
                view.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);
            }
            view.findViewById(R.id.umeng_update_id_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
            //下载过程中退出dialog
            if(DownLoadService.isDownLoad){
                // While a download is running, the progress label stands in for the start button.
                mUpdateButton.setVisibility(View.GONE);
                mProgressNum.setVisibility(View.VISIBLE);
            }else {
                mUpdateButton.setVisibility(View.VISIBLE);
                mProgressNum.setVisibility(View.GONE);
            }
        }
        // Shown centred over the activity's decor view, both on first creation and on every reuse.
        pw.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
    }

    /**
     * Greys out and disables the download button and shows the no-permission panel until storage
     * write permission is granted; on API 23 and up it also asks for it at runtime with request
     * code 100.
     */
    private boolean checkReadAndWritePermission() {
        boolean flag = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!flag) {
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
            mUpdateButton.setTextColor(Color.parseColor("#d3d3d3"));
            mNoPermissionLayout.setVisibility(View.VISIBLE);
            mUpdateButton.setClickable(false);
            mUpdateButton.setEnabled(false);
        } else {
            mUpdateButton.setTextColor(Color.parseColor("#4a8be9"));
            mNoPermissionLayout.setVisibility(View.GONE);
            mUpdateButton.setClickable(true);
            mUpdateButton.setEnabled(true);
        }
        return flag;
    }

    private void initUpdateLayoutListener() {
        mUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ORDER_CODE 3 on the "DOWNLOAD_RECE" action is the order that starts the
                // download.
                intent.putExtra("ORDER_CODE",3);
                intent.setAction("DOWNLOAD_RECE");
                // DownLoadService.isDownLoad blocks a second start while a download is running;
                // the button is then swapped for the progress label.
                if(!DownLoadService.isDownLoad){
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
                // Opens this app's system details page, where the user can grant the storage
                // permission by hand.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",getPackageName(),null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    private void setUpdatePackageSize() {
        String size = Formatter.formatFileSize(getApplicationContext(),MainGroupActivity.updateLength);
        if (mUpdateSize != null) {
            mUpdateSize.setText("本次更新约" + size);
        }
    }

    /**
     * Sets the version row text, showing the installed versionName when nothing newer is known.
     */
    private void havaNewVersion(boolean havaNew){
        if(havaNew){
            versionupdate.setText("有新版本可用");
        }else {
            versionupdate.setText("已是最新版本" + "  " + AbleApplication.versionName);
        }
    }
	@Override
	public boolean handleMessage(Message msg) {
        if(msg.what == 1) {
            try {
                // A reply that fails to parse goes to the catch and is reported as up to date.
                StartActivity.Json json = gson.fromJson(msg.obj.toString(), versionType);
                msg.arg1=-1;
                // A null body or missing rt is treated as no update.
                if (json==null || json.rt==null) {
                    havaNewVersion(false);
                    cancelToast(-1);
                    showToast("已是最新版本！");
                }else {
                    //保存缓存信息
                    MemoryCache.getInstance().putCache(MemoryCache.MemoryKey.VERSION_INFO,json.rt);
                    // Saves the record in the format initview reads back, with the raw reply as
                    // the third part.
                    AbleApplication.config.setMessage("message_newVersion",AbleApplication.versionCode+"@_@"+json.rt.verCode+"@_@"+msg.obj.toString());

                    // Example: verCode 60 against installed 57 opens the popup with the new text;
                    // 57 or lower shows the up-to-date toast.
                    if (json.rt != null && json.rt.verCode > AbleApplication.versionCode) {
                        //有新版本
                        havaNewVersion(true);
                        updateContent = json.rt.updateContent;
                        showUpdateDialog();
                    } else {
                        //没有新版本
                        havaNewVersion(false);
                        cancelToast(-1);
                        showToast("已是最新版本！");
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                havaNewVersion(false);
                cancelToast(-1);
                showToast("已是最新版本！");
            }
        } else if (msg.what == 2) {
            // Server has handled the push-token removal; the same local logout steps as in
            // delJpushId follow.
            msg.arg1=-1;
            AppSystem.loginOut(this);
            if (MainGroupActivity.activityInstance != null) {
                MainGroupActivity.activityInstance.refreshNotLoginUI();
            }
            MainGroupActivity.isExit = true;
            startActivity(new Intent(this,MainGroupActivity.class));
            // Clears the stored "getSignCourse" value as part of logout.
            SharedPreferenceUtil.putString("getSignCourse",null,this);
        }
        if(msg.arg1 == 2) {

        }
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
        // One Intent serves every case; each branch sets its own target class before starting it.
        Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back: //返回
			finish();
			break;
        case R.id.clearcache:
            // Clearing runs for any label other than exactly "0.0KB"; afterwards the size is read
            // again so the label shows what is left.
            if (!cacheNum.getText().toString().equals("0.0KB")) {
                DataCleanManager.clearAllCache(NewSetActivity.this);
                try {
                    cacheNum.setText(DataCleanManager.getTotalCacheSize(NewSetActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toast = Toast.makeText(NewSetActivity.this, "清除成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                LinearLayout toastView = (LinearLayout) toast.getView();
                ImageView imageCodeProject = new ImageView(getApplicationContext());
                imageCodeProject.setImageResource(R.drawable.vote_uncheck);
                // A text toast has no view of its own from Android 11 (target 30) on: the system draws it.
                if (toastView != null)
                    toastView.addView(imageCodeProject, 0);
                toast.show();
            }else {
                toast = Toast.makeText(NewSetActivity.this, "无缓存",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            break;
        case R.id.cacheSetLayout:
            intent.setClass(NewSetActivity.this,CacheSetActivity.class);
            startActivity(intent);
            break;
        case R.id.autoplay:
            // Flips the icon, the field and the stored "AUTO_PLAY" flag in one step.
            if(isAuto){
                autoplay.setBackgroundResource(R.drawable.img_radio);
                isAuto=false;
                AbleApplication.config.setNotice("AUTO_PLAY",false);
            }else {
                autoplay.setBackgroundResource(R.drawable.img_checkbox);
                isAuto=true;
                AbleApplication.config.setNotice("AUTO_PLAY",true);
            }
            break;
		case R.id.feedback:  //问题反馈
            if(AbleApplication.userId==null) {
                showToast("请登录");
            }else {
                intent.setClass(this, WriteSuggestActivity.class);
                startActivity(intent);
            }
			break;
		case R.id.versionupdate:  //版本更新
            // No update text yet, so ask the server; otherwise reuse the known text and open the
            // popup.
            if ("-1".equals(updateContent)) {
                pd.show();
                getNewVersion();
            } else {
                showUpdateDialog();
            }

			break;
        case R.id.invite_students:
            intent.setClass(this, OverseasActivity.class);
            intent.putExtra("from","2");
            startActivity(intent);
            break;
        case R.id.about:
            intent.setClass(this, AboutWisdomActivity.class);
            startActivity(intent);
            break;
        case R.id.change_phone_num:
            // Relies on from, which initview and onResume keep in step with the stored phone.
            if ("1".equals(from)) {
                //未绑定，去验证
                intent.setClass(this, ChangePhoneNumSecondActivity.class);
            }else {
                //跳到绑定页面
                intent.setClass(this, BindingPhoneNumActivity.class);
            }

            startActivity(intent);
            break;
        case R.id.changepsw: //修改密码
            intent.setClass(this, ChangePasswordActivity.class);
            startActivity(intent);
            break;
        case R.id.exitlayout: //退出登录
            delJpushId();
            break;
		}
	}

    /**
     * Logs out. Without a push client id or user id the session is cleared at once; otherwise the
     * server call runs first and handleMessage's what 2 clears it.
     */
    private void delJpushId() {
        String code = null;
        try {
            // Any failure from the push SDK is swallowed and leaves code null, which takes the
            // immediate-logout path.
            code = PushManager.getInstance().getClientid(this);
        }catch (Exception e) {

        }
        if (TextUtils.isEmpty(code)||AbleApplication.userId==null) {
            AppSystem.loginOut(this);
            if (MainGroupActivity.activityInstance != null) {
                MainGroupActivity.activityInstance.refreshNotLoginUI();
            }
            MainGroupActivity.isExit = true;
            startActivity(new Intent(this,MainGroupActivity.class));
            SharedPreferenceUtil.putString("getSignCourse",null,this);
        }else {
            // The progress dialog is shown only while the activity is not finishing.
            if(!isFinishing()) {
                pd.show();
            }
            // The request map is shared rather than local, so entries from earlier requests are
            // dropped first.
            hashMap.clear();
            hashMap.put("version","6");
            hashMap.put("userId",AbleApplication.userId);
            ThreadPoolUtils.execute(handler, deleJpushId, hashMap,2,code2);
        }
    }

    /**
     * 返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the activity; the key event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Turns download broadcasts into progress-bar and label updates, but only while the update
     * popup is showing.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        /**
         * Persists across broadcasts, so each update is compared with the last value shown.
         */
        private  int progress;
        @Override
        public void onReceive(Context context, Intent intent) {
            if(pw!=null && pw.isShowing()) {
                if (mUpdateProgress != null) {
                    final String installPath = intent.getStringExtra("apkName");
                    // Example: after 95, a broadcast reporting 10 is ignored and the bar stays at
                    // 95; any other value replaces the stored progress.
                    if (progress == 95 && intent.getIntExtra("progress", 0) == 10) {
                    } else {
                        progress = intent.getIntExtra("progress", 0);
                    }
                    // An apkName extra means the file is ready, so the bar is forced to 100
                    // whatever progress says.
                    if (installPath != null) {
                        progress = 100;
                    }
                    mUpdateProgress.setProgress(progress);

                    if (mProgressNum.getVisibility() != View.VISIBLE) {
                        mProgressNum.setVisibility(View.VISIBLE);
                    }
                    if (updatePackageSize < intent.getLongExtra("length", 0)) {
                        updatePackageSize = intent.getLongExtra("length", 0);
                        String size = Formatter.formatFileSize(NewSetActivity.this, updatePackageSize);
                        mUpdateSize.setText("本次更新约" + size);
                    }

                    // Once complete, the label becomes a tappable install button; until then it
                    // shows the percent and ignores taps.
                    if (progress == 100 && installPath != null) {
                        mProgressNum.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File apkfile = new File(installPath);
                                if (apkfile.exists()) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    i.setDataAndType(FileUtil.getInstallUri(NewSetActivity.this, apkfile),
                                            "application/vnd.android.package-archive");
                                    // This same receiver also gets this broadcast, which keeps the
                                    // bar at 100 and the install label in place.
                                    sendBroadcast(new Intent(UPDATE_FILTER).putExtra("apkName", installPath));
                                    startActivity(i);
                                }
                            }
                        });
                        mProgressNum.setText("去安装");
                        mProgressNum.setClickable(true);
                        mProgressNum.setEnabled(true);
                    } else {
                        // Example: progress 42 shows "42%", with the label disabled until the
                        // download finishes.
                        mProgressNum.setText(progress + "%");
                        mProgressNum.setClickable(false);
                        mProgressNum.setEnabled(false);
                    }
                }
            }
        }
    }

}
