package com.velnonia.ipcam.data;

/**
 * One camera of the list: the name shown as the player's title and the stream URL it plays
 * (PlayerActivity's Util.PLAY_NAME and Util.PLAY_URL extras).
 */
public class IPCam {
	public String name;
	public String url;

	public IPCam() {
	}

	public IPCam(String name, String url) {
		this.name = name;
		this.url = url;
	}
}
