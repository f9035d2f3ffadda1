/*
 * Tests the camera by opening it and writing its own parameters back. Any failure gives false, and
 * the finally block releases the camera so the test itself doesn't hold it.
 */
package com.ralnoto.wisdomtree.utils;

import android.hardware.Camera;

/**
 * 摄像头能否打开（没有权限或被占用时为false）
 */
public class CameraUseable {

    @SuppressWarnings("deprecation")
    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                canUse = false;
            } else {
                // 有些系统拒绝权限时open不报错，取参数时才报错
                camera.setParameters(camera.getParameters());
            }
        } catch (Exception e) {
            canUse = false;
        } finally {
            if (camera != null)
                camera.release();
        }
        return canUse;
    }
}
