/*
 * Keeps per-file download records in the private "download_info" preferences, the same store
 * DownloadThread writes remote sizes into. It also handles each video's scrambled header: the
 * first bytes of a video are replaced by the bytes of pwd, and the real bytes are kept in a
 * sibling ".pwd" file. Length keys are the file name plus the LEN suffix, while setVideoInfo uses
 * the bare file name.
 */
package com.ralnoto.wisdomtree.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.RandomAccessFile;

public class DownLoadManger {
	private SharedPreferences prefs;
	/**
	 * Its byte length (10 here) sets how many header bytes are swapped out and saved.
	 */
	public static final String pwd = "wisdomtree";
	public static String CPN = "_chapterName";
	public static String CN = "_courseName";
	public static String LI = "_lessonId";
	public static String LN = "_lessonName";
	public static String LVI = "_lessonVideoId";
	public static String VS = "_videoSize";
	public static String VI = "_videoId";
	public static String DIR = "_url";
	public static String RI = "_recruitId";
	public static String CI = "_courseId";
	public static String PO = "_position";
	public static String PID = "_pcourseId";
	public static String CID = "_chapterId";
	public static String VU = "_videoUrl";

	public static String LEN = "_length";

	public DownLoadManger(Context ctx) {
		prefs = ctx.getSharedPreferences("download_info",
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取本地视频长度
	 * 
	 * @param fileName
	 */
	public long getCacheVideoLength(String fileName) {
		// -1 means no length has been recorded for this file.
		return prefs.getLong(fileName + LEN, -1);
	}

	/**
	 * 获取本地视频长度，没有记录时为defValue
	 */
	public long getCache(String fileName, int defValue) {
		// The int default widens to long.
		return prefs.getLong(fileName + LEN, defValue);
	}

	/**
	 * 设置本地视频长度
	 * 
	 * @param fileName
	 */
	public void setCacheVideoLength(String fileName, long total) {
		prefs.edit().putLong(fileName + LEN, total).commit();
	}

	/**
	 * 添加视频信息
	 * 
	 * @param fileName
	 * 
	 * @param jsonStr
	 */
	public void setVideoInfo(String fileName, String jsonStr) {
		// Stored under the bare file name with no suffix, so it sits apart from the LEN entry.
		prefs.edit().putString(fileName, jsonStr).commit();
	}

	/**
	 * 获得视频信息
	 * 
	 * @param fileName
	 */
	public String getVideoInfo(String fileName) {
		return prefs.getString(fileName, "");
	}

	/**
	 * 获取本地视频数据
	 * 
	 * @param fileName
	 * @param dirPath
	 */
	public boolean getLocalVideo(String fileName, String dirPath) {
		// Copies the saved header back from "<dir>/<name>.pwd" over the first bytes of the video,
		// undoing what DownloadThread wrote; returns false when any step throws.
		boolean istrue = false;
		try {
			RandomAccessFile videoFile = new RandomAccessFile(
					dirPath + "/" + fileName, "rw");
			videoFile.seek(0);// 定位到文件的开始。
			RandomAccessFile pwdFile = new RandomAccessFile(dirPath + "/"
					+ fileName + ".pwd", "rw");

			// Only pwd-length bytes are copied, matching what was saved when the download began.
			byte[] buffer = new byte[pwd.getBytes().length];
			pwdFile.read(buffer);
			videoFile.write(buffer);
			pwdFile.close();
			videoFile.close();
			istrue = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return istrue;
	}

	/**
	 * 还原本地视频的文件头（同getLocalVideo）
	 */
	public boolean encode(String fileName, String dirPath) {
		return getLocalVideo(fileName, dirPath);
	}

	/**
	 * 加密
	 * 
	 * @param dirPath
	 */
	public boolean dencode(String dirPath) {
		try {
			// Takes a full file path, not a directory, and overwrites the file's first bytes with
			// pwd; the bytes it replaces are not saved here.
			RandomAccessFile videoFile = new RandomAccessFile(dirPath, "rw");
			videoFile.seek(0);
			videoFile.write(pwd.getBytes());
			videoFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取本地视频进度长度(百分比)
	 * 
	 * @param url
	 * @param path
	 */
	public int getLocalLength(String url, String path) {
		File file = new File(path);
		if (file.exists()) {
			long startLength = file.length();
			if (startLength <= 0)
				return 0;
			// Looks the total up under the URL's hashCode, which matches files named by
			// Downloader's hashCode constructor. Example: 30 bytes on disk of a recorded 120 gives
			// 25, no record gives -1, and an empty file gives 0.
			long totleLength = prefs.getLong(url.hashCode() + LEN, 0);
			if(totleLength == 0)
				return -1;
			return (int) (((startLength * 100)) / totleLength);
		}
		return -1;
	}

}
