// Stand-in for libVLC (both API generations): no decoding; a player opens the media it is given and reports opening, playing, time, length (as the platform reads it) and end on a clock.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;

/** The playback state both API generations share; events carry libVLC's event codes. */
final class PlaybackClock {

    static final int OPENING = 0x102;
    static final int BUFFERING = 0x103;
    static final int PLAYING = 0x104;
    static final int PAUSED = 0x105;
    static final int STOPPED = 0x106;
    static final int END_REACHED = 0x109;
    static final int ENCOUNTERED_ERROR = 0x10a;
    static final int TIME_CHANGED = 0x10b;

    /** libvlc_state_t */
    static final int STATE_NOTHING_SPECIAL = 0;
    static final int STATE_OPENING = 1;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_STOPPED = 5;
    static final int STATE_ENDED = 6;
    static final int STATE_ERROR = 7;

    private static final long TICK_MS = 500;

    interface Listener {
        void onEvent(int type);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private String location;
    private long length;
    private int state = STATE_NOTHING_SPECIAL;
    private long baseTime;
    private long anchor;
    private float rate = 1f;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING) {
                return;
            }
            if (length > 0 && getTime() >= length) {
                baseTime = length;
                state = STATE_ENDED;
                listener.onEvent(TIME_CHANGED);
                listener.onEvent(END_REACHED);
                return;
            }
            listener.onEvent(TIME_CHANGED);
            // TimeChanged comes only every 500 ms of wall time, and PositionChanged, Buffering,
            // Vout and ESAdded are never sent, since nothing is decoded.
            main.postDelayed(this, TICK_MS);
        }
    };

    PlaybackClock(Listener listener) {
        this.listener = listener;
    }

    void setMedia(String location) {
        stopTicking();
        this.location = location;
        this.length = readLength(location);
        state = STATE_NOTHING_SPECIAL;
        baseTime = 0;
    }

    String getMedia() {
        return location;
    }

    /** The duration the platform reads from the media, or 0 when it cannot tell (a live stream, say). */
    private static long readLength(String location) {
        if (location == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (location.startsWith("http://") || location.startsWith("https://")) {
                retriever.setDataSource(location, new HashMap<String, String>());
            } else {
                retriever.setDataSource(localPath(location));
            }
            // A media whose length the platform cannot read gets length 0, and its clock then runs
            // without ever reaching EndReached.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    private static String localPath(String location) {
        return location.startsWith("file:") ? Uri.parse(location).getPath() : location;
    }

    private boolean missingFile() {
        if (location == null) {
            return true;
        }
        // Any scheme but file counts as present, so only a missing local file gives
        // EncounteredError; a remote media still reaches Playing without being fetched.
        if (location.contains("://") && !location.startsWith("file:")) {
            return false;
        }
        return !new File(localPath(location)).exists();
    }

    void play() {
        if (location == null || state == STATE_PLAYING) {
            return;
        }
        if (state == STATE_NOTHING_SPECIAL || state == STATE_STOPPED || state == STATE_ENDED || state == STATE_ERROR) {
            if (state == STATE_ENDED || state == STATE_STOPPED) {
                baseTime = 0;
            }
            state = STATE_OPENING;
            post(OPENING);
            if (missingFile()) {
                state = STATE_ERROR;
                post(ENCOUNTERED_ERROR);
                return;
            }
        }
        anchor = SystemClock.uptimeMillis();
        state = STATE_PLAYING;
        post(PLAYING);
        main.postDelayed(tick, TICK_MS);
    }

    void pause() {
        if (state == STATE_PLAYING) {
            baseTime = getTime();
            state = STATE_PAUSED;
            stopTicking();
            post(PAUSED);
        }
    }

    void stop() {
        if (state != STATE_NOTHING_SPECIAL && state != STATE_STOPPED) {
            stopTicking();
            baseTime = 0;
            state = STATE_STOPPED;
            post(STOPPED);
        }
    }

    void release() {
        stopTicking();
        main.removeCallbacksAndMessages(null);
        location = null;
        state = STATE_NOTHING_SPECIAL;
    }

    void setTime(long time) {
        baseTime = Math.max(0, length > 0 ? Math.min(time, length) : time);
        anchor = SystemClock.uptimeMillis();
        post(TIME_CHANGED);
    }

    long getTime() {
        if (state != STATE_PLAYING) {
            return baseTime;
        }
        long time = baseTime + (long) ((SystemClock.uptimeMillis() - anchor) * rate);
        return length > 0 ? Math.min(time, length) : time;
    }

    long getLength() {
        return length;
    }

    boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    int getState() {
        return state;
    }

    /**
     * Rate only scales the clock: at a rate of 2, each 1000 ms of uptime counts as 2000 ms of
     * media time.
     */
    void setRate(float rate) {
        if (state == STATE_PLAYING) {
            baseTime = getTime();
            anchor = SystemClock.uptimeMillis();
        }
        this.rate = rate;
    }

    float getRate() {
        return rate;
    }

    private void stopTicking() {
        main.removeCallbacks(tick);
    }

    /** Events reach the listener from the main looper after the call that caused them, as libVLC's do. */
    private void post(final int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(type);
            }
        });
    }
}
