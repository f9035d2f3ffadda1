// Stand-in for libVLC (both API generations): no decoding; a player opens the media it is given and reports opening, playing, time, length (as the platform reads it) and end on a clock; recording makes the file named and holds until stopped.
package org.videolan.libvlc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Both generations: the new API builds one per player (new LibVLC(context)); the old one is a
 * singleton (getInstance()) that plays from its media list and reports through EventHandler.
 */
public class LibVLC {

    private static LibVLC instance;

    private final PlaybackClock clock = new PlaybackClock(new PlaybackClock.Listener() {
        @Override
        public void onEvent(int type) {
            if (type != PlaybackClock.TIME_CHANGED && type != PlaybackClock.OPENING) {
                EventHandler.getInstance().callback(type);
            }
        }
    });
    private final MediaList mediaList = new MediaList();
    private Surface surface;
    private String recordPath;

    public LibVLC(Context context) {
    }

    private LibVLC() {
    }

    // ---- new API ----

    public void release() {
        clock.release();
    }

    // ---- old API ----

    public static synchronized LibVLC getInstance() {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    public void init(Context context) {
    }

    public void destroy() {
        clock.release();
        surface = null;
        recordPath = null;
    }

    public void attachSurface(Surface surface, IVideoPlayer player, int width, int height) {
        this.surface = surface;
    }

    public void detachSurface() {
        surface = null;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void playIndex(int position) {
        org.videolan.vlc.Media media = mediaList.get(position);
        if (media != null) {
            clock.setMedia(media.getLocation());
            clock.play();
        }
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

    /**
     * Recording, as a plain stand-in: while a media plays, the file named is made (empty: there is no
     * decoded stream to write) and recording holds until it is stopped.
     */
    public boolean isRecordable() {
        return clock.isPlaying() || recordPath != null;
    }

    public boolean isRecording() {
        return recordPath != null;
    }

    public boolean startRecord(String path) {
        if (recordPath != null || !clock.isPlaying()) {
            return false;
        }
        File out = new File(path);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try {
            out.createNewFile();
        } catch (IOException e) {
            return false;
        }
        recordPath = path;
        return true;
    }

    public boolean stopRecord() {
        if (recordPath == null) {
            return false;
        }
        recordPath = null;
        return true;
    }

    /** Writes the shown frame as a PNG; with no decoder the frame is blank (black), of the given size or 1x1. */
    public boolean takeSnapShot(int num, String file, int width, int height) {
        if (!clock.isPlaying() && clock.getState() != PlaybackClock.STATE_PAUSED) {
            return false;
        }
        Bitmap frame = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff000000);
        try {
            File out = new File(file);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            FileOutputStream os = new FileOutputStream(out);
            try {
                return frame.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
