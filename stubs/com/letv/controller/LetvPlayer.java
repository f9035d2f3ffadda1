// Stand-in for the LeTV universal player SDK: no decoding or cloud; a player takes the source it is given, reports prepared, playing and completion, and keeps time on a clock.
package com.letv.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.iplay.PlayClock;

import java.io.File;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps play time on a PlayClock instead of decoding: setDisplay is ignored and the video size is
 * always 0. prepareAsync reports preparing to observers, then on the main thread fails when the
 * source is null or a path without a colon that does not exist, else measures it and reports
 * prepared to both observers and the listener. start polls every 500 ms until a source of known
 * length reaches its end, then reports completion; a vuid source has no length, so it never
 * completes. pause and stop notify no one.
 */
public class LetvPlayer implements ISplayer {
    /** The observer's "state" values: preparing, prepared, playing started. */
    private static final int OBSERVED_PREPARE = 200;
    private static final int OBSERVED_START = 202;
    private static final AtomicInteger IDS = new AtomicInteger(1);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PlayClock clock = new PlayClock();
    private final int playerId = IDS.getAndIncrement();
    private final Observable observable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    };
    private PlayContext playContext;
    private OnPlayStateListener listener;
    private String source;
    private int status = STATUS_IDLE;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (status != STATUS_PLAYING) {
                return;
            }
            if (clock.isAtEnd()) {
                clock.pause();
                status = STATUS_COMPLETED;
                event(PLAYER_EVENT_COMPLETION);
            } else {
                main.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void setPlayContext(PlayContext playContext) {
        this.playContext = playContext;
    }

    @Override
    public void init() {
        status = STATUS_IDLE;
    }

    @Override
    public int getPlayerId() {
        return playerId;
    }

    /** The cloud parameters (uuid, vuid, ...) name a cloud video, which the stand-in cannot fetch: it plays without a known length. */
    @Override
    public void setParameter(int playerId, Bundle bundle) {
        if (bundle != null && bundle.getString("vuid") != null && source == null) {
            source = "vuid:" + bundle.getString("vuid");
        }
    }

    @Override
    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.listener = listener;
    }

    @Override
    public Observable getPlayObservable() {
        return observable;
    }

    @Override
    public void setDataSource(String path) {
        source = path;
    }

    @Override
    public void setDisplay(Surface surface) {
    }

    @Override
    public void prepareAsync() {
        observe(OBSERVED_PREPARE);
        final String location = source;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (location == null || (!location.contains(":") && !new File(location).exists())) {
                    status = STATUS_ERROR;
                    event(PLAYER_EVENT_ERROR);
                    return;
                }
                clock.setSource(location.startsWith("vuid:") ? null : location);
                status = STATUS_PREPARED;
                observe(PLAYER_EVENT_PREPARED);
                event(PLAYER_EVENT_PREPARED);
            }
        });
    }

    @Override
    public void start() {
        if (status == STATUS_PREPARED || status == STATUS_PAUSED) {
            boolean first = status == STATUS_PREPARED;
            clock.start();
            status = STATUS_PLAYING;
            if (first) {
                observe(OBSERVED_START);
            }
            event(PLAYER_EVENT_PLAYING);
            main.removeCallbacks(endCheck);
            main.postDelayed(endCheck, 500);
        }
    }

    @Override
    public void pause() {
        if (status == STATUS_PLAYING) {
            clock.pause();
            status = STATUS_PAUSED;
        }
    }

    @Override
    public void stop() {
        if (status != STATUS_IDLE) {
            clock.pause();
            status = STATUS_STOPPED;
        }
    }

    @Override
    public void reset() {
        main.removeCallbacksAndMessages(null);
        clock.setSource(null);
        status = STATUS_IDLE;
    }

    @Override
    public void release() {
        reset();
        listener = null;
        observable.deleteObservers();
    }

    /** Plays the current source again from its start. */
    @Override
    public void resetPlay(String path) {
        if (source != null) {
            main.removeCallbacks(endCheck);
            clock.seekTo(0);
            status = STATUS_PAUSED;
            start();
        }
    }

    @Override
    public void seekTo(long msec) {
        clock.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return status == STATUS_PLAYING;
    }

    @Override
    public long getCurrentPosition() {
        return clock.getPosition();
    }

    @Override
    public long getDuration() {
        return clock.getLength();
    }

    /** The whole source counts as buffered once prepared. */
    @Override
    public int getBufferPercentage() {
        return status == STATUS_IDLE || status == STATUS_ERROR ? 0 : 100;
    }

    @Override
    public int getStatus() {
        return status;
    }

    /** No decoder reads the picture here. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void playedByDefination(int defination) {
        if (playContext != null) {
            playContext.setCurrentDefinationType(defination);
        }
    }

    private void event(final int state) {
        if (listener != null) {
            listener.videoState(state, new Bundle());
        }
    }

    private void observe(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        observable.notifyObservers(bundle);
    }
}
