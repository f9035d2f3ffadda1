/*
 * Wraps a VideoView for replaying a course video and drives play, pause, stop and resume through
 * numbered messages on a Handler bound to the constructing thread's looper, which is also given to
 * the connectivity receiver and the buffering dialog. videoPlay stores the URL and either forwards
 * a message code or starts two pooled background loops. One loop compares positions a second apart
 * to set isSmooth and restore a saved position after a stop. The other reports each second of
 * advancing playback to the listener. Positions past one second are saved in Config under the user
 * id plus URL. getView must run before videoPlay, because most methods and both loops act only
 * when videoView exists.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.utils.Config;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyDialog;

import java.util.Date;

/**
 * 本地文件播放辅助类
 */
public class LiveReplayVideoLocal {
    private Context context;
    private WifiBroadCastReceiver wifiReceiver;
    private MyDialog mWifiStatDialog;// 点播wifi缓冲弹窗
    private VideoView videoView;
    private boolean isPlay=false;
    private boolean isRun=true;
    private boolean liveSign=false;
    private boolean isCountTime=false;
    private LiveReplayListener liveReplayListener;
    private int isAttendance;
    private int isDoAttendance;
    private int currentPosition=0;
    private Config config;
    private int showNum=0;
    private long mCurrentTime=0;
    /**
     * Two timestamps filled alternately by message 0 according to showNum's parity, so their
     * difference is the gap between the two latest code-0 messages.
     */
    private long[] t=new long[2];
    private String videoUrl;
    /**
     * Each message's what code selects an action; messages come from the receiver, the dialog,
     * videoPlay and the timing loop.
     */
    public Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
                // Before a URL is set, every code goes to setUrlCallBack instead, so no branch
                // below touches videoView.
                if(videoUrl==null){//当点播列表为空时
                    liveReplayListener.setUrlCallBack(msg.what);
                    return;
                }
                switch (msg.what) {
                    case 27:
                        liveReplayListener.playStatBackSave();
                        break;
                    case 26:
                        AbleApplication.isFirstPlay=true;
                        // The dialog gets this handler so its choices come back here as codes.
                        mWifiStatDialog.showWifiStatDialog(LiveReplayVideoLocal.this.handler);
                        currentPlayPosition=videoView.getCurrentPosition();
                        // The position is read before stopPlayback, which ends the current
                        // playback.
                        liveReplayListener.stopStatBackSave(currentPlayPosition);
                        videoView.stopPlayback();
                        // isStop makes the timing loop seek back to the saved position once
                        // playback advances again.
                        isStop=true;
                        isPlay=false;
                        isFirstLoad=true;
                        dialogIsShow=true;
                        break;
                    case 25:
                        if(!isSmooth){
                            AbleApplication.isFirstShowToast=true;
                        }
                        break;
                    case 24:
                        currentPlayPosition=videoView.getCurrentPosition();
                        // Only positions past 1000 ms are saved; a later restore falls back to a
                        // default of 1000 when nothing is stored.
                        if(currentPlayPosition > 1000){
                            config.setInt(AbleApplication.userId+videoUrl,currentPlayPosition);
                        }
                        isPlay=false;
                        isFirstLoad=true;
                        isStop=true;
                        dialogIsShow=false;
                        break;
                    case 23:
                        // Reloads the path, so playback restarts from the beginning unless the
                        // timing loop later seeks because isStop is set.
                        videoView.setVideoPath(videoUrl);
                        videoView.start();
                        isPlay=true;
                        dialogIsShow = false;
                        liveReplayListener.continuePlayCallBack();
                        break;
                    case 1:
                        // After a stop isFirstLoad is true and the path is reloaded; after a pause
                        // the view simply resumes.
                        if (!isPlay) {
                            if (isFirstLoad) {
                                videoView.setVideoPath(videoUrl);
                                videoView.start();
                                isFirstLoad = false;
                            } else {
                                videoView.start();
                            }
                        }
                        if (dialogIsShow) {
                            mWifiStatDialog.dismiss();
                        }
                        isPlay=true;
                        break;
                    case 22:
                        currentPlayPosition=videoView.getCurrentPosition();
                        if(currentPlayPosition > 1000){
                            config.setInt(AbleApplication.userId+videoUrl,currentPlayPosition);
                        }
                        videoView.pause();
                        isPlay=false;
                        break;
                    case 0:
                        // Ignored while isFirstShow is set, which lasts from videoPlay's immediate
                        // start until the timing loop first sees the position advance.
                        if(!isFirstShow){
                            currentPlayPosition=videoView.getCurrentPosition();
                            if(currentPlayPosition > 1000){
                                config.setInt(AbleApplication.userId+videoUrl,currentPlayPosition);
                                liveReplayListener.stopStatBackSave(currentPlayPosition);
                            }
                            showNum++;
                            mCurrentTime=new Date().getTime();
                            // Example: the first code 0 at time T gives showNum 1 and t[1]=T,
                            // t[0]=0, so the gap exceeds 3000 and the dialog shows; a second one
                            // at T+2000 gives t[0]=T+2000, a gap of 2000, so no dialog.
                            if(showNum%2 == 0){
                                t[0]= mCurrentTime;
                            }else {
                                t[1]= mCurrentTime;
                            }
                            if(Math.abs(t[0]-t[1])>3000){
                                mWifiStatDialog.showWifiStatDialog(LiveReplayVideoLocal.this.handler);
                            }
                            videoView.stopPlayback();
                            isStop=true;
                            isPlay=false;
                            isFirstLoad=true;
                            dialogIsShow=true;
                        }
                        break;

                }

        }

    };
    private boolean isFirstLoad;
    private boolean isFirstShow;

    /**
     * Builds the dialog, receiver and Config once; the receiver holds the handler, but receiving
     * starts only after resgist.
     */
    public LiveReplayVideoLocal(Context context, LiveReplayListener liveReplayListener, int isAttendance, int isDoAttendance, boolean liveSign) {
        this.context=context;
        this.liveReplayListener=liveReplayListener;
        this.isAttendance=isAttendance;
        this.isDoAttendance=isDoAttendance;
        this.liveSign=liveSign;
        mWifiStatDialog=new MyDialog(context);
        wifiReceiver=new WifiBroadCastReceiver(handler);
        config=new Config(context);
    }

    public void resgist(){
        IntentFilter filter = new IntentFilter();
        // unregist must later be called on the same context to release this registration.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(wifiReceiver, filter);
    }

    public View getView(MediaController mController){
        // Each call creates a new VideoView and replaces the field, so later calls act on the
        // newest view.
        videoView = new VideoView(context);
        videoView.setMediaController(mController);
        return videoView;
    }

    public void playWithMobileNet(){
        // Restarts from the path; isFirstLoad false means a later code 1 resumes instead of
        // reloading.
        videoView.setVideoPath(videoUrl);
        videoView.start();
        isPlay=true;
        dialogIsShow = false;
        isFirstLoad=false;
    }

    public void stopWithMobileNet(){
        videoView.pause();
        isPlay=false;
    }
    private boolean dialogIsShow=false;
    private int currentPosition1=0;
    private int currentPlayPosition=0;
    /**
     * Loops while isRun, sleeping a second per pass; getCurrentTime returns 0 when not playing, so
     * a paused or stopped view counts as not smooth.
     */
    private void startCountTime() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        if (videoView != null) {
                            currentPosition1=getCurrentTime();
                            Thread.sleep(1000);
                            currentPosition=getCurrentTime();
                            // Example: samples of 5000 then 6000 give a positive gap and set
                            // isSmooth; 6000 then 6000 clears it.
                            if(currentPosition > 1 && currentPosition - currentPosition1 > 0){
                                isSmooth=true;
                                if(isFirstShow){
                                    isFirstShow=false;
                                    // On the first advance after videoPlay, a network type of 2
                                    // posts code 26, which stops playback and shows the dialog.
                                    if(FileUtil.getNetWork(context)==2){
                                        handler.sendEmptyMessage(26);
                                    }
                                }
                                if(isStop){
                                    isStop=false;
                                    int historyPosition=config.getInt(AbleApplication.userId+videoUrl,1000);
                                    videoView.seekTo(historyPosition);
                                    // Code 27 lets the listener record that playback has resumed,
                                    // via playStatBackSave on the handler's thread.
                                    handler.sendEmptyMessage(27);
                                }
                            }else {
                                isSmooth=false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private int getCurrentTime() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                return videoView.getCurrentPosition();
            }
        }
        return 0;
    }
    private boolean isSmooth=false;
    private boolean isStop=false;
    /**
     * Each countPlayTime call bumps this; older loops see a mismatch and exit after their current
     * sleep, so only the newest loop keeps reporting.
     */
    private volatile int countGeneration=0;
    /**
     * 统计播放时间
     */
    public void countPlayTime(){
        final int generation=++countGeneration;
        ThreadPoolUtils.execute(new Runnable() {
            private int currentPosition1;
            private int currentPosition;
            @Override
            public void run() {
                // Also exits once isCountTime is false, so without the attendance conditions in
                // videoPlay the loop ends at once.
                while (isCountTime && generation==countGeneration){
                    try {
                        currentPosition1=getCurentPlayTime();
                        Thread.sleep(1000);
                        // isPlay is read after the sleep, so pausing mid-second drops that second.
                        if(isPlay){
                            currentPosition=getCurentPlayTime();
                            if(currentPosition > 1){
                                if(currentPosition-currentPosition1 >0){
                                    // Reports one unit per second in which the position moved
                                    // forward past 1 ms.
                                    liveReplayListener.timeCallBackSave(1);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 点播播放
     */
    public void videoPlay(String videoUrl, boolean isResetUrl, int code) {
        // The URL is stored first so the handler's null check passes for the code sent below.
        this.videoUrl = videoUrl;
        if (isResetUrl) {
            handler.sendEmptyMessage(code);
        } else {
            if (videoView != null) {
                isRun=true;
                startCountTime();
                if(isAttendance == 1 && isDoAttendance==0 && !liveSign){ //是否启动播放时长统计
                    // countPlayTime's loop requires this flag, so attendance counting happens only
                    // under these conditions.
                    isCountTime=true;
                }
                // With a network type of 2, playback starts at once and isFirstShow makes the
                // handler ignore code 0 until the timing loop sees progress.
                if(FileUtil.getNetWork(context)==2){
                    isFirstShow=true;
                    videoView.setVideoPath(videoUrl);
                    videoView.start();
                    isFirstLoad = false;
                }
                // These resets run in every case: isPlay false and isFirstLoad true make the next
                // code 1 reload the path and start it.
                isPlay = false;
                isFirstLoad = true;
                countPlayTime();
            }
        }
    }

    public void videoResume() {
        if (videoView != null) {
            videoView.start();
            isPlay = true;
        }
    }

    /**
     * 暂停
     */
    public void videoPause() {
        if (videoView != null) {
            videoView.pause();
            isPlay = false;
        }
    }

    /**
     * 停止播放
     */
    public void videoStop() {
        if (videoView != null) {
            videoView.stopPlayback();
            isPlay = false;
        }
    }

    /**
     * 销毁资源
     */
    public void videoDestroy() {
        // Cleared before the null check so the timing loop ends even when no view exists.
        isRun=false;
        if (videoView != null) {
            isCountTime=false;
            videoStop();
        }
    }

    public void unregist(){
        context.unregisterReceiver(wifiReceiver);
    }

    public void videoSeekTo(int time){
        if(videoView != null){
            videoView.seekTo(time);
            // isPlay is set without starting the view; counting still needs the view to be
            // playing, because getCurentPlayTime returns 0 otherwise.
            isPlay = true;
        }
    }

    public int getCurentPlayTime(){
        // Exceptions from the view are caught and reported as position 0, the same as not playing.
        try {
            if(videoView!=null){
                if(videoView.isPlaying()){
                    return videoView.getCurrentPosition();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getVideoTime(){
        if(videoView!=null){
            // The duration is returned only while playing; otherwise the result is 0.
            if(videoView.isPlaying()) {
                return videoView.getDuration();
            }
        }
        return 0;
    }
}
