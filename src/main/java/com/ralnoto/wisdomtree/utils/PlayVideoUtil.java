package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.letv.universal.widget.ILeVideoView;

/**
 * 视频播放工具：在ILeVideoView的画面上用MediaPlayer播放视频地址，并把播放器状态报给监听者。
 * 状态码：1 初始化，2 准备好，3 缓冲中，4 缓冲结束，5 播放，6 拖动，7 暂停，8 停止，9 播放完成，
 * 10 销毁，11 出错，13 有异常信息（extra[0]为说明）。时间以秒计（getCurrentTimeLong为毫秒）。
 */
public class PlayVideoUtil {

    public static final int STATE_INIT = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_BUFFER_END = 4;
    public static final int STATE_PLAY = 5;
    public static final int STATE_SEEK = 6;
    public static final int STATE_PAUSE = 7;
    public static final int STATE_STOP = 8;
    public static final int STATE_COMPLETE = 9;
    public static final int STATE_DESTROY = 10;
    public static final int STATE_ERROR = 11;
    public static final int STATE_EXCEPTION = 13;

    private Context context;
    private MediaPlayer player;
    private MediaplayStatusClickListener listener;
    private String vuid;
    private String path;
    private String name;
    private boolean prepared;
    /** 播放界面记下的当前状态 */
    private int videoTag;

    public PlayVideoUtil(Context context) {
        this.context = context;
    }

    public void defaultConfiguration(MediaplayStatusClickListener listener, String vuid, String path, String name) {
        this.listener = listener;
        this.vuid = vuid;
        this.path = path;
        this.name = name;
    }

    private void notifyStatus(int status, Object... extra) {
        if (listener != null)
            listener.onMediaPlayStatus(status, false, extra);
    }

    /**
     * 在view的画面上准备播放
     */
    public void prepare(ILeVideoView view) {
        release();
        prepared = false;
        if (TextUtils.isEmpty(path)) {
            notifyStatus(STATE_EXCEPTION, "视频地址为空");
            notifyStatus(STATE_ERROR);
            return;
        }
        player = new MediaPlayer();
        notifyStatus(STATE_INIT);
        try {
            if (view != null && view.getHolder() != null)
                player.setDisplay(view.getHolder());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    notifyStatus(STATE_PREPARED);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyStatus(STATE_COMPLETE);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    notifyStatus(STATE_ERROR);
                    return true;
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                        notifyStatus(STATE_BUFFERING);
                    else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                        notifyStatus(STATE_BUFFER_END);
                    return false;
                }
            });
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (mp.isPlaying())
                        notifyStatus(STATE_PLAY);
                }
            });
            player.setDataSource(context, android.net.Uri.parse(path));
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            notifyStatus(STATE_ERROR);
        }
    }

    /**
     * 画面重建或大小改变后重新挂上画面
     */
    public void refreshSurface(ILeVideoView view) {
        if (player != null && view != null && view.getHolder() != null) {
            try {
                player.setDisplay(view.getHolder());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPlay() {
        if (player != null && prepared) {
            player.start();
            notifyStatus(STATE_PLAY);
        }
    }

    public void onPause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            notifyStatus(STATE_PAUSE);
        }
    }

    public void onStop() {
        if (player != null && prepared) {
            player.stop();
            prepared = false;
            notifyStatus(STATE_STOP);
        }
    }

    public void onDestroy() {
        release();
        notifyStatus(STATE_DESTROY);
    }

    private void release() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
            prepared = false;
        }
    }

    /**
     * 拖到第seconds秒
     */
    public void onSeek(int seconds) {
        if (player != null && prepared) {
            player.seekTo(seconds * 1000);
            notifyStatus(STATE_SEEK);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getCurrentTime() {
        return (int) (getCurrentTimeLong() / 1000);
    }

    public long getCurrentTimeLong() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getTotalTime() {
        return player != null && prepared ? player.getDuration() / 1000 : 0;
    }

    public void setVideoTag(int videoTag) {
        this.videoTag = videoTag;
    }

    public int getVideoTag() {
        return videoTag;
    }

    public interface MediaplayStatusClickListener {
        void onMediaPlayStatus(int status, boolean isLetvPlay, Object... extra);
    }
}
