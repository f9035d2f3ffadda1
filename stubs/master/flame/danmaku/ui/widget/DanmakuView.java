// Small working replacement for DanmakuFlameMaster: parses Bilibili-style comment XML and scrolls the comments over the view at their times.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();

    private DrawHandler.Callback callback;
    private boolean showFps;
    private volatile boolean prepared;
    private boolean started;
    private boolean paused;
    /** Danmaku clock: baseTime ms at anchorUptime, running while started and not paused. */
    private long baseTime;
    private long anchorUptime;
    private int generation;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void showFPS(boolean show) {
        showFps = show;
    }

    /** Drawing is cheap here; there is no cache to turn on. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /** Parses the comments, then reports prepared() to the callback from the main looper. */
    public void prepare(BaseDanmakuParser parser) {
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        // parse() runs here on the caller's thread, while the library prepares on its own drawing
        // thread; only prepared() is posted to the main looper.
        List<BaseDanmaku> parsed = parser.parse();
        synchronized (danmakus) {
            danmakus.clear();
            danmakus.addAll(parsed);
        }
        final int gen = ++generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        started = true;
        paused = false;
        baseTime = 0;
        anchorUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            baseTime = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            anchorUptime = SystemClock.uptimeMillis();
            paused = false;
            invalidate();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void seekTo(Long ms) {
        baseTime = ms == null ? 0 : ms;
        anchorUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    public long getCurrentTime() {
        if (!started || paused) {
            return baseTime;
        }
        return baseTime + SystemClock.uptimeMillis() - anchorUptime;
    }

    public void addDanmaku(BaseDanmaku item) {
        synchronized (danmakus) {
            int i = danmakus.size();
            while (i > 0 && danmakus.get(i - 1).time > item.time) {
                i--;
            }
            danmakus.add(i, item);
        }
        postInvalidate();
    }

    /** Stops the clock and drops every comment; prepare starts over. */
    public void release() {
        generation++;
        prepared = false;
        started = false;
        paused = false;
        baseTime = 0;
        synchronized (danmakus) {
            danmakus.clear();
        }
        mainHandler.removeCallbacksAndMessages(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        int width = getWidth();
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        int index = 0;
        synchronized (danmakus) {
            for (BaseDanmaku d : danmakus) {
                index++;
                if (d.text == null || now < d.time || now >= d.time + d.duration) {
                    continue;
                }
                float size = d.textSize > 0 ? d.textSize : 25 * density;
                paint.setTextSize(size);
                String text = d.text.toString();
                float textWidth = paint.measureText(text);
                float rowHeight = size + 2 * d.padding + 4;
                int rows = Math.max(1, (int) (height / rowHeight));
                float progress = (now - d.time) / (float) d.duration;
                float x;
                float y;
                switch (d.getType()) {
                    // Top comments all share the first row and bottom ones the last, centred, so
                    // comments shown at the same time overlap; the library stacks them instead.
                    case BaseDanmaku.TYPE_FIX_TOP:
                        x = (width - textWidth) / 2;
                        y = rowHeight;
                        break;
                    case BaseDanmaku.TYPE_FIX_BOTTOM:
                        x = (width - textWidth) / 2;
                        y = height - d.padding - 4;
                        break;
                    case BaseDanmaku.TYPE_SCROLL_LR:
                        x = -textWidth + progress * (width + textWidth);
                        // The library places each comment with collision checks; here a scrolling
                        // comment's row is only its place in the list modulo the rows that fit, so
                        // comments can overlap.
                        y = rowHeight * (1 + index % rows);
                        break;
                    default:
                        x = width - progress * (width + textWidth);
                        y = rowHeight * (1 + index % rows);
                        break;
                }
                if (d.textShadowColor != 0) {
                    paint.setShadowLayer(3f, 0, 0, d.textShadowColor);
                } else {
                    paint.clearShadowLayer();
                }
                paint.setColor(d.textColor);
                canvas.drawText(text, x, y - d.padding - paint.descent(), paint);
            }
        }
        if (showFps) {
            paint.clearShadowLayer();
            paint.setTextSize(12 * density);
            paint.setColor(0xffff0000);
            // The library shows frames per second here; this stub prints the danmaku clock in
            // milliseconds.
            canvas.drawText("time " + now, 8 * density, height - 8 * density, paint);
        }
        if (!paused) {
            postInvalidateDelayed(16);
        }
    }
}
