/*
 * Counts a number of seconds down once per second on a pool thread and shows the remaining time in
 * a TextView through a Handler. The loop sends a message, sleeps one second, decrements time under
 * this object's lock and re-formats timeStr. The Handler runs on the thread that created this
 * object; it updates the text and calls the listener at 600, 60 and 10 seconds left and at zero.
 * setTextView and setTime belong before startTime, and closeTimer ends the loop by setting time to
 * -1.
 */
package com.ralnoto.wisdomtree.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

/**
 * 用于倒计时
 */
public class CountDownUtil {
    private TimeThread timeThread;
    /**
     * Marked volatile so the pool thread and the Handler thread see each other's writes. Any
     * negative value stops the countdown.
     */
    private volatile int time;
    private String timeStr;
    private TextView remainingTime;
    private Context context;
    public TimeOverListener timeOverListener;

    public CountDownUtil(Context context) {
        this.context = context;
        timeThread = new TimeThread();
    }

    public void setTextView(TextView textView) {
        remainingTime = textView;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    private String getTimeStr() {
        // Example: 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 % 60 = 5
        // seconds. These are passed as format arguments to homework_textTime.
        int hour = time / 3600;
        int minute = (time - 3600 * hour) / 60;
        int second = time % 60;
        return context.getResources().getString(R.string.homework_textTime, hour, minute, second);
    }

    public void startTime() {
        ThreadPoolUtils.execute(timeThread);
    }

    public synchronized void closeTimer () {
        // Synchronized on the same lock as the decrement. The loop exits at its next check, after
        // the sleep in progress.
        time = -1;
    }

    private class TimeThread implements Runnable {
        @Override
        public void run() {

            try {
                // At 0 one more message is sent, then the decrement to -1 ends the loop.
                while (time > -1) {
                    timeHandler.sendEmptyMessage(0);
                    Thread.sleep(1000);
                    // The lock keeps this decrement from interleaving with closeTimer's write.
                    synchronized (CountDownUtil.this) {
                        time --;
                    }
                    timeStr = getTimeStr();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Negative values, including the -1 from closeTimer, produce no text update and no
            // callback.
            if (time >= 0) {
                if (null != timeOverListener && time == 600) {
                    timeOverListener.nearlyEndListener("距离考试结束还有10分钟!");
                }
                if (null != timeOverListener && time == 60) {
                    timeOverListener.nearlyEndListener("距离考试结束还有1分钟!");
                }
                if (null != timeOverListener && time == 10) {
                    timeOverListener.nearlyEndListener("考试即将结束!");
                }
                // Since the loop sends a message while time is exactly 0, endListener fires on
                // that tick.
                if (null != timeOverListener && time <= 0) {
                    timeOverListener.endListener();
                }
                remainingTime.setText(timeStr);
            }
        }
    };

    public interface TimeOverListener {
        void endListener();
        void nearlyEndListener(String str);
    }
}
