/*
 * Downloads one video into "<dir>/<name>" on a worker thread and resumes from the current file
 * length with an HTTP Range request. A HEAD request first fetches the total size, which goes into
 * readLength and into preferences. On a fresh file, the first pwd-length bytes go to a ".pwd" file
 * and pwd bytes replace them on disk. Downloader clears the shared isRun flag to stop the
 * download, and ProgressThread polls isRun together with localLength and readLength to report
 * progress through handler.
 */
package com.ralnoto.wisdomtree.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread implements Runnable {
	private String videoUrl;// 视频下载路径
	private String dirPath;// 存放视频的目录
	private String fileName;// 文件名
	public Handler handler;// 回调接口
	private SharedPreferences downShared;
	/**
	 * Holds the remote total size from Content-Length, not the bytes read so far.
	 */
	public long readLength = 0;
	/**
	 * Bytes on disk so far, raised after every written chunk.
	 */
	public long localLength;
	public volatile boolean isRun;// 是否运行

	public DownloadThread(Context context, String videoUrl,
			String dirPath, String fileName, Handler handler) {
		this.videoUrl = videoUrl;
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.handler = handler;
		downShared = context.getSharedPreferences(
				"download_info", Context.MODE_PRIVATE);
	}

	/**
	 * 获取远程视频文件长度
	 */
	private boolean readRemoteVideoLength() {
		try {
			URL url = new URL(videoUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("HEAD");
			// HEAD returns headers only; a missing or empty Content-Length makes run quit without
			// sending any message.
			String videoLength = conn.getHeaderField("Content-Length");
			if (!TextUtils.isEmpty(videoLength)) {
				readLength = Long.parseLong(videoLength);
				downShared.edit().putLong(fileName + DownLoadManger.LEN,readLength).commit();
			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		RandomAccessFile localVideoFile = null;
		InputStream is = null;
		try {
			// The finally block still clears isRun on this early return, so startDownload can be
			// called again.
			if (!readRemoteVideoLength()) {
				return;
			}

			localVideoFile = new RandomAccessFile(dirPath
					+ "/" + fileName, "rw");
			localLength = localVideoFile.length();  
			// A file already as long as the remote size counts as complete, and no GET is made.
			if (localLength >= readLength) {
				handler.sendEmptyMessage(Downloader.compele);
				return;
			}

			// 创建URL对象
			URL url = new URL(videoUrl);
			// 获取HttpURLConnection连接对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置User-Agent
			conn.setRequestProperty("User-Agent", "NetFox");
			// 设置读取超时时间为30秒
			conn.setReadTimeout(30 * 1000);

			// 设置获取视频的范围
			conn.setRequestProperty("RANGE", "bytes=" + localLength + "-");
			is = conn.getInputStream();// 获取输入流

			// 读取与密码等长的文件头
			byte[] buffer = new byte[DownLoadManger.pwd.getBytes().length];
			// 本地长度为0 说明是首次下载该文件
			if (localLength == 0) {
				int off = 0, n;
				// read may return fewer bytes than asked for, so this loops until the header
				// buffer is full or the stream ends.
				while (off < buffer.length && (n = is.read(buffer, off, buffer.length - off)) != -1)
					off += n;
				// 将原始文件头存入.pwd文件
				RandomAccessFile pwdFile = new RandomAccessFile(dirPath
						+ "/" + fileName + ".pwd", "rw");
				pwdFile.write(buffer);
				pwdFile.close();

				// 用密码替换视频文件开头
				localVideoFile.write(DownLoadManger.pwd.getBytes());
				// 更新本地已读长度
				localLength = localVideoFile.length();
			} else
				localVideoFile.seek(localVideoFile.length());

			isRun = true;// 标记为运行中

			// 开启进度线程
			new ProgressThread(this).start();

			int len = -1;
			buffer = new byte[2048];
			// 每次读取后检查isRun，停止下载时即可跳出循环
			while ((-1 != (len = is.read(buffer))) && isRun) {
				localVideoFile.write(buffer, 0, len);
				localLength += len;
			}
			isRun = false;
			if (localLength >= readLength)
				handler.sendEmptyMessage(Downloader.compele);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(Downloader.error);
		} finally {
			isRun = false;
			try {
				if (localVideoFile != null) {
					localVideoFile.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
