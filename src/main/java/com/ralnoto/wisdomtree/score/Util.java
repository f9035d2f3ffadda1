package com.ralnoto.wisdomtree.score;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Share helpers: WeChat takes the thumbnail of a message as PNG bytes.
 */
public class Util {

	/**
	 * With needRecycle the bitmap is recycled once compressed, so the caller must not draw it
	 * afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
