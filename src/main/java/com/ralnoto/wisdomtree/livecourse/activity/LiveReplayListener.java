/*
 * Declares seven void callbacks: five take int values (a time, a resume flag, or a type and error
 * pair) and two take none.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

public interface LiveReplayListener {
	void timeCallBack(int time);
	
	void timeCallBackSave(int time);

	void playStatBackSave();

	void stopStatBackSave(int time);

	void continuePlayCallBack();
	
	void setUrlCallBack(int isOnResume);

	void stateCallBack(int type, int error);
}
