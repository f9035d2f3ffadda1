// Stand-in for the Baidu location SDK: a fix comes from the position the run sets (-Dstubs.location=lat,lng and -Dstubs.location.address=...); without it every fix fails as the SDK reports a failed fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each start posts a fix to every listener on the main thread, repeated every scanSpan ms while
 * that is 1000 or more, until stop.
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    /** The first fix is delivered on the main thread once the caller has returned. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        String position = System.getProperty("stubs.location");
        if (position == null) {
            return location;
        }
        String[] parts = position.split(",");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return new BDLocation();
        }
        location.setLocType(BDLocation.TypeGpsLocation);
        // The radius is a fixed 10 m here, while the SDK reports each fix's own accuracy.
        location.setRadius(10f);
        if (option.needAddress) {
            location.setAddrStr(System.getProperty("stubs.location.address"));
        }
        return location;
    }
}
