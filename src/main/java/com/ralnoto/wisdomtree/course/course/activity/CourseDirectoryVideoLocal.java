/*
 * Wraps a VideoView for course playback, keeps a numeric play state and reports each change to an
 * OnCourseVideoListener. A pool thread started by the constructor posts a tick every second to a
 * handler. The handler reports a counter of the seconds in which the position moved, or -1 while
 * playing without progress. The listener must be set before videPrepare or any playback callback
 * runs, and getView must be called before pause, stop, seek or resize, which use videoView without
 * a null check.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

/**
 * 视频播放view
 */

public class CourseDirectoryVideoLocal {

    private VideoView videoView;
    private OnCourseVideoListener ocvListener;

    private View viewPlay;
    /**
     * Keeps the tick loop alive; setIsRun(false) ends it after its current one-second sleep.
     */
    private boolean isRun = false;
    /**
     * time counts the ticks since videPrepare in which the position changed; lastCurrent is the
     * position in milliseconds at the last such tick.
     */
    private int time = 0, lastCurrent = 0;

    //-2 失败，-1 未载入,0 已载入,1 播放中,2 暂停,3 停止,4 调整进度,5 结束
    private int playState = -1;

    private Context con;

    public CourseDirectoryVideoLocal(Context context) {
        this.con = context;
        isRun = true;
        startCountTime();
    }

    public View getView() {
        if (viewPlay == null) {
            viewPlay = LayoutInflater.from(con).inflate(R.layout.activity_course_directory_video, null);

            videoView = (VideoView) viewPlay.findViewById(R.id.videoViewNew);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts on its own as soon as the source is prepared.
                    videoPlay();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playState = 5;
                    ocvListener.onViewVideoState(5, "", mp);
                    if (mp != null) {
                        mp.setDisplay(videoView.getHolder());
                    }
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    playState = -2;
                    ocvListener.onViewVideoState(-2, what, extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
        }

        return viewPlay;
    }

    public void setOnCourseVideoListener(OnCourseVideoListener ocvListener) {
        this.ocvListener = ocvListener;
    }

    @SuppressLint("HandlerLeak")
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The counter is passed before it increments, so the first three ticks with progress
            // report 0, 1 and 2; a tick with no progress while playing reports -1.
            if (videoView != null && lastCurrent != videoView.getCurrentPosition()) {
                ocvListener.timeCallback(time++);
                lastCurrent = videoView.getCurrentPosition();
            } else if (playState == 1) {
                ocvListener.timeCallback(-1);
            }
        }
    };

    private void startCountTime() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        Thread.sleep(1000);
                        videoHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //载入数据
    public void videPrepare(String path) {
        // The tick counter restarts for each new source, and state 0 is reported even if
        // setVideoPath threw, since that exception is ignored.
        time = 0;
        if (videoView != null) {
            try {
                videoView.setVideoPath(path);
            } catch (Exception e) {
            }
        }

        playState = 0;
        ocvListener.onViewVideoState(0, "");
    }

    //播放
    public void videoPlay() {
        if (videoView != null) {
            videoView.start();
        }

        playState = 1;
        ocvListener.onViewVideoState(1, "");
    }

    //暂停
    public void videoPause() {
        if (playState == 1) {
            videoView.pause();
            playState = 2;
            ocvListener.onViewVideoState(2, "");
        }
    }

    //停止
    public void videoStop() {
        if (playState == 1 || playState == 2) {
            playState = 3;
            videoView.stopPlayback();
            ocvListener.onViewVideoState(3, "");
        }
    }

    //设置播放位置
    public void videoSeekTo(int progress) {
        if (playState == 1 || playState == 2) {
            videoView.seekTo(progress);
            // Seeking reports state 4 but leaves playState unchanged, so the controls stay usable
            // after a seek.
            ocvListener.onViewVideoState(4, "");
        }
    }

    //获取当前播放状态
    public int getPlayState() {
        return playState;
    }

    //设置线程是否运行
    public void setIsRun(boolean isRun) {
        this.isRun = isRun;
    }

    //获取线程状态
    public boolean isRun() {
        return isRun;
    }

    //获取当前播放时间
    public int getCurrent() {
        // Positions are converted from milliseconds to whole seconds, and both getters return 0
        // outside the playing and paused states.
        return playState == 1 || playState == 2 ? videoView.getCurrentPosition() / 1000 : 0;
    }

    //获取该视频总时间
    public int getTotal() {
        return playState == 1 || playState == 2 ? videoView.getDuration() / 1000 : 0;
    }

    //改变VideoView大小
    public void chageSize(int w, int h) {
        ViewGroup.LayoutParams p = videoView.getLayoutParams();
        p.width = w;
        p.height = h;
        videoView.setLayoutParams(p);
    }

    public interface OnCourseVideoListener {
        void onViewVideoState(int state, Object... args);

        void timeCallback(int time);
    }

}
