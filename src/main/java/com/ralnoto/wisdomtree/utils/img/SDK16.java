/*
 * Calls View.postOnAnimation through reflection so the runnable runs on the next animation frame.
 * Below API 16 the runnable is not posted, and when the lookup or invoke fails it is not posted
 * either; the failure only prints a stack trace.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(Context context, View view,
			Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Class viewClass = View.class;
				Method m = viewClass.getDeclaredMethod("postOnAnimation",
						new Class[] { Runnable.class });
				m.invoke(view, new Object[] { runnable });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
