/*
 * Loads the native library when the class is initialized and exposes two native methods that
 * return strings.
 */
package com.ralnoto.wisdomtree.jni;

public class JniUtils {
    static {
        System.loadLibrary("native-lib");
    }

    public static native String StringFromJNI();
    public static native String GetPublicKey();
}
