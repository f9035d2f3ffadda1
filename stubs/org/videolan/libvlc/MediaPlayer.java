// Stand-in for libVLC (both API generations): no decoding; a player opens the media it is given and reports opening, playing, time, length (as the platform reads it) and end on a clock.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;

        public final int type;

        protected Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private EventListener eventListener;
    private boolean released;
    private final PlaybackClock clock = new PlaybackClock(new PlaybackClock.Listener() {
        @Override
        public void onEvent(int type) {
            if (!released && eventListener != null) {
                eventListener.onEvent(new Event(type));
            }
        }
    });
    private final IVLCVout vout = new IVLCVout() {
        private SurfaceView view;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        // Nothing is rendered into the set view here; libVLC starts drawing video into it on
        // attach.
        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
            view = null;
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** Video decoding is not done here; the track switch is kept only. */
    public void setVideoTrackEnabled(boolean enabled) {
    }

    public void setMedia(Media media) {
        clock.setMedia(media == null ? null : media.location);
    }

    public void play() {
        clock.play();
    }

    public void pause() {
        clock.pause();
    }

    public void stop() {
        clock.stop();
    }

    public boolean isPlaying() {
        return clock.isPlaying();
    }

    public long setTime(long time) {
        clock.setTime(time);
        return time;
    }

    public long getTime() {
        return clock.getTime();
    }

    /**
     * The length is what Android's MediaMetadataRetriever read when the media was set, or 0 if it
     * could not tell, rather than a value libVLC finds by opening the media.
     */
    public long getLength() {
        return clock.getLength();
    }

    /** libvlc_state_t: 0 nothing, 1 opening, 3 playing, 4 paused, 5 stopped, 6 ended, 7 error. */
    public int getPlayerState() {
        return clock.getState();
    }

    public void setRate(float rate) {
        clock.setRate(rate);
    }

    public float getRate() {
        return clock.getRate();
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void release() {
        released = true;
        clock.release();
    }
}
