package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide图片变换：圆形、圆角、模糊
 */
public class GlideUtils {

    private static Bitmap obtain(BitmapPool pool, int w, int h) {
        Bitmap b = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (b == null)
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        return b;
    }

    /**
     * 居中裁成圆形
     */
    public static class CropCircleTransformation extends BitmapTransformation {

        public CropCircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap result = obtain(pool, size, size);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            if (x != 0 || y != 0) {
                Matrix m = new Matrix();
                m.setTranslate(-x, -y);
                shader.setLocalMatrix(m);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            return "CropCircleTransformation()";
        }
    }

    /**
     * 圆角，radius为半径，margin为四周留空（像素）
     */
    public static class RoundedCornersTransformation extends BitmapTransformation {

        private int radius;
        private int margin;

        public RoundedCornersTransformation(Context context, int radius, int margin) {
            super(context);
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int w = source.getWidth();
            int h = source.getHeight();
            Bitmap result = obtain(pool, w, h);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(margin, margin, w - margin, h - margin), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
        }
    }

    /**
     * 模糊：缩小后做三遍均值模糊
     */
    public class BlurTransformation extends BitmapTransformation {

        private static final int RADIUS = 10;
        private static final int SAMPLING = 4;

        public BlurTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int w = Math.max(1, source.getWidth() / SAMPLING);
            int h = Math.max(1, source.getHeight() / SAMPLING);
            Bitmap small = obtain(pool, w, h);
            Canvas canvas = new Canvas(small);
            canvas.scale(1f / SAMPLING, 1f / SAMPLING);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(source, 0, 0, paint);
            int[] pix = new int[w * h];
            small.getPixels(pix, 0, w, 0, 0, w, h);
            for (int i = 0; i < 3; i++) {
                boxBlur(pix, w, h, RADIUS / 3 + 1, true);
                boxBlur(pix, w, h, RADIUS / 3 + 1, false);
            }
            small.setPixels(pix, 0, w, 0, 0, w, h);
            return small;
        }

        private void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
            int len = horizontal ? w : h;
            int lines = horizontal ? h : w;
            int[] line = new int[len];
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < len; i++)
                    line[i] = pix[horizontal ? l * w + i : i * w + l];
                for (int i = 0; i < len; i++) {
                    int a = 0, rr = 0, g = 0, b = 0, n = 0;
                    for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                        int c = line[k];
                        a += c >>> 24;
                        rr += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                    pix[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
        }

        @Override
        public String getId() {
            return "BlurTransformation(radius=" + RADIUS + ", sampling=" + SAMPLING + ")";
        }
    }
}
