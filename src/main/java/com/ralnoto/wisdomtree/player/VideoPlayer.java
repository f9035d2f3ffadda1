/*
 * Wraps the shared LibVLC instance to play one stream URL onto a SurfaceView, and writes
 * recordings and snapshots to dated folders on external storage. Callers call setSurface, then
 * init with a Handler that is registered for LibVLC events, then setUrl and startPlay; deinit
 * unregisters that handler. The surface callback attaches the Android surface to LibVLC when the
 * surface changes and detaches it when the surface is destroyed. LibVLC reports video geometry
 * through setSurfaceSize, which stores it in the public size fields and sends message 1 to the
 * handler.
 */
package com.ralnoto.wisdomtree.player;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.Media;

public class VideoPlayer implements IVideoPlayer {

	public static final String TAG = "MediaPlayer";
	private Context mContext = null;
	private Handler mHandler;
	public SurfaceView mSurface;
	public SurfaceHolder mSurfaceHolder;

	private LibVLC mVLC;
	/**
	 * Video geometry from the last setSurfaceSize call with a non-zero area; all of these are 0
	 * until then.
	 */
	public int mVideoHeight;
	public int mVideoWidth;
	public int mVideoVisibleHeight;
	public int mVideoVisibleWidth;
	public int mSarNum;
	public int mSarDen;

	private String mURL;
	private String mRecordPath;
	private String mSnapshotPath;
	/**
	 * Index in the LibVLC media list of the item queued by the last startPlay; -1 before any call.
	 */
	private int savedIndexPosition = -1;

	public static VideoPlayer create() {

		return null;
	}

	/**
	 * setSurface must run first, because mSurfaceHolder is used here; any exception is caught and
	 * only logged, and the steps after it, such as registering the handler, are then skipped.
	 */
	public void init(Context context, Handler handler) {
		try {
			mContext = context;
			mHandler = handler;
			mVLC = LibVLC.getInstance();
			mVLC.init(mContext);
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			EventHandler em = EventHandler.getInstance();
			em.addHandler(mHandler);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public void deinit() {
		EventHandler em = EventHandler.getInstance();
		em.removeHandler(mHandler);
	}

	public void setUrl(String URL) {
		mURL = URL;
	}

	public String getUrl() {
		return mURL;
	}

	public void setSurface(SurfaceView surface) {
		mSurface = surface;
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceHolder.addCallback(mSurfaceCallback);
	}

	public void startPlay() {
		// Appends the URL as a new media item and plays it by its index; with two items already
		// listed, the new one is at index 2.
		mVLC.getMediaList().add(new Media(mURL, false));
		savedIndexPosition = mVLC.getMediaList().size() - 1;
		mVLC.playIndex(savedIndexPosition);
	}

	/**
	 * The keep-screen-on flag follows playback, so the display can sleep while paused or stopped.
	 */
	public void play() {
		mVLC.play();
		mSurface.setKeepScreenOn(true);
	}

	public void pause() {
		mVLC.pause();
		mSurface.setKeepScreenOn(false);
	}

	public void stop() {
		mVLC.pause();
		mVLC.stop();
		mSurface.setKeepScreenOn(false);
	}

	public boolean isPlaying() {
		if (mVLC == null)
			return false;
		return mVLC.isPlaying();
	}

	public void mute(boolean bOn) {

	}

	public boolean isMuted() {
		return false;
	}

	public void setVolume(int volume) {

	}

	public int getVolume() {
		return 0;
	}

	public void setRecordPath(String path) {
		mRecordPath = path;
	}

	public String getRecordPath() {
		return mRecordPath;
	}

	public void startRecord() {

		// The recording goes in a folder on external storage named for today's date (yyyy-MM-dd),
		// created if it does not exist.
		File file = new File(Environment.getExternalStorageDirectory(),
				"/Velnonia/"
						+ new SimpleDateFormat("yyyy-MM-dd")
								.format(new Date()));
		if (!file.exists()) {
			file.mkdirs();
		}
		// The file name is "V-" followed by a timestamp with second precision (yyyyMMddHHmmss).
		String dirPath = file.getAbsolutePath()
				+ "/V-"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		mVLC.startRecord(dirPath);
	}

	public void startRecord(String path) {
		mVLC.startRecord(path);
	}

	public void stopRecord() {
		mVLC.stopRecord();
	}

	public boolean isRecordable() {
		return mVLC.isRecordable();
	}

	public boolean isRecording() {
		return mVLC.isRecording();
	}

	public void setSnapshotPath(String path) {
		mSnapshotPath = path;
	}

	public String getSnapshotPath() {
		return mSnapshotPath;
	}

	public void takeSnapshot() {

		File file = new File(Environment.getExternalStorageDirectory(),
				"/Velnonia/"
						+ new SimpleDateFormat("yyyy-MM-dd")
								.format(new Date()));
		if (!file.exists()) {
			file.mkdirs();
		}
		// Uses the same dated folder as startRecord; the snapshot is saved as "P-" plus a
		// second-precision timestamp and ".png".
		String dirPath = file.getAbsolutePath()
				+ "/P-"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".png";
		mVLC.takeSnapShot(0, dirPath, 0, 0);
	}

	public void takeSnapshot(String path) {
		mVLC.takeSnapShot(0, path, 0, 0);
	}

	/**
	 * Stores the new video size and notifies the handler.
	 * 
	 * @param width
	 *            Surface view width.
	 * @param height
	 *            Surface view height.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// A zero width or height means there is no usable frame yet, so nothing is stored or sent;
		// for example, 1280 by 0 gives a product of 0 and returns early.
		if (width * height == 0)
			return;

		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;

		// notify listener
		Message msg = mHandler.obtainMessage(1);
		mHandler.sendMessage(msg);
	}

	public LibVLC getLibVLC() {
		return mVLC;
	}

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format,
				int width, int height) {

			// The pixel-format branches only log; in every case the surface is then attached with
			// the new width and height.
			if (format == PixelFormat.RGBX_8888) {
				Log.d(TAG, "Pixel format is RGBX_8888");
			} else if (format == PixelFormat.RGB_565) {
				Log.d(TAG, "Pixel format is RGB_565");
			} else if (format == ImageFormat.YV12) {
				Log.d(TAG, "Pixel format is YV12");
			} else {
				Log.d(TAG, "Pixel format is other/unknown");
			}
			// Passes this player, the IVideoPlayer whose setSurfaceSize receives the video
			// geometry.
			mVLC.attachSurface(mSurfaceHolder.getSurface(), VideoPlayer.this,
					width, height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			// Detaching when the surface is destroyed stops LibVLC from drawing to a released
			// surface.
			mVLC.detachSurface();
		}
	};
}
