// Stand-in for the QR scanner camera (com.mining.app.zxing): the "camera" sees the picture file the run names in -Dstubs.camera.image.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decodes the camera's preview frames off the main thread, one after another until one holds a code, and hands
 * the code to the capture activity's handleDecode(Result, Bitmap) on the main thread, as the scanner library does.
 */
public final class CaptureActivityHandler extends Handler {

    private final Activity activity;
    private volatile boolean running = true;

    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        Thread decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode(hints);
            }
        }, "DecodeThread");
        decodeThread.setDaemon(true);
        decodeThread.start();
    }

    private void decode(Map<DecodeHintType, Object> hints) {
        while (running) {
            final Bitmap frame = CameraManager.get().takePreviewFrame();
            if (frame == null) {
                return;
            }
            final Result result;
            try {
                MultiFormatReader reader = new MultiFormatReader();
                reader.setHints(hints);
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(frame))));
            } catch (Exception e) {
                // no code found in this frame: as a camera's preview goes on, the next frame is read
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stop) {
                    return;
                }
                continue;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (!running) {
                        return;
                    }
                    running = false;
                    try {
                        Method handleDecode = activity.getClass().getMethod("handleDecode", Result.class, Bitmap.class);
                        handleDecode.invoke(activity, result, frame);
                    } catch (Exception e) {
                        throw new IllegalStateException("handleDecode failed", e);
                    }
                }
            });
            return;
        }
    }

    public void quitSynchronously() {
        running = false;
        removeCallbacksAndMessages(null);
    }
}
