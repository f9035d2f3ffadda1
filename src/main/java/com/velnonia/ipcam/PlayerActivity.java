/*
 * Plays one camera stream full-screen, taking its name and URL from the launching intent, and
 * wraps a VideoPlayer with controls for pause, snapshot, recording, a file browser on the save
 * folder and a version screen. Every UI change runs through mHandler on the main thread. The
 * handler is given to the player in onCreate, and MSG_FROM_PLAYER messages go to
 * handleMsgFromPlayer. A one-second Timer, started in onResume, posts ticks that hide idle
 * controls and advance the recording clock. Playback starts in onResume and stops in onPause,
 * ending any recording; changeSurfaceSize scales the surface and its frame from the player's video
 * geometry.
 */
package com.velnonia.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.FileBrowser.Main;
import com.velnonia.ipcam.player.VideoPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;

public class PlayerActivity extends Activity {
	public static final String TAG = "PlayerActivity";

	/**
	 * Scaling modes read by changeSurfaceSize through mCurrentSize.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	private int mCurrentSize = SURFACE_BEST_FIT;

	private VideoPlayer mPlayer;

	private String mName;
	private String mUrl;

	private SoundPool mSoundPool = null;
	/**
	 * Maps the keys 1, 2 and 3 used by playSound to the sound IDs returned by SoundPool.load.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	private TextView title;
	private SurfaceView surface;
	private FrameLayout surfaceFrame;

	private LinearLayout ctrlBar;
	private ImageButton btnPause;
	private ImageButton btnSnapshot;
	private ImageButton btnRecord;
	private ImageButton btnFolder;
	private ImageButton btnSettings;
	private ProgressBar circleProgressBar;

	/**
	 * Time in ms when the controls were last shown; handlePlayerUpdate hides them once more than
	 * PLAYER_HIDDEN_THRESHOLD has passed.
	 */
	private long lastTime = 0;

	/**
	 * Elapsed recording time in seconds, advanced once per timer tick while recording.
	 */
	private int recordCounter;
	private RelativeLayout recordLayout;
	private TextView recordTime;

	/**
	 * Created while the activity is built on the main thread, so messages posted from the Timer
	 * thread are handled where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Util.MSG_SURFACE_SIZE:
				changeSurfaceSize();
				break;
			case Util.MSG_FROM_PLAYER:
				handleMsgFromPlayer(msg);
				break;
			case Util.MSG_STOP_ANIMATION:
				handleStopAnimation(msg);
				break;
			case Util.MSG_PLAYER_UPDATE:
				handlePlayerUpdate(msg);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		ctrlBar = (LinearLayout) findViewById(R.id.controlBar);
		// Controls start hidden and appear on touch, on a configuration change, or when
		// handleStopAnimation runs after playback or buffering.
		ctrlBar.setVisibility(View.INVISIBLE);

		btnPause = (ImageButton) findViewById(R.id.pause);
		btnPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.play();
				}
			}
		});

		btnSnapshot = (ImageButton) findViewById(R.id.snapshot);
		btnSnapshot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(1, 0);
				mPlayer.takeSnapshot();
			}
		});

		btnRecord = (ImageButton) findViewById(R.id.film);
		btnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing unless the player reports recording is possible; otherwise it
				// toggles recording, with a different sound for start and end, and shows the time
				// overlay only while recording.
				if (mPlayer.isRecordable()) {
					if (mPlayer.isRecording()) {
						mPlayer.stopRecord();
						playSound(3, 0);

						recordLayout.setVisibility(View.INVISIBLE);
						recordCounter = 0;
						// Formats seconds as hh:mm:ss; for example 3725 gives 01:02:05.
						recordTime.setText(String.format("%02d:%02d:%02d",
								recordCounter / 3600 % 60,
								recordCounter / 60 % 60, recordCounter % 60));
					} else {
						mPlayer.startRecord();
						playSound(2, 0);

						recordCounter = 0;
						recordTime.setText(String.format("%02d:%02d:%02d",
								recordCounter / 3600 % 60,
								recordCounter / 60 % 60, recordCounter % 60));
						recordLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		btnFolder = (ImageButton) findViewById(R.id.folder);
		btnFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(PlayerActivity.this, Main.class);
				Bundle bundle = new Bundle();

				// The browser opens at the external storage root plus "/Velnonia/", the folder
				// that onStart creates.
				bundle.putString("path", Environment
						.getExternalStorageDirectory()
						+ Util.saveDir);
				it.putExtras(bundle);
				startActivity(it);
			}
		});

		btnSettings = (ImageButton) findViewById(R.id.settings);
		btnSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(PlayerActivity.this,
						VersionActivity.class);

				startActivity(it);
			}
		});

		circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		circleProgressBar.setIndeterminate(false);

		recordCounter = 0;
		recordLayout = (RelativeLayout) findViewById(R.id.recordHint);
		recordTime = (TextView) findViewById(R.id.recordTime);
		recordTime.setText(String.format("%02d:%02d:%02d",
				recordCounter / 3600 % 60, recordCounter / 60 % 60,
				recordCounter % 60));

		// Up to 10 simultaneous streams on the system stream. Keys 1 to 3 are the shutter, record
		// start and record end sounds used by the buttons.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundMap.put(1, mSoundPool.load(this, R.raw.camera, 1));
		soundMap.put(2, mSoundPool.load(this, R.raw.record, 2));
		soundMap.put(3, mSoundPool.load(this, R.raw.record_end, 3));

		// The launching intent must carry extras; otherwise getExtras returns null and the next
		// line throws.
		Bundle bundle = getIntent().getExtras();

		mName = bundle.getString(Util.PLAY_NAME);
		mUrl = bundle.getString(Util.PLAY_URL);

		title = (TextView) findViewById(R.id.titleText);
		title.setText(mName);

		surfaceFrame = (FrameLayout) findViewById(R.id.surfaceFrame);
		surface = (SurfaceView) findViewById(R.id.videoView);
		mPlayer = new VideoPlayer();
		mPlayer.setSurface(surface);
		mPlayer.init(this, mHandler);
		mPlayer.setUrl(mUrl);
	}

	/**
	 * Scales playback by the music stream's level: at 6 of 15 both channels play at 0.4. A loop of
	 * 0 plays once. The sound must be a key in soundMap, or unboxing null throws.
	 */
	public void playSound(int sound, int loop) {
		AudioManager mgr = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCur = (float) mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = (float) mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCur / streamVolumeMax;

		mSoundPool.play(soundMap.get(sound), volume, volume, 1, loop, 1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-applies the player's stored video geometry so the surface follows the new screen
		// shape, then shows the controls again.
		mPlayer.setSurfaceSize(mPlayer.mVideoWidth, mPlayer.mVideoHeight,
				mPlayer.mVideoVisibleWidth, mPlayer.mVideoVisibleHeight,
				mPlayer.mSarNum, mPlayer.mSarDen);
		super.onConfigurationChanged(newConfig);

		title.setVisibility(View.VISIBLE);
		ctrlBar.setVisibility(View.VISIBLE);
		lastTime = System.currentTimeMillis();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The result of mkdirs is ignored; it is false when the folder already exists.
		File dir = new File(Environment.getExternalStorageDirectory(),
				Util.saveDir);
		dir.mkdirs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With playback stopped here and restarted in onResume, the stream runs only while the
		// activity is in the foreground.
		stopPlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startPlay();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press shows the controls and restarts the hide countdown; other actions fall
		// through to the default handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			title.setVisibility(View.VISIBLE);
			ctrlBar.setVisibility(View.VISIBLE);
			lastTime = System.currentTimeMillis();
			break;
		}
		return super.onTouchEvent(event);
	}

	private void startPlay() {
		lastTime = System.currentTimeMillis();
		// Both objects are rebuilt because stopPlay cancels and nulls them, and a cancelled Timer
		// or TimerTask cannot be scheduled again. The first tick comes after 1 s, then one every
		// second.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread, so it only posts a message and leaves view work to
					// mHandler.
					Message message = new Message();
					message.what = Util.MSG_PLAYER_UPDATE;
					mHandler.sendMessage(message);
				}
			};
		}
		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 1000, 1000);
		}

		mPlayer.startPlay();
	}

	private void stopPlay() {
		// Any recording is ended before the player stops, and the overlay is reset to 00:00:00.
		if (mPlayer.isRecording()) {
			mPlayer.stopRecord();
		}
		recordLayout.setVisibility(View.INVISIBLE);
		recordCounter = 0;
		recordTime.setText(String.format("%02d:%02d:%02d",
				recordCounter / 3600 % 60, recordCounter / 60 % 60,
				recordCounter % 60));

		// Cancelled and nulled so the next startPlay creates fresh ones.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		mPlayer.stop();
	}

	private void handlePlayerUpdate(Message msg) {
		long curTime = System.currentTimeMillis();
		// With one-second ticks and a 2000 ms threshold, controls shown at t=0 pass the check only
		// at the 3 s tick, so they hide 2 to 3 s after the last interaction.
		if ((curTime - lastTime) > Util.PLAYER_HIDDEN_THRESHOLD) {
			title.setVisibility(View.INVISIBLE);
			ctrlBar.setVisibility(View.INVISIBLE);
			lastTime = curTime;
		}

		// The counter advances per tick rather than by measured time, so it tracks seconds only as
		// closely as the timer fires.
		if (mPlayer.isRecording()) {
			recordCounter++;
			recordTime.setText(String.format("%02d:%02d:%02d",
					recordCounter / 3600 % 60, recordCounter / 60 % 60,
					recordCounter % 60));
		}
	}

	/**
	 * Reached through delayed MSG_STOP_ANIMATION posts from the playing and buffering handlers; it
	 * removes the spinner and shows the controls.
	 */
	private void handleStopAnimation(Message msg) {
		title.setVisibility(View.VISIBLE);
		ctrlBar.setVisibility(View.VISIBLE);
		lastTime = System.currentTimeMillis();
		circleProgressBar.setVisibility(View.GONE);
	}

	// event codes reported by the player
	private void handleMsgFromPlayer(Message msg) {
		// End reached and error both close the activity; any other code is ignored.
		int cmd = msg.getData().getInt("event");
		// The player's event code is read from the message's data bundle under the key "event".
		switch (cmd) {
		case EventHandler.MediaPlayerPlaying:
			handlePlayerPlaying(msg);
			break;

		case EventHandler.MediaPlayerEncounteredError:
		case EventHandler.MediaPlayerEndReached:
			handleQuit(msg);
			break;

		case EventHandler.MediaPlayerPaused:
			handlePlayerPaused(msg);
			break;

		case EventHandler.MediaPlayerBuffering:
			handleBuffering(msg);
			break;

		default:
			break;
		}
	}

	private void handlePlayerPlaying(Message msg) {
		lastTime = System.currentTimeMillis();
		btnPause.setImageResource(R.drawable.pause);
		btnPause.invalidate();

		// Clearing any pending post first means repeated playing events restart the 2 s wait
		// instead of queuing several.
		mHandler.removeMessages(Util.MSG_STOP_ANIMATION);
		mHandler.sendEmptyMessageDelayed(Util.MSG_STOP_ANIMATION, 2000);
	}

	private void handlePlayerPaused(Message msg) {
		btnPause.setImageResource(R.drawable.play);
		btnPause.invalidate();
	}

	private void handleBuffering(Message msg) {

		lastTime = System.currentTimeMillis();

		mHandler.removeMessages(Util.MSG_STOP_ANIMATION);
		// Each buffering event pushes the spinner's removal 3 s past the latest one.
		mHandler.sendEmptyMessageDelayed(Util.MSG_STOP_ANIMATION, 3000);
	}

	private void handleQuit(Message msg) {
		finish();
	}

	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();

		// getWindow().getDecorView() doesn't always take orientation into
		// account, we have to correct the values
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Example: in landscape a decor view reporting 1080x1920 is swapped to 1920x1080.
		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			int d = dw;
			dw = dh;
			dh = d;
		}

		// sanity check
		if (dw * dh == 0 || mPlayer.mVideoWidth * mPlayer.mVideoHeight == 0) {
			Log.e(TAG, "Invalid surface size");
			return;
		}

		// compute the aspect ratio
		double ar, vw;
		// The sample aspect ratio stretches the width; 720x576 at 4:3 gives vw 960 and ar 960/576
		// ≈ 1.667.
		double density = (double) mPlayer.mSarNum / mPlayer.mSarDen;
		if (density == 1.0) {
			/* No indication about the density, assuming 1:1 */
			vw = mPlayer.mVideoVisibleWidth;
			ar = (double) mPlayer.mVideoVisibleWidth
					/ (double) mPlayer.mVideoVisibleHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = mPlayer.mVideoVisibleWidth * density;
			ar = vw / mPlayer.mVideoVisibleHeight;
		}

		// compute the display aspect ratio
		double dar = (double) dw / (double) dh;

		// Best fit on a 1920x1080 screen (dar ≈ 1.778) with ar ≈ 1.333 takes the else branch: dw =
		// 1080 × 1.333 = 1440 and dh stays 1080.
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_ORIGINAL:
			dh = mPlayer.mVideoVisibleHeight;
			dw = (int) vw;
			break;
		}

		// set display size
		mPlayer.mSurfaceHolder.setFixedSize(mPlayer.mVideoWidth,
				mPlayer.mVideoHeight);
		ViewGroup.LayoutParams lp = mPlayer.mSurface
				.getLayoutParams();
		lp.width = mPlayer.mVideoWidth * dw / mPlayer.mVideoVisibleWidth;
		lp.height = mPlayer.mVideoHeight * dh / mPlayer.mVideoVisibleHeight;
		mPlayer.mSurface.setLayoutParams(lp);
		// The enclosing frame takes exactly the visible display size.
		lp = surfaceFrame.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		surfaceFrame.setLayoutParams(lp);

		mPlayer.mSurface.invalidate();
	}
}
