/*
 * Plays one audio URL through a MediaPlayer and reports its progress to a single listener on the
 * main thread. playPrepared releases any earlier player, builds a new one and prepares it
 * asynchronously; the prepared callback reports the duration and starts playback, and completion
 * and error both go to playStop. While the state is playing, the progress runnable reports the
 * position once a second through the main-looper handler. playStart, playPause, playStop and
 * playPrepare check the state first and leave the player alone when it doesn't fit, so after a
 * stop playPrepare must run before playback can start again.
 */
package com.ralnoto.wisdomtree.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 听力题的语音播放。getState：0 未开始，1 准备中，2 播放中，3 暂停，4 已停止（再播要重新准备）。
 * 监听者收到：1 准备好（time为总秒数），2 开始播放，3 停止或播完（进度归零），4 播放进度（time为当前秒数）。
 */
public class VoicePlayUtil1 {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;

    private MediaPlayer player;
    private int state = STATE_IDLE;
    private OnVoicePlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself only while a player exists and the state is playing, so pause, stop or
     * release ends the chain; positions are whole seconds, so 4500 ms is reported as 4.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && state == STATE_PLAYING) {
                notifyListener(4, player.getCurrentPosition() / 1000);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public int getState() {
        return state;
    }

    public void setVPListener(OnVoicePlayListener listener) {
        this.listener = listener;
    }

    private void notifyListener(int s, int time) {
        if (listener != null)
            listener.onVoicePlay(s, time);
    }

    /**
     * 准备url的语音，准备好后开始播放
     */
    public void playPrepared(String url) {
        // Releasing first drops the old player and its pending progress posts, so only one player
        // and one progress chain exist at a time.
        playRelease();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                notifyListener(1, mp.getDuration() / 1000);
                playStart();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playStop();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playStop();
                return true;
            }
        });
        try {
            player.setDataSource(url);
            // The state is set before prepareAsync so that playStart, called from onPrepared, sees
            // preparing and is accepted.
            state = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_STOPPED;
            notifyListener(3, 0);
        }
    }

    /**
     * 停止后重新准备同一段语音
     */
    public void playPrepare() {
        // Only re-prepares after a stop, reusing the data source given to playPrepared; in any
        // other state the call does nothing.
        if (player != null && state == STATE_STOPPED) {
            try {
                state = STATE_PREPARING;
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                state = STATE_STOPPED;
            }
        }
    }

    public void playStart() {
        if (player != null && (state == STATE_PREPARING || state == STATE_PAUSED)) {
            player.start();
            state = STATE_PLAYING;
            notifyListener(2, 0);
            // Removing before posting keeps a single progress chain even if playStart runs twice;
            // the first position report is sent at once.
            handler.removeCallbacks(progress);
            handler.post(progress);
        }
    }

    public void playPause() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
            handler.removeCallbacks(progress);
        }
    }

    public void playStop() {
        handler.removeCallbacks(progress);
        // In the idle or already stopped state nothing is stopped and no second stop notice is
        // sent, so a completion after a manual stop doesn't report twice.
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_PREPARING)) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            state = STATE_STOPPED;
            notifyListener(3, 0);
        }
    }

    /**
     * Leaves the state idle, so a new playPrepared is needed before anything can play again.
     */
    public void playRelease() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_IDLE;
    }

    public interface OnVoicePlayListener {
        void onVoicePlay(int state, int time);
    }
}
