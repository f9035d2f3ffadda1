/*
 * Hosts a SurfaceView and drives a LibVLC MediaPlayer on it, translating the player's events into
 * the integer codes declared here for one MediaPlayStatusClickListener. The LibVLC instance and
 * player are created at construction, media is set by playByUrl, and output is attached when the
 * surface is created. playByUrl keeps the path and mode so the no-argument overload can reopen
 * them. videoDestroy releases player, media and LibVLC and nulls them, after which the null checks
 * turn the calls into no-ops. Times returned as int are whole seconds, while videoSeek takes
 * milliseconds.
 */
package com.ralnoto.wisdomtree.vlc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnoto.wisdomtree.R;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcMediaPlayerView extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.EventListener {

    private SurfaceHolder mSurfaceHolder;
    private SurfaceView surfaceView;
    private MediaPlayStatusClickListener statusListener;

    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    private Media mCurrentMedia = null;

    /**
     * Status codes sent to the listener; surfaceCreate and surfaceDestroyed come from the surface
     * callbacks, the rest from onEvent.
     */
    public static final int opening = 1;
    public static final int buffering = 2;
    public static final int tagPlay = 3;
    public static final int tagPause = 4;
    public static final int tagStop = 5;
    public static final int tagError = 6;
    public static final int timeChange = 7;
    public static final int surfaceCreate = 8;
    public static final int surfaceDestroyed = 9;
    /**
     * Remembered from the last playByUrl(path, isService) so the no-argument overload can reopen
     * the same source.
     */
    private boolean isService;
    private String path;

    public VlcMediaPlayerView(Context context) {
        super(context);
        init();
    }

    public VlcMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VlcMediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each construction creates its own LibVLC and MediaPlayer, which live until videoDestroy.
     * Keep-screen-on is set on the holder so the display stays awake while this surface is shown.
     */
    private void init() {
        View.inflate(getContext(), R.layout.view_vlc_mediaplay_view, this);

        surfaceView = findViewById(R.id.mSurfaceView);
        surfaceView.getHolder().addCallback(this);

        mLibVLC = new LibVLC(getContext());
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mMediaPlayer.setVideoTrackEnabled(true);
        mMediaPlayer.setEventListener(this);

        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);
    }

    /**
     * isService true parses path into a Uri, false passes the string as a path. Exceptions from
     * media creation are printed and playback is not started.
     */
    public void playByUrl(String path, boolean isService) {
        this.isService = isService;
        this.path = path;

        try {
            if (isService) {
                setDataSource(Uri.parse(path));
            } else {
                setDataSource(path);
            }
            prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按上次的地址重新播放
     */
    public void playByUrl() {
        // Does nothing until a path has been given, for example when a play click comes before
        // playByUrl(path, isService).
        if (!TextUtils.isEmpty(path)) {
            playByUrl(path, isService);
        }
    }

    public void setMediaPlayStatusClickListener(MediaPlayStatusClickListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 拖动快进、快退功能
     *
     * @param progress 目标位置（毫秒）
     */
    public void videoSeek(int progress) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setTime(progress);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    public int getCurrentTime() {
        // Milliseconds truncated to seconds: 125400 becomes 125.
        return mMediaPlayer != null ? (int) (mMediaPlayer.getTime() / 1000) : 0;
    }

    public long getCurrentTimeLong() {
        return mMediaPlayer != null ? mMediaPlayer.getTime() : 0;
    }

    public int getTotalTime() {
        return mMediaPlayer != null ? (int) (mMediaPlayer.getLength() / 1000) : 0;
    }

    public void videoPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
        }
    }

    public int getPlayerState() {
        return mMediaPlayer != null ? mMediaPlayer.getPlayerState() : 0;
    }

    public void videoStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    public void videoPause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Views are detached and the player released before its media and the LibVLC instance that
     * created them.
     */
    public void videoDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mCurrentMedia != null) {
            mCurrentMedia.release();
            mCurrentMedia = null;
        }
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    public void setRate(float rate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setRate(rate);
        }
    }

    public float getRate() {
        return mMediaPlayer != null ? mMediaPlayer.getRate() : 0;
    }

    /**
     * Releases any previous Media before replacing it; skipped once videoDestroy has nulled the
     * player.
     */
    public void setDataSource(Uri uri) throws Exception {
        if (mMediaPlayer != null) {
            if (mCurrentMedia != null) {
                mCurrentMedia.release();
            }
            mCurrentMedia = new Media(mLibVLC, uri);
            mMediaPlayer.setMedia(mCurrentMedia);
        }
    }

    public void setDataSource(String path) throws Exception {
        if (mMediaPlayer != null) {
            if (mCurrentMedia != null) {
                mCurrentMedia.release();
            }
            mCurrentMedia = new Media(mLibVLC, path);
            mMediaPlayer.setMedia(mCurrentMedia);
        }
    }

    /**
     * Adds the ":video-paused" option to the current media and starts playback; relies on
     * setDataSource having created mCurrentMedia.
     */
    public void prepareAsync() {
        if (mMediaPlayer != null) {
            mCurrentMedia.addOption(":video-paused");
            mMediaPlayer.play();
        }
    }

    /**
     * Reports surfaceCreate first, then binds the player's video output to this surface so frames
     * render into it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (statusListener != null) {
            statusListener.onMediaPlayStatus(surfaceCreate);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.getVLCVout().setVideoView(surfaceView);
            mMediaPlayer.getVLCVout().attachViews();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Only reports the event; output stays attached until videoDestroy detaches it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (statusListener != null) {
            statusListener.onMediaPlayStatus(surfaceDestroyed);
        }
    }

    /**
     * Maps LibVLC events to status codes. EndReached and the seekable, pausable, output and track
     * events are only logged and reach no listener. These calls expect a listener to be set before
     * playback starts.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:// 状态准备开始播放...
                statusListener.onMediaPlayStatus(opening);
                Log.e("jam", "opening------------------");
                break;
            case MediaPlayer.Event.Buffering:// 视频缓冲中，即加载中...
                Log.e("jam", "Buffering------------------");
                statusListener.onMediaPlayStatus(buffering);
                break;
            case MediaPlayer.Event.Playing:// 状态已经开始播放
                Log.e("jam", "Playing------------------");
                statusListener.onMediaPlayStatus(tagPlay);
                break;
            case MediaPlayer.Event.Paused:// 已经暂停
                Log.e("jam", "Paused------------------");
                statusListener.onMediaPlayStatus(tagPause);
                break;
            case MediaPlayer.Event.Stopped:// 已经停止
                Log.e("jam", "Stopped------------------");
                statusListener.onMediaPlayStatus(tagStop);
                break;
            case MediaPlayer.Event.EndReached:
                Log.e("jam", "EndReached------------------");
                break;
            case MediaPlayer.Event.EncounteredError:// 已经错误
                Log.e("jam", "EncounteredError------------------");
                statusListener.onMediaPlayStatus(tagError);
                break;
            case MediaPlayer.Event.TimeChanged:
                statusListener.onMediaPlayStatus(timeChange);
                break;
            case MediaPlayer.Event.SeekableChanged:
                Log.e("jam", "SeekableChanged------------------");
                break;
            case MediaPlayer.Event.PausableChanged:
                Log.e("jam", "PausableChanged------------------");
                break;
            case MediaPlayer.Event.Vout:
                Log.e("jam", "Vout------------------");
                break;
            case MediaPlayer.Event.ESAdded:
                Log.e("jam", "ESAdded------------------");
                break;
            case MediaPlayer.Event.ESDeleted:
                Log.e("jam", "ESDeleted------------------");
                break;

        }
    }

    /**
     * Implemented by MainCourseVlcVideoPlayView; this class never fills objects.
     */
    public interface MediaPlayStatusClickListener {
        void onMediaPlayStatus(int type, Object... objects);
    }
}
