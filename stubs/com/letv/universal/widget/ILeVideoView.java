// Stand-in for the LeTV universal player SDK: no decoding or cloud; a player takes the source it is given, reports prepared, playing and completion, and keeps time on a clock.
package com.letv.universal.widget;

import android.view.SurfaceHolder;
import android.view.View;

public interface ILeVideoView {
    SurfaceHolder getHolder();

    View getMysef();

    void onVideoSizeChange(int width, int height);

    void setVideoLayout(int layout, float aspectRatio);
}
