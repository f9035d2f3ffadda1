/*
 * Wraps a VlcMediaPlayerView in a player control overlay. It inflates the layout, binds the
 * controls and turns clicks, seek-bar drags and player status callbacks into numbered events for
 * the single OnVideoEventListener. The top bar, bottom bar and lock button are shown and hidden
 * with animations whose listeners set isDoingAnim, and setCurrentTime reads that flag before
 * moving the seek bar. onMediaPlayStatus records most raw status codes in videoTag, and clickPlay
 * and onStopTrackingTouch use it to choose between resuming and reloading from the URL. Layout and
 * subtitle placement switch on the current orientation, and one Handler holds every delayed task.
 */
package com.ralnoto.wisdomtree.vlc;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;

/**
 * The tag constants declared here are the event codes sent as the first argument of onVideoEvent.
 * They are a separate numbering from the raw status codes that onMediaPlayStatus receives,
 * although the two ranges overlap in value.
 */
public class VlcVideoPlayView extends RelativeLayout implements View.OnClickListener,
	VlcMediaPlayerView.MediaPlayStatusClickListener, SeekBar.OnSeekBarChangeListener {

	/** 点击topLayout */
	public static final int tagTopClick = 1;
	/** 点击backImg */
	public static final int tagBack = 2;
	/** 点击shareImg */
	public static final int tagShare = 3;
	/** 点击forumLayout */
	public static final int tagForum = 4;

	/** 点击PLAY */
	public static final int tagPlayClick = 5;
	/** 点击倍速 */
	public static final int tagRate = 6;
	/** 点击线路 */
	public static final int tagLine = 7;
	/** 点击章节 */
	public static final int tagChapter = 8;
	/** 点击锁按钮 */
	public static final int tagLock = 9;
	/** 点击解锁按钮 */
	public static final int tagUnlock = 10;
	/** 点击Pause */
	public static final int tagPauseClick = 11;
	/** 点击bottomLayout */
	public static final int tagBottomClick = 12;

	/** 点击zoomImg */
	public static final int tagChangeScreen = 13;

	/** seek开始 */
	public static final int tagSeekStart = 14;
	/** seek结束 */
	public static final int tagSeekEnd = 15;

	/** 初始化 */
	public static final int tagStateInit = 16;
	/** 开始播放 */
	public static final int tagStatePlay = 17;
	/** seek进度停止中 */
	public static final int tagStateSeek = 18;
	/** 播放器暂停状态 */
	public static final int tagStatePause = 19;
	/** 播放器停止状态 */
	public static final int tagStateStop = 20;
	/** 播放器错误状态 */
	public static final int tagStateError = 21;
	/** 时间修改状态 */
	public static final int tagTimeChange = 22;
	/** 进度改变 */
	public static final int tagProgress = 23;

	/** 视图创建 */
	public static final int tagSurfaceCreated = 24;
	/** 视图销毁 */
	public static final int tagSurfaceDestroyed = 25;

	/** 点击选择视频 */
	public static final int tagChooseVideo = 26;

	private LinearLayout loadLayout, showBarrageLayout;

	private ImageView videoPlayImg, backImg, shareImg, playImg, zoomImg, lockLayout, forumImag;

	private RelativeLayout bottomLayout, topLayout;

	private SeekBar seekBar;

	private TextView totalTimeText, currentTimeText, topName;

	private VlcMediaPlayerView mediaPlayerView;

	private TextView rateLayout, lineLayout, chapterLayout, showSubtitle, choseType, mChooseVideoTv;

	private RelativeLayout videoLayout;

	/**
	 * Posted one second after a drag ends to clear isTouchSeekBar; onStartTrackingTouch removes it
	 * again if a new drag begins first.
	 */
	private Runnable mSeekFinisherRunnable;

	/**
	 * True while a finger is on the seek bar and for one second after release; status 7 skips
	 * updating the progress while it is set, so player ticks do not drag the thumb away from the
	 * user.
	 */
	private boolean isTouchSeekBar;

	private OnVideoEventListener onVideoEventListener;

	/**
	 * Holds the last raw status code from onMediaPlayStatus, except 2, 8 and 9; it stays 0 until
	 * the first status arrives.
	 */
	private int videoTag = 0;// 监听状态标记

	/** 执行延时任务的Handler */
	private final Handler handler = new Handler();

	/**
	 * While true, setTopLayoutVisibility and setBottomLayoutVisibility ignore requests to show,
	 * and only the lock button can appear.
	 */
	private boolean isLocked = false;


	/** 动画进行中的标记 */
	private boolean isDoingAnim = false;

	/** 底部控制栏显示时字幕的下边距 */
	private int height;

	/**
	 * The subtitle view's own layout params, read once in initView; margins are changed on this
	 * object and then reassigned so the layout takes them up.
	 */
	private RelativeLayout.LayoutParams params;

	/**
	 * The first listener blocks clicks on the animated view while it moves; the second sets the
	 * view GONE when its animation ends, but leaves it as it is if the animation is cancelled.
	 */
	private ViewPropertyAnimatorListener mAnimationListener, mAnimationListener2Gone;

	/**
	 * How far the lock button slides left to leave the screen; it is compared against its
	 * translationX to tell whether it is hidden.
	 */
	private int lockAnimRange;

	/**
	 * 延时重置动画标记
	 */
	private Runnable mSeekBarRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears the flag as a fallback, so setCurrentTime resumes updating the seek bar even
			// if no animation listener reset it.
			isDoingAnim = false;
		}
	};

	public VlcVideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In a layout editor preview nothing is inflated or bound, so every view field stays null
		// there.
		if (!isInEditMode()) {
			View.inflate(getContext(), R.layout.view_vlc_videoplay, this);
			initData();
			initView();
		}
	}

	private void initData() {
		// Bottom margin given to the subtitle when the bottom control bar is showing, so the text
		// sits above the bar.
		height = DisplayUtil.dip2px(getContext(), 60);
		// 锁定按钮的动画距离
		lockAnimRange = DisplayUtil.dip2px(getContext(), 80);

		mSeekFinisherRunnable = new Runnable() {
			@Override
			public void run() {
				isTouchSeekBar = false;
			}
		};

		// 全部显示出来动画
		mAnimationListener = new ViewPropertyAnimatorListener() {

			@Override
			public void onAnimationStart(View view) {
				// Both animation listeners write the same flag, so a finishing animation clears it
				// even while another one is still running.
				isDoingAnim = true;
				// 动画期间让视图不可点击
				view.setClickable(false);
			}

			@Override
			public void onAnimationEnd(View view) {
				isDoingAnim = false;
				view.setClickable(true);
			}

			@Override
			public void onAnimationCancel(View view) {
				isDoingAnim = false;
				view.setClickable(true);
			}
		};

		// 隐藏按钮动画
		mAnimationListener2Gone = new ViewPropertyAnimatorListener() {

			@Override
			public void onAnimationStart(View view) {
				isDoingAnim = true;
			}

			@Override
			public void onAnimationEnd(View view) {
				isDoingAnim = false;
				view.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationCancel(View view) {
				isDoingAnim = false;
			}
		};
	}

	public void setDoingAnim(boolean doingAnim) {
		isDoingAnim = doingAnim;
	}

	public boolean getDoingAnim() {
		return isDoingAnim;
	}

	/**
	 * All lookups share one try block, so if one throws, the views bound after it stay null and
	 * their click listeners are never set.
	 */
	private void initView() {
		try {

			topLayout = (RelativeLayout) findViewById(R.id.topLayout);
			topLayout.setOnClickListener(this);

			backImg = (ImageView) findViewById(R.id.backImg);
			backImg.setOnClickListener(this);

			topName = (TextView) findViewById(R.id.topName);

			shareImg = (ImageView) findViewById(R.id.shareImg);
			shareImg.setOnClickListener(this);

			forumImag = (ImageView) findViewById(R.id.forumLayout);
			forumImag.setOnClickListener(this);

			mChooseVideoTv = (TextView) findViewById(R.id.choose_video_tv);
			mChooseVideoTv.setOnClickListener(this);

			mediaPlayerView = (VlcMediaPlayerView) findViewById(R.id.mediaplayerView);
			mediaPlayerView.setMediaPlayStatusClickListener(this);

			// 显示弹幕用
			showBarrageLayout = (LinearLayout) findViewById(R.id.showBarrageLayout);
			// Barrage views stay hidden until a caller shows them with setShowBarrageLayout.
			showBarrageLayout.setVisibility(View.INVISIBLE);

			videoPlayImg = (ImageView) findViewById(R.id.videoPlayImg);
			videoPlayImg.setOnClickListener(this);

			loadLayout = (LinearLayout) findViewById(R.id.loadLayout);

			bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
			bottomLayout.setOnClickListener(this);

			videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);

			playImg = (ImageView) findViewById(R.id.playImg);
			playImg.setOnClickListener(this);

			seekBar = (SeekBar) findViewById(R.id.seekBar);
			seekBar.setOnSeekBarChangeListener(this);
			// Seeking stays disabled until status 3, playing, enables it, and status 1 disables it
			// again.
			seekBar.setEnabled(false);

			currentTimeText = (TextView) findViewById(R.id.currentTimeText);

			totalTimeText = (TextView) findViewById(R.id.totalTimeText);

			zoomImg = (ImageView) findViewById(R.id.zoomImg);
			zoomImg.setOnClickListener(this);


			showSubtitle = (TextView) findViewById(R.id.showSubtitle);
			// The subtitle view must have RelativeLayout params for this cast to succeed.
			params = (RelativeLayout.LayoutParams) showSubtitle.getLayoutParams();

			choseType = (TextView) findViewById(R.id.choseType);

			rateLayout = (TextView) findViewById(R.id.rateLayout);
			lineLayout = (TextView) findViewById(R.id.lineLayout);
			chapterLayout = (TextView) findViewById(R.id.chapterLayout);
			lockLayout = (ImageView) findViewById(R.id.lockLayout);

			rateLayout.setOnClickListener(this);
			lineLayout.setOnClickListener(this);
			chapterLayout.setOnClickListener(this);
			lockLayout.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRateState(int visible){
		rateLayout.setVisibility(visible);
	}

	public void setForumImagState(int visible){
		forumImag.setVisibility(visible);
	}

	public void setChooseVideoState(int visible){
		mChooseVideoTv.setVisibility(visible);
	}

	public void setTopNameState(int visible){
		topName.setVisibility(visible);
	}

	public void setChapterState(int visible){
		chapterLayout.setVisibility(visible);
	}

	public TextView getShowSubtitleTv() {
		return showSubtitle;
	}

	/**
	 * A null or empty result hides the subtitle. Otherwise every literal "null" is removed from
	 * the text, so "Hi null" is shown as "Hi ".
	 */
	public void setShowSubtitleContent(String result) {
		if (showSubtitle != null) {
			if (TextUtils.isEmpty(result)) {
				showSubtitle.setVisibility(GONE);
			} else {
				showSubtitle.setVisibility(VISIBLE);
				showSubtitle.setText(result.replace("null", ""));
			}
		}
	}

	public void setRateInfo(String info) {
		if (rateLayout != null) {
			rateLayout.setText(info);
		}
	}

	public void setLineInfo(String info) {
		if (lineLayout != null) {
			lineLayout.setText(info);
		}
	}

	public void setLineLayoutVisiable(int visiable){
		if (lineLayout != null) {
			lineLayout.setVisibility(visiable);
		}
	}

	public int getLineLayoutVisibility() {
		// Falls back to GONE when the view was never bound.
		return null != lineLayout ? lineLayout.getVisibility() : View.GONE;

	}

	public void setLockVisible(int visibility) {
		if (null != lockLayout) {
			lockLayout.setVisibility(visibility);
		}
	}

	public TextView getChoseTypeTv() {
		return choseType;
	}

	/**
	 * Non-empty text does not make the view visible again after an empty call has hidden it; only
	 * setChoseTypeVisibility does that.
	 */
	public void setChoseTypeContent(String result) {
		if (choseType != null) {
			if (TextUtils.isEmpty(result)) {
				choseType.setVisibility(GONE);
			} else {
				choseType.setText(result);
			}
		}
	}

	public void setOnVideoEventListener(OnVideoEventListener onVideoEventListener) {
		this.onVideoEventListener = onVideoEventListener;
	}

	/**
	 * @param mVideoPath
	 *            播放地址
	 * @param videoName
	 *            播放内容名称
	 * @param totalTime
	 *            播放内容总时间
	 * @param isService
	 *            播放地址是否来自服务器
	 */
	public void startPlay(String mVideoPath, String videoName, int totalTime, boolean isService) {
		// The total time is set first so the seek bar's maximum is in place before the player
		// begins reporting progress.
		try {
			setTotalTime(totalTime);
			topName.setText(videoName);
			mediaPlayerView.playByUrl(mVideoPath, isService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getTopLayoutVisibility() {
		// Reports INVISIBLE when the bar was never bound.
		return null != topLayout ? topLayout.getVisibility() : INVISIBLE;
	}

	public int getBottomLayoutVisibility() {
		return null != bottomLayout ? bottomLayout.getVisibility() : INVISIBLE;
	}

	public void setTopLayoutVisibility(int visibility) {
		// While locked, requests to show are dropped, but requests to hide still run.
		if (visibility == View.VISIBLE && isLocked) {
			return;
		}
		if (null != topLayout) {
			// Showing makes the bar VISIBLE before sliding it back, so the movement is on screen.
			// Hiding slides it up by 45 dp, and the GONE listener hides it when that finishes.
			// Each check against the current translation keeps an animation from being restarted
			// when the bar is already in place.
			if (visibility == View.VISIBLE) {
				topLayout.setVisibility(visibility);
				if (topLayout.getTranslationY() != 0) {
					// 将视图移动到原来位置
					ViewCompat.animate(topLayout).translationY(0).setDuration(500).setListener(mAnimationListener)
							.start();
				}
			} else {
				// 将视图移动到屏幕外面
				int height = -DisplayUtil.dip2px(getContext(), 45);
				if (topLayout.getTranslationY() != height) {
					ViewCompat.animate(topLayout).translationY(height).setDuration(500)
							.setListener(mAnimationListener2Gone).start();
				}
			}
		}
	}

	public void setBottomLayoutVisibility(int visibility) {
		if (null == bottomLayout) {
			return;
		}

		if (visibility == View.VISIBLE && isLocked) {
			return;
		}

		// 若取值不同且为横屏，改变字幕的边距
		if (bottomLayout.getVisibility() != visibility) {
			if (isLandscape() && params != null) {
				if (bottomLayout.getVisibility() == View.VISIBLE) {
					params.setMargins(0, 0, 0, 0);
				} else {
					params.setMargins(0, 0, 0, height);
				}
				showSubtitle.setLayoutParams(params);
			}
		}

		// Landscape fades the bar with alpha and clears any translation left from portrait, and
		// the lock button slides along with it.
		if (isLandscape()) {
			bottomLayout.setTranslationY(0);

			if (visibility == View.VISIBLE) {
				bottomLayout.setVisibility(visibility);
				if (bottomLayout.getAlpha() != 1) {
					// 全部显示出来动画
					ViewCompat.animate(bottomLayout).alpha(1).setDuration(500).setListener(mAnimationListener).start();
				}
				if (lockLayout.getTranslationX() != 0) {
					ViewCompat.animate(lockLayout).translationX(0).setDuration(500).setListener(mAnimationListener)
							.start();
				}
			} else {
				if (bottomLayout.getAlpha() != 0) {
					// 全部隐藏动画
					ViewCompat.animate(bottomLayout).alpha(0).setDuration(500).setListener(mAnimationListener2Gone)
							.start();
				}

				// When locked, the lock button is left in place here; setUnlockBtnVisibility
				// controls it instead.
				if (lockLayout.getTranslationX() != -lockAnimRange && !isLocked()) {
					ViewCompat.animate(lockLayout).translationX(-lockAnimRange).setDuration(500)
							.setListener(mAnimationListener).start();
				}
			}
		} else {
			// Portrait slides the bar down by 65 dp instead of fading it, so alpha is reset to 1
			// in case a landscape fade left it at 0.
			bottomLayout.setAlpha(1);

			if (visibility == View.VISIBLE) {
				bottomLayout.setVisibility(visibility);
				if (bottomLayout.getTranslationY() != 0) {
					// 将视图移动到原来位置
					ViewCompat.animate(bottomLayout).translationY(0).setDuration(500).setListener(mAnimationListener)
							.start();
				}
			} else {
				// 将视图移动到屏幕外面，隐藏了height个像素
				int height = DisplayUtil.dip2px(getContext(), 65);
				if (bottomLayout.getTranslationY() != height) {
					ViewCompat.animate(bottomLayout).translationY(height).setDuration(500)
							.setListener(mAnimationListener2Gone).start();
				}
			}
		}
	}

	public void setUnlockBtnVisibility(int visibility) {
		// Any pending auto-hide is removed first, so at most one is queued and each show restarts
		// the two-second timer.
		handler.removeCallbacks(mRunnable);
		// Works only while locked; the unlocked lock button moves together with the bottom bar.
		if (null == lockLayout || !isLocked()) {
			return;
		}

		if (visibility == View.VISIBLE) {
			if (lockLayout.getTranslationX() != 0) {
				// 全部显示出来动画
				ViewCompat.animate(lockLayout).translationX(0).setDuration(500).setListener(mAnimationListener)
						.start();
			}
			// mRunnable calls this method again with GONE after two seconds.
			handler.postDelayed(mRunnable, 2000);
		} else {
			// Hiding uses the listener that does not set GONE, so the button stays VISIBLE just
			// off screen; getUnlockBtnVisibility therefore checks its position as well.
			if (lockLayout.getTranslationX() != -lockAnimRange) {
				// 全部隐藏动画
				ViewCompat.animate(lockLayout).translationX(-lockAnimRange).setDuration(500)
						.setListener(mAnimationListener).start();
			}
		}
	}

	public int getUnlockBtnVisibility() {
		// The button counts as visible only if it is VISIBLE and has not slid fully out. With
		// lockAnimRange at 240 px, a translationX of -240 returns GONE, and -100 during the slide
		// returns VISIBLE.
		return (lockLayout != null && lockLayout.getVisibility() == View.VISIBLE && !(lockLayout.getTranslationX() <= -lockAnimRange))
				? View.VISIBLE : GONE;
	}

	/**
	 * 隐藏解锁按钮的任务，2秒后被执行
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Calls back into setUnlockBtnVisibility, which does nothing if the view has been
			// unlocked since.
			setUnlockBtnVisibility(View.GONE);
		}
	};

	public boolean isLocked() {
		return isLocked;
	}

	public void setUnlock() {
		// The flag is cleared before the bars are shown, because both show methods refuse VISIBLE
		// while locked.
		isLocked = false;
		doListener(tagUnlock);
		lockLayout.setImageResource(R.drawable.unlock_lan);
		setBottomLayoutVisibility(View.VISIBLE);
		setTopLayoutVisibility(View.VISIBLE);
	}

	public void setTopShareVisibility(int visibility) {
		if (null != shareImg) {
			shareImg.setVisibility(visibility);
		}
	}

	public int getTopShareVisibility() {
		return null != shareImg ? shareImg.getVisibility() : GONE;
	}

	public void setBottomZoomVisibility(int visibility) {
		if (null != zoomImg) {
			zoomImg.setVisibility(visibility);
		}
	}

	public void setChoseTypeVisibility(int visibility) {
		if (null != choseType) {
			choseType.setVisibility(visibility);
		}
	}

	public void setShowBarrageLayout(int visibility) {
		if (null != showBarrageLayout) {
			showBarrageLayout.setVisibility(visibility);
		}
	}

	public void addBarrageView(View view) {
		if (null != showBarrageLayout) {
			showBarrageLayout.addView(view);
		}
	}

	public int getTotalTime() {
		// Asks the player directly rather than reading the seek bar's maximum, and returns 0 when
		// there is no player.
		return null != mediaPlayerView ? mediaPlayerView.getTotalTime() : 0;
	}

	public void setTotalTime(int time) {
		try {
			// The seek bar's progress is later passed to seekTo, which reads it as seconds, so
			// time must be on the same scale.
			seekBar.setMax(time);
			String rateTime = FileUtil.formatTime(time, false);
			totalTimeText.setText(rateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCurrentTime() {
		return null != mediaPlayerView ? mediaPlayerView.getCurrentTime() : 0;
	}

	public long getCurrentTimeLong() {
		return null != mediaPlayerView ? mediaPlayerView.getCurrentTimeLong() : 0;
	}

	public void setCurrentTime(int time, String timeStr) {
		// While an animation runs, this tick is dropped, not deferred. A reset of isDoingAnim is
		// rescheduled 500 ms later, and each further tick pushes it back again.
		if (isDoingAnim) {
			handler.removeCallbacks(mSeekBarRunnable);
			handler.postDelayed(mSeekBarRunnable, 500);
			return;
		}
		try {
			seekBar.setProgress(time);
			currentTimeText.setText(timeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新显示
	 */
	private void refreshViewVisibitily(boolean isHaveSubtitle) {
		// In landscape the zoom button shows, the subtitle type label hides, and the subtitle sits
		// at the bottom in 11 sp text. In portrait the zoom hides, the label shows when there are
		// subtitles, and the subtitle margin follows the bottom bar, with 15 sp text.
		if (isLandscape()) {
			setBottomZoomVisibility(View.VISIBLE);
			setChoseTypeVisibility(View.GONE);
			if (showSubtitle != null && params != null) {
				params.setMargins(0, 0, 0, 0);
				showSubtitle.setLayoutParams(params);
				showSubtitle.setTextSize(11);
			}
		} else {
			setBottomZoomVisibility(View.GONE);
			if (isHaveSubtitle) {
				setChoseTypeVisibility(View.VISIBLE);
			}
			if (showSubtitle != null) {
				if (bottomLayout != null && params != null) {
					if (bottomLayout.getVisibility() == View.VISIBLE) {
						params.setMargins(0, 0, 0, height);
					} else {
						params.setMargins(0, 0, 0, 0);
					}
					showSubtitle.setLayoutParams(params);
				}
				showSubtitle.setTextSize(15);
			}
		}
	}

	private void refreshViewVisibitily1(boolean isHaveSubtitle) {
		// The same steps as refreshViewVisibitily with the orientation test inverted.
		// refreshViewAfterSenser pairs it with refreshSurfaceViewAfterSenser, which inverts the
		// same test.
		if (!isLandscape()) {
			setBottomZoomVisibility(View.VISIBLE);
			setChoseTypeVisibility(View.GONE);
			if (showSubtitle != null && params != null) {
				params.setMargins(0, 0, 0, 0);
				showSubtitle.setLayoutParams(params);
				showSubtitle.setTextSize(11);
			}
		} else {
			setBottomZoomVisibility(View.GONE);
			if (isHaveSubtitle) {
				setChoseTypeVisibility(View.VISIBLE);
			}
			if (showSubtitle != null) {
				if (bottomLayout != null && params != null) {
					if (bottomLayout.getVisibility() == View.VISIBLE) {
						params.setMargins(0, 0, 0, height);
					} else {
						params.setMargins(0, 0, 0, 0);
					}
					showSubtitle.setLayoutParams(params);
				}
				showSubtitle.setTextSize(15);
			}
		}
	}

	/**
	 * 刷新显示
	 */
	public void refreshView(boolean isHaveSubtitle) {
		refreshViewVisibitily(isHaveSubtitle);
		refreshSurfaceView();
	}

	/**
	 * 刷新显示
	 */
	public void refreshViewAfterSenser(boolean isHaveSubtitle) {
		refreshViewVisibitily1(isHaveSubtitle);
		refreshSurfaceViewAfterSenser();
	}

	private void refreshSurfaceView() {
		try {
			if (videoLayout != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
				// Landscape puts the video in the middle third of the stored screen height. For
				// example, with sHeight 1920 the height is 640 and the top margin is 640. Portrait
				// fills the parent.
				if (isLandscape()) {
					lp.width = AbleApplication.sWidth;
					lp.height = AbleApplication.sHeight / 3;
					lp.setMargins(0, AbleApplication.sHeight / 3, 0, 0);
					videoLayout.setLayoutParams(lp);
					videoLayout.invalidate();
				} else {
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.setMargins(0, 0, 0, 0);
					videoLayout.setLayoutParams(lp);
					videoLayout.invalidate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 体感转屏
	 */
	private void refreshSurfaceViewAfterSenser() {
		try {
			if (videoLayout != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
				// Inverted orientation test, matching refreshViewVisibitily1.
				if (!isLandscape()) {
					lp.width = AbleApplication.sWidth;
					lp.height = AbleApplication.sHeight / 3;
					lp.setMargins(0, AbleApplication.sHeight / 3, 0, 0);
					videoLayout.setLayoutParams(lp);
					videoLayout.invalidate();
				} else {
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.setMargins(0, 0, 0, 0);
					videoLayout.setLayoutParams(lp);
					videoLayout.invalidate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changerSurfaceView() {
		// A fresh LayoutParams holds none of the RelativeLayout rules set in the layout file, so
		// this drops them while placing the video in the middle third.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				AbleApplication.sHeight / 3);
		params.setMargins(0, AbleApplication.sHeight / 3, 0, 0);
		videoLayout.setLayoutParams(params);
		videoLayout.invalidate();
	}

	/**
	 * 判断是否为横屏
	 */
	public boolean isLandscape() {
		// Reads the configuration the resources currently hold, so it reflects the orientation the
		// activity has applied.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public int getVideoTag() {
		return videoTag;
	}

	/**
	 * 播放/暂停按钮点击
	 */
	public void clickPlay() {
		try {
			// Pauses if playing. Otherwise videoTag chooses the action: 0 (no status yet), 5
			// (stopped) or 6 (error) reloads through playByUrl(), and any other recorded state
			// resumes with videoPlay.
			if (isPlaying()) {
				mediaPlayerView.videoPause();
				doListener(tagStatePause);
			} else if (videoTag != 5 && videoTag != 6 && videoTag != 0) {
				mediaPlayerView.videoPlay();
				doListener(tagPauseClick);
			} else {
				mediaPlayerView.playByUrl();
				doListener(tagPlayClick);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否正在播放
	 */
	public boolean isPlaying() {
		return null != mediaPlayerView ? mediaPlayerView.isPlaying() : false;
	}

	/**
	 * 播放控制 播放
	 */
	public void play() {
		if (null != mediaPlayerView) {
			mediaPlayerView.videoPlay();
		}
	}

	/**
	 * 播放控制 暂停
	 */
	public void pause() {
		if (null != mediaPlayerView) {
			mediaPlayerView.videoPause();
		}
	}

	/**
	 * 播放控制 跳转到指定秒数
	 */
	public void seekTo(int seconds) {
		if (null != mediaPlayerView) {
			// Converts seconds to milliseconds for the player, so 90 becomes 90000.
			mediaPlayerView.videoSeek(seconds * 1000);
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (null != mediaPlayerView) {
			mediaPlayerView.videoStop();
		}
	}

	/**
	 * 销毁播放器
	 */
	public void destroy() {
		if (null != mediaPlayerView) {
			mediaPlayerView.videoDestroy();
		}
	}

	/**
	 * 获取播放器状态
	 */
	public int getPlayerState() {
		return null != mediaPlayerView ? mediaPlayerView.getPlayerState() : 0;
	}

	/**
	 * 设置播放倍速
	 */
	public void setRate(float rate) {
		if (null != mediaPlayerView) {
			mediaPlayerView.setRate(rate);
		}
		if (null != rateLayout) {
			// The label uses Java float formatting, so 1 shows as "1.0x" and 1.5 as "1.5x".
			rateLayout.setText(rate + "x");
		}
	}

	/**
	 * 获取播放倍速
	 */
	public float getRate() {
		// Returns 0 when there is no player.
		return null != mediaPlayerView ? mediaPlayerView.getRate() : 0;
	}

	public interface OnVideoEventListener {

		/**
		 * Event tag plus optional extras; rate and line clicks pass the clicked TextView.
		 */
		void onVideoEvent(int tag, Object... obj);
	}

	// 接口的调用
	private void doListener(int tag, Object... obj) {
		// Without a registered listener, events are dropped.
		if (onVideoEventListener != null) {
			onVideoEventListener.onVideoEvent(tag, obj);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.topLayout) {
				doListener(tagTopClick);
			} else if (v.getId() == R.id.backImg) {
				doListener(tagBack);
			} else if (v.getId() == R.id.shareImg) {
				// 分享
				doListener(tagShare);
			} else if (v.getId() == R.id.choose_video_tv) {
				doListener(tagChooseVideo);
			} else if (v.getId() == R.id.bottomLayout) {
				// 点击空白区域
				doListener(tagBottomClick);
			} else if (v.getId() == R.id.videoPlayImg) {
				clickPlay();
			} else if (v.getId() == R.id.playImg) {
				clickPlay();
			} else if (v.getId() == R.id.zoomImg) {
				// 点击转屏
				doListener(tagChangeScreen);
			} else if (v.getId() == R.id.rateLayout) {
				doListener(tagRate, rateLayout);
			} else if (v.getId() == R.id.lineLayout) {
				doListener(tagLine, lineLayout);
			} else if (v.getId() == R.id.chapterLayout) {
				doListener(tagChapter);
			} else if (v.getId() == R.id.lockLayout) {
				// Locking sets the flag before calling setUnlockBtnVisibility, because that method
				// returns early when unlocked. It then shows the button with its two-second
				// auto-hide and hides both bars. Unlocking clears the flag first so both bars are
				// allowed to show.
				if (isLocked) {
					isLocked = false;
					doListener(tagUnlock);
					lockLayout.setImageResource(R.drawable.unlock_lan);
					setBottomLayoutVisibility(View.VISIBLE);
					setTopLayoutVisibility(View.VISIBLE);
				} else {
					isLocked = true;
					doListener(tagLock);
					lockLayout.setImageResource(R.drawable.lock_lan);
					setUnlockBtnVisibility(View.VISIBLE);
					setBottomLayoutVisibility(View.GONE);
					setTopLayoutVisibility(View.GONE);
				}
			} else if (v.getId() == R.id.forumLayout) {
				doListener(tagForum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拖动后一秒不调用，就再次设置为false
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Keeps isTouchSeekBar set for one more second, so a time tick still carrying the old
		// position does not move the thumb back.
		handler.postDelayed(mSeekFinisherRunnable, 1000);
		doListener(tagStateSeek);
		// A stopped, errored or never-started player is reloaded from its URL; a paused one is
		// resumed. The seek is issued after the play call.
		if (!isPlaying()) {
			if (videoTag != 5 && videoTag != 6 && videoTag != 0) {
				play();
			} else {
				mediaPlayerView.playByUrl();
			}
		}
		seekTo(seekBar.getProgress());
		currentTimeText.setText(FileUtil.formatTime(seekBar.getProgress(), false));
		doListener(tagSeekEnd);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isTouchSeekBar = true;
		// A new drag within the one-second window cancels the pending clear, so the flag stays set
		// throughout.
		handler.removeCallbacks(mSeekFinisherRunnable);
		doListener(tagSeekStart);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only programmatic changes send tagProgress, but the time text follows user drags too, so
		// it previews the target time.
		if (!fromUser) {
			doListener(tagProgress);
		}
		currentTimeText.setText(FileUtil.formatTime(progress, false));
	}

	@Override
	public void onMediaPlayStatus(int mStat, Object... obj) {
		try {
			boolean isDebug = false;
			String mess = "";
			// 缓冲及surface创建、销毁不改变状态标记
			if (mStat != 9 && mStat != 8 && mStat != 2) {
				videoTag = mStat;
			}
			switch (mStat) {
				case 1:
					videoPlayImg.setVisibility(View.GONE);
					seekBar.setEnabled(false);
					doListener(tagStateInit);
					loadLayout.setVisibility(View.VISIBLE);
					mess = mStat + "===== 初始化";
					break;
				case 2:
					// The spinner is not shown over the large play icon, so a paused or stopped
					// screen does not show loading while it buffers.
					if (loadLayout.getVisibility() != View.VISIBLE && videoPlayImg.getVisibility() != View.VISIBLE) {
						loadLayout.setVisibility(View.VISIBLE);
					}
					break;

				case 3:
					videoPlayImg.setVisibility(View.GONE);
					seekBar.setEnabled(true);
					doListener(tagStatePlay);
					playImg.setImageResource(R.drawable.icon_playvideo_pause);
					if (loadLayout.getVisibility() == View.VISIBLE) {
						loadLayout.setVisibility(View.GONE);
					}
					mess = mStat + "===== 开始播放";
					break;

				case 4:
					doListener(tagStatePause);
					playImg.setImageResource(R.drawable.video_icon_play);
					videoPlayImg.setVisibility(View.VISIBLE);
					mess = mStat + "===== 播放器暂停状态";
					if (loadLayout.getVisibility() == View.VISIBLE) {
						loadLayout.setVisibility(View.GONE);
					}
					break;

				case 5:
					doListener(tagStateStop);
					playImg.setImageResource(R.drawable.video_icon_play);
					videoPlayImg.setVisibility(View.VISIBLE);
					mess = mStat + "===== 播放器停止状态";
					if (loadLayout.getVisibility() == View.VISIBLE) {
						loadLayout.setVisibility(View.GONE);
					}
					break;

				case 6:
					doListener(tagStateError);
					// The listener hears about the error before the player is stopped.
					stop();
					mess = mStat + "===== 播放器错误状态";
					if (loadLayout.getVisibility() == View.VISIBLE) {
						loadLayout.setVisibility(View.GONE);
					}
					break;
				case 7:
					doListener(tagTimeChange);
					mess = mStat + "===== 时间变化";
					// 根据TouchSeekBar的标志，判断是否修改进度显示
					if (!isTouchSeekBar) {
						int time = getCurrentTime();
						String rateTime = FileUtil.formatTime(time, false);
						setCurrentTime(time, rateTime);
					}
					if (loadLayout.getVisibility() == View.VISIBLE) {
						loadLayout.setVisibility(View.GONE);
					}
					break;
				case 9:
					doListener(tagSurfaceDestroyed);
					mess = mStat + "=====  surface销毁";
					break;

				case 8:
					doListener(tagSurfaceCreated);
					mess = mStat + "=====surface创建";
					break;
			}
			// isDebug is false, so nothing is printed; status 7 would be excluded even if it were
			// enabled.
			if (isDebug && mStat != 7) {
				 System.out.println(mess);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeAllCallback() {
		// Removes every pending task on this Handler: the auto-hide, the seek finisher and the
		// animation reset. Any flag those tasks were due to clear keeps its current value.
		handler.removeCallbacksAndMessages(null);
	}
}
