/*
 * Wraps a video surface (MediaPlayerView) with a title bar, a centre play overlay and a bottom bar
 * holding a play button, seek bar, time labels and zoom button, and turns user clicks and playback
 * status into integer event codes for one OnVideoEventListener. The host calls initValue to store
 * the title, length and source, then toPlay to prepare playback. Status values then flow back from
 * the player through onMediaPlayStatus, which records them in videoTag, updates the overlays and
 * echoes the tag back to the player. clickPlay reads videoTag to choose between pausing, resuming,
 * or asking the host to start, so what a tap does depends on the last status received.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.PlayVideoUtil;

public class MainCourseVideoPlayView extends LinearLayout implements
		View.OnClickListener, PlayVideoUtil.MediaplayStatusClickListener, SeekBar.OnSeekBarChangeListener {
	private LinearLayout topLayout;// 顶部布局
	private ImageView backImg;//返回
	private LinearLayout nameLayout;
	private TextView  topName;
	private ImageView shareImg;

	private MediaPlayerView mediaPlayerView;// 视频类播放
	private ImageView videoBgImg;// 视频默认背景
	private ImageView videoPlayImg;// 点击按钮
	private LinearLayout loadLayout;

	private RelativeLayout bottomLayout;// 底部布局
	private ImageView playImg;
	private SeekBar seekBar;// 拖动条
	private TextView currentTimeText;// 当前时间
	private TextView totalTimeText;// 总时间
	private ImageView zoomImg;
	/**
	 * Last playback status taken from onMediaPlayStatus, one of the STATE_* numbers; it stays 0
	 * until the first non-surface status arrives, and clickPlay treats 0 like stopped.
	 */
	private int videoTag = 0;
	/**
	 * Single receiver for every ON_* code; events are silently dropped while it is null.
	 */
	private OnVideoEventListener onVideoEventListener;

	public MainCourseVideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated and every child field stays null, which is why
		// the visibility setters check for null.
		if (!isInEditMode()) {
			View.inflate(getContext(), R.layout.activity_maincourse_videoplay,
					this);
			initData();
			initView();
		}
	}

	private void initData() {		
	}

	private void initView() {
		// All lookups share one try block, so a missing id or failed cast stops the wiring at that
		// point and leaves every later field null and its listener unset.
		try {
			topLayout = (LinearLayout) findViewById(R.id.topLayout);
			backImg=(ImageView) findViewById(R.id.backImg);
			backImg.setOnClickListener(this);
			nameLayout=(LinearLayout)findViewById(R.id.nameLayout);
			topName=(TextView)findViewById(R.id.topName);
			shareImg=(ImageView)findViewById(R.id.shareImg);
			shareImg.setOnClickListener(this);

			mediaPlayerView = (MediaPlayerView) findViewById(R.id.mediaplayerView);
			// The surface is both clickable (to toggle the bars) and the source of playback
			// status, reported back through this view's onMediaPlayStatus.
			mediaPlayerView.setOnClickListener(this);
			mediaPlayerView.setMediaplayStatusClickListener(this);
			videoBgImg = (ImageView) findViewById(R.id.videoBgImg);
			videoPlayImg = (ImageView) findViewById(R.id.videoPlayImg);		
			videoPlayImg.setOnClickListener(this);
			loadLayout=(LinearLayout)findViewById(R.id.loadLayout);
			
			bottomLayout=(RelativeLayout)findViewById(R.id.bottomLayout);
			bottomLayout.setOnClickListener(this);
			playImg = (ImageView) findViewById(R.id.playImg);
			playImg.setOnClickListener(this);
			seekBar = (SeekBar) findViewById(R.id.seekBar);
			seekBar.setOnSeekBarChangeListener(this);
			
			currentTimeText=(TextView)findViewById(R.id.currentTimeText);
			totalTimeText = (TextView) findViewById(R.id.totalTimeText);					
			zoomImg = (ImageView) findViewById(R.id.zoomImg);
			zoomImg.setOnClickListener(this);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setOnVideoEventListener(
			OnVideoEventListener onVideoEventListener) {
		this.onVideoEventListener = onVideoEventListener;
	}
	
	/**
	 * Must run before toPlay, because MediaPlayerView.initPlay passes the stored id, path and name
	 * to the player. When isMeetVideo is true the seek bar is disabled; nothing in this class
	 * enables it again, so reusing the view for another video keeps dragging off.
	 */
	public void initValue(boolean isMeetVideo,String letvUnique,String mVideoPath,String videoName,int totalTime){
		try {
			setTotalTime(totalTime);
			topName.setText(videoName);
			if(isMeetVideo){
				seekBar.setEnabled(false);
			}
			mediaPlayerView.initValue(letvUnique, mVideoPath, videoName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**上半部分的是否显示
	 * @param state
	 */
	public void setTopLayoutVisibility(int state){
		if(topLayout!=null){
			topLayout.setVisibility(state);
		}
	}
	/**底下部分的是否显示
	 * @param state
	 */
	public void setBottomLayoutVisibility(int state){
		if (bottomLayout!=null) {
			bottomLayout.setVisibility(state);
		}
	}
	/**标题栏是否显示
	 * @param state
	 */
	public void setTopNameLayoutVisibility(int state){
		if (nameLayout!=null) {
			nameLayout.setVisibility(state);
		}
	}
	/**
	 * 分享按钮是否显示
	 * @param state
	 */
	public void setTopShareVisibility(int state){
		if (shareImg!=null) {
			shareImg.setVisibility(state);
		}
	}
	/**是否显示放大缩小键
	 * @param state
	 */
	public void setBottomZoomVisibility(int state){
		if (zoomImg!=null) {
			zoomImg.setVisibility(state);
		}
	}
	/**是否显示视频背景
	 * @param state
	 */
	public void setVideoBgVisibility(int state){
		if (videoBgImg!=null) {
			videoBgImg.setVisibility(state);
		}
	}
	/**头部和尾部是否隐藏
	 * @param state
	 */
	public void setTopAndBottomVisible(int state){
		setTopLayoutVisibility(state);
		setBottomLayoutVisibility(state);		
	}	
	/**设置背景图片
	 * @param imgUrl
	 */
	public void setVideoBg(String imgUrl){
		try {
			// A null or empty URL leaves whatever background image is already shown.
			if(!TextUtils.isEmpty(imgUrl)){
				AbleApplication.iLoader.displayImage(imgUrl, videoBgImg);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * 设置时间
	 * 
	 * @param totalTime
	 */
	public void setTotalTime(int totalTime) {	
		try {
			// The seek bar range becomes 0..totalTime, so progress, seek targets and the values
			// passed to FileUtil.formatTime all share the unit of totalTime.
			seekBar.setMax(totalTime);
			totalTimeText.setText(FileUtil.formatTime(totalTime, false));			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 返回当前播放时间
	 * 
	 * @return
	 */
	public int getCurrentTime() {
		// Returns 0 when there is no player view, and MediaPlayerView also returns 0 before
		// initPlay has created a player.
		return mediaPlayerView != null ? mediaPlayerView.getCurrentTime() : 0;
	}
	/**设置当前时间
	 * @param progress
	 * @param currentTime
	 */
	public void setCurrentTime(int progress,String currentTime){
		try {
			// setProgress may fire onProgressChanged, which writes the formatted progress into
			// currentTimeText; setting the caller's string afterwards makes that string the one
			// shown.
			seekBar.setProgress(progress);
			currentTimeText.setText(currentTime);			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**改变屏幕
	 */
	public void changeScreen() {
		try {
			// Landscape hides the title and shows the zoom button; portrait does the opposite. The
			// surface refresh sits outside the try, so it still runs if a visibility change
			// throws.
			if (isLandscape()) {
				setTopNameLayoutVisibility(View.INVISIBLE);
				setBottomZoomVisibility(View.VISIBLE);
			} else {
				setTopNameLayoutVisibility(View.VISIBLE);
				setBottomZoomVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
		refreshSurfaceView();
	}
	/**刷新Surface界面
	 * 
	 */
	public void refreshSurfaceView(){
		if (mediaPlayerView!=null) {
			mediaPlayerView.refreshSurfaceView(getContext(), isLandscape());
		}
	}
	/***
	 * 当前横竖屏幕判断
	 * 
	 * @return true为横屏 ， false为竖屏
	 */
	public boolean isLandscape() {
		// Reads the current resource configuration, so after a rotation it reflects the new
		// orientation.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**返回当前播放状态
	 * @return
	 */
	public int getVideoTag(){
		return videoTag;
	}
	
	/**开始播放
	 * 
	 */
	public void toPlay(){
		if (mediaPlayerView!=null) {
			// Each call resets the player's saved last position and re-prepares with the values
			// from initValue.
			mediaPlayerView.initPlay();
		}
	}
	   /**
     * 点击播放
     */
	public void clickPlay() {
		try {
			// Only playing and paused toggle directly. In state 0, stopped, destroyed, completed
			// or error, the host is sent ON_VIDEO_PLAY and decides how to start; for example after
			// completion videoTag is 9, so a tap raises event 7. While initializing, prepared,
			// buffering, seek-complete or an info state, a tap does nothing.
			if (videoTag == STATE_PLAYING) {// 如果是正在播放状态					
				mediaPlayerView.videoPause();
			} else if (videoTag == STATE_PAUSING) {// 视频暂停状态					 				
				mediaPlayerView.videoPlay();
			} else if (videoTag == 0 || videoTag == STATE_STOPPED
					|| videoTag == STATE_DESTROY || videoTag == STATE_PLAYBACK_COMPLETED
					|| videoTag == STATE_ERROR) {// 未播放、停止、销毁、播放完成或播放错误状态				
				doListener(ON_VIDEO_PLAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**是否在播放
	 * @return
	 */
	public boolean isPlaying(){
		return mediaPlayerView != null ? mediaPlayerView.isPlaying() : false;
	}
	/**销毁
	 * 
	 */
	public void destroy(){
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoDestroy();
		}
	}
	public void pause(){
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoPause();
		}
	}
	/**停止播放
	 * 
	 */
	public void videoStop(){
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoStop();
		}		
	}
	
	/**
	 * obj is forwarded unchanged; every call in this class passes only the type, so listeners
	 * receive an empty array.
	 */
	private void doListener(int type, Object... obj) {
		if (onVideoEventListener != null)
			onVideoEventListener.onVideoEvent(type, obj);
	}
	
	public void VideoPlay(){
		mediaPlayerView.videoPlay();
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId()==R.id.backImg) {//返回
				doListener(ON_VIDEO_BACK);
			}else if (v.getId()==R.id.shareImg) {//分享
				doListener(ON_VIDEO_SHARE);
			}else if (v.getId() == R.id.mediaplayerView) {
				// Top and bottom bars are flipped independently, so if one is visible and the
				// other gone, a tap swaps them instead of bringing them into step.
				if (topLayout.getVisibility() == VISIBLE) {
					topLayout.setVisibility(View.GONE);
				} else {
					topLayout.setVisibility(View.VISIBLE);
				}
				if (bottomLayout.getVisibility() == VISIBLE) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}

				doListener(ON_VIDEO_LAYOUT_CLICK);
			} else if (v.getId() == R.id.videoPlayImg) {//播放点击					
				clickPlay();	
			} else if (v.getId()==R.id.bottomLayout) {//点击底部空白处
				doListener(ON_VIDEO_LAYOUT_ZOOM);
			} 
			else if (v.getId() == R.id.playImg) {//开始播放点击				
				clickPlay();
			} else if (v.getId()==R.id.zoomImg) {//放大缩小事件
				doListener(ON_VIDEO_ZOOM_CLICK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void seekTo(int progress){
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoSeek(progress);
		}
	}
	
	// 停止拖动
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeking happens only when the finger lifts, so a drag updates just the time label
		// through onProgressChanged and the player receives a single seek.
		mediaPlayerView.videoSeek(seekBar.getProgress());
		currentTimeText.setText(FileUtil
				.formatTime(seekBar.getProgress(), false));
	}

	// 开始拖动
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	// 滑动改变
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is not checked, so programmatic setProgress calls also rewrite the label.
		currentTimeText.setText(FileUtil.formatTime(progress, false));
	}
	/**
	 * Event codes handed to OnVideoEventListener; since they are private, listeners must compare
	 * against the raw numbers.
	 */
	private static final int ON_VIDEO_BACK = 2;//返回事件	
	private static final int ON_VIDEO_SHARE = 3;// 分享事件
	
	private static final int ON_VIDEO_LAYOUT_CLICK = 6;// 播放器上半部分的点击事件
	private static final int ON_VIDEO_PLAY = 7;// 开始播放事件
	private static final int ON_VIDEO_LAYOUT_ZOOM = 9;
	private static final int ON_VIDEO_ZOOM_CLICK = 10;// 放大缩小按钮的点击事件
	
	/**
	 * onMediaPlayStatus maps the surface tags 100, 101 and 102 from MediaPlayerView to 15, 16 and
	 * 17 respectively.
	 */
	private static final int ON_MEDIA_PLAYER_PREPARED = 15;//Surface创建
	private static final int ON_MEDIA_PLAYER_ERROR = 16;//Surface改变
	private static final int ON_MEDIA_PLAYER_RESET = 17;// Surface销毁
	private static final int ON_MEDIA_INIT = 18;//播放器初始化
	private static final int ON_MEDIA_START = 19;//播放器开始播放
	private static final int ON_MEDIA_SEEK = 20;// 播放器seekTO;
	private static final int ON_MEDIA_PAUSE = 21;//播放器暂停
	private static final int ON_MEDIA_STOP = 22;//播放器停止 
	private static final int ON_MEDIA_COMPLITION = 23;//播放器播放完毕
	private static final int ON_MEDIA_ERROR = 24;//播放器错误事件
	

	// 视频状态值
	/* 初始化状态 */
	private static final int STATE_PLAYER_INIT = 1;
	/* 准备状态 */
	private static final int STATE_PREPARED = 2;
	/* 缓冲状态 */
	private static final int STATE_BUFFERING = 3;
	/* 结束缓冲 */
	private static final int STATE_BUFFERING_END = 4;
	/* 正在播放 */
	private static final int STATE_PLAYING = 5;
	/* 拖动状态 */
	private static final int STATE_SEEKCOMPLETE = 6;
	/* 暂停状态 */
	private static final int STATE_PAUSING = 7;
	/* 停止状态 */
	private static final int STATE_STOPPED = 8;
	/* 播放完成状态 */
	private static final int STATE_PLAYBACK_COMPLETED = 9;
	/* 销毁状态 */
	private static final int STATE_DESTROY = 10;
	/* 错误状态 */
	private static final int STATE_ERROR = 11;
	/* 其它状态 */
	private static final int STATE_INFO_OTHER = 12;
	/* 可以处理异常信息。 */
	private static final int STATE_INFO_IGNORABLE = 13;

	/**
	 * Surface tags are forwarded without touching videoTag. Any other value, even one that no case
	 * matches, is stored in videoTag, the matching case updates the overlays, and afterwards the
	 * final tag is pushed back to the player through MediaPlayerView.setVideoTag.
	 */
	@Override
	public void onMediaPlayStatus(int mediaPlayStatus, boolean isLetvPlay,
			Object... obj) {
		try {
			if (mediaPlayStatus == MediaPlayerView.tagSurfaceCreated) {
				doListener(ON_MEDIA_PLAYER_PREPARED);
			} else if (mediaPlayStatus == MediaPlayerView.tagSurfaceChanged) {
				doListener(ON_MEDIA_PLAYER_ERROR);
			} else if (mediaPlayStatus == MediaPlayerView.tagSurfaceDestroyed) {
				doListener(ON_MEDIA_PLAYER_RESET);
			} else {
				String mess = "";
				// Stored before the switch so clickPlay sees the new status; the buffering-end
				// case may overwrite it below.
				videoTag = mediaPlayStatus;

				switch (mediaPlayStatus) {
				case STATE_PLAYER_INIT:
					doListener(ON_MEDIA_INIT);
					mess = mediaPlayStatus + "===== 播放器初始化状态";
					setVideoBgVisibility(View.GONE);
					loadLayout.setVisibility(View.VISIBLE);
					playImg.setImageResource(R.drawable.icon_playvideo_pause);
					videoPlayImg.setVisibility(View.GONE);
					break;
				case STATE_PREPARED:// 当播放视频文件准备好播放时触发
					mess = mediaPlayStatus + "===== 播放器准备状态";
					// The surface height is a third of the screen height in portrait and the full
					// screen width in landscape; for example sHeight 1920 gives 640. Playback then
					// starts automatically once prepared.
					int height = AbleApplication.sHeight / 3;
					if (isLandscape()) {
						height = AbleApplication.sWidth;
					}
					mediaPlayerView.changeSurfaceSize(0, height);

					mediaPlayerView.videoPlay();
					break;
				case STATE_BUFFERING:// 正在播放时缓冲
					mess = mediaPlayStatus + "===== 播放器缓冲状态";
					loadLayout.setVisibility(View.VISIBLE);
					break;
				case STATE_BUFFERING_END:// 缓冲结束
					mess = mediaPlayStatus + "===== 播放器缓冲结束";
					loadLayout.setVisibility(View.GONE);
					// Buffering-end is not kept as a state: it becomes PLAYING (5) or PAUSING (7)
					// according to whether the player is actually playing, so clickPlay can still
					// toggle afterwards.
					if (isPlaying()) {
						videoTag = STATE_PLAYING;
						videoPlayImg.setVisibility(View.GONE);
					} else {
						videoTag = STATE_PAUSING;
						videoPlayImg.setVisibility(View.VISIBLE);
					}
					break;
				case STATE_PLAYING:
					doListener(ON_MEDIA_START);
					mess = mediaPlayStatus + "===== 播放器播放状态";
					loadLayout.setVisibility(View.GONE);
					playImg.setImageResource(R.drawable.icon_playvideo_pause);
					videoPlayImg.setVisibility(View.GONE);
					break;
				case STATE_SEEKCOMPLETE:// 拖动状态
					mess = mediaPlayStatus + "===== 播放器拖动状态";					
					doListener(ON_MEDIA_SEEK);	
					videoBgImg.setVisibility(View.GONE);
					break;
				case STATE_PAUSING:// 暂停状态
					doListener(ON_MEDIA_PAUSE);
					mess = mediaPlayStatus + "===== 播放器暂停状态";
					videoPlayImg.setVisibility(View.VISIBLE);
					playImg.setImageResource(R.drawable.video_icon_play);
					break;
				case STATE_STOPPED:// 停止状态
					doListener(ON_MEDIA_STOP);
					videoPlayImg.setVisibility(View.VISIBLE);
					playImg.setImageResource(R.drawable.video_icon_play);					
					mess = mediaPlayStatus + "===== 播放器停止状态";
					break;
				case STATE_PLAYBACK_COMPLETED:// 视频播放完成
					doListener(ON_MEDIA_COMPLITION);
					videoPlayImg.setVisibility(View.VISIBLE);
					playImg.setImageResource(R.drawable.video_icon_play);
					// Brings back the background image that the init and seek-complete cases hid.
					videoBgImg.setVisibility(View.VISIBLE);											
					mess = mediaPlayStatus + "===== 播放器播放完成状态";
					break;
				case STATE_DESTROY:// 销毁
					mess = mediaPlayStatus + "===== 播放器销毁状态";
					break;
				case STATE_ERROR:// 播放器错误状态
					doListener(ON_MEDIA_ERROR);
					mess = mediaPlayStatus + "===== 播放器错误状态";
					break;
				case STATE_INFO_OTHER:// 播放器其他状态
					mess = mediaPlayStatus + "===== 其他状态";
					break;
				case STATE_INFO_IGNORABLE:// 可以处理异常信息
					mess = mediaPlayStatus + "===== 可以处理异常信息";
					break;
				default:
					break;
				}
				// mess is only used for this print, which stays off while the flag is false.
				boolean isOpenLog = false;
				if (isOpenLog) {
					System.out.println(mess);
				}

				if(mediaPlayerView!=null){
					mediaPlayerView.setVideoTag(videoTag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * type is one of the ON_* codes; object is the empty varargs array built by doListener.
	 */
	public interface OnVideoEventListener {
		void onVideoEvent(int type, Object... object);
	}
		
}
