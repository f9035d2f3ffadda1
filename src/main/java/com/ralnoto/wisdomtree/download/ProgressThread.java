/*
 * Once a second, while the download's isRun flag holds, posts a pro_speed message with the percent
 * done and the bytes gained that second as text.
 */
package com.ralnoto.wisdomtree.download;

import android.os.Message;

public class ProgressThread extends Thread {
	private DownloadThread thread;
	private long localLength;

	public ProgressThread(DownloadThread thread) {
		this.thread = thread;
		// Baseline for the first speed reading, taken after any header bytes are written.
		localLength = thread.localLength;
	}

	@Override
	public void run() {
		while (thread.isRun) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int current = 0;
			if (thread.readLength != 0)
				current = (int) ((float) thread.localLength / thread.readLength * 100);

			// The bytes gained since the last tick are divided by 1000, so 256000 more bytes gives
			// "256k/s".
			int total = (int) ((thread.localLength - localLength) / 1000);
			String speed = total + "k/s";
			localLength = thread.localLength;
			Message msg = thread.handler.obtainMessage();
			msg.what = Downloader.pro_speed;
			msg.obj = speed;
			msg.arg1 = current;
			thread.handler.sendMessage(msg);
		}
	}

}
