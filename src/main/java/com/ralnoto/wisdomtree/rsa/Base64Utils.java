/*
 * Wraps Android's Base64 with NO_WRAP, so encoded text has no line breaks.
 */
package com.ralnoto.wisdomtree.rsa;

import android.util.Base64;

/** Base64 编码与解码（不换行） */
public class Base64Utils {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
