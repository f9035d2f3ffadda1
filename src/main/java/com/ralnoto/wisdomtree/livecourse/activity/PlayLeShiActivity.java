/*
 * Plays a replay of a live course in a surface-backed player with play/pause, seek and full-screen
 * controls, and tracks how long the user watches so it can report watch time and sign attendance.
 * Surface callbacks create and release the player, and its state callbacks in videoState start a
 * background thread that samples the position every second and posts message 4 to the handler
 * whenever playback advanced. Each message 4 advances the counters time, playTime and
 * totalWatchTime, refreshes the progress views, and calls makeSign or sendPlayTime once a
 * threshold is reached. Server replies, connectivity events and dialog choices all return through
 * handleMessage as numbered messages. Per-video progress ratios are saved locally under videoKey,
 * so that when several videos exist, signing waits until every other video has reached 0.8.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.LiveVideoWatchWebDto;
import com.ralnoto.wisdomtree.entity.VideoAddressResponse;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.utils.Config;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyDialog;
import com.google.gson.reflect.TypeToken;
import com.letv.controller.LetvPlayer;
import com.letv.controller.PlayContext;
import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.play.util.PlayerParamsHelper;
import com.letv.universal.widget.ILeVideoView;
import com.letv.universal.widget.ReSurfaceView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the player's state listener, the click handler for the control buttons and the seek bar
 * listener, so all of these callbacks land on this activity.
 */
public class PlayLeShiActivity extends BaseActivity implements
		OnPlayStateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Endpoint for the log entry that signPostSave posts after a failed sign-in.
	 */
	private static final String logUrl = IP.HXAPP
			+ "/app-web-service/appserver/base/addLog";

	private Config config;
	/**
	 * Written on the main thread and read by the polling thread, and set to null in
	 * stopAndRelease; reads that must not race with a release are made while holding the
	 * activity's monitor.
	 */
	private volatile ISplayer player;
	private ILeVideoView videoView;
	private RelativeLayout rl_sf;
	private int width;
	private int height;
	private LinearLayout myProgress;
	private PlayContext playContext;
	private ImageView pauseBtn;
	private ImageView playBtn;
	private ImageView ivLandscapeBtn;
	private ImageView ivPortraitBtn;
	private SeekBar mSeekBar;
	private TextView mProgressText;
	private TextView mTrackingText;
	private SimpleDateFormat mDateFormat;
	private Bundle mBundle;
	private WifiBroadCastReceiver wifiReceiver;
	private MyDialog mWifiStatDialog;
	private int currentPlayPosition;
	private boolean isFirstShow, isFirstLoad;
	private String urlSign = IP.ONLINE + "/onlineSchool/userSignApp/saveOrUpdateSign";
	private String savePlayTimeUrl = IP.HXAPP + "/app-web-service/appserver/online/saveOrUpdateLiveVideoWatch";
	private String watchedUrl = IP.HXAPP + "/app-web-service/appserver/online/findLiveWatchVideo";
	/**
	 * liveVideoWatchWebDto is the watch record passed in the intent; liveVideoWatchWebDtoSave
	 * holds the record returned by the last save reply.
	 */
	private LiveVideoWatchWebDto liveVideoWatchWebDto, liveVideoWatchWebDtoSave;
	private String path;
	private LiveReplay liveReplay;
	private VideoAddressResponse.VideoInfo videoInfo;
	/**
	 * Keeps the polling loop running; stopAndRelease and onDestroy clear it, and videoState case 4
	 * sets it again before startPolling.
	 */
	private volatile boolean isRun = true;
	private int length = 1;// 判断有多少个视频
	/**
	 * Playback position in milliseconds, captured just before the player is released, so that the
	 * next player built on a new surface can seek back to it.
	 */
	private long lastposition;
	private boolean isSign = true;// 判断能否签到，当有多个视频的时候
	private float time = 0;// 判断观看了多少秒
	int videoWidth, videoHeight;
	private String videoKey;
	private int isDoSign = 0;// 防止重复签到
	/**
	 * Message codes for the reply to the sign request (code1) and the reply to the watch-time save
	 * (code2); handleMessage switches on both.
	 */
	private final int code1 = 7;
	private final int code2 = 8;
	private float tagTime;// 标记播放到多少时间（80%时间）就签到
	private float playTime = 0;// 标记300秒，发送一次观看时间
	private long videoTime;// 视频总时长
	private int liveNum;// 已观看视频个数
	private int watchState;// 视频状态，1观看<80%，2观看>80%
	private int watchPercent;// 视频观看百分比
	private int totalWatchTime;// 视频已观看时间
	private boolean is80;// 视频观看是否已超过80%
	private boolean all2Sign = true;// 全体视频已观看超过80%
	/** 播放是否已经暂停 */
	private boolean isStop = false;
	/** 是否在弹出“正在加载”对话框 */
	private boolean dialogIsShow = false;
	private boolean isSmooth = false;// 视频是否流畅播放
	/**
	 * Gson target types: a save reply carries one record in rt, while the watched-list reply
	 * carries a map of records keyed by string.
	 */
	private Type watchedType = new TypeToken<WatchedRespon>() {
	}.getType();

	private Type watchedTypes = new TypeToken<WatchedRespons>() {
	}.getType();

	/**
	 * 封装已看课程集合
	 */
	private class WatchedRespon {
		public LiveVideoWatchWebDto rt;
		public String status;
	}

	/**
	 * 封装已看课程集合
	 */
	private class WatchedRespons {
		public Map<String, LiveVideoWatchWebDto> rt;
		public String status;
	}

	/**
	 * Replaced wholesale by the map in each successful message 3 reply.
	 */
	private Map<String, LiveVideoWatchWebDto> liveVideoWatchMap = new HashMap<String, LiveVideoWatchWebDto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before the view and player setup, because mBundle decides below whether a
		// video view and play context are created at all.
		loadDataFromIntent();
		setContentView(R.layout.activity_play_no_skin);
		// Reads liveReplay and videoInfo from the intent; most methods below dereference both, so
		// the activity needs these extras to run.
		initWatchInfo();
		if (mBundle != null) {
			initVideoView();
			initPlayContext();
		}
		mWifiStatDialog = new MyDialog(this);
		wifiReceiver = new WifiBroadCastReceiver(handler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver, intentFilter);// 注册广播监听
		mSeekBar = (SeekBar) findViewById(R.id.seek);
		mSeekBar.setOnSeekBarChangeListener(this);
		mProgressText = (TextView) findViewById(R.id.progress);
		mTrackingText = (TextView) findViewById(R.id.tracking);
		pauseBtn = (ImageView) findViewById(R.id.pause);
		pauseBtn.setOnClickListener(this);
		playBtn = (ImageView) findViewById(R.id.play);
		playBtn.setOnClickListener(this);
		ivLandscapeBtn = (ImageView) findViewById(R.id.iv_landscape);
		ivLandscapeBtn.setOnClickListener(this);
		ivPortraitBtn = (ImageView) findViewById(R.id.iv_portrait);
		ivPortraitBtn.setVisibility(View.GONE);
		ivPortraitBtn.setOnClickListener(this);
		width = AbleApplication.sWidth;
		height = AbleApplication.sHeight;
		rl_sf = (RelativeLayout) findViewById(R.id.rl_sf);
		RelativeLayout videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
		videoContainer.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.sendEmptyMessage(5);
				return false;
			}
		});
		myProgress = (LinearLayout) findViewById(R.id.ll_myprogress);
		myProgress.setVisibility(View.VISIBLE);
		// Drops any queued messages, then schedules message 6 to hide the control bar after four
		// seconds.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(6, 4000L);


		// Samples the position, sleeps one second, then samples again. Message 4 is sent only when
		// playback actually advanced, so the watch counters move only while video plays. The loop
		// ends once isRun is false; startPolling starts a new thread when playback is prepared
		// again.
		pollTask = new Runnable() {
			public void run() {
				while (isRun) {
					if (player != null) {
						synchronized (PlayLeShiActivity.this) {
							if (player != null) {
								duration = player.getCurrentPosition() / 1000;
							}
						}
						try {
							Thread.sleep(1000);
							synchronized (PlayLeShiActivity.this) {
								if (player != null) {
									duration1 = player.getCurrentPosition() / 1000;
									if (duration1 - duration > 0) {
										isSmooth = true;
										handler.sendEmptyMessage(4);
									} else {
										isSmooth = false;
									}
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		startPolling();
	}

	/**
	 * One Runnable is shared by every polling thread; pollThread is the most recent one, and
	 * startPolling checks it so that only one runs at a time.
	 */
	private Runnable pollTask;
	private Thread pollThread;

	/**
	 * Starts a thread only when none is alive, so repeated calls from videoState do not stack
	 * extra loops; synchronized on the same monitor the loop and stopAndRelease use.
	 */
	private synchronized void startPolling() {
		if (pollTask != null && (pollThread == null || !pollThread.isAlive())) {
			pollThread = new Thread(pollTask);
			pollThread.start();
		}
	}

	/**
	 * Positions in whole seconds from the two samples one second apart; duration also drives the
	 * progress text and seek bar in message 4.
	 */
	private long duration;
	private long duration1;

	@SuppressLint("SimpleDateFormat")
	private void initWatchInfo() {
		config = new Config(this);
		Intent intent = getIntent();
		// Number of videos in this replay; with more than one, signing also depends on the saved
		// progress of the other videos.
		length = intent.getIntExtra("length", 1);// 有多个视频签到
		liveReplay = (LiveReplay) intent.getSerializableExtra("liveReplay");
		videoInfo = (VideoAddressResponse.VideoInfo) intent.getSerializableExtra("VideoInfo");
		liveVideoWatchWebDto = (LiveVideoWatchWebDto) intent.getSerializableExtra("liveVideoWatchWebDto");
		// totalWatchTime resumes from the server's study time; a record already in state 2 sets
		// is80 and starts the fetch whose reply is message 3.
		if (liveVideoWatchWebDto != null && liveVideoWatchWebDto.studyTotalTime != null) {
			totalWatchTime = liveVideoWatchWebDto.studyTotalTime;
		}
		if (liveVideoWatchWebDto != null && liveVideoWatchWebDto.watchState != null
				&& liveVideoWatchWebDto.watchState == 2) {
			is80 = true;
			getTimeFromNet();
		} else {
			is80 = false;
		}

		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Tracking applies only when attendance is required and not yet done; tagTime and videoKey
		// are set only here, and every later use sits behind the same check.
		if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0) {
			tagTime = videoInfo.videoDuration * 0.8f;
			videoKey = "liveReplay_progress_" + AbleApplication.userId + "_" + liveReplay.liveId + "_"
					+ videoInfo.videoId;// 存到本地的key值
			// For example, with ids 11 and 12 and this video being 11, only the saved ratio for 12
			// is read; a missing or empty value counts as 0.
			if (length > 1) {
				for (int i = 0; i < liveReplay.ids.length; i++) {
					if (videoInfo.videoId != Integer.parseInt(liveReplay.ids[i])) {
						String key = "liveReplay_progress_" + AbleApplication.userId + "_" + liveReplay.liveId + "_"
								+ liveReplay.ids[i];// 存到本地的key值
						String pro = AbleApplication.config.getLiveReplay(key, "0");
						if (TextUtils.isEmpty(pro)) {
							pro = "0";
						}
						float progress = Float.parseFloat(pro);
						// A single other video under 0.8 keeps isSign false for this whole
						// session, so message 4 then never signs when length is above 1.
						if (progress < 0.8) {
							isSign = false;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the counting loop only if a player exists; the loop itself is restarted from
		// videoState.
		if (player != null) {
			isRun = true;
		}
		if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0) {
			if (liveVideoWatchWebDto != null) {
				// time starts from the intent's studyTotalTime and keeps the count reached before
				// the pause.
				if (liveVideoWatchWebDto.studyTotalTime != null) {
					// Math.max keeps whichever is larger: the count reached before the pause or
					// the intent's value.
					time = Math.max(time, liveVideoWatchWebDto.studyTotalTime);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player may already have been released by surfaceDestroyed, so pausing is skipped
		// when it is null.
		if (player != null) {
			videoPause();
		}
		// Saves the watched ratio for this video so a sibling video's screen can read it. For
		// example, time 480 with videoDuration 600 stores "0.8"; a duration of 0 or less stores
		// "0" and avoids dividing by zero.
		if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0) {
			if (videoInfo.videoDuration <= 0) {
				AbleApplication.config.setLiveReplay(videoKey, "0");
			} else {
				float pro = time / videoInfo.videoDuration;
				AbleApplication.config.setLiveReplay(videoKey, pro + "");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending ticks and delayed hides so none of them reach views after destruction.
		handler.removeCallbacksAndMessages(null);
		if (playContext != null) {
			// Clearing isRun lets the polling loop leave its while condition.
			isRun = false;
			playContext.destory();
		}
		unregisterReceiver(wifiReceiver);
		AbleApplication.isFirstPlay = false;
		// Resets the two stored resume positions for this user and video to 0.
		config.setInt(AbleApplication.userId + videoInfo.videoUrl, 0);
		config.setInt(AbleApplication.userId + videoInfo.letvUnique + liveReplay.taskName, 0);
	}

	public void makeSign() {
		// isDoSign makes signing a one-shot per session; only the failure path at the end of
		// handleMessage sets it back to 0.
		if (isDoSign == 1) {
			return;
		}
		isDoSign = 1;
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("appLive", "1");
		hashMap.put("liveCourseId", liveReplay.liveId);
		ThreadPoolUtils.execute(handler, urlSign, hashMap, code1, code1);
	}

	/**
	 * Posts a log entry that names the course, using a separate Handler instead of the activity's,
	 * so the reply is not handled in handleMessage.
	 */
	private void signPostSave(String liveCourseId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("project", "android");
		if (AbleApplication.userId != null) {
			map.put("userId", AbleApplication.userId);
		}
		map.put("module", String.valueOf(22));
		map.put("content", "回看签到:liveCourseId=" + liveCourseId);// 异常时写入具体错误信息
		map.put("errorInfo", "回看签到");
		ThreadPoolUtils.execute(new Handler(), logUrl, map, -100);
	}

	/**
	 * 把观看时间发送到服务器
	 * 
	 * @param currenPlayTime
	 */
	private void sendPlayTime(int currenPlayTime) {
		// The shared hashMap is cleared and refilled for each request; the reply comes back as
		// message code2.
		hashMap.clear();
		hashMap.put("jsonData", saveWatchedJsonData(currenPlayTime));
		ThreadPoolUtils.execute(handler, savePlayTimeUrl, hashMap, code2, code2);
	}

	/**
	 * 建立心跳数据
	 * 
	 * @return
	 */
	private String saveWatchedJsonData(int studyTotalTime) {
		JSONObject json = new JSONObject();
		// videoTime keeps any value message 4 took from the player when videoInfo gives no
		// positive duration.
		if (videoInfo.videoDuration > 0) {
			videoTime = videoInfo.videoDuration;
		}
		try {
			json.put("taskId", liveReplay.taskId);
			json.put("liveCourseId", liveReplay.liveId);
			json.put("videoId", videoInfo.videoId);
			json.put("recruitId", liveReplay.recruitId);
			json.put("studyTotalTime", studyTotalTime);
			json.put("videoTime", videoTime); // 单位 s
			// If a put throws, the exception is printed and whatever fields were already added are
			// still returned.
			json.put("updateTime", mDateFormat.format(new Date().getTime()));
			json.put("watchState", watchState); // 1 或 2
			json.put("sourceType", 3);
			json.put("userId", AbleApplication.userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 在子线程中从网络中获取课程观看数据
	 */
	private void getTimeFromNet() {
		// Posts taskId, liveCourseId and userId; the reply arrives as message 3 and is read there
		// as a map of watch records.
		hashMap.clear();
		hashMap.put("jsonData", getWatchedJsonData());
		ThreadPoolUtils.execute(handler, watchedUrl, hashMap, 3);
	}

	/**
	 * 建立课程数据
	 * 
	 * @return
	 */
	private String getWatchedJsonData() {
		// Builds the JSON by hand: only liveCourseId is quoted, while taskId and userId go in as
		// bare values.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"taskId\":" + liveReplay.taskId + ",");
		sb.append("\"liveCourseId\":\"" + liveReplay.liveId + "\",");
		sb.append("\"userId\":" + AbleApplication.userId);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Reads the orientation actually in effect, as opposed to the isLandScape toggle that onScale
	 * flips.
	 */
	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void loadDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// path read here is later replaced in createOnePlayer by the URL from videoInfo.
			mBundle = intent.getBundleExtra("data");
			if (mBundle != null) {
				path = mBundle.getString("data");
			}
			if (mBundle == null) {
				Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void initVideoView() {
		videoView = (ReSurfaceView) findViewById(R.id.sf);
		// The surface's lifetime drives the player's: creating it builds and prepares a player,
		// destroying it stops and releases that player.
		videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				stopAndRelease();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				createOnePlayer(holder.getSurface());
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (player != null) {
					PlayerParamsHelper.setViewSizeChange(player, width, height);
				}
			}
		});
	}

	/**
	 * The play context needs the video view's content view, so it has to be built after
	 * initVideoView.
	 */
	private void initPlayContext() {
		playContext = new PlayContext(this);
		playContext.setVideoContentView(videoView.getMysef());
	}

	/**
	 * Player state callbacks: case 1 marks playback paused, case 2 sets the total time and seek
	 * bar maximum in seconds, and case 4 restarts the polling thread, starts playback and resizes
	 * the view to the video.
	 */
	@Override
	public void videoState(int callBackType, Bundle bundle) {
		long duration;
		switch (callBackType) {
		case 1:
			/** 更改“播放已经暂停”状态 */
			isStop = true;
			iconPause();
			break;
		case 2:
			duration = player.getDuration();
			mTrackingText.setText("/" + formatTime(duration / 1000));
			mSeekBar.setMax((int) (duration / 1000));
			iconPlay();
			break;
		case 4:
			// player may be null here if the surface was already destroyed, so the whole step is
			// skipped then.
			if (player != null) {
				isRun = true;
				startPolling();
				videoStart();
				videoView.onVideoSizeChange(player.getVideoWidth(), player.getVideoHeight());
			}
			break;
		case 100:
			iconPause();
			break;
		case 101:
			iconPause();
			break;
		case 400:
			iconPause();
			break;
		}
	}

	private void iconPlay() {
		pauseBtn.setVisibility(View.GONE);
		playBtn.setVisibility(View.VISIBLE);
	}

	private void iconPause() {
		pauseBtn.setVisibility(View.VISIBLE);
		playBtn.setVisibility(View.GONE);
	}

	/**
	 * iconPause shows the pause view, whose click starts playback; iconPlay shows the play view,
	 * whose click pauses.
	 */
	private void videoPause() {
		player.pause();
		iconPause();
	}

	private void videoStart() {
		if (player != null) {
			player.start();
			iconPlay();
		}
	}

	private void videoStop() {
		player.stop();
		iconPause();
	}

	/**
	 * Holds the same monitor as the polling loop, so the player cannot be released between that
	 * loop's null check and its position read.
	 */
	private synchronized void stopAndRelease() {
		if (player != null) {
			isRun = false;
			isStop = true;
			// Saved before stop and reset, which would otherwise lose the position.
			lastposition = player.getCurrentPosition();
			videoStop();
			player.reset();
			player.release();
			player = null;
		}
	}

	/**
	 * Reuses an existing player, otherwise builds one on this surface; the source is then set and
	 * prepared each time.
	 */
	private void createOnePlayer(Surface surface) {
		if (player == null) {
			player = createOnePlayer(playContext, mBundle, this, surface);
		}
		// videoUrl is preferred, and convertUrl is used only when videoUrl is empty.
		if (!TextUtils.isEmpty(videoInfo.videoUrl)) {
			path = videoInfo.videoUrl;
		} else {
			path = videoInfo.convertUrl;
		}
		player.setDataSource(path);
		// Resumes at the position saved by stopAndRelease, but only in playMode 4100 and only
		// after a release has happened.
		if(lastposition > 0 && mBundle.getInt("playMode") == 4100){
			player.seekTo(lastposition);
		}
		player.prepareAsync();
	}


	/**
	 * 公用回调接口，页面有控件操作，就走这
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Message numbers come from this activity (4, 5, 6), from the request helpers (3, code1,
		// code2), and from whatever holds the handler passed to WifiBroadCastReceiver and
		// showWifiStatDialog (the rest).
		switch (msg.what) {
		case 0:
			if (!isFirstShow) {
				/**
				 * 暂停播放，弹出对话框，并将当前播放进度保存
				 */
				mWifiStatDialog.showWifiStatDialog(handler);
				// Saves the position in seconds under userId + playerId + taskName, skipping 0 so
				// that an existing saved value is not wiped.
				currentPlayPosition = (int) (player.getCurrentPosition() / 1000);
				if (currentPlayPosition > 0) {
					config.setInt(AbleApplication.userId + player.getPlayerId() + liveReplay.taskName, currentPlayPosition);
				}
				videoPause();
				/** 更改“播放已经暂停”状态 */
				isStop = true;
				/** 下次恢复播放时，要在Handler中显示“正在加载” */
				isFirstLoad = true;
				/** 更改“对话框正在显示”状态 */
				dialogIsShow = true;
			}
			break;
		case 1:
			// 视频可以播放
			if (!player.isPlaying()) {
				if (isFirstLoad) {
					// 如果是刚启动播放播放，视频暂停
					isFirstLoad = false;
				} else {
					// 不是刚启动播放，视频会播放
					videoStart();
				}
			}
			// The dialog is dismissed only if this screen recorded it as showing.
			if (dialogIsShow) {
				mWifiStatDialog.dismiss();
			}
			break;
		case 3:
			// Counts this replay's videos whose server watchState is not 1. Any video with state 1
			// clears all2Sign for this reply and stops the scan. Signing fires once the count
			// reaches length; repeated calls are absorbed by isDoSign.
			liveNum = 0;
			all2Sign = true;
			WatchedRespons liveVideoWatchs = gson.fromJson(msg.obj.toString(), watchedTypes);
			if (liveVideoWatchs != null && liveVideoWatchs.rt != null && liveVideoWatchs.status.equals("200")) {
				liveVideoWatchMap = liveVideoWatchs.rt;
				Iterator<String> it = liveVideoWatchMap.keySet().iterator();
				while (it.hasNext()) {
					LiveVideoWatchWebDto liveVideoWatchWebDto = liveVideoWatchMap.get(it.next());
					if (liveReplay.videoIds.contains("" + liveVideoWatchWebDto.videoId)) {
						if (liveVideoWatchWebDto.watchState != null && liveVideoWatchWebDto.watchState == 1) {
							all2Sign = false;
							break;
						} else {
							liveNum++;
						}
					}
					if (all2Sign && liveNum >= length) {
						makeSign();
					}
				}
			}
			break;
		/**
		 * 标记关键点，每秒发一条
		 */
		case 4:
			// Worked example: with videoDuration 600, tagTime is 480, so time counts one per tick
			// up to 480 and signing is tried from then on; with several videos it also needs
			// isSign.
			if (length > 1) {
				if (time >= tagTime) {
					if (isSign) {
						makeSign();
					}
				} else {
					time = time + 1;
				}
			} else {
				if (time >= tagTime) {
					makeSign();
				} else {
					time = time + 1;
				}
			}
			// Falls back to the player's duration, in seconds, when videoInfo gave no usable
			// length.
			if(videoTime <=0 && player!=null){
				videoTime = player.getDuration()/1000;
			}
			if (videoTime != 0) {
				// For example, totalWatchTime 500 over videoTime 600 gives 83, which is above 80,
				// so watchState becomes 2 and watch time is sent on this tick and on every later
				// tick above 80.
				watchPercent = (int) (((float) totalWatchTime / videoTime) * 100);
				if (watchPercent > 80) {
					watchState = 2;// 已观看百分比超过80%
					sendPlayTime(totalWatchTime); // 发送相关的网络请求
				} else {
					watchState = 1;// 已观看百分比未超过80%
				}
			}
			/**************** 以下为签到后持续发送观看时间 ****************/

			if (playTime >= 300) {
				// Every 300 ticks a heartbeat is sent, but only while attendance is pending and
				// the record has not yet reached 80 percent.
				playTime = 0;
				if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0 && !is80) {
					sendPlayTime(totalWatchTime);
				}
			}
			playTime = playTime + 1;
			// Both counters move once per tick, and ticks arrive only when the position advanced.
			totalWatchTime++;

			// Shows the latest sampled position in seconds; it matches the seek bar's scale set in
			// videoState.
			mProgressText.setText(formatTime(duration));
			mSeekBar.setProgress((int) duration);
			break;
		case 5:
			if (myProgress.getVisibility() == View.VISIBLE) {
				myProgress.setVisibility(View.GONE);
			} else {
				// Showing the bar clears every queued message and re-arms the four-second hide, so
				// repeated touches keep it visible.
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(6, 4000L);
				myProgress.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			myProgress.setVisibility(View.GONE);
			break;
		case code1:
			// Setting arg1 to -1 stops the check after the switch from treating this successful
			// reply as a failure.
			msg.arg1 = -1;
			isDoSign = 1;
			break;
		/**************** 以下为发送观看时间后的网络请求 ****************/
		case code2:
			msg.arg1 = -1;
			WatchedRespon liveVideoWatch = gson.fromJson(msg.obj.toString(), watchedType);
			if (liveVideoWatch != null && liveVideoWatch.rt != null && liveVideoWatch.status.equals("200")) {
				liveVideoWatchWebDtoSave = liveVideoWatch.rt;
				// A saved record in state 2 sets is80 and re-fetches the list, so message 3 can
				// decide about signing across all of the videos.
				if (liveVideoWatchWebDtoSave != null && liveVideoWatchWebDtoSave.watchState != null
						&& liveVideoWatchWebDtoSave.watchState == 2) {
					is80 = true;
					getTimeFromNet();
				} else {
					is80 = false;
				}
			}
			break;
		case 22:
			// 暂停播放，并记录当前播放时间
			currentPlayPosition = (int) (player.getCurrentPosition() / 1000);
			// Same save-and-pause as message 0, but without showing the dialog or changing the
			// loading flags.
			if (currentPlayPosition > 0) {
				config.setInt(AbleApplication.userId + player.getPlayerId() + liveReplay.taskName, currentPlayPosition);
			}
			videoPause();
			break;
		case 23:
			videoStart();
			dialogIsShow = false;
			break;
		case 24:
			// 暂停播放，并记录当前播放时间
			currentPlayPosition = (int) (player.getCurrentPosition() / 1000);
			if (currentPlayPosition > 0) {
				config.setInt(AbleApplication.userId + player.getPlayerId() + liveReplay.taskName, currentPlayPosition);
			}
			videoPause();
			/** 更改“播放已经暂停”状态 */
			isStop = true;
			/** 下次恢复播放时，要在Handler中显示“正在加载” */
			isFirstLoad = true;
			dialogIsShow = false;
			break;
		case 25:
			// The flag is set only if the last position sample showed no progress.
			if (!isSmooth) {
				AbleApplication.isFirstShowToast = true;
			}
			break;
		case 26:
			// Unlike message 0, this stops the player rather than pausing it, and also sets
			// isFirstPlay, which onDestroy resets.
			AbleApplication.isFirstPlay = true;
			mWifiStatDialog.showWifiStatDialog(handler);
			currentPlayPosition = (int) (player.getCurrentPosition() / 1000);
			videoStop();
			/** 更改“播放已经暂停”状态 */
			isStop = true;
			/** 下次恢复播放时，要在Handler中显示“正在加载” */
			isFirstLoad = true;
			dialogIsShow = true;
			break;
		}
		// Cases code1 and code2 reset arg1 to -1, so this branch runs for any other message
		// arriving with arg1 equal to code1; it reopens signing, logs the failure and does not
		// pass the message on.
		if (msg.arg1 == code1) {
			isDoSign = 0;
			// 签到出现异常，上传日志
			signPostSave(liveReplay.liveId);
			return false;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Order matters: the play context is set and init runs before the parameters, the listener and
	 * the display surface are applied.
	 */
	public static ISplayer createOnePlayer(PlayContext playContext, Bundle bundle,
			OnPlayStateListener onPlayStateListener, Surface surface) {
		ISplayer iSplayer = new LetvPlayer();
		iSplayer.setPlayContext(playContext);
		iSplayer.init();
		iSplayer.setParameter(iSplayer.getPlayerId(), bundle);
		iSplayer.setOnPlayStateListener(onPlayStateListener);
		// A null surface is rejected only after init, so the player built up to that point is not
		// returned.
		if (surface == null) {
			throw new RuntimeException("surface is null!");
		} else {
			iSplayer.setDisplay(surface);
		}
		return iSplayer;
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pause:
			if (player != null) {
				/**
				 * 判断播放是否已经暂停
				 */
				if (isStop) {
					// Once playback has been marked stopped, pressing the button restarts from
					// path through resetPlay instead of calling start.
					player.resetPlay(path);
				} else {
					videoStart();
				}
			}
			break;
		case R.id.play:
			// player is not null-checked here, unlike the pause button above.
			if (player.isPlaying()) {
				videoPause();
			}
			break;
		case R.id.iv_landscape:
			ivPortraitBtn.setVisibility(View.VISIBLE);
			ivLandscapeBtn.setVisibility(View.GONE);
			onScale();
			break;
		case R.id.iv_portrait:
			ivPortraitBtn.setVisibility(View.GONE);
			ivLandscapeBtn.setVisibility(View.VISIBLE);
			onScale();
			break;
		}
	}

	private boolean isLandScape = true;

	public void onScale() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// isLandScape being true means the next call switches to landscape full screen; it starts
		// true, so the first press goes to landscape.
		if (isLandScape) {
			isLandScape = false;
			// Clears the forced non-full-screen flag and sets full screen in a single assignment;
			// the else branch does the reverse.
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			ViewGroup.LayoutParams para = rl_sf.getLayoutParams();
			// The screen's width and height are swapped to match the rotated orientation.
			para.height = width;
			para.width = height;
			rl_sf.setLayoutParams(para);
		} else {
			isLandScape = true;
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			getWindow().setAttributes(attrs);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ViewGroup.LayoutParams para = rl_sf.getLayoutParams();
			para.height = height;
			para.width = width;
			rl_sf.setLayoutParams(para);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the video view lay itself out again for the new orientation.
		if (videoView != null) {
			// 屏幕方向改变后重新调整视频布局
			videoView.setVideoLayout(-1, 0);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek bar is in seconds and the player seeks in milliseconds, so the value is
		// multiplied by 1000.
		int progresss = seekBar.getProgress();
		if (player != null) {
			player.seekTo(progresss * 1000);
		}
	}

	/**
	 * Formats seconds as h:mm:ss, with negatives treated as 0. For example, 3725 gives s=5, h=1
	 * and m=(3720-3600)/60=2, so the result is "1:02:05".
	 */
	private static String formatTime(long time) {
		if (time <= 0) {
			time = 0;
		}
		long s = time % 60;
		// 获取小时
		long h = time / (60 * 60);
		// 获取分钟
		long m = ((time - s) - h * 60 * 60) / 60;
		// 格式化字符串
		return h + ":" + (m > 9 ? m : "0" + m) + ":" + (s > 9 ? s : "0" + s);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in landscape only returns to portrait and consumes the key; in portrait it sends
		// the current watch time if attendance is still pending, then closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLandscape()) {
				onScale();
				return true;
			} else {
				if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0 && !is80) {
					sendPlayTime(totalWatchTime);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
