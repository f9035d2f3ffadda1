/*
 * Wraps a LeCloud on-demand player and reports watched seconds to a LiveReplayListener. The
 * constructor initialises LeCloud, and getView must then create the player, because videoPlay and
 * the guarded controls do nothing while lePlay is null. onStateChange keeps isPlay in step with
 * the player states. Two pool-thread loops poll once a second, and each reports one second only
 * while isPlay is true and the player reports state 2: startCountTime calls timeCallBack while
 * isRun holds, and countPlayTime calls timeCallBackSave while isCountTime holds. videoDestroy
 * clears both flags so each loop ends after its current sleep, then releases the player.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.Context;
import android.view.View;

import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;

public class LiveReplayVideoLeTV implements PlayerStateCallback {

    private VODPlayCenter lePlay;
    private Context context;
    /**
     * Set and cleared only by onStateChange; both counting loops read it.
     */
    private boolean isPlay = false;
    private boolean isRun = false;
    /**
     * When true, videoPlay leaves isCountTime false, so the playback-time loop exits as soon as it
     * starts.
     */
    private boolean liveSign = false;
    private boolean isCountTime = false;
    private LiveReplayListener liveReplayListener;
    private int isAttendance;
    private int isDoAttendance;

    public LiveReplayVideoLeTV(Context context,
                               LiveReplayListener liveReplayListener,int isAttendance,int isDoAttendance,boolean liveSign) {
        this.context = context;
        this.liveReplayListener = liveReplayListener;
        this.isAttendance = isAttendance;
        this.isDoAttendance = isDoAttendance;
        this.liveSign = liveSign;
        LeCloud.init(context);
    }

    public View getView() {
        // Each call builds a new player and registers this object for its state callbacks; the
        // returned view is the one to place in the layout.
        lePlay = new VODPlayCenter(context, true);
        lePlay.setPlayerStateCallback(this);
        return lePlay.getPlayerView();
    }

    // 计算上课时长
    private void startCountTime() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                while (isRun) {
                    try {
                        Thread.sleep(1000);
                        // 播放时（状态2），才会累计时间
                        if (getLeState() == 2 && isPlay) {
                            liveReplayListener.timeCallBack(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 计算播放时长
    public void countPlayTime() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                while (isCountTime) {
                    try {
                        Thread.sleep(1000);
                        // 播放时（状态2），才会累计时间
                        if (getLeState() == 2 && isPlay) {
                            liveReplayListener.timeCallBackSave(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void videoPlay(String letvId, String voideName) {

        if (lePlay != null) {
            // Captured before isCountTime can change, so countPlayTime is started only when its
            // loop was not already running. If isCountTime is still false, the new loop checks the
            // flag and exits at once.
            boolean countRunning = isCountTime;
            // Example: the first call with isAttendance 1, isDoAttendance 0 and liveSign false
            // starts both loops; a second call finds isRun and countRunning true and only plays
            // the new video.
            if (isAttendance == 1 && isDoAttendance == 0 && !isRun) {
                isRun = true;
                startCountTime();
            }
            if (isAttendance == 1 && isDoAttendance == 0 && !liveSign) {
                isCountTime = true;
            }
            lePlay.playVideo("YOUR_LECLOUD_USER_ID", letvId, "", "", voideName, true);
            if (!countRunning) {
                countPlayTime();
            }
        }
    }

    public void videoResume() {
        // State 0 also covers a missing player, so these controls are skipped before getView and
        // after videoDestroy.
        if (getLeState() != 0) {
            lePlay.resumeVideo();
        }
    }

    public void videoPause() {
        if (getLeState() != 0) {
            lePlay.pauseVideo();
        }
    }

    /**
     * 跳转到指定播放位置
     *
     * @param msec
     */
    public void videoSeekTo(int msec) {
        if (getLeState() != 0) {
            lePlay.seekTo(msec);
        }
    }

    /**
     * 获取当前视频播放时间
     *
     * @return int
     */
    public int getCurentPlayTime() {
        // Unguarded, so it needs a live player: call it after getView and before videoDestroy.
        return lePlay.getCurrentPosition();
    }

    /**
     * 获取视频总时间
     *
     * @return long
     */
    public long getVideoTime() {
        return lePlay.getTotalDuration();
    }

    public void videoStop() {
        if (getLeState() != 0) {
            lePlay.stopVideo();
        }
    }

    /**
     * Stops both counting loops before the player is released. lePlay is then nulled, so later
     * calls read state 0. When there is no player, only the counting loops are stopped.
     */
    public void videoDestroy() {
        isRun = false;
        isCountTime = false;
        if (lePlay != null) {
            lePlay.destroyVideo();
            LeCloud.destory();
            lePlay = null;
        }
    }

    // 没有播放器时视为空闲状态（0）
    private int getLeState() {
        int state = 0;
        if (lePlay != null) {
            state = lePlay.getCurrentPlayState();
        }
        return state;
    }

    @Override
    public void onStateChange(int playerState, Object... objects) {
        // States 2 and 7 set isPlay; 3, 5, 6 and -1 clear it; 0, 1 and 4 leave it unchanged.
        if (playerState == 2) {
            System.out.println("PLAYER_VIDEO_PLAY");
            isPlay = true;
        } else if (playerState == 7) {
            System.out.println("PLAYER_VIDEO_RESUME");
            isPlay = true;
        } else if (playerState == 4) {
            System.out.println("PLAYER_SEEK_FINISH");
        } else if (playerState == 3) {
            System.out.println("PLAYER_VIDEO_PAUSE");
            isPlay = false;
        } else if (playerState == 6) {
            System.out.println("PLAYER_STOP");
            isPlay = false;
        } else if (playerState == 0) {
            System.out.println("PLAYER_IDLE");
        } else if (playerState == 1) {
            System.out.println("PLAYER_INIT");
        } else if (playerState == 5) {
            System.out.println("PLAYER_VIDEO_COMPLETE");
            isPlay = false;
        } else if (playerState == -1) {
            System.out.println("PLAYER_ERROR");
            isPlay = false;
        }
    }
}
