/*
 * Wraps one DownloadThread. The constructors make sure the target directory and file exist,
 * startDownload hands the thread to ThreadPoolUtils, and stopDownload clears its isRun flag. The
 * worker posts compele, pro_speed and error messages to a Handler bound to the constructing
 * thread's Looper. handleMessage passes each message on to the registered listeners on that
 * thread, and every call passes back tag so callers can tell downloads apart.
 */
package com.ralnoto.wisdomtree.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;

public class Downloader implements Handler.Callback {

	/**
	 * 定义更新下载进度条信息变量
	 */
	public static final int compele = 1;
	/**
	 * arg1 carries the 0 to 100 percent and obj the speed text.
	 */
	public static final int pro_speed = 2;
	public static final int error = 3;

	private DownloadThread downThread;
	private Handler handler;
	/**
	 * True only once downThread exists; check it before startDownload or stopDownload, which use
	 * downThread directly.
	 */
	private boolean isCreate = false;
	private Object tag;
	private DownVideoListener downVideoListener;
	private ProSpeedListener proSpeedListener;
	private OnCompeletedListener onCompeletedListener;
	private NetListener netListener;

	public Downloader(Context context, String videoUrl, String dirPath,
			String fileName, Object tag) {
		try {
			// Handler(Callback) needs a Looper on the calling thread; without one the exception is
			// caught below and isCreate stays false.
			handler = new Handler(this);
			this.tag = tag;
			// 判断存放视频目录是否存在
			File fileDir = new File(dirPath);
			if (fileDir.exists()) {
				File file = new File(dirPath + "/" + fileName);
				// 目录存在时检查文件是否存在，不存在则创建
				if (file.exists()) {
					downThread = new DownloadThread(context, videoUrl, dirPath,
							fileName, handler);
					isCreate = true;
				} else {
					// createNewFile returns false when it makes no new file, which leaves isCreate
					// false.
					if (file.createNewFile()) {
						downThread = new DownloadThread(context, videoUrl,
								dirPath, fileName, handler);
						isCreate = true;
					}
				}

			} else {
				// 如果目录不存在就创建该目录并创建空文件
				if (fileDir.mkdirs()) {
					File file = new File(dirPath + "/" + fileName);
					if (file.createNewFile()) {
						downThread = new DownloadThread(context, videoUrl,
								dirPath, fileName, handler);
						isCreate = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 旧的用法：文件名取视频地址的hashCode，建不了目录或文件时抛出IOException
	 */
	public Downloader(Context context, String videoUrl, String dirPath, Object tag) throws IOException {
		handler = new Handler(this);
		this.tag = tag;
		// Example: a URL whose hashCode is -42 is saved as "-42", the same name
		// DownLoadManger.getLocalLength looks up.
		String fileName = String.valueOf(videoUrl.hashCode());
		File fileDir = new File(dirPath);
		if (!fileDir.exists() && !fileDir.mkdirs())
			throw new IOException("cannot create " + dirPath);
		File file = new File(dirPath + "/" + fileName);
		if (!file.exists() && !file.createNewFile())
			throw new IOException("cannot create " + file);
		downThread = new DownloadThread(context, videoUrl, dirPath, fileName, handler);
		isCreate = true;
	}

	public boolean isCreate() {
		return isCreate;
	}

	public void setDownVideoListener(DownVideoListener downVideoListener) {
		this.downVideoListener = downVideoListener;
	}

	public void setProSpeedListener(ProSpeedListener proSpeedListener) {
		this.proSpeedListener = proSpeedListener;
	}

	public void setOnCompeletedListener(OnCompeletedListener onCompeletedListener) {
		this.onCompeletedListener = onCompeletedListener;
	}

	public void setNetListener(NetListener netListener) {
		this.netListener = netListener;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * 开始下载
	 * 
	 * @throws IOException
	 */
	public void startDownload() throws IOException {
		// isRun is set before queuing, so a second call while the task is still pending does not
		// queue it twice.
		if (!downThread.isRun) {
			downThread.isRun = true;
			ThreadPoolUtils.execute(downThread);
		}
	}

	/**
	 * 停止下载
	 */
	public void stopDownload() {
		downThread.isRun = false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (downVideoListener != null) {
			if (msg.what == compele)
				downVideoListener.onCompeleted(tag);
			else if (msg.what == pro_speed) {
				downVideoListener.onProSpeed(tag, msg.arg1, (String) msg.obj);
			} else if (msg.what == error)
				downVideoListener.onError(tag);
		}
		// Both DownVideoListener and the matching single-event listener get the same message.
		if (msg.what == compele && onCompeletedListener != null)
			onCompeletedListener.onCompeleted(tag);
		else if (msg.what == pro_speed && proSpeedListener != null)
			proSpeedListener.onProSpeed(tag, msg.arg1, (String) msg.obj);
		else if (msg.what == error && netListener != null)
			netListener.onNet(tag);
		// Returning false lets Handler's own handleMessage run after this callback.
		return false;
	}

	public interface DownVideoListener {
		/**
		 * 下载完成后回调此方法
		 */
		void onCompeleted(Object tag);

		/**
		 * 下载过程中回调此方法更新进度	当前已下载进度(0~100)、 当前下载速度(xxk/s)
		 */
		void onProSpeed(Object tag, int current, String speed);
		
		/**
		 * 出错回调
		 * @param tag
		 */
		void onError(Object tag);
	}

	public interface ProSpeedListener {
		/**
		 * 下载进度(0~100)和速度
		 */
		void onProSpeed(Object tag, int progress, String speed);
	}

	public interface OnCompeletedListener {
		void onCompeleted(Object tag);
	}

	public interface NetListener {
		/**
		 * 下载出错（网络）
		 */
		void onNet(Object tag);
	}
}
