/*
 * Plays one live stream in a SurfaceView through a VideoPlayer, posts a sign-in for the course on
 * open, and lets vertical drags on the left or right third of the video change window brightness
 * or music volume. init takes the course from one of two intent extras, posts the sign-in, sizes
 * the views and starts playback in landscape. The player reports back through mHandler, which
 * resizes the surface and hides the spinner. onTouch and the volume keys change curLight and
 * curVolume, then hand them to changeValue, which clamps them, applies them and shows them in one
 * shared Toast.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.player.VideoPlayer;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

public class VideoActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private LayoutInflater inflater;
	private RelativeLayout surfaceLayout;
	private VideoPlayer player;

	private SurfaceView surfaceView;

	private PageTop title;

	private int screenHeight;

	private int screenWidth;

	/**
	 * X of the ACTION_DOWN that began the gesture; this value alone decides whether the whole drag
	 * controls brightness or volume.
	 */
	private float touchX;

	private Toast toast;

	/**
	 * Which panel the shared toast shows now; when it changes, the visible toast is cancelled
	 * before the switch.
	 */
	private boolean isLight;

	/**
	 * Brightness on a 0–255 scale, read from the system setting on first use and clamped to 20–255
	 * before it is applied.
	 */
	private int curLight;

	/**
	 * Music-stream volume step, clamped in changeValue to 0 through the stream maximum.
	 */
	private int curVolume;

	private View lightView;
	private View volumeView;

	private ProgressBar lightBar;

	private ProgressBar volumeBar;

	private AudioManager audioManager;

	/**
	 * Drives the requested orientation and the surface size, and decides which screen dimension
	 * onTouch treats as horizontal.
	 */
	private boolean isLandscape;

	private float touchY;
	/**
	 * Y of the last move that produced a change; volume steps measure from here, not from touchY.
	 */
	private float prevY;

	/**
	 * Set once the finger moves more than 10 px vertically from touchY, so a plain tap changes
	 * nothing.
	 */
	private boolean isMove = false;

	private float disVolume;

	private String urlVideo;

	private LiveInfo liveInfo, aliveInfo;

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livecourse_video);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	};

	private String signUrl = IP.ONLINE + "/onlineSchool/userSignApp/saveOrUpdateSign";

	private void init() {
		// At least one extra must be present, or the code below throws. liveInfo wins for the
		// course id and the title, and aliveInfo wins for the stream URL.
		liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
		aliveInfo = (LiveInfo) getIntent().getSerializableExtra("aliveInfo");
		String liveCourseId;
		if (liveInfo != null) {
			liveCourseId=liveInfo.liveId.toString();
		} else {
			liveCourseId=aliveInfo.liveId.toString();
		}
		// The sign-in is posted before any view setup, so it goes out whatever happens to
		// playback.
		signPost(liveCourseId);
		screenHeight = AbleApplication.sHeight;
		screenWidth = AbleApplication.sWidth;
		inflater=LayoutInflater.from(this);
		title = (PageTop) findViewById(R.id.title);
		surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		title.setRightBtn1(R.drawable.video_scale, this);
		// 标题显示
		if (liveInfo!=null) {
			title.setText(liveInfo.liveName);
		} else {
			title.setText(aliveInfo.liveName);
		}
		surfaceView.setOnTouchListener(this);
		// 设置自定义loading样式
		ViewGroup.LayoutParams param = progressBar.getLayoutParams();
		// Spinner size comes from the screen dimensions: with sHeight 1920 and sWidth 1080 it is
		// 192 wide and 216 high.
		param.width = screenHeight / 10;
		param.height = screenWidth / 5;
		progressBar.setLayoutParams(param);
		// 将surfaceView与播放器绑定到一起
		player = new VideoPlayer();
		player.setSurface(surfaceView);
		player.init(this, mHandler);
		// Starts in landscape; changeLauncher reads this flag to request the orientation and size
		// the surface.
		isLandscape = true;
		changeLauncher();
		// 直播地址
		if (aliveInfo != null) {
			urlVideo = aliveInfo.livePath;
		} else if (liveInfo != null) {
			urlVideo = liveInfo.livePath;
		}
		player.setUrl(urlVideo);
		// 开始播放
		player.startPlay();

	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 re-applies the surface size for the current orientation, with the same
			// dimensions changeLauncher uses.
			if (msg.what == 1) {
				if (isLandscape) {
					setButLayoutParams(screenHeight, screenWidth);
				} else {
					setButLayoutParams(screenWidth, screenHeight / 3);
				}
			}else if(msg.what == 2){
				// what 2 carries a player event code under the "event" key; only 266 and 260 hide
				// the spinner, and only 266 shows the failure message.
				int event = msg.getData().getInt("event");
				if(event == 259||event == 265||event == 272||event == 276){
					// 缓冲、结束、截图、录制完成事件不处理
				}else if(event == 266){
					progressBar.setVisibility(View.GONE);
					showToastLong("视频播放失败");
				}else if(event == 260){
					progressBar.setVisibility(View.GONE);
				}
			}
		};

	};

	/***
	 * 根据横竖屏布局
	 * 
	 * @param w
	 *            SurfaceView的宽
	 * @param h
	 *            SurfaceView的高
	 */
	@SuppressWarnings("deprecation")
	private void setButLayoutParams(int w, int h) {
		// The holder's buffer is pinned to the player's reported video size, while w and h size
		// only the views.
		player.mSurfaceHolder.setFixedSize(player.mVideoWidth,
				player.mVideoHeight);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.height = h;
		lp.width = w;
		surfaceView.setLayoutParams(lp); // 这里只是设置了surfaceview的布局属性,而不是播放视频区域大小
		// The parent layout gets the same w by h so it stays in step with the surface.
		lp = surfaceLayout.getLayoutParams();
		lp.height = h;
		lp.width = w;
		surfaceLayout.setLayoutParams(lp);

		player.mSurface.invalidate();// 通知系统刷新surfaceview
	}

	/***
	 * 播放器横竖切换
	 */
	private void changeLauncher() {
		// Landscape gives the video screenHeight by screenWidth and hides the title. Portrait
		// gives screenWidth by a third of screenHeight: 1080 by 640 for a 1080x1920 screen.
		if (isLandscape) {
			// 设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			title.setVisibility(View.GONE);
			setButLayoutParams(screenHeight, screenWidth);
		} else {
			// 设置竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			title.setVisibility(View.VISIBLE);
			setButLayoutParams(screenWidth, screenHeight / 3);
		}

	}

	@SuppressWarnings("deprecation")
	private void changeValue(boolean isLight) {
		try {
			// 切换显示的提示框
			if (this.isLight != isLight) {
				if (toast != null) {
					toast.cancel();
				}
				this.isLight = isLight;
			}
			// 构建自定义提示框
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

				// 亮度相关初始化
				curLight = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
				lightView = inflater.inflate(R.layout.livecourse_video_toast, null);
				TextView nameL = (TextView) lightView.findViewById(R.id.value);
				lightBar = (ProgressBar) lightView.findViewById(R.id.progressBar);
				ViewGroup.LayoutParams pL=lightBar.getLayoutParams();
				pL.width = screenWidth*3 / 5;
				lightBar.setLayoutParams(pL);
				nameL.setText("当前亮度");
				int maxL = 255;
				lightBar.setMax(maxL);

				// 音量相关操作初始化
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int maxV = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeView = inflater.inflate(R.layout.livecourse_video_toast, null);
				TextView nameV = (TextView) volumeView.findViewById(R.id.value);
				volumeBar = (ProgressBar) volumeView.findViewById(R.id.progressBar);
				ViewGroup.LayoutParams pV=volumeBar.getLayoutParams();
				pV.width = screenWidth*3 / 5;
				volumeBar.setLayoutParams(pV);
				nameV.setText("当前音量");
				volumeBar.setMax(maxV);
			}
			if (isLight) {
				// 设置新视图
				toast.setView(lightView);
				// 最小值是20,最大值是255
				curLight = curLight > 255 ? 255 : (curLight < 20 ? 20 : curLight);
				lightBar.setProgress(curLight);
				// 更新当前屏幕亮度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Window brightness is a 0–1 fraction, so curLight 128 gives about 0.502. This
				// sets only this window, not the system setting.
				lp.screenBrightness = curLight / 255.0f;
				getWindow().setAttributes(lp);
			} else {
				// 设置新视图
				toast.setView(volumeView);
				// Clamped against the bar's max, which holds the stream maximum, then written with
				// FLAG_PLAY_SOUND so each change plays a feedback sound.
				curVolume = curVolume > volumeBar.getMax() ? volumeBar.getMax() : (curVolume < 0 ? 0 : curVolume);
				volumeBar.setProgress(curVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						curVolume, AudioManager.FLAG_PLAY_SOUND);
			}
			toast.show();
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Down records the start point and resets isMove. Moves act only in the left third
		// (brightness) or the right third (volume) of the horizontal span; the middle third is
		// ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isMove = false;
			touchX = event.getX();
			touchY = prevY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// In landscape the horizontal span is screenHeight, matching the width given to
			// setButLayoutParams.
			if (isLandscape) {
				if (touchX > 0 && touchX < screenHeight / 3) {
					if (isMove == false
							&& (Math.abs(touchY - event.getY()) > 10)) {
						isMove = true;
					}

					if (isMove == true) {
						// Brightness moves one unit per move event in the drag direction, with an
						// upward drag raising it, and prevY follows every event.
						if (prevY - event.getY() > 0) {
							curLight += 1;
						} else {
							curLight -= 1;
						}
						prevY = event.getY();
						changeValue(true);
					}
				} else if (touchX > screenHeight * 2 / 3
						&& touchX < screenHeight) {
					if ((isMove == false)
							&& (Math.abs(touchY - event.getY()) > 10)) {
						isMove = true;
					}

					if (isMove == true) {
						if (prevY - event.getY() > 0) {
							disVolume = prevY - event.getY();
							// Volume needs 30 px since the last step. With prevY 500, a move to
							// 465 gives 35, so curVolume rises by one and prevY becomes 465;
							// smaller moves keep adding up.
							if (disVolume >= 30) {
								curVolume += 1;
								prevY = event.getY();
							}
						} else {
							disVolume = event.getY() - prevY;
							if (disVolume >= 30) {
								curVolume -= 1;
								prevY = event.getY();
							}
						}
						changeValue(false);
					}
				}
			} else {
				// Same rules as the landscape branch, with screenWidth as the horizontal span.
				if (touchX > 0 && touchX < screenWidth / 3) {
					if (isMove == false
							&& (Math.abs(touchY - event.getY()) > 10)) {
						isMove = true;
					}

					if (isMove == true) {
						if (prevY - event.getY() > 0) {
							curLight += 1;
						} else {
							curLight -= 1;
						}
						prevY = event.getY();
						changeValue(true);
					}
				} else if (touchX > screenWidth * 2 / 3
						&& touchX < screenWidth) {
					if ((isMove == false)
							&& (Math.abs(touchY - event.getY()) > 10)) {
						isMove = true;
					}

					if (isMove == true) {
						if (prevY - event.getY() > 0) {
							disVolume = prevY - event.getY();
							if (disVolume >= 30) {
								curVolume += 1;
								prevY = event.getY();
							}
						} else {
							disVolume = event.getY() - prevY;
							if (disVolume >= 30) {
								curVolume -= 1;
								prevY = event.getY();
							}
						}
						changeValue(false);
					}
				}
			}

		}
		// Always consumes the event so the surface keeps getting the whole gesture.
		return true;
	}

	/***
	 * 点击监听
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// rightBtn1 is the scale button set on the title in init; each press flips the
		// orientation.
		if (id == R.id.rightBtn1) {
			isLandscape = !isLandscape;
			changeLauncher();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes playback when the activity comes back from stopped, if the player is not already
		// playing.
		if (player != null) {
			if (!player.isPlaying()) {
				player.play();
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		// Pauses only while playing; onRestart starts it again.
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
		}
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
				player.stop();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Full teardown: stop, deinit, detach the surface and destroy the LibVLC instance, then
		// drop the reference so the null checks in the other callbacks skip it.
		if (player != null) {
			player.stop();
			player.deinit();
			player.getLibVLC().detachSurface();
			player.getLibVLC().destroy();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is handled here only in landscape, where it stops the player, cancels the toast and
		// finishes. In portrait it goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && isLandscape) {
			if (player != null) {
				player.pause();
				player.stop();
				player.deinit();
			}
			if (toast != null) {
				toast.cancel();
			}
			finish();
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys are consumed and sent through changeValue, so they show the same panel
			// and clamping as a drag.
			curVolume += 1;
			changeValue(false);
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			curVolume -= 1;
			changeValue(false);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/***
	 * 签到请求
	 * @param liveCourseId
	 */
	public void signPost(String liveCourseId){
		// hashMap comes from the base class and is cleared first so no earlier parameters go into
		// this request, which is handed a fresh Handler rather than mHandler.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("appLive", "1");
		hashMap.put("liveCourseId",liveCourseId);
		ThreadPoolUtils.execute(new Handler(), signUrl, hashMap, 1);
	}
}
