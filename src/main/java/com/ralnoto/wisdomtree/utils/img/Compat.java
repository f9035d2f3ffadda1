/*
 * Posts a runnable to run with the next animation frame, through SDK16 on API 16 and above,
 * otherwise after a fixed delay.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.content.Context;
import android.os.Build;
import android.view.View;

public class Compat {
	/**
	 * 16 ms is about one frame at 60 fps, since 1000 / 60 is roughly 16.7.
	 */
	private static final int SIXTY_FPS_INTERVAL = 16;

	public static void postOnAnimation(Context context, View view, Runnable r) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(context, view, r);
		} else {
			view.postDelayed(r, SIXTY_FPS_INTERVAL);
		}
	}
}
