/*
 * Keeps four private static string constants, named for a user, a key, a payer and a check code.
 */
package com.ralnoto.wisdomtree.video;

public class VideoUtils {
	
	private static final String userUnique = "YOUR_USER_UNIQUE";
	
	private static final String userKey = "YOUR_USER_KEY";
	
	private static final String payerName = "";
	
	private static final String checkCode = "0";
}
