// Stand-in for the LeCloud VOD player SDK: no cloud or decoding; playVideo takes the video id and reports init, play, pause, seek, completion and stop to the callback on a clock.
package com.lecloud.skin.vod;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.lecloud.skin.PlayerStateCallback;
import com.letv.universal.iplay.PlayClock;

import java.util.Set;
import java.util.TreeSet;

public class VODPlayCenter {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PlayClock clock = new PlayClock();
    private final FrameLayout playerView;
    private final Set<String> rateTypes = new TreeSet<String>();
    private PlayerStateCallback callback;
    private int state = PlayerStateCallback.PLAYER_IDLE;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerStateCallback.PLAYER_VIDEO_PLAY && state != PlayerStateCallback.PLAYER_VIDEO_RESUME) {
                return;
            }
            if (clock.isAtEnd()) {
                clock.pause();
                setState(PlayerStateCallback.PLAYER_VIDEO_COMPLETE);
            } else {
                main.postDelayed(this, 500);
            }
        }
    };

    public VODPlayCenter(Context context, boolean isLocal) {
        playerView = new FrameLayout(context);
        playerView.setBackgroundColor(Color.BLACK);
        playerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setPlayerStateCallback(PlayerStateCallback callback) {
        this.callback = callback;
    }

    public View getPlayerView() {
        return playerView;
    }

    /**
     * The user and video ids name a cloud video, which is not here: it is reported initialised,
     * then playing, with no known length (so it never completes by itself).
     */
    public void playVideo(String uu, String vu, String checkCode, String payName, String title, boolean isPanoVideo) {
        main.removeCallbacksAndMessages(null);
        clock.setSource(null);
        setState(PlayerStateCallback.PLAYER_INIT);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state == PlayerStateCallback.PLAYER_INIT) {
                    clock.start();
                    setState(PlayerStateCallback.PLAYER_VIDEO_PLAY);
                    main.postDelayed(endCheck, 500);
                }
            }
        });
    }

    public void pauseVideo() {
        if (state == PlayerStateCallback.PLAYER_VIDEO_PLAY || state == PlayerStateCallback.PLAYER_VIDEO_RESUME) {
            clock.pause();
            setState(PlayerStateCallback.PLAYER_VIDEO_PAUSE);
        }
    }

    public void resumeVideo() {
        if (state == PlayerStateCallback.PLAYER_VIDEO_PAUSE) {
            clock.start();
            setState(PlayerStateCallback.PLAYER_VIDEO_RESUME);
            setState(PlayerStateCallback.PLAYER_VIDEO_PLAY);
            main.removeCallbacks(endCheck);
            main.postDelayed(endCheck, 500);
        }
    }

    /** To a position in seconds, the unit getCurrentPosition gives. */
    public void seekTo(int sec) {
        if (state != PlayerStateCallback.PLAYER_IDLE && state != PlayerStateCallback.PLAYER_STOP) {
            clock.seekTo(sec * 1000L);
            if (callback != null) {
                callback.onStateChange(PlayerStateCallback.PLAYER_SEEK_FINISH);
            }
        }
    }

    public void stopVideo() {
        if (state != PlayerStateCallback.PLAYER_IDLE) {
            main.removeCallbacksAndMessages(null);
            clock.pause();
            setState(PlayerStateCallback.PLAYER_STOP);
        }
    }

    public void destroyVideo() {
        main.removeCallbacksAndMessages(null);
        clock.setSource(null);
        state = PlayerStateCallback.PLAYER_IDLE;
        callback = null;
    }

    /** 1 portrait, 2 landscape: only the skin's layout changes, and there is no skin here. */
    public void changeOrientation(int orientation) {
    }

    public int getCurrentPlayState() {
        return state;
    }

    /** The position in whole seconds, as the study screen reads it (it hands the danmaku view getCurrentPosition() * 1000). */
    public int getCurrentPosition() {
        return (int) (clock.getPosition() / 1000);
    }

    public long getTotalDuration() {
        return clock.getLength();
    }

    /** The definitions a cloud video offers; none are known without the cloud. */
    public Set<String> getRateType() {
        return rateTypes;
    }

    public void setDefinition(String definition) {
    }

    private void setState(int newState) {
        state = newState;
        if (callback != null) {
            callback.onStateChange(newState);
        }
    }
}
