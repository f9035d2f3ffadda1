/*
 * Plays a replayed live-course video in landscape through a LiveReplayVideoLocal view, and tracks
 * watching for attendance sign-in and for study-time reporting. Intent extras supply the replay,
 * the video and any earlier watch record. Lifecycle callbacks start, resume, pause, stop and
 * destroy the player view, and onPause stores the fraction watched so sibling videos of the same
 * replay can read it. The player's time callbacks grow an attendance counter until it reaches 80%
 * of the duration, then request sign-in; they also post the total watch time to the server.
 * Network replies return through handleMessage, keyed by code1, code2 and their sum, while pause
 * and play callbacks drive a progress overlay and the play/pause buttons.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.LiveVideoWatchWebDto;
import com.ralnoto.wisdomtree.entity.VideoAddressResponse;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.Config;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the LiveReplayListener for its own player view, receiving time, pause and play
 * callbacks. It also listens to its own seek bar, which only updates the position label.
 */
public class RePlayActivity1 extends BaseActivity implements
		LiveReplayListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * 视频播放布局
	 */
	private LinearLayout videoLayout;
	/**
	 * 直播对象
	 */
	private LiveReplay liveReplay;
	private VideoAddressResponse.VideoInfo videoInfo;
	private LiveVideoWatchWebDto liveVideoWatchWebDto;
	private LiveVideoWatchWebDto liveVideoWatchWebDtoSave;
	private Config config;
	/**
	 * Request codes are sent with network calls and return as msg.what: code1 for sign-in, code2
	 * for saving play time, and code1 + code2 (3) for fetching the replay's watch records.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	/**
	 * The first onResume's background task sets this to false; later resumes call videoResume
	 * instead of starting playback.
	 */
	private boolean isFirst = true;
	/**
	 * all2Sign and liveNum are recomputed for each code 3 reply. all2Sign becomes false if a
	 * listed video is still at watchState 1, and liveNum counts the other listed records.
	 */
	private boolean all2Sign = true;
	/**
	 * Seconds counted toward tagTime for attendance. On resume it is raised to the stored
	 * studyTotalTime, and onPause saves it as a fraction of the duration.
	 */
	private float time = 0;
	/**
	 * Counts callbacks since the last periodic save; when it reaches 300 it is reset and play time
	 * is posted.
	 */
	private float playTime=0;
	private int liveNum=0;
	/**
	 * Number of videos in the replay, defaulting to 1; when above 1, sign-in also requires isSign.
	 */
	private int length = 1;
	/**
	 * Cleared in initData when any other video of the replay has a stored progress below 0.8.
	 */
	private boolean isSign = true;
	/**
	 * Set to 1 while total watch time is at or below 80% of videoTime and 2 above that; it stays 0
	 * until timeCallBackSave first computes it.
	 */
	private int watchState;
	private int watchPercent;
	/**
	 * Set only while attendance is required and not yet done; in every other case it stays 0.
	 */
	private float tagTime;
	/**
	 * Preferences key for this video's watched fraction; initData reads the same key pattern for
	 * the other videos.
	 */
	private String videoKey;

	private String urlSign = IP.ONLINE
			+ "/onlineSchool/userSignApp/saveOrUpdateSign";
	private String savePlayTimeUrl = IP.HXAPP
			+ "/app-web-service/appserver/online/saveOrUpdateLiveVideoWatch";

	private String watchedUrl = IP.HXAPP + "/app-web-service/appserver/online/findLiveWatchVideo";
	private static final String logUrl = IP.HXAPP + "/app-web-service/appserver/base/addLog";

	/**
	 * Gson target types for the code 2 reply (one record) and the code 3 reply (records keyed by
	 * string).
	 */
	private Type watchedType = new TypeToken<WatchedRespon>() {
	}.getType();
	private Type watchedTypes = new TypeToken<WatchedRespons>() {
	}.getType();
	private LiveReplayVideoLocal localView;

	private MediaController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay);
		initData();
		initView();

	}

	/**
	 * @Title: initData
	 * @功能描述: 初始化参数
	 */
	@SuppressLint("SimpleDateFormat")
	private void initData() {
		config = new Config(this);
		Intent it = getIntent();
		length = it.getIntExtra("length", 1);
		liveReplay = (LiveReplay) it.getSerializableExtra("liveReplay");
		videoInfo = (VideoAddressResponse.VideoInfo) it.getSerializableExtra("VideoInfo");
		liveVideoWatchWebDto = (LiveVideoWatchWebDto) it
				.getSerializableExtra("liveVideoWatchWebDto");
		if (liveVideoWatchWebDto != null
				&& liveVideoWatchWebDto.studyTotalTime != null) {
			totalWatchTime = liveVideoWatchWebDto.studyTotalTime;
		}
		// A record already at watchState 2 sets is80, which suppresses the periodic play-time
		// saves, and fetches all watch records to check whether sign-in can happen now.
		if (liveVideoWatchWebDto != null&&liveVideoWatchWebDto.watchState!=null&&liveVideoWatchWebDto.watchState==2) {
			is80=true;
			getTimeFromNet();
		}else{
			is80=false;
		}
		
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0) {
			// Example: a 600 second video gives a tagTime of 480.
			tagTime = 0.8f * videoInfo.videoDuration;
			videoKey = "liveReplay_progress_" + AbleApplication.userId + "_"
					+ liveReplay.liveId + "_" + videoInfo.videoId;
			if (length > 1) {
				// Reads the saved fraction of each other video; an empty value counts as 0.
				// Example: a stored "0.75" sets isSign to false.
				for (int i = 0; i < liveReplay.ids.length; i++) {
					if (videoInfo.videoId != Integer
							.parseInt(liveReplay.ids[i])) {
						String key = "liveReplay_progress_"
								+ AbleApplication.userId + "_"
								+ liveReplay.liveId + "_" + liveReplay.ids[i];
						String pro = AbleApplication.config.getLiveReplay(key,
								"0");
						if (TextUtils.isEmpty(pro)) {
							pro = "0";
						}
						float progress = Float.parseFloat(pro);
						if (progress < 0.8) {
							isSign = false;
						}
					}
				}
			}
		}
		mSeekBar = (SeekBar) findViewById(R.id.seek);
		mSeekBar.setOnSeekBarChangeListener(this);
		mProgressText = (TextView) findViewById(R.id.progress);
		mTrackingText = (TextView) findViewById(R.id.tracking);
		playorpause = (RelativeLayout) findViewById(R.id.playorpause);
		playorpause.setClickable(true);
		pauseBtn = (ImageButton) findViewById(R.id.pause);
		playBtn = (ImageButton) findViewById(R.id.play);
		myProgress = (LinearLayout) findViewById(R.id.ll_myprogress);
		myProgress.setVisibility(View.GONE);
	}

	/**
	 * @Title: initView
	 * @功能描述: 加载视频播放view
	 */
	private void initView() {
		videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
		videoLayout.removeAllViews();
		// In this case no player view is created, so localView stays null and the null checks
		// below skip the player calls.
		if(TextUtils.equals("10", videoInfo.leTvStatus)&&!TextUtils.isEmpty(videoInfo.letvUnique)){
			
		}else{//普通视频播放
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// 设置屏幕为横屏
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			localView = new LiveReplayVideoLocal(this,
					this, liveReplay.isAttendance, liveReplay.isDoAttendance,is80);
			mController = new MediaController(this);
			videoLayout.addView(localView.getView(mController), params);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (localView != null) {
			// Registration here pairs with unregist in onStop.
			localView.resgist();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0
				&& liveVideoWatchWebDto != null
				&& liveVideoWatchWebDto.studyTotalTime != null) {
			// Keeps the larger of the local counter and the stored study total, so resuming does
			// not lower the attendance count.
			time = Math.max(time, liveVideoWatchWebDto.studyTotalTime);
		}
		if (isFirst) {
			// Playback starts on a pool thread, and isFirst is cleared there only after videoPlay
			// returns; convertUrl is used in preference to videoUrl.
			ThreadPoolUtils.execute(new Runnable() {

				@Override
				public void run() {
					if (TextUtils.isEmpty(videoInfo.letvUnique)
							&& localView != null) {
						if (TextUtils.isEmpty(videoInfo.convertUrl)) {
							localView.videoPlay(videoInfo.videoUrl, false, 0);
						} else {
							localView
									.videoPlay(videoInfo.convertUrl, false, 0);
						}
					}
					isFirst = false;
				}
			});
		} else {
			if (localView != null) {
				localView.videoResume();
			}
		}

	}

	@Override
	protected void onPause() {
		// Stores time divided by duration as a string; for example, 480 / 600 gives "0.8". A
		// non-positive duration stores "0".
		if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0) {
			if (videoInfo.videoDuration <= 0) {
				AbleApplication.config.setLiveReplay(videoKey, "0");
			} else {
				float pro = time / videoInfo.videoDuration;
				AbleApplication.config.setLiveReplay(videoKey, pro + "");
			}
		}
		if (localView != null) {
			localView.videoPause();
		}
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		if (localView != null) {
			localView.videoStop();
			localView.unregist();
		}
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		AbleApplication.isFirstPlay = false;
		// Resets the per-user values keyed by video URL and by letvUnique plus task name. The
		// first of these is the fallback position that stopStatBackSave reads.
		config.setInt(AbleApplication.userId + videoInfo.videoUrl, 0);
		config.setInt(AbleApplication.userId + videoInfo.letvUnique
				+ liveReplay.taskName, 0);
		if (localView != null) {
			localView.videoDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 签到
	 */
	public void makeSign() {
		// isDoSign limits sign-in to one request until a reply resets it.
		if (isDoSign != 1) {
			isDoSign = 1;
			hashMap.clear();
			hashMap.put("userId", AbleApplication.userId);
			hashMap.put("appBackSee", "1");
			hashMap.put("liveCourseId", liveReplay.liveId);
			ThreadPoolUtils.execute(handler, urlSign, hashMap, code1, 1);
		}

	}

	/**
	 * @Title: signPostSave
	 * @功能描述: 签到用户行为log
	 * @输入参数: @param liveCourseId
	 * @返回类型: void
	 */
	private void signPostSave(String liveCourseId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("project", "android");
		if (AbleApplication.userId != null) {
			map.put("userId", AbleApplication.userId);
		}
		map.put("module", "22");
		map.put("content", "回看签到:liveCourseId=" + liveCourseId);
		map.put("errorInfo", "回看签到");
		// The log post's reply goes to a new Handler with code -100, not to handleMessage.
		ThreadPoolUtils.execute(new Handler(), logUrl, map, -100);
	}

	private int isDoSign = 0;

	/**
	 * 签到保存播放时长
	 * 
	 * @param currenPlayTime
	 *            保存时长
	 */
	private void sendPlayTime(int currenPlayTime) {
		// hashMap is shared with makeSign and getTimeFromNet, so it is cleared before each
		// request; the reply returns as code 2.
		hashMap.clear();
		hashMap.put("jsonData", saveWatchedJsonData(currenPlayTime));
		ThreadPoolUtils.execute(handler, savePlayTimeUrl, hashMap, code2, code2);
	}

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private SimpleDateFormat mDateFormat;
	private int touchNum = 0;
	private long[] touchTimes = new long[2];

	{
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	private int totalWatchTime;
	private long videoTime;
	private int currentProgress;
	private ImageButton playBtn;
	private ImageButton pauseBtn;
	private boolean isStop;
	private int max;
	private SeekBar mSeekBar;
	private TextView mProgressText;
	private TextView mTrackingText;
	private RelativeLayout playorpause;
	private boolean is80;
	private LinearLayout myProgress;

	/**
	 * 
	 * @Title: saveWatchedJsonData
	 * @功能描述: 组织回看数据
	 * @输入参数: @param studyTotalTime
	 * @返回类型: String
	 */
	private String saveWatchedJsonData(int studyTotalTime) {
		JSONObject json = new JSONObject();
		// videoTime takes the video's declared duration when that is positive; otherwise it keeps
		// the value read from the player.
		if (videoInfo.videoDuration > 0) {
			videoTime = videoInfo.videoDuration;
		}
		try {
			json.put("taskId", liveReplay.taskId);
			json.put("liveCourseId", liveReplay.liveId);
			json.put("videoId", videoInfo.videoId);
			json.put("recruitId", liveReplay.recruitId);
			json.put("studyTotalTime", studyTotalTime);
			json.put("videoTime", videoTime);
			json.put("updateTime",
					mDateFormat.format(new Date().getTime()).toString());
			// watchState is whatever timeCallBackSave last computed, or 0 before the first
			// computation.
			json.put("watchState", watchState);
			json.put("sourceType", 3);
			json.put("userId", AbleApplication.userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();

	}

	private void getTimeFromNet() {
		hashMap.clear();
		hashMap.put("jsonData", getWatchedJsonData());
		ThreadPoolUtils.execute(handler, watchedUrl, hashMap, code1 + code2);
	}

	private String getWatchedJsonData() {
		// Built by string concatenation: taskId and userId are written unquoted, and liveCourseId
		// is written as a string.
		return "{\"taskId\":" + liveReplay.taskId
				+ ",\"liveCourseId\":\"" + liveReplay.liveId + "\""
				+ ",\"userId\":" + AbleApplication.userId + "}";
	}

	private Map<String, LiveVideoWatchWebDto> liveVideoWatchMap = new HashMap<String, LiveVideoWatchWebDto>();

	@Override
	public boolean handleMessage(Message msg) {
		// For codes 1 and 2, arg1 is set to -1 so that the arg1 == 1 branch below is skipped.
		if (msg.what == code1) {
			msg.arg1 = -1;
			// A sign-in reply marks sign-in as done, which blocks further makeSign requests.
			isDoSign = 1;
		} else if (msg.what == code2) {
			msg.arg1 = -1;
			WatchedRespon liveVideoWatch = gson.fromJson(msg.obj.toString(),
					watchedType);
			if (liveVideoWatch != null && liveVideoWatch.rt != null
					&& liveVideoWatch.status.equals("200")) {
				liveVideoWatchWebDtoSave = liveVideoWatch.rt;
				// A saved record at watchState 2 turns on is80 and re-checks all records for
				// sign-in.
				if (liveVideoWatchWebDtoSave != null&&liveVideoWatchWebDtoSave.watchState!=null&&liveVideoWatchWebDtoSave.watchState==2) {
					is80=true;
					getTimeFromNet();
				} else {
					is80 = false;
				}
			}
		} else if (msg.what == code1 + code2) {
			// liveNum and all2Sign are reset for each reply.
			liveNum=0;
			all2Sign=true;
			WatchedRespons liveVideoWatchs = gson.fromJson(msg.obj.toString(),
					watchedTypes);
			if (liveVideoWatchs != null && liveVideoWatchs.rt != null
					&& liveVideoWatchs.status.equals("200")) {
				liveVideoWatchMap = liveVideoWatchs.rt;
				// Example: with length 2 and records for both listed videos at watchState 2,
				// liveNum reaches 2 and sign-in is requested. A single record at watchState 1
				// stops the loop and blocks sign-in.
				Iterator iterator = liveVideoWatchMap.keySet().iterator();  
				while(iterator.hasNext()){  
				    String key = (String) iterator.next();  
				    LiveVideoWatchWebDto liveVideoWatchWebDto = liveVideoWatchMap.get(key);
				    if(liveReplay.videoIds.contains(""+liveVideoWatchWebDto.videoId)){
				    	if(liveVideoWatchWebDto.watchState!=null&&liveVideoWatchWebDto.watchState==1){
				    		all2Sign=false;
				    		break;
				    	}
				    	liveNum++;
				    }
				} 
				if (all2Sign&&liveNum>=length) {
					makeSign();
				}
			}
		}else if(msg.what==99){
			// Message 99 is sent with a 5 second delay to hide the progress overlay.
			myProgress.setVisibility(View.GONE);
		}
		// For other codes, an arg1 of 1 reopens sign-in, posts a sign-in log and returns false
		// without calling the superclass handler.
		if (msg.arg1 == 1) {
			isDoSign = 0;
			signPostSave(liveReplay.liveId);
			return false;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 直播回放时间回调接口
	 * 
	 * @parama second 时间--单位(秒)
	 */
	@Override
	public void timeCallBack(int second) {
		// time grows by the reported seconds until it reaches tagTime. After that, each call
		// requests sign-in, and makeSign limits this to one pending request.
		if (length > 1) {
			if (time >= tagTime) {
				if (isSign)
					makeSign();
			} else {
				time += second;
			}
		} else {
			if (time >= tagTime) {
				makeSign();
			} else {
				time += second;
			}
		}

	}

	/**
	 * 直播回放状态回调接口
	 */
	@Override
	public void stateCallBack(int type, int error) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0&&!is80) {
			sendPlayTime(totalWatchTime);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (localView != null) {
				localView.videoDestroy();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 直播回放时间回调接口
	 * 
	 * @parama second 时间--单位(秒)
	 */
	@Override
	public void timeCallBackSave(int second) {
		if (length > 1) {
			if (time >= tagTime) {
				if (isSign)
					makeSign();
			} else {
				time += second;
			}
		} else {
			if (time >= tagTime) {
				makeSign();
			} else {
				time += second;
			}
		}
		// A missing duration is read from the player and converted from milliseconds to seconds.
		if (videoTime <= 0 && localView != null) {
			videoTime = localView.getVideoTime() / 1000;
		}
		if (videoTime != 0) {
			// Example: a totalWatchTime of 500 over a videoTime of 600 gives 83, so watchState
			// becomes 2 and play time is posted on every call from then on.
			watchPercent = (int) ((float) totalWatchTime / (float) videoTime * 100);
			if (watchPercent > 80) {
				watchState = 2;
				sendPlayTime(totalWatchTime);
			} else {
				watchState = 1;
			}
		}
		// Periodic save every 300 calls, made only while attendance is pending and the record is
		// not already past 80%.
		if (playTime >= 300) {
			playTime = 0;
			if (liveReplay.isAttendance == 1 && liveReplay.isDoAttendance == 0&&!is80) {
				sendPlayTime(totalWatchTime);
			}
		}
		// Both counters rise by one per call, whatever second argument is passed.
		playTime++;
		totalWatchTime++;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int time;
		// This local time hides the field of the same name; a progress below 1 shows the last
		// paused position instead.
		if (progress < 1) {
			time = currentProgress;
		} else {
			time = progress;
		}
		mProgressText.setText(stringForTime(time) + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void setMax() {
		// Converts the long through its string form. The seek bar range ends one below max, while
		// the label shows max.
		max = Integer.parseInt(videoTime + "");
		if (videoInfo.videoDuration > 0) {
			videoTime = videoInfo.videoDuration;
			max = Integer.parseInt(videoTime + "");
		}
		mSeekBar.setMax(max - 1);
		mTrackingText.setText(stringForTime(max) + "");
	}

	public void setCurrent(int currentPosition) {
		mProgressText.setText(stringForTime(currentPosition) + "");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		long mCurrentTime;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchNum++;
			mCurrentTime = new Date().getTime();
			// Even counts write slot 0 and odd counts write slot 1, so the array holds the two
			// most recent touch-down times.
			if (touchNum % 2 == 0) {
				touchTimes[0] = mCurrentTime;
			} else {
				touchTimes[1] = mCurrentTime;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap toggles the overlay only while playback is paused. When the tap shows the
			// overlay, auto-hide is scheduled only if the last two touch-downs were more than 1500
			// ms apart.
			if (localView != null && isStop) {
				if(myProgress.getVisibility()==View.VISIBLE){
					myProgress.setVisibility(View.GONE);
				}else{
					myProgress.setVisibility(View.VISIBLE);
					if(Math.abs(touchTimes[0]-touchTimes[1])>1500){
						handler.sendEmptyMessageDelayed(99, 5000);
					}
				}
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * The argument is treated as seconds. Example: 3725 gives 1:02:05 and 125 gives 02:05.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	@Override
	public void stopStatBackSave(int second) {
		myProgress.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(99, 5000);
		isStop = true;
		// A position below 1 falls back to the value stored under user id plus video URL, which
		// defaults to 1000. The result is then divided by 1000; for example, 65000 becomes 65.
		if (second < 1) {
			second = config.getInt(
					AbleApplication.userId + videoInfo.videoUrl, 1000);
		}
		second = second / 1000;
		currentProgress = second;
		setCurrent(second);
		// setMax runs before setProgress so that the position is applied against the new range.
		setMax();
		mSeekBar.setProgress(second);
	}

	@Override
	public void playStatBackSave() {
		// Playback is running: show the pause button, hide the overlay and stop taps from toggling
		// it.
		playBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.VISIBLE);
		myProgress.setVisibility(View.GONE);
		isStop = false;
	}

	@Override
	public void continuePlayCallBack() {
		playBtn.setVisibility(View.VISIBLE);
		pauseBtn.setVisibility(View.GONE);
	}

	public void playOrPause(View view) {
		// The visible button chooses the call: stopWithMobileNet when play is showing, otherwise
		// playWithMobileNet.
		if (playBtn.getVisibility() == View.VISIBLE) {
			playBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
			localView.stopWithMobileNet();
		} else {
			playBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.GONE);
			localView.playWithMobileNet();
		}

	}

	@Override
	public void setUrlCallBack(int model) {
		// Restarts playback with the given model, preferring convertUrl as onResume does.
		if (localView != null) {
			if (TextUtils.isEmpty(videoInfo.convertUrl)) {
				localView.videoPlay(videoInfo.videoUrl, true, model);
			} else {
				localView.videoPlay(videoInfo.convertUrl, true, model);
			}
		}
	}

	/**
	 * Gson shape of the code 2 reply.
	 */
	private class WatchedRespon {
		public String status;
		public LiveVideoWatchWebDto rt;
	}

	/**
	 * Gson shape of the code 3 reply.
	 */
	private class WatchedRespons {
		public String status;
		public Map<String, LiveVideoWatchWebDto> rt;
	}
}
