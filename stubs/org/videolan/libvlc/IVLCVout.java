// Stand-in for libVLC (both API generations): no decoding; a player opens the media it is given and reports opening, playing, time, length (as the platform reads it) and end on a clock.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void attachViews();

    void detachViews();
}
