/*
 * Wraps a VlcMediaPlayerView in a course video screen. The screen has a top bar (back, title,
 * share), a centre play icon, a loading panel, and a bottom bar with a play button, seek bar, time
 * labels and zoom icon. Player status codes arrive through onMediaPlayStatus, which updates these
 * controls and stores the latest code in videoTag. Taps, seek-bar drags and status changes are
 * each forwarded to one OnVideoEventListener as the integer tags declared here. videoTag is what
 * clickPlay and onStopTrackingTouch read to choose between reopening the last URL and resuming,
 * and seek bar progress and the time labels count whole seconds.
 */
package com.ralnoto.wisdomtree.vlc;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.bumptech.glide.Glide;

/**
 * Acts as the click listener for its own child views, as the status listener of the embedded
 * player and as the seek bar's listener, so all input funnels into this one object.
 */
public class MainCourseVlcVideoPlayView extends RelativeLayout implements View.OnClickListener,
        VlcMediaPlayerView.MediaPlayStatusClickListener, SeekBar.OnSeekBarChangeListener {

    private LinearLayout topLayout;
    private ImageView backImg;
    private TextView topName;
    private LinearLayout nameLayout;
    private ImageView shareImg;

    private VlcMediaPlayerView mediaPlayerView;
    private ImageView videoPlayImg;
    private ImageView videoBgImg;
    private LinearLayout loadLayout;

    private RelativeLayout bottomLayout;
    private ImageView playImg;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView zoomImg;

    /**
     * Single receiver for every tag below; while it is null, doListener drops events.
     */
    private OnVideoEventListener onVideoEventListener;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, timeChange updates
     * leave the seek bar and time label alone so the thumb does not jump under the user's finger.
     */
    private boolean isTouchSeekBar;
    /**
     * Event codes passed to OnVideoEventListener.onVideoEvent; they are numbered separately from
     * VlcMediaPlayerView's status codes, though 5 and 6 share values with its tagStop and
     * tagError.
     */
    public static final int tagTopClick = 1;
    public static final int tagBack = 2;
    public static final int tagShare = 3;
    public static final int tagForum = 4;
    public static final int tagPlayClick = 5;
    public static final int tagRate = 6;
    public static final int tagLine = 7;
    public static final int tagChapter = 8;
    public static final int tagLock = 9;
    public static final int tagUnlock = 10;
    public static final int tagPauseClick = 11;
    public static final int tagBottomClick = 12;
    public static final int tagChangeScreen = 13;
    public static final int tagSeekStart = 14;
    public static final int tagSeekEnd = 15;
    public static final int tagStateInit = 16;
    public static final int tagStatePlay = 17;
    public static final int tagStateSeek = 18;
    public static final int tagStatePause = 19;
    public static final int tagStateStop = 20;
    public static final int tagStateError = 21;
    public static final int tagTimeChange = 22;
    public static final int tagProgress = 23;
    public static final int tagSurfaceCreated = 24;
    public static final int tagSurfaceDestroyed = 25;
    public static final int tagVideoView = 26;

    /**
     * Last status code received from VlcMediaPlayerView (not one of the tags above), excluding
     * surface and buffering events; 0 until the first status arrives.
     */
    private int videoTag = 0;

    public MainCourseVlcVideoPlayView(Context context) {
        super(context);
        // In the layout editor nothing is inflated and every child field stays null, which is why
        // the public accessors null-check and fall back to INVISIBLE or 0.
        if (!this.isInEditMode()) {
            inflate(getContext(), R.layout.view_main_course_vlc_videoplay, this);
            initData();
            initView();
        }
    }

    public MainCourseVlcVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            inflate(getContext(), R.layout.view_main_course_vlc_videoplay, this);
            initData();
            initView();
        }
    }

    public MainCourseVlcVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!this.isInEditMode()) {
            inflate(getContext(), R.layout.view_main_course_vlc_videoplay, this);
            initData();
            initView();
        }
    }

    private void initData() {
    }

    /**
     * Binds child views and registers this object as their listener. The seek bar starts disabled
     * and is only enabled by the tagPlay status, so it cannot be dragged before media plays. An
     * exception stops binding and leaves the remaining fields null.
     */
    private void initView() {
        try {
            topLayout = findViewById(R.id.topLayout);
            topLayout.setOnClickListener(this);

            backImg = findViewById(R.id.backImg);
            backImg.setOnClickListener(this);

            topName = findViewById(R.id.topName);
            nameLayout = findViewById(R.id.nameLayout);
            shareImg = findViewById(R.id.shareImg);
            videoBgImg = findViewById(R.id.videoBgImg);
            shareImg.setOnClickListener(this);


            mediaPlayerView = findViewById(R.id.mediaplayerView);
            mediaPlayerView.setMediaPlayStatusClickListener(this);
            mediaPlayerView.setOnClickListener(this);

            videoPlayImg = findViewById(R.id.videoPlayImg);
            videoPlayImg.setOnClickListener(this);
            loadLayout = findViewById(R.id.loadLayout);
            bottomLayout = findViewById(R.id.bottomLayout);
            bottomLayout.setOnClickListener(this);
            playImg = findViewById(R.id.playImg);
            playImg.setOnClickListener(this);
            seekBar = findViewById(R.id.seekBar);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setEnabled(false);

            currentTimeText = findViewById(R.id.currentTimeText);
            totalTimeText = findViewById(R.id.totalTimeText);
            zoomImg = findViewById(R.id.zoomImg);
            zoomImg.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTopNameState(int visible) {
        nameLayout.setVisibility(visible);
    }

    public void setOnVideoEventListener(OnVideoEventListener onVideoEventListener) {
        this.onVideoEventListener = onVideoEventListener;
    }

    /**
     * Sets the seek bar range and title before starting playback, so the range is in place when
     * the first timeChange arrives; totalTime should be in seconds to match progress fed from
     * getCurrentTime. isService selects the Uri-parsing data source in VlcMediaPlayerView instead
     * of the plain path one.
     */
    public void startPlay(String mVideoPath, String videoName, int totalTime, boolean isService) {
        try {
            setTotalTime(totalTime);
            topName.setText(videoName);
            mediaPlayerView.playByUrl(mVideoPath, isService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to INVISIBLE when the view was never bound (edit mode or a failed initView).
     */
    public int getTopLayoutVisibility() {
        return topLayout != null ? topLayout.getVisibility() : INVISIBLE;
    }

    public int getBottomLayoutVisibility() {
        return bottomLayout != null ? bottomLayout.getVisibility() : INVISIBLE;
    }

    public void setTopLayoutVisibility(int stata) {
        if (topLayout != null) {
            topLayout.setVisibility(stata);
        }
    }

    public void setTopAndBottomVisible(int stata) {
        if (topLayout != null) {
            topLayout.setVisibility(stata);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(stata);
        }
    }

    public void setVideoBg(String url) {
        if (videoBgImg != null) {
            Glide.with(getContext()).load(url)
                    .centerCrop()
                    .into(videoBgImg);
        }
    }

    public void setBottomLayoutVisibility(int stata) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(stata);
        }
    }

    public void setTopShareVisibility(int stata) {
        if (shareImg != null) {
            shareImg.setVisibility(stata);
        }
    }

    public void setBottomZoomVisibility(int stata) {
        if (zoomImg != null) {
            zoomImg.setVisibility(stata);
        }
    }

    /**
     * Reads the length from the player in whole seconds, which need not equal the value given to
     * setTotalTime.
     */
    public int getTotalTime() {
        return mediaPlayerView != null ? mediaPlayerView.getTotalTime() : 0;
    }

    public void setTotalTime(int totalTime) {
        try {
            // Range in seconds: totalTime 125 gives progress 0..125 and a label formatted by
            // FileUtil.formatTime.
            seekBar.setMax(totalTime);
            totalTimeText.setText(FileUtil.formatTime(totalTime, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrentTime() {
        return mediaPlayerView != null ? mediaPlayerView.getCurrentTime() : 0;
    }

    /**
     * seekProgress goes to the bar and currentTime to the label unchanged; callers pass the same
     * position in both forms.
     */
    public void setCurrentTime(int seekProgress, String currentTime) {
        try {
            seekBar.setProgress(seekProgress);
            currentTimeText.setText(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape shows the zoom icon and hides the title row; portrait does the reverse.
     */
    private void refreshViewVisibitily() {
        if (isLandscape()) {
            setBottomZoomVisibility(View.VISIBLE);
            setTopNameState(View.GONE);
        } else {
            setBottomZoomVisibility(View.GONE);
            setTopNameState(View.VISIBLE);
        }
    }

    /**
     * Applies the opposite mapping of refreshViewVisibitily for the current configuration:
     * portrait shows the zoom icon and hides the title.
     */
    private void refreshAfterSenser() {
        if (!isLandscape()) {
            setBottomZoomVisibility(View.VISIBLE);
            setTopNameState(View.GONE);
        } else {
            setBottomZoomVisibility(View.GONE);
            setTopNameState(View.VISIBLE);
        }
    }

    public void refreshView() {
        refreshViewVisibitily();
    }

    public void refreshView1() {
        refreshAfterSenser();
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getVideoTag() {
        return videoTag;
    }

    /**
     * videoTag holds VlcMediaPlayerView codes, so 5 and 6 here are its tagStop and tagError. After
     * a stop, an error or before any status (0), the last URL is opened again through playByUrl(),
     * which does nothing if no URL was set. Any other paused state just resumes, and each branch
     * reports tagStatePause, tagPlayClick or tagPauseClick.
     */
    public void clickPlay() {
        try {
            if (isPlaying()) {
                mediaPlayerView.videoPause();
                doListener(tagStatePause);
            } else {
                if (videoTag == tagPlayClick || videoTag == tagRate || videoTag == 0) {//重新初始化
                    mediaPlayerView.playByUrl();
                    doListener(tagPlayClick);
                } else {
                    mediaPlayerView.videoPlay();
                    doListener(tagPauseClick);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mediaPlayerView != null ? mediaPlayerView.isPlaying() : false;
    }

    public void play() {
        if (mediaPlayerView != null) {
            mediaPlayerView.videoPlay();
        }
    }

    public void pause() {
        if (mediaPlayerView != null) {
            mediaPlayerView.videoPause();
        }
    }

    /**
     * progress is in seconds and the player takes milliseconds, so seekTo(90) calls
     * videoSeek(90000).
     */
    public void seekTo(int progress) {
        if (mediaPlayerView != null) {
            mediaPlayerView.videoSeek(progress * 1000);
        }
    }

    public void stop() {
        if (mediaPlayerView != null) {
            mediaPlayerView.videoStop();
        }
    }

    /**
     * Releases the player and LibVLC; afterwards every player call here becomes a no-op or returns
     * 0 or false.
     */
    public void destroy() {
        if (mediaPlayerView != null) {
            mediaPlayerView.videoDestroy();
        }
    }

    public int getPlayerState() {
        return mediaPlayerView != null ? mediaPlayerView.getPlayerState() : 0;
    }

    /**
     * Every call in this class passes only the type, so objects is always empty for listeners.
     */
    private void doListener(int type, Object... objects) {
        if (onVideoEventListener != null) {
            onVideoEventListener.onVideoEvent(type, objects);
        }
    }

    /**
     * Dispatches on the clicked view's id; both play icons go through clickPlay so they behave
     * identically.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.topLayout) {
                doListener(tagTopClick);

            } else if (v.getId() == R.id.backImg) {
                doListener(tagBack);

            } else if (v.getId() == R.id.shareImg) {
                doListener(tagShare);

            } else if (v.getId() == R.id.bottomLayout) {
                doListener(tagBottomClick);

            } else if (v.getId() == R.id.videoPlayImg) {
                clickPlay();
            } else if (v.getId() == R.id.playImg) {
                clickPlay();

            } else if (v.getId() == R.id.zoomImg) {
                doListener(tagChangeScreen);

            } else if (v.getId() == R.id.mediaplayerView) {
                //触摸屏幕时改变控制部分的可见性
                if (topLayout.getVisibility() == View.VISIBLE) {
                    topLayout.setVisibility(View.GONE);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
                // Top and bottom bars are toggled independently, so if only one was visible they
                // swap rather than both showing.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                doListener(tagVideoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes a drag: clears the touch flag, reports tagStateSeek, and starts playback if it is
     * stopped, reopening the URL after a stop, an error or no status, as clickPlay does. It then
     * seeks to the bar's progress in seconds and updates the label before reporting tagSeekEnd.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTouchSeekBar = false;

        doListener(tagStateSeek);

        if (!isPlaying()) {
            if (videoTag == tagPlayClick || videoTag == tagRate || videoTag == 0) {//重新初始化
                mediaPlayerView.playByUrl();
            } else {
                play();
            }
        }
        seekTo(seekBar.getProgress());
        currentTimeText.setText(FileUtil.formatTime(seekBar.getProgress(), false));

        doListener(tagSeekEnd);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTouchSeekBar = true;

        doListener(tagSeekStart);
    }

    /**
     * Programmatic updates (from timeChange) report tagProgress and user drags do not, but both
     * refresh the label so it follows the thumb while dragging.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            doListener(tagProgress);
        }
        currentTimeText.setText(FileUtil.formatTime(progress, false));
    }

    /**
     * Receives player status codes, mirrors them onto the controls and forwards the matching
     * tagState event.
     */
    @Override
    public void onMediaPlayStatus(int tag, Object... objects) {
        try {
            String mess = "";
            boolean isPrint = true;

            // Surface and buffering events are kept out so videoTag holds the last playback state
            // that clickPlay and onStopTrackingTouch decide on.
            if (tag != VlcMediaPlayerView.surfaceDestroyed && tag != VlcMediaPlayerView.surfaceCreate
                    && tag != VlcMediaPlayerView.buffering) {
                videoTag = tag;
            }

            switch (tag) {
                case VlcMediaPlayerView.opening://状态准备开始播放...
                    videoPlayImg.setVisibility(GONE);
                    seekBar.setEnabled(false);

                    doListener(tagStateInit);

                    loadLayout.setVisibility(View.VISIBLE);
                    mess = tag + "===== 初始化";
                    break;
                case VlcMediaPlayerView.buffering://视频缓冲中，即加载中...
                    // The spinner is not shown over the centre play icon, so buffering while
                    // paused or stopped leaves the play icon in place.
                    if (loadLayout.getVisibility() != View.VISIBLE && videoPlayImg.getVisibility() != View.VISIBLE) {
                        loadLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case VlcMediaPlayerView.tagPlay:// 状态已经开始播放

                    // Playing hides the play icon and cover image, enables the seek bar and
                    // switches the button to the pause icon.
                    videoPlayImg.setVisibility(GONE);
                    videoBgImg.setVisibility(GONE);
                    seekBar.setEnabled(true);

                    doListener(tagStatePlay);

                    playImg.setImageResource(R.drawable.icon_playvideo_pause);
                    if (loadLayout.getVisibility() == View.VISIBLE) {
                        loadLayout.setVisibility(GONE);
                    }
                    mess = tag + "===== 开始播放";
                    break;
                case VlcMediaPlayerView.tagPause://已经暂停
                    doListener(tagStatePause);

                    playImg.setImageResource(R.drawable.video_icon_play);
                    videoPlayImg.setVisibility(View.VISIBLE);
                    mess = tag + "===== 播放器暂停状态";

                    if (loadLayout.getVisibility() == View.VISIBLE) {
                        loadLayout.setVisibility(GONE);
                    }

                    break;
                case VlcMediaPlayerView.tagStop://已经停止
                    doListener(tagStateStop);

                    playImg.setImageResource(R.drawable.video_icon_play);
                    videoPlayImg.setVisibility(View.VISIBLE);
                    // Unlike pause, stop also brings back the cover image loaded by setVideoBg.
                    videoBgImg.setVisibility(View.VISIBLE);

                    mess = tag + "===== 播放器停止状态";

                    if (loadLayout.getVisibility() == View.VISIBLE) {
                        loadLayout.setVisibility(GONE);
                    }
                    break;
                case VlcMediaPlayerView.tagError://已经错误
                    doListener(tagStateError);

                    // Error stops the player, and the loader is hidden so the screen does not stay
                    // in a loading state.
                    stop();
                    mess = tag + "===== 播放器错误状态";

                    if (loadLayout.getVisibility() == View.VISIBLE) {
                        loadLayout.setVisibility(GONE);
                    }
                    break;
                case VlcMediaPlayerView.timeChange://视频时间改变
                    doListener(tagTimeChange);

                    mess = tag + "===== 时间变化";
                    // Skipped while dragging. Example: 125400 ms played gives getCurrentTime 125,
                    // set as progress 125 and formatted as the label.
                    if (!isTouchSeekBar) {
                        int currentTime = getCurrentTime();
                        String time = FileUtil.formatTime(currentTime, false);

                        setCurrentTime(currentTime, time);
                    }

                    if (loadLayout.getVisibility() == View.VISIBLE) {
                        loadLayout.setVisibility(GONE);
                    }
                    break;
                case VlcMediaPlayerView.surfaceCreate:
                    doListener(tagSurfaceCreated);

                    mess = tag + "=====surface创建";
                    break;
                case VlcMediaPlayerView.surfaceDestroyed:
                    doListener(tagSurfaceDestroyed);

                    mess = tag + "=====  surface销毁";
                    break;
            }
            // timeChange fires continuously, so it is kept out of the console log; buffering
            // prints an empty message because mess stays empty.
            if (isPrint && tag != VlcMediaPlayerView.timeChange) {
                System.out.println(mess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the hosting screen to receive the tag constants above.
     */
    public interface OnVideoEventListener {
        void onVideoEvent(int tag, Object... objects);
    }

}
