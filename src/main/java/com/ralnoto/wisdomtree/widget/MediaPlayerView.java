/*
 * Hosts a ReSurfaceView and offers play, pause, seek, stop and destroy calls that delegate to a
 * PlayVideoUtil. initValue only stores the source id, path and name; they reach the player when
 * initPlay creates the PlayVideoUtil (once), configures it with the status listener and prepares
 * it on the surface. Until then every control call does nothing and every getter returns 0 or
 * false. Surface lifecycle callbacks go to that same status listener as tags 100–102, and
 * lastposition holds the playback time captured when the surface is destroyed.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.PlayVideoUtil;
import com.letv.universal.widget.ILeVideoView;
import com.letv.universal.widget.ReSurfaceView;

public class MediaPlayerView extends RelativeLayout implements SurfaceHolder.Callback {	
	private ILeVideoView surfaceView;
	private PlayVideoUtil playVideoUtil;// 播放工具类
	private PlayVideoUtil.MediaplayStatusClickListener statusListener;
	private String mVuid;// 视频唯一标识
	private String mVideoPath;// 视频路径
	private String mVideoName;// 视频名称
	
	/**
	 * These values do not overlap the playback state numbers 1–13 that MainCourseVideoPlayView
	 * compares against, so it can test for them first.
	 */
	public static final int tagSurfaceCreated=100;
	public static final int tagSurfaceChanged=101;
	public static final int tagSurfaceDestroyed=102;	

	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Unlike MainCourseVideoPlayView, this inflates even in the layout editor.
		init();
	}
	
	private void init() {
		View.inflate(getContext(), R.layout.view_allmediaplay_view, this);

		surfaceView = (ReSurfaceView) findViewById(R.id.mSurfaceView);
		// Registering this class as the holder callback is what drives surfaceCreated,
		// surfaceChanged and surfaceDestroyed below.
		surfaceView.getHolder().addCallback(this);
	}
	
	public void initValue(String mVuid,String mVideoPath,String mVideoName){
		this.mVuid=mVuid;
		this.mVideoPath=mVideoPath;
		this.mVideoName=mVideoName;
	}

	public void setMediaplayStatusClickListener(
			PlayVideoUtil.MediaplayStatusClickListener statusListener) {
		this.statusListener = statusListener;
	}
	
	private int lastposition;
	/**
	 * An existing PlayVideoUtil is reused, so a second call reconfigures and re-prepares the same
	 * player instead of creating another; lastposition is reset to 0.
	 */
	public void initPlay(){
		try {
			lastposition = 0;
			if (playVideoUtil==null) {
				playVideoUtil=new PlayVideoUtil(getContext());
			}
			playVideoUtil.defaultConfiguration(statusListener, mVuid, mVideoPath, mVideoName);
			playVideoUtil.prepare(surfaceView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void videoPlay(){
		if (playVideoUtil!=null) {
			playVideoUtil.onPlay();
		}
	}
	
	public void videoSeek(int progress){
		if (playVideoUtil!=null) {
			playVideoUtil.onSeek(progress);
		}
	}
	
	public void videoStop(){
		if (playVideoUtil!=null) {
			playVideoUtil.onStop();
		}
	}
	
	public void videoPause(){
		if (playVideoUtil!=null) {
			playVideoUtil.onPause();
		}
	}
	
	public void videoDestroy(){
		if (playVideoUtil!=null) {
			playVideoUtil.onDestroy();
		}
	}
	
	public boolean isPlaying(){
		return playVideoUtil!=null?playVideoUtil.isPlaying():false;
	}
	
	public int getCurrentTime(){
		return  playVideoUtil != null ? playVideoUtil.getCurrentTime() : 0;
	}
	
	public long getCurrentTimeLong() {
		return playVideoUtil != null ? playVideoUtil.getCurrentTimeLong() : 0;
	}

	public int getTotalTime() {
		return playVideoUtil != null ? playVideoUtil.getTotalTime() : 0;
	}
	
	public int getLastPosition() {
		return lastposition;
	}
	
	public void setVideoTag(int tag){
		if (playVideoUtil!=null) {
			playVideoUtil.setVideoTag(tag);
		}
	}
	
	/**
	 * 刷新
	 * 
	 * @param context
	 * @param isLandscape
	 */
	public void refreshSurfaceView(Context context, boolean isLandscape) {
		try {
			if (surfaceView != null) {
				// Landscape passes a third of the screen height and portrait the full screen
				// width, with width 0 as in changeSurfaceSize.
				if (isLandscape) {// 横屏状态
					surfaceView.onVideoSizeChange(0, AbleApplication.sHeight / 3);
				} else {
					surfaceView.onVideoSizeChange(0, AbleApplication.sWidth);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void changeConfiguration() {
		try {
			if (surfaceView != null) {
				surfaceView.setVideoLayout(-1, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void changeSurfaceSize(int width, int height) {
		try {
			if (surfaceView != null) {
				surfaceView.onVideoSizeChange(width, height);				
				// After a resize the player's surface is refreshed only when the holder exists and
				// initPlay has created the player.
				if (surfaceView.getHolder() != null && playVideoUtil != null) {
					playVideoUtil.refreshSurface(surfaceView);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Surface events always report isLetv false and no extra objects.
	 */
	private void doListener(int tag,boolean isLetv) {
		if (statusListener != null) {			
			statusListener.onMediaPlayStatus(tag, isLetv);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		lastposition = 0;		
		doListener(tagSurfaceCreated,false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {		
		doListener(tagSurfaceChanged,false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Captures the position before the surface goes so getLastPosition can report it;
		// surfaceCreated and initPlay reset it to 0.
		lastposition = getCurrentTime();
		doListener(tagSurfaceDestroyed,false);
	}
}
