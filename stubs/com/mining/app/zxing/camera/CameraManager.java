// Stand-in for the QR scanner camera (com.mining.app.zxing): the "camera" sees the picture file the run names in -Dstubs.camera.image.
package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private static CameraManager cameraManager;

    private boolean open;
    private boolean flash;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public void closeDriver() {
        open = false;
        flash = false;
    }

    public void enableFlash() {
        flash = true;
    }

    public void disableFlash() {
        flash = false;
    }

    /** One preview frame: the picture the run put before the camera, or null when none is set or the camera is closed. */
    public Bitmap takePreviewFrame() {
        String path = System.getProperty("stubs.camera.image");
        if (!open || path == null || path.length() == 0) {
            return null;
        }
        try {
            // read through a byte array: the frame is taken off the main thread
            byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }
}
