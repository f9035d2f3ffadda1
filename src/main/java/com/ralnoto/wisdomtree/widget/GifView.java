/*
 * Draws a GIF decoded with Movie from a raw resource, set by android:src in XML or by
 * setMovieResource. onDraw picks the frame from the uptime that has passed since movieStart,
 * scales it to the view and invalidates itself each frame while playing. When a pass ends it holds
 * the last frame and, if intervalInSecond is positive, posts the replay runnable, which clears
 * movieStart and starts a new pass.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 播放布局中android:src给的GIF：播完一遍后停下，每隔intervalInSecond秒再播一遍
 */
public class GifView extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private Movie movie;
    private long movieStart;
    private int intervalInSecond;
    private boolean playing = true;

    private final Runnable replay = new Runnable() {
        @Override
        public void run() {
            playing = true;
            movieStart = 0;
            invalidate();
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The android:src resource id is read straight from the attribute set, since a plain View
        // doesn't handle that attribute itself.
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (resId != 0)
            setMovieResource(resId);
    }

    public void setMovieResource(int resId) {
        try {
            InputStream is = getResources().openRawResource(resId);
            movie = Movie.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The movie is drawn on a software layer, and requestLayout lets onMeasure use the movie's
        // own size.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        requestLayout();
    }

    /**
     * 两遍播放之间相隔的秒数
     */
    public void setIntervalInSecond(int intervalInSecond) {
        this.intervalInSecond = intervalInSecond;
        // Restarts playback at once: a pending replay is dropped and replay runs now, so the next
        // draw begins a new pass from frame 0.
        removeCallbacks(replay);
        replay.run();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The movie's size is the wanted size, limited by the spec through resolveSize.
        if (movie != null && movie.width() > 0)
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || getVisibility() != VISIBLE)
            return;
        long now = SystemClock.uptimeMillis();
        // A movieStart of 0 means a pass starts on this draw; replay sets it back to 0.
        if (movieStart == 0)
            movieStart = now;
        // A movie that reports no duration is treated as one second long.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        int time = (int) (now - movieStart);
        // Example: with a 1200 ms duration and 1500 ms passed, the frame at 1199 is drawn; playing
        // turns false only once, so each pass schedules one replay.
        if (!playing || time >= duration) {
            time = duration - 1;
            if (playing) {
                playing = false;
                if (intervalInSecond > 0)
                    postDelayed(replay, intervalInSecond * 1000L);
            }
        }
        movie.setTime(time);
        // Stretches the movie to fill the view: a 100×50 movie in a 200×200 view is drawn at 2 by
        // 4; Math.max(1, ...) avoids dividing by zero.
        float sx = getWidth() / (float) Math.max(1, movie.width());
        float sy = getHeight() / (float) Math.max(1, movie.height());
        canvas.save();
        canvas.scale(sx, sy);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Redraws only while playing, so after a pass the view stays still until replay
        // invalidates it.
        if (playing)
            invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending replay so it doesn't run after the view leaves the window.
        removeCallbacks(replay);
        super.onDetachedFromWindow();
    }
}
