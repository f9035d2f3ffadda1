/*
 * Shows a paged, pull-to-refresh list of replay entries and sends a tap on one video to
 * RePlayNewActivity, sometimes after a prompt or a code check. getLiveReplayList posts the user, a
 * page number and the page size through ThreadPoolUtils, and the reply comes back to handleMessage
 * as what 1, which appends the page and advances pageNo. A login-status broadcast and
 * onActivityResult both restart loading from page zero. Video taps reach onClick with an
 * "index1-index2" view tag. The static isBackRefresh and isOnFooterRefresh fields are shared by
 * every instance and limit repeated refreshes and footer loads.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.livecourse.adapter.LiveRepalyAdapter;
import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveReplayFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Endpoint for the replay list; each request sends userId, a 1-based page and pageSize.
     */
    private String urlReplayList = IP.HXAPP+"/appstudent/student/live/getLiveBackList";

    private MyListView listView;
    private LiveRepalyAdapter adapter;
    /**
     * Entry picked by the last valid tap, read again when the prompt's positive button is pressed.
     */
    private LiveSystemInfo liveReplayInfo;
    /**
     * Entry index and video index parsed from the tapped view's tag, kept so the positive-button
     * branch of onClick can reuse them.
     */
    private int index1;
    private int index2;
    private BroadcastReceiver isLoginReceiver;
    private ArrayList<LiveSystemInfo> replayInfos;
    private MyAlertDialog signDialog;
    private TextView noLive;
    private MyAlertDialog codeDialog;
    private Dialog examDialog;
    private String mess;
    private CustomDialog customDialog;
    private TextView sure;



    /**
     * Counts results returned through onActivityResult since the last finished load; only the
     * first one refreshes, and handleMessage resets it to 0.
     */
    public static int isBackRefresh = 0;
    /**
     * True while a page request is pending; the footer listener skips loading while it is set, so
     * footer taps cannot stack requests.
     */
    public static boolean isOnFooterRefresh = false;
    private final int code1 = 1;

    /**
     * Pages loaded so far, 0 meaning none; the request asks for pageNo + 1, so after two full
     * pages the next call sends page 3.
     */
    private int pageNo = 0;
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replayInfos = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_replay_fragment, container, false);
        listView = (MyListView) view.findViewById(R.id.lv);
        noLive = (TextView) view.findViewById(R.id.noLive);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the rest are shifted by one, so list row 1 maps to
                // replayInfos index 0.
                if (position != 0) {
                    LiveSystemInfo replayInfo = replayInfos.get(position - 1);
                    // An entry with no backVideos cannot expand; otherwise the tap toggles
                    // isExpand and redraws.
                    if (replayInfo.backVideos == null) {
                        cancelToast(-1);
                        showToast("暂无重播视频，请耐心等待老师上传");
                    } else {
                        replayInfos.get(position - 1).isExpand = !replayInfo.isExpand;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        listView.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                if (!isOnFooterRefresh)
                    getLiveReplayList();
            }
        });
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from the first page; handleMessage clears the old
                // rows when the reply for pageNo 0 arrives.
                pageNo = 0;
                getLiveReplayList();
            }
        });
        adapter = new LiveRepalyAdapter(getActivity(),this, replayInfos);
        listView.setAdapter(adapter);
        listView.doRefresh();

        // onCreateView can run again for the same fragment, so a receiver from an earlier view is
        // unregistered before a new one replaces it, which avoids double delivery.
        if (isLoginReceiver != null) {
            ctx.unregisterReceiver(isLoginReceiver);
        }
        isLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Logged in: show the list and reload from page one. Logged out: empty the data
                // and hide the list.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (AbleApplication.userId != null) {
                        listView.setVisibility(View.VISIBLE);
                        pageNo = 0;
                        getLiveReplayList();
                    } else {
                        replayInfos.clear();
                        listView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        Action.setLoginStatusChangeReceiver(ctx,isLoginReceiver);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onStop() {
        //停止时，dismiss掉对话框
        if (signDialog != null) {
            signDialog.dismiss();
            signDialog = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isLoginReceiver != null) {
            ctx.unregisterReceiver(isLoginReceiver);
        }
    }

    private void showDialog(String title, int action, Object tag, boolean isStartTime, CharSequence... msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The dialog is built once and reused; this fragment is its positive-button listener,
            // so confirming lands in onClick's positiveButton branch.
            if (customDialog == null) {
                customDialog = new CustomDialog(ctx).setBackgroundColor(getResources().getColor(android.R.color.white)).setOnPositiveButtonClickListener(this);
                customDialog.setCancelable(true);
                customDialog.setCanceledOnTouchOutside(false);
            }
            customDialog.setShowTime(5);
            customDialog.show(title, action, tag, isStartTime, msg);
        }
    }

    private void getLiveReplayList() {
        // With no user id nothing is requested: the login prompt opens and the refresh indicator
        // is stopped so it does not keep spinning.
        if (AbleApplication.userId == null) {
            go2Login();
            listView.onRefreshComplete();
        } else {
            // Set before the request goes out and cleared in handleMessage once the reply, or a
            // message with arg1 1, is handled.
            isOnFooterRefresh = true;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("page", (pageNo + 1) + "");
            hashMap.put("pageSize", pageSize + "");
            ThreadPoolUtils.execute(handler, urlReplayList, hashMap, 1, 1);
        }
    }

    /**
     * 未登陆前往登陆提示框
     */
    private void go2Login() {
        new MyAlertDialog.Builder(ctx).setMessage("你还未登录，是否现在去登录?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent();
                it.setClass(ctx, LoginActivity.class);
                // Request code 101 is matched in onActivityResult, where result code 99 marks the
                // login and reloads.
                startActivityForResult(it, 101);
            }
        }).setNegativeButton("取消", null).create().show();
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            listView.onRefreshComplete();
            // Setting arg1 to -1 keeps the arg1 checks at the end of this method from acting on a
            // list reply that was already handled.
            msg.arg1 = -1;
            // A reply for page 0 replaces the list instead of adding to it.
            if (pageNo == 0) {
                replayInfos.clear();
            }
            LiveReplayResponse liveReplayR = gson.fromJson(msg.obj.toString(), LiveReplayResponse.class);
            if (liveReplayR != null && liveReplayR.rt != null && liveReplayR.rt.size() > 0) {
                // pageNo only advances when rows arrive. A short page marks the end: with pageSize
                // 10, a reply of 7 rows calls onLoadFinal, while 10 rows leaves the footer able to
                // load more.
                pageNo++;
                replayInfos.addAll(liveReplayR.rt);
                if (liveReplayR.rt.size() < pageSize) {
                    listView.onLoadFinal();
                } else {
                    listView.onLoadComplete();
                }
            } else {
                listView.onLoadFinal();
            }
            if (replayInfos.size() == 0) {
                noLive.setVisibility(View.VISIBLE);
            } else {
                noLive.setVisibility(View.GONE);
            }
            // A finished load resets the onActivityResult refresh gate and frees the footer for
            // the next page.
            isBackRefresh = 0;
            adapter.notifyDataSetChanged();
            isOnFooterRefresh = false;
        } else if (msg.what == 3) {

        } else if (msg.what == 80) {
            msg.arg1 = -1;
            // what 80 clears the stored liveReplay.liveId value; the key is prefixed with the user
            // id, so each account has its own entry.
            SharedPreferenceUtil.putString(AbleApplication.userId + "liveReplay.liveId", null, ctx);
        }
        // arg1 1 stops the refresh and resets both gates without touching the data; arg1 80
        // returns false and skips the base handler.
        if (msg.arg1 == 1) {
            isBackRefresh = 0;
            listView.onRefreshComplete();
            isOnFooterRefresh = false;
        }else if(msg.arg1 == 80){
            return false;
        }
        return super.handleMessage(msg);
    }

    /**
     * Gson target for the list reply; only rt, the entries of one page, is read here.
     */
    private class LiveReplayResponse {
        public ArrayList<LiveSystemInfo> rt;
        public long currentTime;
        private Integer isInnerSchool;
    }

    @Override
    public void onClick(View v) {
        // Positive button of the prompt from showDialog: marks the video as seen, then opens it
        // with the index1 and index2 saved by the tap that showed the prompt.
        if(v.getId() == R.id.positiveButton){
            // BACK_VIDEOID holds comma-separated "videoId-userId" pairs, for example "12-u1"
            // growing to "12-u1,15-u1"; a stored pair lets later taps on that video by that user
            // skip the prompt.
            String videoIdInfo = SharedPreferenceUtil.getString("BACK_VIDEOID", "", ctx);
            if(TextUtils.isEmpty(videoIdInfo)){
                SharedPreferenceUtil.putString("BACK_VIDEOID", liveReplayInfo.backVideos.get(index2).id + "-" + AbleApplication.userId, ctx);
            }else{
                SharedPreferenceUtil.putString("BACK_VIDEOID", videoIdInfo + "," + liveReplayInfo.backVideos.get(index2).id + "-" + AbleApplication.userId, ctx);
            }
            Intent it2 = new Intent();
            it2.putExtra("liveReplayInfo", liveReplayInfo);
            it2.putExtra("index2", index2);
            it2.putExtra("hasVideoSize", 0);
            it2.setClass(getActivity(), RePlayNewActivity.class);
            if(isAdded()){
                // Request code 80; the result returns through onActivityResult and may cause one
                // refresh.
                startActivityForResult(it2, 80);
            }
        }else if(TextUtils.isEmpty(AbleApplication.userId)){
            cancelToast(-1);
            go2Login();
        }else{
            // The tag reads "entry-video", so "2-0" picks the first video of the third entry;
            // indexes beyond the current data end the tap without action, as after a refresh
            // shrank the list.
            String[] indexs = v.getTag(R.id.tag_1).toString().split("-");
            index1 = Integer.parseInt(indexs[0]);
            index2 = Integer.parseInt(indexs[1]);
            if(index1 >= replayInfos.size() || index2 >= replayInfos.get(index1).backVideos.size()){
                return;
            }
            liveReplayInfo = replayInfos.get(index1);
            if(TextUtils.isEmpty(liveReplayInfo.backVideos.get(index2).storage)){
                cancelToast(-1);
                showToast("暂无上传资源");
            }
            else{
                // 根据是否观看直播，显示不同提示
                if(liveReplayInfo.studentInfo == null || liveReplayInfo.studentInfo.isCourseEnd == 1){
                    if(!TextUtils.isEmpty(liveReplayInfo.permissionMge)){
                        inputCodeDialog(liveReplayInfo, liveReplayInfo.permissionMge);
                    }else{
                        Intent it2 = new Intent();
                        it2.putExtra("liveReplayInfo", liveReplayInfo);
                        it2.putExtra("index2", index2);
                        it2.putExtra("hasVideoSize", 0);
                        it2.setClass(getActivity(), RePlayNewActivity.class);
                        if(isAdded()){
                            startActivityForResult(it2, 80);
                        }
                    }
                }else {
                    // Looks through the saved pairs for this video and user; a match opens the
                    // video right away without the prompt.
                    String videoIdInfo = SharedPreferenceUtil.getString("BACK_VIDEOID", "", ctx);
                    if(!TextUtils.isEmpty(videoIdInfo)){
                        String[] s = videoIdInfo.split(",");
                        if(s != null && s.length > 0){
                            for(int i=0; i<s.length; i++){
                                if(s[i].equals(liveReplayInfo.backVideos.get(index2).id + "-" + AbleApplication.userId)){
                                    if(examDialog != null){
                                        examDialog.dismiss();
                                        examDialog = null;
                                    }
                                    Intent it2 = new Intent();
                                    it2.putExtra("liveReplayInfo", liveReplayInfo);
                                    it2.putExtra("index2", index2);
                                    it2.putExtra("hasVideoSize", 0);
                                    it2.setClass(getActivity(), RePlayNewActivity.class);
                                    if(isAdded()){
                                        startActivityForResult(it2, 80);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    // Both flags 0 picks the message that replay earns no score; any other mix
                    // picks the 80% progress message.
                    if(liveReplayInfo.studentInfo.isWatchOnline == 0 && liveReplayInfo.studentInfo.isAgreeLeave == 0){
                        mess = "按照学校要求,本次见面课需要到指定教室上课,观看回放没有分数哦!";
                    }else{
                        mess = "观看本次直播或回放，进度达到80%就可获得见面课得分";
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        showDialog("温馨提示", 100, null, true, mess);
                    }
                }
            }
        }
    }

    /**
     * 验证码弹出框
     */
    private void inputCodeDialog(final LiveSystemInfo info,final String code) {
        final EditText etCode = new EditText(ctx);
        etCode.setHint("请输入验证码");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            etCode.setBackground(null);
        } else {
            etCode.setBackgroundDrawable(null);
        }
        final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Both buttons hide the soft keyboard and close the dialog, even after a wrong code, so
        // retrying needs a new tap.
        codeDialog = new MyAlertDialog.Builder(ctx).setView(etCode).setWidth(5).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imm.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
                codeDialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            private String valueCode;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                valueCode = etCode.getText().toString();
                // permissionMge is parsed as JSON into Code on each confirm, and the typed text
                // must equal its code field exactly before the entry opens.
                Code c = gson.fromJson(code.toString(), new TypeToken<Code>() {}.getType());
                if (!TextUtils.isEmpty(valueCode)) {
                    if (c.code.equals(valueCode)) {
                        Intent it2 = new Intent();
                        it2.putExtra("liveReplayInfo", info);
                        it2.putExtra("index2", index2);
                        it2.putExtra("hasVideoSize", 0);
                        it2.setClass(getActivity(), RePlayNewActivity.class);
                        if(isAdded()){
                            startActivityForResult(it2, 80);
                        }
                    } else {
                        showToast("验证码输入错误");
                    }
                } else {
                    showToast("请输入验证码");
                }
                imm.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
                codeDialog.dismiss();
            }
        }).create();
        codeDialog.show();
    }

    /**
     * Gson target for permissionMge; only its code field is read.
     */
    private class Code{
        private String code;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login result: mark the user as logged in and reload.
        if (requestCode == 101 && resultCode == 99) {
            AbleApplication.isLogin = true;
            listView.doRefresh();
        } else {
            // Several results arriving before a load finishes refresh only once, because
            // isBackRefresh is reset only in handleMessage.
            isBackRefresh += 1;
            if (isBackRefresh == 1)
                listView.doRefresh();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
