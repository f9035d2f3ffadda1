/*
 * Plays one audio source at a time through a single reused MediaPlayer and reports to
 * OnVoicePlayListener. playPrepared resets the player, loads the path and prepares it
 * asynchronously. onPrepared then reports the length in seconds, starts playback and starts a
 * thread that posts to handler each second while playing, and handler reports the current
 * position. The listener must be set before playback, since the callbacks call it without a null
 * check.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.ralnoto.wisdomtree.base.BaseActivity;

import java.io.IOException;

/**
 * @Defined TODO<播放语音的工具类>
 */

@SuppressLint("HandlerLeak")
public class VoicePlayUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {

    private MediaPlayer mp;

    private OnVoicePlayListener onVoicePlayListener;

    /**
     * Passed back unchanged with every listener call.
     */
    private Object[] tags;

    public final int state_release = 0;
    public final int state_prepare = 1;
    public final int state_play = 2;
    public final int state_pause = 3;
    public final int state_stop = 4;

    /**
     * Polled by the progress thread: state_play makes it post a tick, and state_release makes it
     * exit.
     */
    private int state = 0;

    private Thread progressThread;

    public int getState() {
        return state;
    }

    public void setOnVoicePlayListener(OnVoicePlayListener onVoicePlayListener) {
        this.onVoicePlayListener = onVoicePlayListener;
    }

    public void setTags(Object... tags) {
        this.tags = tags;
    }

    /**
     * 初始化播放
     */
    public void playPrepared(final String path, final Context context) {
        // Set before the try. If setDataSource then fails, the player is released and the listener told.
        state = state_prepare;
        // Created once and reused across calls; reset below drops any previous source.
        if (mp == null) {
            mp = new MediaPlayer();
            mp.setOnBufferingUpdateListener(this);
            mp.setOnPreparedListener(this);
            mp.setOnCompletionListener(this);
        }

        try {
            mp.reset();
            mp.setDataSource(path);
            mp.prepareAsync();
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Releases the player and sets mp to null, so the next playPrepared builds a
                    // new one.
                    mp.reset();
                    playRelease();
                    if (context instanceof HomeworkMakeActivity) {
                        ((BaseActivity) context).pd.dismiss();
                    }
                    return false;
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            failPrepared(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            failPrepared(context);
        } catch (IOException e) {
            e.printStackTrace();
            failPrepared(context);
        }
    }

    private void failPrepared(Context context) {
        state = state_release;
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (context instanceof HomeworkMakeActivity) {
            ((BaseActivity) context).pd.dismiss();
        }
        // Sends code 3, the same code that playStop sends.
        onVoicePlayListener.onVoicePlay(3, 0, tags);
    }

    /**
     * Prepares the current source synchronously. Errors are only printed, and state stays
     * state_prepare.
     */
    public void playPrepare() {
        try {
            if (mp != null) {
                state = state_prepare;
                mp.prepare();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放
     */
    public void playStart() {
        if (mp != null) {
            state = state_play;
            mp.start();
            onVoicePlayListener.onVoicePlay(state_play, 0, tags);
        }
    }

    /**
     * 暂停播放
     */
    public void playPause() {
        // Sends no callback. The progress thread stops posting until state returns to state_play.
        if (mp != null) {
            state = state_pause;
            mp.pause();
        }
    }

    /**
     * 停止播放
     */
    public void playStop() {
        if (mp != null) {
            state = state_stop;
            mp.stop();
            // A stop is reported as code 3, not state_stop; state_stop is the code used for
            // progress ticks.
            onVoicePlayListener.onVoicePlay(3, 0, tags);
        }
    }

    /**
     * 释放播放器
     */
    public void playRelease() {
        if (mp != null) {
            // Setting state_release makes the progress thread leave its loop within about one
            // second.
            state = state_release;
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            // Milliseconds are truncated to whole seconds; for example, 95800 ms gives 95.
            int totalTime = mp.getDuration() / 1000;//获取音频文件总时长
            onVoicePlayListener.onVoicePlay(state_prepare, totalTime, tags);
            playStart();
            // A progress thread starts on prepare unless one is still running. It runs until
            // state_release, and pause or stop only make it skip ticks.
            if (progressThread == null || !progressThread.isAlive()) {
                progressThread = new Thread(new PregrossThread());
                progressThread.start();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion is handled as a stop, so the listener gets code 3 and the player must be
        // prepared again before it can replay.
        if (mp != null) {
            playStop();
        }
    }

    /**
     * @Defined TODO<获取循环添加完成率线程>
     */

    private class PregrossThread implements Runnable {

        @Override
        public void run() {
            while (state != state_release) {
                try {
                    if (state == state_play) {
                        //执行获取播放率方法
                        handler.sendEmptyMessage(0);
                    }
                    // Interrupts are only printed, and the loop goes on until state_release.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //利用handler去更新进度
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // mp may have been released after the tick was posted, and then the tick is dropped.
            // Otherwise a position of 12345 ms is sent as 12 under the state_stop code.
            if (mp != null) {
                int pregrossTime = mp.getCurrentPosition() / 1000;
                onVoicePlayListener.onVoicePlay(state_stop, pregrossTime, tags);
            }
        }
    };

    public interface OnVoicePlayListener {
        void onVoicePlay(int state, int time, Object... tags);
    }
}
