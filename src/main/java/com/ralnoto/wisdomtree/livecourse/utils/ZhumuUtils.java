/*
 * Wraps the Zhumu meeting SDK and a live-course info request for a caller that supplies a Context,
 * a Handler and a parameter map. The constructor starts SDK initialization with this object as
 * listener. Once initialization reports success, the object adds itself as meeting listener, and
 * joinZhuMuMeeting only acts when the SDK reports it is initialized. getZoomInfo reuses the
 * caller's map for its request. toActivity only fills an Intent for the replay player and does not
 * start it.
 */
package com.ralnoto.wisdomtree.livecourse.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivityOld;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.android.zhumu.ZmJoinMeetingOptions;
import com.android.zhumu.ZmMeetingService;
import com.android.zhumu.ZmMeetingServiceListener;
import com.android.zhumu.ZmSDK;
import com.android.zhumu.ZmSDKInitializeListener;

import java.util.HashMap;

public class ZhumuUtils implements ZmSDKInitializeListener,ZmMeetingServiceListener{

    private final String zoomInfoUrl = IP.HXAPP+"/appstudent/student/live/getZoomInfo";
    private Handler handler;
    private Context ctx;
    /**
     * Owned by the caller; getZoomInfo clears it, so any entries the caller left in it are lost.
     */
    private HashMap<String,String> hashMap;

    public ZhumuUtils(Context ctx, Handler handler,HashMap<String,String> hashMap){
        this.ctx = ctx;
        this.handler = handler;
        this.hashMap = hashMap;
        try {
            ZmSDK loginWeb = ZmSDK.getInstance();
            loginWeb.initSDK(ctx,"YOUR_APP_KEY","YOUR_APP_SECRET","launcher.zhumu.me",this);
        }catch (Exception e){}
    }

    /**
     * codeKey is passed twice to ThreadPoolUtils.execute, and the reply is meant to be matched by
     * that code in the handler given to the constructor.
     */
    public void getZoomInfo(int liveId,int codeKey,String method){
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("liveId", String.valueOf(liveId));
        ThreadPoolUtils.execute(handler,zoomInfoUrl, hashMap, codeKey, codeKey);
    }

    /**
     * Only fills the intent, so the caller must start it. codeKey travels under the
     * "isTestAccount" extra, and "from" is fixed at 2.
     */
    public void toActivity(Intent intent, int codeKey, LiveReplayInfo liveReplayInfo, int size) {
        // 设置回放页面及相应的参数
        intent.setClass(ctx, LiveSystemVideoPlayerActivityOld.class);
        intent.putExtra("liveInfo", liveReplayInfo);
        intent.putExtra("isTestAccount", codeKey);
        intent.putExtra("from", 2);
        intent.putExtra("size",size);
    }

    public void joinZhuMuMeeting(String meet_num){
        ZmSDK mZmSdk = ZmSDK.getInstance();
        // Before the SDK reports it is initialized this does nothing, with no callback or error to
        // the caller.
        if(mZmSdk.isInitialized()){
            ZmMeetingService mZmMeetingService = mZmSdk.getMeetingService();
            ZmJoinMeetingOptions zmJoinMeetingOptions = new ZmJoinMeetingOptions();
            // The display name passed to the meeting is the fixed string "ZM SDK", not anything
            // from the user.
            mZmMeetingService.joinMeeting(ctx, meet_num, "ZM SDK", zmJoinMeetingOptions);
        }
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
        Log.i("zhumu","onMeetingEvent, meetingEvent=" + meetingEvent + ", errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
        // Only this event and error pair gets an extra log line; nothing else in this class reacts
        // to meeting events.
        if (meetingEvent == 3 && errorCode == 4) {
            Log.i("zhumu","Version of ZmSDK is too low!");
        }
    }

    @Override
    public void onZmSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Listener registration happens only on errorCode 0, so after a failed init this object is
        // not added as meeting listener.
        if (errorCode == 0) {
            registerMeetingServiceListener();
        }
    }

    /**
     * @Description: 注册zoom 会议 监听
     */
    private void registerMeetingServiceListener() {
        ZmSDK mZmSDK = ZmSDK.getInstance();
        ZmMeetingService meetingService = mZmSDK.getMeetingService();
        if (meetingService != null) {
            meetingService.addListener(this);
        }
    }
}
