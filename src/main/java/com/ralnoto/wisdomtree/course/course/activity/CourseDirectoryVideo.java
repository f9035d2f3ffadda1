/*
 * Wraps a VODPlayCenter video player for the course directory and adds a once-a-second counter of
 * watched time. The constructor starts a pooled background loop. While isRun is true, that loop
 * adds one to time each second the player reports state 2 and isPlay is set, then signals
 * videoHandler, which passes the count to the listener. onStateChange keeps isPlay in step with
 * the player's callbacks and forwards every state to the same listener. getView with creat true
 * must run before videoPlay, since it builds the player the control methods use.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;

import java.util.Set;

public class CourseDirectoryVideo implements PlayerStateCallback {
    private VODPlayCenter lePlay;
    private View playView;
    private OnCourseVideoListener ocvListener;
    /**
     * Cleared only through setIsRun; until then the counting loop keeps running, even after
     * videoDestory.
     */
    private volatile boolean isRun = false;
    /**
     * Seconds counted for the current video, reset by videoPlay; it is written by the background
     * loop and read on the handler's thread, hence volatile.
     */
    private volatile int time = 0;
    private Context context;
    private int tag = 0;
    /**
     * Set true on state 2 or 7 and false on 3, 6 or 5; other states leave it unchanged, so a seek
     * keeps counting or paused as before.
     */
    private volatile boolean isPlay = false;

    public CourseDirectoryVideo(Context context) {
        super();
        this.context = context;
        isRun = true;
        startCountTime();
    }

    public View getView(boolean isLocal, boolean creat) {
        if (creat) {
            // Tears down any earlier player before replacing it; with creat false the view from
            // the last creation is returned, or null if none was made.
            videoDestory();
            lePlay = new VODPlayCenter(context, isLocal);
            lePlay.setPlayerStateCallback(this);
            playView = lePlay.getPlayerView();
        }
        return playView;

    }

    public void setOnCourseVideoListener(OnCourseVideoListener ocvListener) {
        this.ocvListener = ocvListener;

    }

    public interface OnCourseVideoListener {
        void onLeVideoState(int state, Object... obj);

        void timeCallback(int time);
    }

    private void startCountTime() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        if (getLeState() == 2 && isPlay) {
                            time++;
                        }
                        // A tick is sent every second even when time did not change, so
                        // handleMessage repeats both checks before reporting.
                        videoHandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getLeState() == 2 && isPlay && ocvListener != null) {
                ocvListener.timeCallback(time);
            }
        }
    };

    public void videoPlay(String rtId, String title) {
        time = 0;
        lePlay.playVideo("YOUR_LECLOUD_USER_UNIQUE", rtId, "", "", title, false);
    }

    public void videoSeekTo(int time) {
        // State 0, also returned when no player exists, makes this and every other control method
        // below do nothing.
        if (getLeState() != 0) {
            lePlay.seekTo(time);
        }
    }

    public void videoResume() {
        if (getLeState() != 0) {
            lePlay.resumeVideo();
        }
    }

    public void videoPause() {
        if (getLeState() != 0) {
            lePlay.pauseVideo();
        }
    }

    public void videoStop() {
        if (getLeState() != 0) {
            lePlay.stopVideo();
        }
    }

    /**
     * Stops before destroying. The stop is skipped when the state is 0; the destroy is skipped
     * only when there is no player.
     */
    public void videoDestory() {
        videoStop();
        if (lePlay != null) {
            lePlay.destroyVideo();
        }
    }

    public void changeOrientation(int orientation) {
        if (getLeState() != 0) {
            // Landscape maps to 1 for the player and any other orientation to 2.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lePlay.changeOrientation(1);
            } else {
                lePlay.changeOrientation(2);
            }

        }
    }

    public int getLeTag1() {
        return tag;
    }

    public void setLeTag1(int tag) {
        this.tag = tag;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setIsRun(boolean isRun) {
        this.isRun = isRun;
    }

    public int getLeState() {

        if (lePlay == null) {
            return 0;
        }
        return lePlay.getCurrentPlayState();
    }

    public int getCurrent() {
        if (getLeState() == 0) {
            return 0;
        }
        return lePlay.getCurrentPosition();
    }

    public long getTotal() {
        if (getLeState() == 0) {
            return 0;
        }
        return lePlay.getTotalDuration();
    }

    /**
     * Returns null rather than an empty array when there is no player or it offers no rate types.
     */
    public Object[] getRate() {
        Object[] r = null;
        if (getLeState() != 0) {
            Set<String> rates = lePlay.getRateType();
            if (rates != null && rates.size() > 0) {
                r = rates.toArray();
            }
        }
        return r;

    }

    public void setRate(String rate) {
        if (getLeState() != 0) {
            lePlay.setDefinition(rate);
        }
    }

    @Override
    public void onStateChange(int state, Object... obj) {
        // Every state, including values not listed here, is still forwarded to the listener after
        // this chain.
        if (state == 2) {
            System.out.println("PLAYER_VIDEO_PLAY");
            isPlay = true;
        } else if (state == 7) {
            System.out.println("PLAYER_VIDEO_RESUME");
            isPlay = true;
        } else if (state == 4) {
            System.out.println("PLAYER_SEEK_FINISH");
        } else if (state == 3) {
            System.out.println("PLAYER_VIDEO_PAUSE");
            isPlay = false;
        } else if (state == 6) {
            System.out.println("PLAYER_STOP");
            isPlay = false;
        } else if (state == 0) {
            System.out.println("PLAYER_IDLE");
        } else if (state == 1) {
            System.out.println("PLAYER_INIT");
        } else if (state == 5) {
            System.out.println("PLAYER_VIDEO_COMPLETE");
            isPlay = false;
        } else if (state == -1) {
            System.out.println("PLAYER_ERROR");

        }

        if (ocvListener != null) {
            ocvListener.onLeVideoState(state, obj);
        }

    }
}
