/*
 * Downloads one image over HTTP on a background thread and reports the result to a listener on the
 * thread that created the object. The constructor stores the listener and the tags and starts the
 * load at once. Because isTask is false, it always takes the plain Thread path. getNetImage posts
 * message 1 with an optional Bitmap, or message 2 on a non-200 response or an exception. The
 * Handler then calls loadComplete, passing back the tags, or loadError.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralnoto.wisdomtree.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HomeworkLoadImgUtil {
	private boolean isTask = false;
	private HomeworkLoadImgListener loadListener;
	/**
	 * These caller-supplied tags are returned unchanged with loadComplete, so the caller can match
	 * a result to its request.
	 */
	private Object[] tag;

	public HomeworkLoadImgUtil(final HomeworkLoadImgListener loadListener, String urlPath, Object... tag) {
		this.tag = tag;
		this.loadListener = loadListener;
		if (isTask) {
			startLoadImgWithAsyncTask(urlPath);
		} else {
			startLoadImgWithThread(urlPath);
		}
	}

	/**
	 * This Handler is created without a Looper argument, so it binds to the constructing thread,
	 * which must have a Looper. Field initializers run before the constructor body, so the Handler
	 * exists before the load starts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					// A non-null obj arrives only from the in-memory decoding path.
					Drawable drawable = new BitmapDrawable((Bitmap) msg.obj);
					loadListener.loadComplete(drawable, tag);
				} else {
					loadListener.loadComplete(null, tag);
				}
			} else if (msg.what == 2) {
				loadListener.loadError();
			}
		}
	};

	private void getNetImage(String urlPath) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// 10000 ms, that is a 10 second connect and read timeout.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == 200) {
				Message msg = handler.obtainMessage();
				inputStream = conn.getInputStream();
				byte[] imgByte = new byte[2048];
				int readLen = 0;
				if (FileUtil.isSDCard()) {
					// The file is named after the URL's hash code, so the same URL writes to the
					// same file each time.
					File imgFile = new File(FileUtil.getPath4HomeworkImg() + urlPath.hashCode());
					if (!imgFile.exists()) {
						imgFile.createNewFile();
					}
					// When storage is available, the bytes go to the file and msg.obj stays null,
					// so the listener gets loadComplete with a null drawable.
					fos = new FileOutputStream(imgFile);
					while ((readLen = inputStream.read(imgByte)) != -1) {
						fos.write(imgByte, 0, readLen);
						fos.flush();
					}
					fos.close();
				} else {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while ((readLen = inputStream.read(imgByte)) != -1) {
						bos.write(imgByte, 0, readLen);
						bos.flush();
					}
					byte[] bytes = bos.toByteArray();
					// decodeByteArray returns null for bytes it cannot decode, and that also leads
					// to a null drawable.
					msg.obj = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					bos.close();
				}
				inputStream.close();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		} finally {
			// Streams that were already closed on the success path are closed again here
			// harmlessly; on failure, this is what releases them.
			closeQuietly(fos);
			closeQuietly(inputStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Closes a stream if it is present and logs any IOException instead of throwing, so cleanup in
	 * finally cannot hide the earlier result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startLoadImgWithThread(final String urlPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNetImage(urlPath);
			}
		}).start();
	}

	/**
	 * 根据url异步加载图片
	 * 
	 * @param urlPath
	 *            原始图片地址
	 */
	private void startLoadImgWithAsyncTask(final String urlPath) {
		// This AsyncTask has an empty onPostExecute, so results still reach the listener only
		// through the Handler messages.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
			}

			@Override
			protected Void doInBackground(Void... paras) {
				getNetImage(urlPath);
				return null;
			}
		}.execute();

	}

	public interface HomeworkLoadImgListener {
		public void loadComplete(Drawable drawable, Object... tags);

		public void loadError();
	}

}
