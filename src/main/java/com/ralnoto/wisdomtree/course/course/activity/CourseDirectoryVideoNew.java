/*
 * Wraps a Letv ISplayer for the course directory screen. getView inflates the layout and builds a
 * PlayContext bound to its surface, setVodParams fills the parameter Bundle, and videoPrepare
 * creates the player with both and starts async preparation. When the player reports state 4
 * through videoState, the surface is attached and playback starts. A background loop started in
 * the constructor ticks every second, counting seconds while the status is 2, and posts to a
 * Handler that forwards the count and the buffered seconds to the OnVideoListener. Calls must go
 * getView, then setVodParams, then videoPrepare, because createPlayer reads playContext and
 * mBundle.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.letv.controller.LetvPlayer;
import com.letv.controller.PlayContext;
import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.widget.ILeVideoView;
import com.letv.universal.widget.ReSurfaceView;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class CourseDirectoryVideoNew implements OnPlayStateListener, Observer, SurfaceHolder.Callback {
	private ISplayer player;
	private PlayContext playContext;
	private Bundle mBundle;
	private View view;
	private Context context;
	private OnVideoListener onVideoListener;
	/**
	 * Position in whole seconds recorded by videoStop and reset to 0 by videoPrepare; it is read
	 * back through getCurrentByStopKey.
	 */
	private long lastposition;

	/**
	 * The isRun field initializer runs before this body and sets false, so isRun must be set true
	 * here or the counting loop would exit at once; the loop then runs until setIsRun(false).
	 */
	public CourseDirectoryVideoNew(Context con, OnVideoListener onVideoListener) {
		this.context = con;
		this.onVideoListener = onVideoListener;
		isRun = true;
		startCountTime();
	}

	/**
	 * onLeVideoState receives both the observable's main state (with false and the raw Bundle) and
	 * the -100 event carrying buffered seconds; timeCallback receives the cumulative counted
	 * seconds.
	 */
	public interface OnVideoListener {
		void onLeVideoState(int what, Object... os);

		void timeCallback(int time);
	}

	private ILeVideoView reSurfaceView;

	/**
	 * With isNewView true, a fresh view, surface and PlayContext replace the old ones on each
	 * call. With false, they are built only on first use and the cached view is returned
	 * afterwards.
	 */
	public View getView(boolean isNewView) {
		if (isNewView) {
			view = View.inflate(context, R.layout.activity_course_directory_letvview, null);
			reSurfaceView = (ReSurfaceView) view.findViewById(R.id.reSurfaceView);
			// Registering this as the surface callback makes surfaceDestroyed stop the player
			// whenever the surface goes away.
			reSurfaceView.getHolder().addCallback(this);
			playContext = new PlayContext(context);
			playContext.setVideoContentView(reSurfaceView.getMysef());
		}else{
			if (view == null) {
				view = View.inflate(context, R.layout.activity_course_directory_letvview, null);
				reSurfaceView = (ReSurfaceView) view.findViewById(R.id.reSurfaceView);
				reSurfaceView.getHolder().addCallback(this);
				playContext = new PlayContext(context);
				playContext.setVideoContentView(reSurfaceView.getMysef());
			}
		}
		return view;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stopping here records lastposition, so a later resume can seek to getCurrentByStopKey.
		videoStop();
	}

	/**
	 * Only mVUID and mPlayName come from the arguments; the other keys get fixed values. Must run
	 * before videoPrepare, because createPlayer passes mBundle to setParameter.
	 */
	public void setVodParams(String mUUID, String mVUID, String mCheckType, String mUserKey, String mPlayName, boolean isPannoVideo) {
		mBundle = new Bundle();
        mBundle.putInt("playMode", 4100);
		mBundle.putString("uuid", "YOUR_LETV_UUID");
		mBundle.putString("vuid", mVUID);
		mBundle.putString("checkCode", "");
		mBundle.putString("playname", mPlayName);
		mBundle.putString("userkey", "");
		mBundle.putBoolean("pano", false);
	}

	/**
	 * With isNewPlay false an existing player is reused, but init, setParameter and listener
	 * registration still run on every call. This object becomes both the play-state listener
	 * (videoState) and an observer of the play observable (update).
	 */
	private void createPlayer(boolean isNewPlay) {
		if (isNewPlay) {
			player = new LetvPlayer();
		}else {
			if (player == null) {
				player = new LetvPlayer();
			}
		}
		player.setPlayContext(playContext);
		player.init();
		player.setParameter(player.getPlayerId(), mBundle);
		player.setOnPlayStateListener(this);
		player.getPlayObservable().addObserver(this);
	}

	/**
	 * 准备播放视频
	 */
	public void videoPrepare(boolean isNewPlay) {
		// Clears the stop position before a new preparation; playback itself begins later in
		// handlePlayerEvent once state 4 arrives.
		lastposition = 0;
		createPlayer(isNewPlay);
		player.prepareAsync();
	}

	/**
	 * 播放视频
	 */
	public void videoPlay() {
		if (player != null)
			player.start();
	}

	/**
	 * 快进到指定秒数
	 */
	public void videoSeekTo(long lastPosition) {
		// Takes seconds and converts them to milliseconds, e.g. 90 becomes 90000, matching the
		// /1000 used by getCurrent.
		if (player != null)
			player.seekTo(lastPosition * 1000);
	}

	/**
	 * 暂停播放视频
	 */
	public void videoPause() {
		if (player != null) {
			player.pause();
		}
	}
	
	/**停止播放*/
	public void videoStop(){
		if (player != null) {
			// The position is read before stop and reset and truncated to seconds, e.g. 65432 ms
			// gives 65.
			lastposition = player.getCurrentPosition() / 1000;
			player.stop();
			player.reset();
		}
	}
	
	public boolean isPlay(){
		return player != null?player.isPlaying():false;
	}

	/**
	 * 释放player,每次videoDestroy后需要重新videoPrepare
	 */
	public void videoDestroy() {
		// Skips videoStop while the status is 4, leaving lastposition unchanged; with no player
		// the status is -1 and videoStop would do nothing anyway.
		if (getLeState()!=4) {
			videoStop();
		}
		if (player != null) {
			// Nulling the field makes every guarded method return its default (0, false or -1)
			// until videoPrepare creates a new player.
			player.release();
			player = null;
		}
		if (playContext != null) {
			playContext.destory();
		}
	}

	/** 获取播放码率列表 **/
	public Map<Integer, String> getRates() {
		// Returns null, not an empty map, when no view has been built.
		return playContext != null ? playContext.getDefinationsMap() : null;
	}

	/** 获取当前播放码率 **/
	public int getCurrentRate() {
		return playContext != null ? playContext.getCurrentDefinationType() : 0;
	}

	/** 设置播放码率 **/
	public void setRate(int defination) {
		if (playContext != null && player != null) {
			player.playedByDefination(defination);
		}
	}

	/**
	 * 获取当前播放秒数
	 * */
	public int getCurrent() {
		return player != null ? (int) (player.getCurrentPosition() / 1000) : 0;
	}
	
	/**获取停止时的秒数*/
	public int getCurrentByStopKey(){
		return (int)lastposition;
	}

	/** 获取视频总秒数 */
	public int getTotal() {
		return player != null ? (int) (player.getDuration() / 1000) : 0;
	}

	/** 获取缓冲进度 */
	public int getBufferPercentage() {
		return player != null ? player.getBufferPercentage() : 0;
	}
	
	/**
	 * Copying the field into a local means a videoDestroy on another thread that nulls it between
	 * the check and getStatus cannot cause a null dereference; -1 means no player.
	 */
	public int getLeState(){
		ISplayer p = player;
		return p!=null?p.getStatus():-1;
	}

	/**
	 * Landscape passes sHeight before sWidth, so the dimensions swap. Portrait uses the full width
	 * and a third of the height, e.g. 1080x1920 gives 1080x640.
	 */
	public void onConfigurationChanged(boolean isHorizontal) {
		if (reSurfaceView != null) {
			if (isHorizontal) {
				// 横屏
				reSurfaceView.onVideoSizeChange(AbleApplication.sHeight, AbleApplication.sWidth);
			} else {
				// 竖屏
				reSurfaceView.onVideoSizeChange(AbleApplication.sWidth, AbleApplication.sHeight / 3);
			}
		}
	}

	@Override
	public void update(Observable arg0, Object data) {
		// Casts without a check, so the observable must deliver a Bundle; its "state" goes to the
		// listener with false and the whole Bundle.
		Bundle bundle = (Bundle) data;
		int mainState = bundle.getInt("state");//主要状态
		onVideoListener.onLeVideoState(mainState, false, bundle);
	}

	@Override
	public void videoState(int state, Bundle bundle) {
		handleVideoInfoEvent(state, bundle);
		handlePlayerEvent(state, bundle);
		handleADEvent(state, bundle);
	}

	/** 视频信息事件 */
	private void handleVideoInfoEvent(int type, Bundle bundle) {
	}

	/** 播放器执行的事件 */
	private void handlePlayerEvent(int type, Bundle bundle) {
		// setDisplay is skipped when the holder or player is missing, but videoPlay is still
		// called.
		if (type == 4) {
			// 绑定显示界面并开始播放
			if (reSurfaceView != null) {
				reSurfaceView.setVideoLayout(1, 1.0F);
				reSurfaceView.onVideoSizeChange(AbleApplication.sWidth, AbleApplication.sHeight / 3);
				if (reSurfaceView.getHolder() != null && player != null) {
					player.setDisplay(reSurfaceView.getHolder().getSurface());
				}
			}
			videoPlay();
		}
	}

	/** 广告页面所执行的事件 */
	private void handleADEvent(int type, Bundle bundle) {
	}
	
	
	/**
	 * Shared with the counting thread; false ends the loop after its current sleep.
	 */
	private boolean isRun = false;
	
	public void setIsRun(boolean run){
		isRun = run;
	}
	
	public boolean isRun(){
		return isRun;
	}
	
	/**
	 * Cumulative counted seconds, incremented only by the counting thread and never reset by this
	 * class.
	 */
	private int time = 0;
	
	private void startCountTime(){
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				// Each pass posts a message whatever the status, leaving the Handler to decide
				// what to report; an interrupt is only logged and the loop continues while isRun
				// holds.
				while(isRun){
					try {
						if (getLeState()==2) {
							time++;
						}
						videoHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler videoHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// timeCallback fires only in status 2. The -100 event carries the buffered seconds in any
			// status from 0 to 3, and never fires with no player (status -1).
			if (getLeState()==2) {
				onVideoListener.timeCallback(time);
			}
			if (getLeState()>-1&&getLeState()<4) {
				// Buffered seconds, e.g. 40 percent of a 300 s video gives 40*300/100 = 120.
				onVideoListener.onLeVideoState(-100,false,getBufferPercentage() * getTotal() / 100);
			}
		}
		
	};
}
