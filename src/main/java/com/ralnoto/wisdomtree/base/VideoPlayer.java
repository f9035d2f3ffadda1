/*
 * A compound Android view that wraps a VideoView with a title, play/pause and previous/next
 * buttons, a seek bar, time labels and a loading spinner, and reports playback events to listeners
 * the caller sets. playVideo stores the Video as the VideoView's tag and sets its path. When the
 * media is prepared, startVideo reads the duration, seeks to the saved progress and starts
 * playback. A reusable background Runnable posts a progress message each second to a Handler that
 * updates the bar and labels, and after a countdown it hides the controls. The shared int state
 * gates both the prepared callback and that countdown.
 */
package com.ralnoto.wisdomtree.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.LogUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.TimeFormat;

public class VideoPlayer extends LinearLayout implements Handler.Callback,
		View.OnClickListener {
	private VideoView vv;
	private TextView videoName, curTime, maxTime;
	private View videoBottom,playBtn;
	private ProgressBar progressBar;
	private SeekBar seekBar;
	/**
	 * hiddenTime is the number of playing seconds left before the controls hide. maxPro is the
	 * duration in ms, set in startVideo. seekDis is the playback position in ms captured when a
	 * drag starts.
	 */
	private int hiddenTime = 8, maxPro,seekDis;
	/**
	 * Prevents a second countdown Runnable from being queued. It is set in startHiddenThread and
	 * cleared only when the Handler processes message 2.
	 */
	private boolean isHiddenThreadRun = false;
	// -1:preparing;1:paused;2:stopped;3:playing
	public int state = -1;
	private Handler handler;
	private HiddenThread hiddenThread;
	private OnPreparedListener preListener;
	private OnSeekListener seekListener;
	private OnProgressListener progressListener;
	private OnErrorListener errorListener;
	private OnCompletionListener comListener;
	private Button nextBtn,lastBtn;
	private View.OnClickListener lastListener;
	private View.OnClickListener nextListener;

	public VideoPlayer(Context context) {
		super(context);
		init();
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.video_player, this);
		// In the layout editor only the inflated layout is shown. The player, listeners and
		// Handler stay unset.
		if (isInEditMode()) {
			return;
		}
		hiddenThread = new HiddenThread();
		vv = (VideoView) findViewById(R.id.videoView);
		videoName = (TextView) findViewById(R.id.videoName);
		videoBottom = findViewById(R.id.videoBottom);
		maxTime = (TextView) findViewById(R.id.maxTime);
		curTime = (TextView) findViewById(R.id.curTime);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		findViewById(R.id.touchView).setOnClickListener(this);
		playBtn = findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		lastBtn = (Button) findViewById(R.id.lastBtn);
		lastBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Stays disabled until the first prepared callback enables it, so no seek can happen
		// before the duration and max are known.
		seekBar.setEnabled(false);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekListener != null) {
					int cur=seekBar.getProgress();
					// A seek is reported only if the bar position differs from the playback
					// position when the drag began. If it matches, the drag is not reported.
					if(seekDis!=cur)
					seekListener.onSeek(seekBar.getProgress(),
							seekBar.getMax());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekDis=vv.getCurrentPosition();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
                LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "gPrepared");
				// Acts only while preparing or playing. If a pause (1) or stop (2) happens before
				// preparation finishes, playback is not started.
				if (state == -1 || state == 3) {
					Video video = (Video) vv.getTag();
					seekBar.setEnabled(true);
					startVideo(video);
				}
			}
		});
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
                LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "k");
				// With state 2 the countdown stops ticking. The icon is reset only when a
				// completion listener exists. reset() returns the MediaPlayer to idle, so
				// playVideo must run again before the next playback.
				state = 2;
                if (comListener != null) {
                    playBtn.setBackgroundResource(R.drawable.selector_video_player_play);
                    comListener.onCompletion((Video) vv.getTag());
                }
                LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "e");
                if(mp!=null){
                    mp.setDisplay(null);
                    mp.reset();
                    mp.setDisplay(vv.getHolder());
                }
                }
		});
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what,
					int extra) {
                LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "l" + what + "-" + extra);
				if (errorListener != null) {
					errorListener.onError((Video) vv.getTag(), mp, what, extra);
				}
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		// The Handler takes the Looper of the thread that builds the view, so messages from the
		// pooled thread update widgets on that thread.
		handler = new Handler(VideoPlayer.this);
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "a");
	}

	public boolean isPlaying() {
		// Requires both the recorded state and the VideoView's own report, so it is false while
		// preparing or after a stop.
		if (state == 3 && vv != null && vv.isPlaying())
			return true;
		return false;
	}

	public void setProgress(int pro) {
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "m" + seekDis +"+"+ pro);
		vv.seekTo(pro);
	}

	/**
	 * Returns 0 whenever the VideoView is not playing, including while paused, rather than the
	 * paused position.
	 */
	public int getProgress() {
		try {
			if (vv.isPlaying()) {
				return vv.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Like getProgress, this yields 0 unless playback is running.
	 */
	public long getMax() {
		try {
			if (vv.isPlaying()) {
				return vv.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Hides the previous and next buttons; INVISIBLE keeps the space they take in the layout.
	 */
	public void setButtonEnable() {
		lastBtn.setVisibility(View.INVISIBLE);
		nextBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * The video must be non-null. The buttons stay unclickable and the spinner stays visible until
	 * startVideo runs from the prepared callback.
	 */
	public void playVideo(Video video) {
		state = -1;
		playBtn.setClickable(false);
		lastBtn.setClickable(false);
		nextBtn.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		playBtn.setBackgroundResource(R.drawable.selector_video_player_play);
		vv.setTag(video);
		videoName.setText(video.videoName);
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "c" + video.videoPath);
        vv.setVideoPath(video.videoPath);
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "d0");
	}

	private void startVideo(Video video) {
		// The duration is in ms, and the label gets seconds: for example, 125000 ms becomes 125
		// passed to TimeFormat.getTime.
		maxPro = vv.getDuration();
		maxTime.setText(TimeFormat.getTime(maxPro / 1000));
		seekBar.setMax(maxPro);
		// Seeking before start resumes at the Video's saved progress; a progress of 0 plays from
		// the beginning.
		vv.seekTo(video.progress);
		playBtn.setClickable(true);
		lastBtn.setClickable(true);
		nextBtn.setClickable(true);
		// State is set to 3 before the countdown starts, because the Runnable only ticks while
		// state is 3.
		state = 3;
		vv.start();
		handler.sendEmptyMessage(4);
		progressBar.setVisibility(View.GONE);
		startHiddenThread();
		
		if (preListener != null) {
			preListener.onPrepared(video);
		}
	}

	public void playerStart() {
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "gpause");
		state = 3;
		vv.start();
		handler.sendEmptyMessage(4);
	}

	public void playerPause() {
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "hplaying");
		state = 1;
		vv.pause();
		handler.sendEmptyMessage(3);
	}

	/**
	 * The pause runs first so the play icon is shown. State 2 then replaces the 1 that the pause
	 * set, and stopPlayback releases the player.
	 */
	public void playerStop() {
		playerPause();
		state = 2;
		vv.stopPlayback();
	}

	public void hiddenTime() {
		findViewById(R.id.timeLayout).setVisibility(View.GONE);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// progress
			// arg1 is the position in ms and arg2 the buffered position in ms; both are scaled to
			// the bar's max, which is the duration.
			int pro = msg.arg1, second = msg.arg2;
			seekBar.setProgress(pro);
			seekBar.setSecondaryProgress(second);
			curTime.setText(TimeFormat.getTime(pro / 1000));
			if (progressListener != null) {
				progressListener.onProgress(seekBar);
			}
			break;
		case 2:// hidden
            LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "uf");
            // Clearing the flag lets the next touch on the hidden controls queue a new countdown.
            isHiddenThreadRun = false;
			videoBottom.setVisibility(View.GONE);
			videoName.setVisibility(View.GONE);
			break;
		case 3:// pause
			playBtn.setBackgroundResource(R.drawable.selector_video_player_play);
			break;
		case 4:// play
			playBtn.setBackgroundResource(R.drawable.selector_video_player_pause);
			break;
		}
		return false;
	}
	
	public interface OnPreparedListener {
		public void onPrepared(Video video);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		this.preListener = listener;
	}
	
	public interface OnSeekListener {
		public void onSeek(int position, int max);
	}

	public void setOnSeekListener(OnSeekListener listener) {
		this.seekListener = listener;
	}
	
	public interface OnProgressListener {
		public void onProgress(SeekBar seekBar);
	}

	public void setOnProgressListener(OnProgressListener listener) {
		this.progressListener = listener;
	}

	public interface OnErrorListener {
		public void onError(Video video, MediaPlayer mp, int what, int extra);
	}

	public void setOnErrorListener(OnErrorListener errorListener){
		this.errorListener = errorListener;
	}
	
	public interface OnCompletionListener {
		public void onCompletion(Video video);
	}

	public void setOnCompletionListener(OnCompletionListener listener){
		this.comListener = listener;
	}

	public void setOnLastClickListener(View.OnClickListener listener){
		this.lastListener=listener;
	}
	
	public void setOnNextClickListener(View.OnClickListener listener){
		this.nextListener=listener;
	}
	
	private void startHiddenThread() {
		// Resetting to 8 extends a countdown that is already running, instead of starting another
		// Runnable.
		hiddenTime = 8;
		if (!isHiddenThreadRun) {
			isHiddenThreadRun = true;
			ThreadPoolUtils.execute(hiddenThread);
		}
	}
	
	// Posts progress once a second while playing, then hides the controls
	private class HiddenThread implements Runnable {

		@Override
		public void run() {
			// The countdown only advances while playing (state 3). When paused, the loop keeps
			// sleeping and the controls stay visible, until the view leaves its window.
			while (hiddenTime>0) {
				if (state == 3) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					if (vv != null) {
						msg.arg1=getProgress();
						// For example, maxPro 200000 with 40 percent buffered gives 200000*40/100
						// = 80000 ms. Multiplying before dividing keeps integer precision.
						msg.arg2=maxPro * vv.getBufferPercentage() / 100;
					}
					handler.sendMessage(msg);
					// Only ticks that were posted count down, so the controls hide after eight
					// seconds of actual playback.
					hiddenTime--;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// This is also reached when onTouch or onDetachedFromWindow sets hiddenTime to 0,
			// which ends the loop within one sleep.
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The screen is gone (or this player replaced): ends a countdown that a pause or stop holds.
		hiddenTime = 0;
	}

	private void onTouch(){
		if (videoBottom.getVisibility() == View.GONE) {
            LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "ut");
			videoBottom.setVisibility(View.VISIBLE);
			videoName.setVisibility(View.VISIBLE);
			startHiddenThread();
		} else {
			// Zeroing the countdown makes the Runnable exit and post message 2, which clears
			// isHiddenThreadRun for the next show.
			hiddenTime = 0;
			videoBottom.setVisibility(View.GONE);
			videoName.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "v");
		switch (v.getId()) {
		case R.id.touchView:
			onTouch();
			break;
		case R.id.playBtn:
			// The toggle follows the VideoView's real playback rather than the state field.
			if (vv.isPlaying()) {
				playerPause();
			} else {
				playerStart();
			}
			break;
		case R.id.nextBtn:
			if(nextListener!=null){
				// Forwards the click with the next button as the view; nothing happens when no
				// listener is set.
				nextListener.onClick(nextBtn);
			}
			break;
		case R.id.lastBtn:
			if(lastListener!=null){
				lastListener.onClick(lastBtn);
			}
			break;
		}
	}

}
