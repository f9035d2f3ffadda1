/*
 * Wraps a VideoView and reports its lifecycle through four callback interfaces. playVideo stores
 * the Video as the view's tag and sets its path. When the player is prepared, startVideo tells
 * preListener and starts playback. A background thread wakes every second and, while isPlay is
 * set, posts to the handler, which calls progressListener on the handler's thread. The volatile
 * flags are shared between that thread and the caller.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.Video;

public class SmallVideoPlayer extends LinearLayout {
	private VideoView videoView;
	private OnPreparedListener preListener;
	private OnProgressListener progressListener;
	private OnCompletionListener comListener;
	private OnErrorListener errorListener;
	private boolean isError = false;
	/**
	 * When set false, the ticking thread exits; only init starts that thread, so setting it true
	 * later does not restart it.
	 */
	private volatile boolean isRun = true;
	private volatile boolean isPlay = false;
	/**
	 * Becomes true only through playerStop; every other play or pause call resets it.
	 */
	public boolean isStopPlay = false;

	public interface setVideoInfo {
		void setVideo(Video video);
	}

	public interface OnPreparedListener {
		void onPrepared(VideoView videoView);
	}

	public interface OnProgressListener {
		void onProgress(VideoView videoView);
	}

	public interface OnCompletionListener {
		void onCompletion(VideoView videoView);
	}

	public interface OnErrorListener {
		void onError(VideoView videoView);
	}

	/**
	 * The handler is bound to the looper of the thread that builds the view, so progress callbacks
	 * run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressListener != null && isPlay) {
				progressListener.onProgress(videoView);
			}
		}
	};

	public SmallVideoPlayer(Context context) {
		super(context);
		init();
	}

	public SmallVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The ticking thread starts before the edit-mode check, so it also runs in layout
		// previews.
		startThread();
		LayoutInflater.from(getContext()).inflate(R.layout.smallvideo_player,
				this);
		// In edit mode videoView stays null and no listeners are attached.
		if (isInEditMode())
			return;
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isError = false;
				// The tag set by playVideo identifies the video being started.
				startVideo((Video) videoView.getTag());
			};
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlay = false;
				// After an error, isError stays true until the next prepare, so completion is not
				// forwarded.
				if (comListener != null && !isError) {
					comListener.onCompletion(videoView);
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isError = true;
				isPlay = false;
				if (errorListener != null) {
					errorListener.onError(videoView);
				}
				// Returning true tells MediaPlayer the error was handled.
				return true;
			}
		});
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		this.preListener = listener;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		this.progressListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		this.comListener = listener;
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/** 启动子线程，播放时每秒通知handler刷新进度 */
	private void startThread() {
		new Thread(new Runnable() {// 新建一个线程
					@Override
					public void run() {// 在run函数中进行循环操作，这样就会在新线程中执行
						while (isRun) {// isRun为false时跳出循环
							try {
								if (isPlay) {
									handler.sendEmptyMessage(0);// 向handler发送消息
								}
								// Progress is reported at most once a second and may lag up to a
								// second after playback starts.
								Thread.sleep(1000);// 操作间暂停1秒
							} catch (InterruptedException e) {
								// An interrupt is only logged, and the loop keeps running while
								// isRun is true.
								e.printStackTrace();
							}
						}
					}
				}).start();
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public void seekTo(int progress) {
		videoView.seekTo(progress);
	}

	/**
	 * This only loads the video; playback begins once the prepared callback calls startVideo.
	 */
	public void playVideo(Video video) {
		isStopPlay = false;
		isRun = true;
		videoView.setTag(video);
		videoView.setVideoPath(video.videoPath);
	}

	public void startVideo(Video video) {
		isStopPlay = false;
		isRun = true;
		isPlay = true;
		// preListener is told before start(), so it can prepare before playback begins.
		if (preListener != null) {
			preListener.onPrepared(videoView);
		}
		videoView.start();
	}

	public boolean isPlaying() {
		return isPlay;
	}

	public void playerStart() {
		isStopPlay = false;
		isPlay = true;
		videoView.start();
	}

	public void playerPause() {
		isStopPlay = false;
		isPlay = false;
		videoView.pause();
	}

	public void playerStop() {
		isPlay = false;
		// playerPause clears isStopPlay, so it is set true only after that call, and stopPlayback
		// comes last.
		playerPause();
		isStopPlay = true;
		videoView.stopPlayback();
	}
}
