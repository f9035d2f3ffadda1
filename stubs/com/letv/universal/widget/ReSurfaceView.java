// Stand-in for the LeTV universal player SDK: no decoding or cloud; a player takes the source it is given, reports prepared, playing and completion, and keeps time on a clock.
package com.letv.universal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/** A SurfaceView that sizes itself to the video size it is told, within its parent's room. */
public class ReSurfaceView extends SurfaceView implements ILeVideoView {
    private int videoWidth;
    private int videoHeight;

    public ReSurfaceView(Context context) {
        super(context);
    }

    public ReSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getMysef() {
        return this;
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /** The layout mode and aspect ratio pick how the SDK crops the picture; there is no picture here. */
    @Override
    public void setVideoLayout(int layout, float aspectRatio) {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(resolveSize(videoWidth, widthMeasureSpec), resolveSize(videoHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
