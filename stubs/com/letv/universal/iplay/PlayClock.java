// Stand-in for the LeTV universal player SDK: no decoding or cloud; a player takes the source it is given, reports prepared, playing and completion, and keeps time on a clock.
package com.letv.universal.iplay;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import java.util.HashMap;

/** Position and length of the playing source; the LeTV and LeCloud stand-ins share it. */
public final class PlayClock {
    private long length;
    private long base;
    private long anchor;
    private boolean running;

    /** The duration the platform reads from a URL or file, or 0 when it cannot tell (a cloud id, a live stream). */
    public void setSource(String location) {
        length = 0;
        base = 0;
        running = false;
        if (location == null || location.length() == 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (location.contains("://")) {
                retriever.setDataSource(location, new HashMap<String, String>());
            } else {
                retriever.setDataSource(location);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            length = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            length = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    public void start() {
        if (!running) {
            anchor = SystemClock.uptimeMillis();
            running = true;
        }
    }

    public void pause() {
        base = getPosition();
        running = false;
    }

    public void seekTo(long ms) {
        base = Math.max(0, length > 0 ? Math.min(ms, length) : ms);
        anchor = SystemClock.uptimeMillis();
    }

    public long getPosition() {
        long position = running ? base + SystemClock.uptimeMillis() - anchor : base;
        return length > 0 ? Math.min(position, length) : position;
    }

    public long getLength() {
        return length;
    }

    /** True once a source of known length has played to its end. */
    public boolean isAtEnd() {
        return length > 0 && getPosition() >= length;
    }
}
