/*
 * Turns raw sensor angles from an OrientationEventListener into 0, 90, 180 or 270 and calls every
 * registered Listener only when that snapped value changes. One shared instance exists; the sensor
 * listener is enabled when a Listener is added and disabled when the last one is removed.
 */
package com.ralnoto.wisdomtree.course.course.activity.widget;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import java.util.ArrayList;

/**
 * 重力感应方向变化通知
 * 把传感器角度归整为 0/90/180/270，变化时通知监听者
 */
public class SensorOrientationChangeNotifier {

    private static SensorOrientationChangeNotifier instance;

    private final ArrayList<Listener> listeners = new ArrayList<Listener>();
    private final OrientationEventListener orientationListener;
    /**
     * Starts at 0, so a first reading near upright notifies nobody.
     */
    private int rotation = 0;

    public interface Listener {
        void onOrientationChange(int rotation);
    }

    private SensorOrientationChangeNotifier(Context context) {
        // Holds the application context so the shared instance keeps no activity alive.
        orientationListener = new OrientationEventListener(context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest quarter turn: 44 gives 0, 45 gives 90, and 350 gives
                // 395/90*90 = 360, wrapped to 0.
                int newRotation = ((orientation + 45) / 90 * 90) % 360;
                if (newRotation != rotation) {
                    rotation = newRotation;
                    notifyListeners();
                }
            }
        };
    }

    public static SensorOrientationChangeNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (SensorOrientationChangeNotifier.class) {
                if (instance == null) {
                    instance = new SensorOrientationChangeNotifier(context);
                }
            }
        }
        return instance;
    }

    public void addListener(Listener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
        // The sensor is enabled only if the device can report orientation; otherwise listeners are
        // kept but never called.
        if (!listeners.isEmpty() && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void remove(Listener l) {
        listeners.remove(l);
        if (listeners.isEmpty()) {
            orientationListener.disable();
        }
    }

    private void notifyListeners() {
        // Iterates over a copy so a listener may remove itself during the callback.
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onOrientationChange(rotation);
        }
    }
}
