/*
 * Wraps a LibVLC instance so that one stream URL plays onto a SurfaceView, and so that the stream
 * can be recorded or captured as a snapshot. The caller must call setSurface before init, because
 * init sets the pixel format on the holder and registers the caller's Handler for LibVLC events.
 * deinit removes that Handler. The holder callback attaches the surface to LibVLC whenever the
 * surface changes and detaches it when the surface is destroyed. LibVLC reports the video geometry
 * through setSurfaceSize, which stores it in the public fields and posts MSG_SURFACE_SIZE to the
 * same Handler.
 */
package com.velnonia.ipcam.player;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.velnonia.ipcam.Util;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.Media;

public class VideoPlayer implements IVideoPlayer {

    public static final String TAG = "MediaPlayer";
    private Context mContext;
    private Handler mHandler;
    private LibVLC mVLC;
    private String mURL;
    private String mRecordPath;
    private String mSnapshotPath;

    public SurfaceView mSurface;
    /**
     * Set only by setSurface, and read by init and the surface callback.
     */
    public SurfaceHolder mSurfaceHolder;

    public int mVideoHeight;
    public int mVideoWidth;
    public int mVideoVisibleHeight;
    public int mVideoVisibleWidth;
    public int mSarNum;
    public int mSarDen;

    public VideoPlayer() {
    }

    public static VideoPlayer create() {
        return null;
    }

    public void init(Context context, Handler handler) {
        // Any failure here, such as a null holder when setSurface has not run, is only logged, and
        // the remaining steps are skipped.
        try {
            mContext = context;
            mHandler = handler;

            mVLC = LibVLC.getInstance();
            mVLC.init(mContext);

            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);

            EventHandler em = EventHandler.getInstance();
            // The same Handler receives LibVLC events and the MSG_SURFACE_SIZE messages from
            // setSurfaceSize.
            em.addHandler(mHandler);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public void deinit() {
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(mHandler);
    }

    public void setUrl(String url) {
        mURL = url;
    }

    public String getUrl() {
        return mURL;
    }

    public void setSurface(SurfaceView surface) {
        mSurface = surface;
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.addCallback(mSurfaceCallback);
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            // These branches only log the format; every case still reaches attachSurface below.
            if (format == PixelFormat.RGBX_8888) {
                Log.d(TAG, "Pixel format is RGBX_8888");
            } else if (format == PixelFormat.RGB_565) {
                Log.d(TAG, "Pixel format is RGB_565");
            } else if (format == ImageFormat.YV12) {
                Log.d(TAG, "Pixel format is YV12");
            } else {
                Log.d(TAG, "Pixel format is other/unknown");
            }

            // Reattaches on every size or format change, so LibVLC always renders at the latest
            // surface dimensions.
            mVLC.attachSurface(mSurfaceHolder.getSurface(), VideoPlayer.this, width, height);
        }



        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaching here keeps LibVLC from drawing into a surface that no longer exists.
            mVLC.detachSurface();
        }

    };


    /**
     * Holds -1 until startPlay runs, then the media-list index of the most recently added URL.
     */
    private int savedIndexPosition = -1;

    public void startPlay() {

        // Each call appends a new entry, so the list grows. For example, with two entries already
        // present, the new URL lands at index 2, and index 2 is played.
        mVLC.getMediaList().add(new Media(mURL, false));
        savedIndexPosition = mVLC.getMediaList().size() - 1;
        mVLC.playIndex(savedIndexPosition);

    }

    public void play() {
        mVLC.play();
        // The screen stays on only while playing; pause and stop clear the flag.
        mSurface.setKeepScreenOn(true);
    }

    public void pause() {
        mVLC.pause();
        mSurface.setKeepScreenOn(false);
    }

    public void stop() {

        // pause before stopping
        mVLC.pause();
        mVLC.stop();

        mSurface.setKeepScreenOn(false);
    }

    public boolean isPlaying() {
        return mVLC.isPlaying();
    }

    public void mute(boolean bOn) {

    }

    public boolean isMuted() {
        return false;
    }

    public void setVolume(int volume) {
    }

    public int getVolume() {
        return 0;
    }

    public void setRecordPath(String path) {
        mRecordPath = path;
    }

    public String getRecordPath() {
        return mRecordPath;
    }

    public void startRecord() {
        // Builds the path as a per-day folder under external storage, then V- followed by a
        // timestamp down to the second. No extension is added, unlike the P-...png name used for
        // snapshots.
        File recordPath = new File(Environment.getExternalStorageDirectory(), "/Velnonia/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        if (!recordPath.exists())
            recordPath.mkdirs();
        recordPath = new File(recordPath.getAbsolutePath() + "/V-"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

        mVLC.startRecord(recordPath.toString());

    }

    /**
     * Hands the name to LibVLC unchanged; no folder is created here.
     */
    public void startRecord(String name) {
        mVLC.startRecord(name);
    }

    public void stopRecord() {
        mVLC.stopRecord();
    }

    public boolean isRecordable() {
        return mVLC.isRecordable();
    }

    public boolean isRecording() {
        return mVLC.isRecording();
    }

    public void setSnapshotPath(String path) {
        mSnapshotPath = path;
    }

    public String getSnapshotPath() {
        return mSnapshotPath;
    }

    public void takeSnapshot() {
        File recordPath = new File(Environment.getExternalStorageDirectory(), "/Velnonia/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        if (!recordPath.exists())
            recordPath.mkdirs();
        recordPath = new File(recordPath.getAbsolutePath() + "/P-"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");

        // Uses the same per-day folder as startRecord.
        mVLC.takeSnapShot(0, recordPath.toString(), 0, 0);
    }

    public void takeSnapshot(String name) {
        mVLC.takeSnapShot(0, name, 0, 0);
    }

    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height,
            int sar_num, int sar_den) {

        // Drops any report where either dimension is zero. For example, 1280 by 0 gives a product
        // of 0, so the previous values are kept and no message is sent.
        if (width * height == 0) {
            return;
        }

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        // MSG_SURFACE_SIZE tells the handler that a new size is ready; the handler reads the public
        // fields set above.
        Message msg = mHandler.obtainMessage(Util.MSG_SURFACE_SIZE);
        mHandler.sendMessage(msg);

    }

}
