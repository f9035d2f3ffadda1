/*
 * Keeps the app-wide camera list in memory, read through IPCamXML when the process starts, and
 * writes either that list or a given one back through the same IPCamXML.
 */
package com.velnonia.ipcam;

import android.app.Application;

import com.velnonia.ipcam.data.IPCam;
import com.velnonia.ipcam.data.IPCamXML;

import java.util.List;

public class MyApplication extends Application {
	
	private IPCamXML mIPCamXML;
	private List<IPCam> mIPCamList;
	
	public void onCreate() {
		super.onCreate();
		mIPCamXML = new IPCamXML(this);
		mIPCamList = mIPCamXML.loadIPCam();
	}
	
	public List<IPCam> getIPCamList() {
		return mIPCamList;
	}
	
	public List<IPCam> loadIPCam() {
		if (mIPCamList != null) {
			// The old list is emptied before it is replaced, so any caller still holding it sees
			// it empty after a reload.
			mIPCamList.clear();
			mIPCamList = null;
		}
		mIPCamList = mIPCamXML.loadIPCam();
		return mIPCamList;
	}
	
	public void saveIPCam() {
		mIPCamXML.saveIPCam(mIPCamList);
	}
	
	public void saveIPCam(List<IPCam> ipcams) {
		mIPCamXML.saveIPCam(ipcams);
	}
	
}
