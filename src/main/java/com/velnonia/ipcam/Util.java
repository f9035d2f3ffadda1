package com.velnonia.ipcam;

/**
 * Shared constants: the save folder, intent extra keys, the message codes used as msg.what by
 * PlayerActivity's handler, and the idle time in ms before the controls hide.
 */
public class Util {
	public static final String prjectName = "Velnonia";
	/**
	 * Wrapped in slashes so it can be appended directly to the external storage path.
	 */
	public static final String saveDir = "/" + prjectName + "/";
	
	public static final String PLAY_NAME = "name";
	public static final String PLAY_URL = "url";
	public static final String PLAY_INDEX = "index";
	public static final String BROWSE_PATH = "path";

	public static final int MSG_INVALID = 0;
	public static final int MSG_SURFACE_SIZE = 1;
	public static final int MSG_FROM_PLAYER = 2;
	public static final int MSG_STOP_ANIMATION = 3;
	public static final int MSG_START_ANIMATION = 4;
	public static final int MSG_RECORD_UPDATE = 5;
	public static final int MSG_PLAYER_UPDATE = 6;
	
	public static final int PLAYER_HIDDEN_THRESHOLD = 2000;
}
