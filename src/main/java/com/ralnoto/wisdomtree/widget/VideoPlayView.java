/*
 * A composite video player control that inflates its own layout, wires its top bar, bottom
 * progress bar, danmaku input row and a MediaPlayerView, and turns every click, seek-bar move and
 * player status change into an int tag event for one OnVideoEventListener. Player status arrives
 * through onMediaPlayStatus, which stores it in videoTag, updates the loading and play-button
 * views, and pushes the tag back into MediaPlayerView. clickPlay then uses videoTag to decide
 * whether a tap pauses, resumes or only asks the listener to start playback. The position of the
 * subtitle view depends on orientation and on whether the bottom bar is shown, and one shared
 * LayoutParams object is reused for it.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.PlayVideoUtil;

public class VideoPlayView extends LinearLayout implements View.OnClickListener,PlayVideoUtil.MediaplayStatusClickListener,SeekBar.OnSeekBarChangeListener {
	private LinearLayout topLayout,loadLayout,showBarrageLayout,barrageLayout,nameLayout;
	private RelativeLayout bottomLayout,progressLayout;
	private ImageView backImg,shareImg,barrageImg,changeVideoImg,videoBgImg,videoPlayImg,playImg,zoomImg;
	private TextView currentTimeText,totalTimeText,showSubtitle,choseType,topName,sendBarrage;
	private EditText barrageContent;
	private NoteCourseList courseNote;
	private MediaPlayerView mediaPlayerView;
	private OnVideoEventListener onVideoEventListener;
	/**
	 * videoTag holds the last PlayVideoUtil state received; 0 means no status has arrived yet.
	 * height is the 45dp bar height in pixels, set once in initData.
	 */
	private int videoTag=0,height;
	private SeekBar seekBar;
	/**
	 * Set by the focus listener on barrageContent, so isEdit reports whether the danmaku input
	 * currently has focus.
	 */
	private boolean isEidt=false;
	/**
	 * The single LayoutParams instance given to showSubtitle; its top margin is rewritten whenever
	 * orientation or bottom-bar visibility changes.
	 */
	private RelativeLayout.LayoutParams params ;
	
	/**
	 * Event codes sent to OnVideoEventListener.onVideoEvent. They are this view's own numbering
	 * and are separate from the PlayVideoUtil.STATE_* values in videoTag.
	 */
	public static final int  tagTopClick=1,
			tagBack=2,
			tagShare=3,
			tagBarrage=4,
			tagChangeVideo=5,
			tagVideoView=6,
			tagPlayClick=7,
			tagPauseClick=8,
			tagBottomClick=9,
			tagChangeScreen=10,
			tagSendBarrage=11,
			tagSeekStart=12,
			tagSeeking=13,
			tagSeekEnd=14,
			tagSurfaceCreated=15,
			tagSurfaceChanged=16,
			tagSurfaceDestroyed=17,
			tagStateInit=18,
			tagStatePlay=19,
			tagStateSeek=20,
			tagStatePause=21,
			tagStateStop=22,
			tagStateComplete=23,
			tagStateError=24,
			tagStateException=25;
	
	public VideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated or looked up, so every view field stays null;
		// most setters below check for null for this reason.
		if(!isInEditMode()) {
			View.inflate(getContext(), R.layout.activity_videoplay, this);
			initData();
			initView();
		}
	}
	
	private void initData(){
		height=DisplayUtil.dip2px(getContext(), 45);
		// Width fills the parent and height is one bar (45dp), so the subtitle strip is exactly
		// one bar tall.
		params= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
	}

	private void initView(){
		// Any failed lookup or cast is only printed, so the views after it in this block stay
		// null.
		try {
			topLayout = (LinearLayout) findViewById(R.id.topLayout);
			topLayout.setOnClickListener(this);
			backImg = (ImageView) findViewById(R.id.backImg);
			backImg.setOnClickListener(this);
			nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
			topName=(TextView) findViewById(R.id.topName);
			shareImg = (ImageView) findViewById(R.id.shareImg);
			shareImg.setOnClickListener(this);
			barrageImg = (ImageView) findViewById(R.id.barrageImg);
			// The tag string "true"/"false" is the on/off state of the danmaku toggle, read by
			// onClick, isBarrageOpen and getBarrageImgState.
			barrageImg.setTag("false");
			barrageImg.setOnClickListener(this);
			changeVideoImg = (ImageView) findViewById(R.id.changeVideoImg);
			changeVideoImg.setOnClickListener(this);
			mediaPlayerView = (MediaPlayerView) findViewById(R.id.mediaplayerView);
			mediaPlayerView.setMediaplayStatusClickListener(this);
			mediaPlayerView.setOnClickListener(this);
			showBarrageLayout = (LinearLayout) findViewById(R.id.showBarrageLayout);
			showBarrageLayout.setVisibility(View.INVISIBLE);
			videoBgImg = (ImageView) findViewById(R.id.videoBgImg);
			videoPlayImg = (ImageView) findViewById(R.id.videoPlayImg);
			videoPlayImg.setOnClickListener(this);
			loadLayout = (LinearLayout) findViewById(R.id.loadLayout);
			bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
			bottomLayout.setOnClickListener(this);
			progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
			playImg = (ImageView) findViewById(R.id.playImg);
			playImg.setOnClickListener(this);
			seekBar = (SeekBar) findViewById(R.id.seekBar);
			seekBar.setOnSeekBarChangeListener(this);
			currentTimeText = (TextView) findViewById(R.id.currentTimeText);
			totalTimeText = (TextView) findViewById(R.id.totalTimeText);
			zoomImg = (ImageView) findViewById(R.id.zoomImg);
			zoomImg.setOnClickListener(this);
			barrageLayout = (LinearLayout) findViewById(R.id.barrageLayout);
			barrageContent = (EditText) findViewById(R.id.barrageContent);
			barrageContent.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			barrageContent.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					isEidt=hasFocus;
				}
			});
			sendBarrage = (TextView) findViewById(R.id.sendBarrage);
			sendBarrage.setOnClickListener(this);
			showSubtitle=(TextView)findViewById(R.id.showSubtitle);
			choseType=(TextView)findViewById(R.id.choseType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TextView getShowSubtitleTv(){
		return showSubtitle;
	}

	public void setShowSubtitleContent(String content){
		if (showSubtitle!=null){
			if (TextUtils.isEmpty(content)){
				showSubtitle.setVisibility(GONE);
			}else {
				showSubtitle.setVisibility(VISIBLE);
				// Every occurrence of the substring "null" is removed, including inside longer
				// words.
				showSubtitle.setText(content.replace("null", ""));
			}
		}
	}

	public TextView getChoseTypeTv(){
		return choseType;
	}

	public void setChoseTypeContent(String content){
		if (choseType!=null){
			// An empty value hides the view, but non-empty text does not make it visible again;
			// visibility comes from setChoseTypeVisibility or refreshViewVisibitily.
			if (TextUtils.isEmpty(content)){
				choseType.setVisibility(View.GONE);
			}else {
				choseType.setText(content);
			}

		}
	}

	public void setBarrageNum(){//设置弹幕输入的最大字数
		if (barrageContent!=null) {
			// setFilters replaces any filters already set on the field with this single
			// 50-character limit.
			barrageContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		}
	}

	public String getBarrageImgState(){
		if (barrageImg!=null){
			// Returns the toggle's tag string, or "false" when the view was never found.
			return barrageImg.getTag().toString();
		}else {
			return "false";
		}
	}

	public void setOnVideoEventListener(OnVideoEventListener onVideoEventListener) {
		this.onVideoEventListener = onVideoEventListener;
	}
	
	/**
	 * Disabling the seek bar for meeting video blocks user seeking; nothing in this class enables
	 * it again.
	 */
	public void initValue(boolean isMeetVideo,String letvUnique,String mVideoPath,String videoName, int totalTime) {
		try {
			setTotalTime(totalTime);
			topName.setText(videoName);
			if (isMeetVideo){
				seekBar.setEnabled(false);
			}
			mediaPlayerView.initValue(letvUnique,mVideoPath,videoName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as initValue except that the total time label uses FileUtil.formatTimeMore instead of
	 * formatTime.
	 */
	public void initValueBack(boolean isMeetVideo,String letvUnique,String mVideoPath,String videoName, int totalTime) {
		try {
			setTotalTimeBack(totalTime);
			topName.setText(videoName);
			if (isMeetVideo){
				seekBar.setEnabled(false);
			}
			mediaPlayerView.initValue(letvUnique,mVideoPath,videoName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTopLayoutVisibility(int state){
		if (topLayout!=null) {
			topLayout.setVisibility(state);
		}
	}
	
	public void setBottomLayoutVisibility(int state){
		if (bottomLayout!=null) {
			// The subtitle margin is recomputed only when the visibility really changes and only
			// in landscape.
			if (bottomLayout.getVisibility()!=state) {
				if (isLandscape()){
					if (params!=null) {
						// This reads the visibility before it is changed below, so the order
						// matters. If the bar is visible now it is being hidden and the subtitle
						// drops by one bar: with sWidth 1080 and height 90, the margin is 990. Any
						// non-VISIBLE current value means it is being shown: 1080-180=900.
						if (bottomLayout.getVisibility()==View.VISIBLE) {
							params.setMargins(0, AbleApplication.sWidth-height, 0, 0);
						}else {
							params.setMargins(0, AbleApplication.sWidth-height*2, 0, 0);
						}
						showSubtitle.setLayoutParams(params);
					}
				}
			}
			bottomLayout.setVisibility(state);
		}
	}
	public void setTopNameLayoutVisibility(int state){
		if (nameLayout!=null) {
			nameLayout.setVisibility(state);
		}
	}
	public void setTopBarrageVisibility(int state){
		if (barrageImg!=null) {
			barrageImg.setVisibility(state);
		}
	}
	
	public void setTopChangeVideoVisibility(int state){
		if (changeVideoImg!=null) {
			changeVideoImg.setVisibility(state);
		}
	}
	
	public void setTopShareVisibility(int state){
		if (shareImg!=null) {
			shareImg.setVisibility(state);
		}
	}
	
	public void setBottomZoomVisibility(int state){
		if (zoomImg!=null) {
			zoomImg.setVisibility(state);
		}
	}
	
	public void setChoseTypeVisibility(int state){
		if (choseType!=null) {
			choseType.setVisibility(state);
		}
	}
	
	public void setShowBarrageLayout(int state){
		if (showBarrageLayout!=null) {
			showBarrageLayout.setVisibility(state);
		}
	}
	
	public void setVideoBgVisibility(int state){
		if (videoBgImg!=null) {
			videoBgImg.setVisibility(state);
		}
	}
	
	public void setVideoBg(String imgUrl){
		try {
			if (!TextUtils.isEmpty(imgUrl)) {
				// Image loading is handed to the application's shared loader; an empty URL leaves
				// the current background unchanged.
				AbleApplication.iLoader.displayImage(imgUrl, videoBgImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addBarrageView(View view){
		if (showBarrageLayout!=null) {
			showBarrageLayout.addView(view);
		}
	}
	
	public int getTotalTime(){
		if (mediaPlayerView!=null) {
			return mediaPlayerView.getTotalTime();
		}else {
			return 0;
		}
	}
	public void setTotalTime(int totalTime){
		try {
			// The seek bar's max equals the total time, so progress passed to setCurrentTime must
			// use the same unit.
			seekBar.setMax(totalTime);
			totalTimeText.setText(FileUtil.formatTime(totalTime, false));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTotalTimeBack(int totalTime){
		try {
			seekBar.setMax(totalTime);
			totalTimeText.setText(FileUtil.formatTimeMore(totalTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCurrentTime(){
		if (mediaPlayerView!=null) {
			return mediaPlayerView.getCurrentTime();
		}else {
			return 0;
		}
	}
	
	public long getCurrentTimeLong(){
		if (mediaPlayerView!=null) {
			return mediaPlayerView.getCurrentTimeLong();
		}else {
			return 0;
		}
	}
	
	public int getLastPosition(){
		if (mediaPlayerView!=null) {
			return mediaPlayerView.getLastPosition();
		}else {
			return 0;
		}
	}
	
	public void setCurrentTime(int progress,String currentTime){
		try {
			// setProgress from code also calls onProgressChanged, with fromUser false, so every
			// position update here also sends a tagSeeking event.
			seekBar.setProgress(progress);
			currentTimeText.setText(currentTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isBarrageOpen(){
		try {
			// A missing tag throws inside the try, and the method then returns false.
			if ("true".equals(barrageImg.getTag().toString())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isEdit(){
		return isEidt;
	}
	
	public void clearBarrageContent(){
		if (barrageContent!=null) {
			barrageContent.setText("");
		}
	}
	
	public void setSendTextColor(int color){
		if (sendBarrage!=null) {
			sendBarrage.setTextColor(color);
		}
	}
	
	public void showBarrageView(boolean isShow){
		if (barrageLayout!=null) {
			// The danmaku input row and the progress row take turns: showing one hides the other.
			if (isShow) {
				barrageLayout.setVisibility(View.VISIBLE);
			}else {
				barrageLayout.setVisibility(View.GONE);
			}
		}
		if (progressLayout!=null) {
			if (isShow) {
				progressLayout.setVisibility(View.GONE);
			}else {
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
		// The keyboard is closed only when the input row is hidden. barrageContent is not
		// null-checked here, unlike the rows above.
		if (!isShow) {
			InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(barrageContent.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	//刷新视图布局
	private void refreshViewVisibitily(boolean isHaveSubtitle){
		if (isLandscape()) {
			setTopNameLayoutVisibility(View.INVISIBLE);
			setBottomZoomVisibility(View.VISIBLE);
			setChoseTypeVisibility(View.GONE);//横屏设置隐藏
			// In landscape the margin uses the current bottom-bar visibility: a visible bar needs
			// room for two bar heights, otherwise one, matching setBottomLayoutVisibility.
			if (showSubtitle!=null){
				if (params!=null){
					if (bottomLayout!=null && bottomLayout.getVisibility()==View.VISIBLE){
						params.setMargins(0,AbleApplication.sWidth-height*2,0,0);
					}else {
						params.setMargins(0,AbleApplication.sWidth-height,0,0);
					}
					showSubtitle.setLayoutParams(params);
					// setTextSize(float) uses scaled pixels, so subtitles are 11sp in landscape
					// and 15sp in portrait.
					showSubtitle.setTextSize(11);
				}
			}
		}else {
			setTopNameLayoutVisibility(View.VISIBLE);
			setBottomZoomVisibility(View.INVISIBLE);
			// Without subtitles the type selector is not hidden here; it keeps whatever visibility
			// it already had.
			if (isHaveSubtitle){
				setChoseTypeVisibility(View.VISIBLE);
			}
			if (showSubtitle!=null){
				if (bottomLayout!=null && params!=null){
					// In portrait the margin is sHeight/3-height. With sHeight 1920 and height
					// 90, that gives 640-90=550.
					params.setMargins(0,AbleApplication.sHeight/3-height,0,0);
					showSubtitle.setLayoutParams(params);
				}
				showSubtitle.setTextSize(15);
			}
			
		}
	}

	//刷新布局
	public void refreshView(boolean isHaveSubtitle) {
		// Views are laid out first, then the surface is resized for the same orientation.
		refreshViewVisibitily(isHaveSubtitle);
		refreshSurfaceView();
	}

	//刷新surfaceview大小
	private void refreshSurfaceView(){
		if (mediaPlayerView != null) {
			mediaPlayerView.refreshSurfaceView(getContext(), isLandscape());
		}
	}
	
	public boolean isLandscape(){
		return getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public int getVideoTag(){
		return videoTag;
	}



	public void toPlay(){	//初始化完成后开始播放
		if (mediaPlayerView!=null){
			mediaPlayerView.initPlay();
		}

	}

	public void clickPlay(){	//点击播放暂停
		try {
			// Current PLAY pauses with no event from here; the listener later gets tagStatePause
			// through onMediaPlayStatus.
			if (videoTag==PlayVideoUtil.STATE_PLAY) {
				mediaPlayerView.videoPause();
			}else if (videoTag==PlayVideoUtil.STATE_PAUSE) {
				// Resuming from pause happens inside the view, and tagPauseClick tells the
				// listener it happened.
				mediaPlayerView.videoPlay();
				doListener(tagPauseClick);//播放
			}else if (videoTag==0 || videoTag==PlayVideoUtil.STATE_STOP
					|| videoTag==PlayVideoUtil.STATE_DESTROY || videoTag==PlayVideoUtil.STATE_COMPLETE
					|| videoTag==PlayVideoUtil.STATE_ERROR) {
				// From the idle, stopped, destroyed, completed or error states the view starts
				// nothing itself and only sends tagPlayClick. Any other state, such as buffering,
				// ignores the tap.
				doListener(tagPlayClick);//播放
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean isPlaying(){
		if (mediaPlayerView!=null) {
			return mediaPlayerView.isPlaying();
		}else {
			return false;
		}
	}
	
	public void play(){	//开始播放
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoPlay();
		}
		
	}
	
	public void pause(){	//暂停播放
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoPause();
		}
		
	}
	
	public void seekTo(int progress){	//拖动
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoSeek(progress);
		}
		
	}
	
	public void stop(){	//停止
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoStop();
		}
		
	}
	
	public void destroy(){
		if (mediaPlayerView!=null) {
			mediaPlayerView.videoDestroy();
		}
		
	}
	
	private void doListener(int tag,Object... obj){
		if (onVideoEventListener!=null) {
			// Without a registered listener the event is dropped silently. The extra values are
			// passed on exactly as given.
			onVideoEventListener.onVideoEvent(tag,obj);
		}
	}
	
	public void openBarrageImg(){
		// Sets the toggle to on without sending tagBarrage, unlike a tap in onClick.
		barrageImg.setTag("true");
		barrageImg.setImageResource(R.drawable.video_barrage_on);
		showBarrageLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		try {
			if (v.getId()==R.id.topLayout) {
				doListener(tagTopClick);
			}else if (v.getId()==R.id.backImg) {
				doListener(tagBack);
			}else if (v.getId()==R.id.shareImg) {
				doListener(tagShare);
			}else if (v.getId()==R.id.barrageImg) {
				// The toggle flips its tag and reports the new state as the string "true" or
				// "false".
				String tag=barrageImg.getTag().toString();
				if ("true".equals(tag)) {
					barrageImg.setTag("false");
					doListener(tagBarrage,"false");
					barrageImg.setImageResource(R.drawable.video_barrage_off);
				}else {
					barrageImg.setTag("true");
					doListener(tagBarrage,"true");
					barrageImg.setImageResource(R.drawable.video_barrage_on);
				}
			}else if (v.getId()==R.id.changeVideoImg) {
				doListener(tagChangeVideo);
			}else if (v.getId()==R.id.mediaplayerView) {
				// Tapping the video toggles only the top bar and reports the new visibility value.
				// The bottom bar is left to the listener, for example through
				// setBottomLayoutVisibility.
				if (topLayout.getVisibility()==View.VISIBLE) {
					topLayout.setVisibility(View.GONE);
					doListener(tagVideoView,View.GONE);
				}else {
					topLayout.setVisibility(View.VISIBLE);
					doListener(tagVideoView,View.VISIBLE);
				}
			}else if (v.getId()==R.id.videoPlayImg) {
				clickPlay();
			}else if (v.getId()==R.id.bottomLayout) {
				doListener(tagBottomClick);
			}else if (v.getId()==R.id.playImg) {
				clickPlay();
			}else if (v.getId()==R.id.zoomImg) {
				doListener(tagChangeScreen);
			}else if (v.getId()==R.id.sendBarrage) {
				// The text is sent as typed, even when empty, and is not cleared here;
				// clearBarrageContent does that.
				String content=barrageContent.getText().toString();
				// The keyboard is hidden on send only in landscape; in portrait it stays open.
				if (isLandscape()) {
					InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(barrageContent.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				doListener(tagSendBarrage,content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// All three seek callbacks send the current progress and max, so the listener can turn
		// them into a fraction, for example 30 of 600 is 5%.
		doListener(tagSeekEnd,seekBar.getProgress(),seekBar.getMax());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		doListener(tagSeekStart,seekBar.getProgress(),seekBar.getMax());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		doListener(tagSeeking,seekBar.getProgress(),seekBar.getMax());
	}

	@Override
	public void onMediaPlayStatus(int mediaPlayStatus,boolean isLetvPlay,Object... obj) {
		try {
			// Surface lifecycle events are forwarded and do not change videoTag.
			if (mediaPlayStatus == MediaPlayerView.tagSurfaceCreated) { // surfaceview创建事件
				doListener(tagSurfaceCreated);
			} else if (mediaPlayStatus == MediaPlayerView.tagSurfaceChanged) { // surfaceview改变事件

				doListener(tagSurfaceChanged);
			} else if (mediaPlayStatus == MediaPlayerView.tagSurfaceDestroyed) { // surfaceview销毁事件
				doListener(tagSurfaceDestroyed);
			} else {
				// Every other status becomes videoTag first; BUFFER_END below replaces it with
				// STATE_PLAY before it is pushed back to mediaPlayerView.
				videoTag = mediaPlayStatus;
				boolean isOpenLog=false;
				String mess = "";
				switch (mediaPlayStatus) {
				case PlayVideoUtil.STATE_INIT:// 初始化完成状态
					doListener(tagStateInit);
					setVideoBgVisibility(View.GONE);
					loadLayout.setVisibility(View.VISIBLE);
					playImg.setImageResource(R.drawable.icon_playvideo_pause);
					videoPlayImg.setVisibility(View.GONE);
					mess = mediaPlayStatus + "===== " + "播放器初始化状态";
					break;
				case PlayVideoUtil.STATE_PREPARED: // 准备状态
					// This local height is the surface height and hides the bar-height field: one
					// third of sHeight in portrait, sWidth in landscape. Playback then starts on
					// its own once the player is prepared.
					int height = AbleApplication.sHeight / 3;
					if (isLandscape()) {
						height = AbleApplication.sWidth;
					}
					mediaPlayerView.changeSurfaceSize(0, height);
					mediaPlayerView.videoPlay();
					mess = mediaPlayStatus + "===== " + "播放器准备状态";
					break;
				case PlayVideoUtil.STATE_BUFFERING: // 缓冲状态
					loadLayout.setVisibility(View.VISIBLE);
					mess = mediaPlayStatus + "===== " + "播放器缓冲状态";
					break;
				case PlayVideoUtil.STATE_BUFFER_END: // 缓冲结束状态，视为播放中
					// After buffering the state counts as playing, so a later tap in clickPlay
					// pauses.
					videoTag = PlayVideoUtil.STATE_PLAY;
					loadLayout.setVisibility(View.GONE);
					mess = mediaPlayStatus + "===== " + "播放器缓冲结束";
					break;
				case PlayVideoUtil.STATE_PLAY: // 播放状态
					doListener(tagStatePlay);
					loadLayout.setVisibility(View.GONE);
					playImg.setImageResource(R.drawable.icon_playvideo_pause);
					videoPlayImg.setVisibility(View.GONE);
					mess = mediaPlayStatus + "===== " + "播放器播放状态";
					break;
				case PlayVideoUtil.STATE_SEEK: // 拖动状态
					doListener(tagStateSeek);
					mess = mediaPlayStatus + "===== " + "播放器拖动状态";
					break;
				case PlayVideoUtil.STATE_PAUSE: // 暂停状态
					doListener(tagStatePause);
					videoPlayImg.setVisibility(View.VISIBLE);
					playImg.setImageResource(R.drawable.video_icon_play);
					mess = mediaPlayStatus + "===== " + "播放器暂停状态";
					break;
				case PlayVideoUtil.STATE_STOP: // 停止状态
					doListener(tagStateStop);
					videoPlayImg.setVisibility(View.VISIBLE);
					playImg.setImageResource(R.drawable.video_icon_play);
					mess = mediaPlayStatus + "===== " + "播放器停止状态";
					break;
				case PlayVideoUtil.STATE_COMPLETE: // 完成状态
					doListener(tagStateComplete);
					videoPlayImg.setVisibility(View.VISIBLE);
					playImg.setImageResource(R.drawable.video_icon_play);
					mess = mediaPlayStatus + "===== " + "播放器播放完成状态";
					break;
				case PlayVideoUtil.STATE_DESTROY: // 销毁状态
					mess = mediaPlayStatus + "===== " + "播放器销毁状态";
					break;
				case PlayVideoUtil.STATE_ERROR: // 错误状态
					doListener(tagStateError);
					// After an error the listener is told first, and then the player is stopped.
					this.stop();
					mess = mediaPlayStatus + "===== " + "播放器错误状态";
					break;
				case 12: // 其他状态
					mess = mediaPlayStatus + "===== " + "其他状态";
					break;
				case PlayVideoUtil.STATE_EXCEPTION:
					mess = mediaPlayStatus + "===== " + "可以处理异常信息";
					// Only the first extra argument is forwarded, as a string, and only when at
					// least one is present.
					if (obj!=null && obj.length!=0) {
						doListener(tagStateException, obj[0].toString());
					}
					break;
				default:
					break;
				}
				if (isOpenLog) {
					System.out.println(mess);
				}
				if (mediaPlayerView!=null) {
					// Pushes the final videoTag back into the player, so both objects hold the
					// same state after each status change.
					mediaPlayerView.setVideoTag(videoTag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives one of the tag* codes plus optional values: a visibility int, the toggle string,
	 * the danmaku text, seek progress and max, or an exception message.
	 */
	public interface OnVideoEventListener {
		void onVideoEvent(int tag,Object... obj);
	}
}
