/*
 * Counts down whole seconds on a pool thread and reports each value through a Handler on the
 * thread that built this object. startTime sets the counter, then loops: post a message, sleep one
 * second, decrement, and stop below 0. handleMessage reads the counter when the message is
 * delivered and passes it to the listener only while it is above -1. closeTimer sets -1, which
 * stops further reports and ends the loop after the current sleep.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.os.Handler;
import android.os.Message;

import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

public class CountDownUtil implements Handler.Callback {
	private Handler timeHandler;
    private volatile int time;
    private OnTimeStateListener onTimeStateListener;
    
    public CountDownUtil(OnTimeStateListener onTimeStateListener){
    	this.onTimeStateListener = onTimeStateListener;
    	// Handler(Callback) binds to the constructing thread's Looper, so construction needs a
    	// thread with a Looper.
    	timeHandler = new Handler(this);
    }
    
    public int getTime(){
    	return time;
    }

    public void startTime(int examTime) {
    	time = examTime;
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// For examTime 3, messages are posted while time is 3, 2, 1 and 0, then time
					// reaches -1 and the loop ends.
					while (time > -1) {
						timeHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
						// Locks the same monitor as closeTimer; a close during the sleep sets -1,
						// the decrement makes it -2, and the loop exits.
						synchronized (CountDownUtil.this) {
							time--;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		});
    }

    public synchronized void closeTimer(){
    	this.time = -1;
    }
    
	@Override
	public boolean handleMessage(Message msg) {
    	if(onTimeStateListener!=null){
    		if(time>-1){
    			onTimeStateListener.timeListener(time);
    		}
    	}
		return false;
	}
	
	public interface OnTimeStateListener{
		public void timeListener(final int time);
	}
}
